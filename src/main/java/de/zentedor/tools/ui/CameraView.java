package de.zentedor.tools.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.article.CameraUtils;
import app.article.ParserDebug;
import app.article.PermissionUtils;
import app.article.PermissionUtils.Permission;
import app.camera.CameraConfigurationManager;
import app.camera.CameraHandler;
import app.camera.CameraManager;
import app.camera.CameraSession;
import app.core.events.ArrayActionListener;
import app.res.misc.AttrIds;
import app.res.misc.DrawableRes;
import app.res.misc.IdRes;
import app.res.misc.LayoutRes;
import app.util.MathUtils;
import app.util.StringUtils;
import de.zentedor.tools.ui.fragment.CameraViewListener;
import de.zentedor.tools.ui.fragment.LifecycleCallbacks;

import java.io.IOException;

/**
 * A camera preview view with a description text, a torch button and a secondary button.
 */
public class CameraView extends RelativeLayout implements LifecycleCallbacks.ResumeCallback,
        LifecycleCallbacks.StopCallback, View.OnClickListener {
	/**
	 * The {@link Permission}s requested by this view.
	 */
	public static final Permission[] PERMISSIONS = {Permission.permissionCamera};

	/**
	 * Tag shared by all log calls of this view.
	 */
	private static final String TAG = CameraView.class.getSimpleName();
	private static final int DEFAULT_IMAGE_RES_ID = DrawableRes.cameraTorch;

	private String description = null;
	private boolean torchEnabled = false, autoStart = false;

	private RelativeLayout previewContainer;
	private ImageView torchButton, switchButton;
	private CsTextView descriptionView;

	private Activity activity;
	private CameraManager cameraManager;
	private CameraHandler messageHandler = null;

	private boolean torchInitialized = false;
	private CameraHolder cameraHolder = null;
	private CameraViewListener cameraViewListener;
	private OnTorchChangedListener torchListener = null;

	private int imageResId = DEFAULT_IMAGE_RES_ID, pressedImageResId = 0, permissionRequestCode = 0;
	private boolean finishOnDenied = false;

	private Point previewSize = null;

	/**
	 * Creator, constructor.
	 */
	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);

		readAttributes(attrs);
	}

	/**
	 * Handler for the requests to resize the {@link Camera}'s displayed dimensions.
	 */
	private final void updateCameraIfResized() {
		// previewSize stays null until startCamera has run once, so no restart happens before the
		// first start.
		if ((cameraHolder != null) && (previewSize != null) && (previewContainer != null)) {
			final CameraPreview preview = cameraHolder.getPreview();

			if (preview.isReady()) {
				final int width = previewContainer.getMeasuredWidth(), height = previewContainer.getMeasuredHeight();

				// Compares the container's current measured size with the size recorded at the
				// last start; for example, 1080x1920 recorded and 1920x1080 measured restarts the
				// camera.
				if ((width != previewSize.x) || (height != previewSize.y)) {
					ParserDebug.logDebug(TAG, "updateCamera with new size: " + width + ", " + height);
					startCamera(preview);
				}
			}
		}
	}

	/**
	 * Permission-helper
	 *
	 * @param result the status result.
	 */
	private final void refreshDescription(boolean result) {
		// Only a granted result re-applies the description, which then recomputes the status text;
		// a denial leaves the view as it is.
		if (result) {
			setDescription(description);
		}
	}

	/**
	 * Sets the screen to "keep on", so it does never fall asleep.
	 */
	private static final void setKeepScreenOn(Activity activity) {
		// Failures here are only logged so that a resume never throws because of the screen flag.
		if (activity != null) {
			try {
				CameraUtils.setKeepScreenOn(activity, true);
			} catch (Exception e) {
				ParserDebug.logError(TAG, e, true);
			}
		}
	}

	/**
	 * Called on resume or granted permission.
	 *
	 */
	private final void resumeCamera(BaseActivity activity) {
		// Kept for startCamera, which passes it to openDriver.
		this.activity = activity;

		ParserDebug.logWarn(TAG, "onResume");
		setKeepScreenOn(this.activity);

		// The manager is created at most once and only while the camera permission is granted, so
		// calling this again after a grant creates it then.
		if (cameraManager == null) {
			if (PermissionUtils.isCameraAllowed(getContext())) {
				if (torchListener != null) {
					// The listener hears the stored torch setting before the manager exists.
					torchListener.onTorchChanged(this, torchEnabled);
				}

				cameraManager = createCameraManager(this.activity.getApplication(), torchEnabled, autoStart);
			}
		}

		// Subclass hook; it runs before the preview restart below.
		onPreviewReady();

		if (cameraHolder != null) {
			// Starts at once if the surface is ready, otherwise waits for the surface callback to
			// call startCamera.
			cameraHolder.getPreview().startPreview();
		}
	}

	/**
	 * Computes the scaled preview size for the given view size.
	 */
	private static final Point computePreviewSize(Point real, Point surface, boolean smallest) {
		// The camera resolution is scaled by the factor from resolutionDistance; for example, a
		// factor of 0.5 on 1920x1080 gives 960x540.
		final float distance = CameraConfigurationManager.resolutionDistance(real, surface, smallest);
		float width = (distance * real.x), height = (distance * real.y);

		if (!smallest) {
			if (width > surface.x) {
				final float value = MathUtils.divideOrDefault(surface.x, width, 1.0f);

				width = (value * width);
				height = (value * height);
			}

			if (height > surface.y) {
				final float value = MathUtils.divideOrDefault(surface.y, height, 1.0f);

				width = (value * width);
				height = (value * height);
			}
		}
		
		// Rounded to whole pixels.
		return (new Point(Math.round(width), Math.round(height)));
	}

	/**
	 * Opens the {@link Camera} for the given preview and lays out the preview.
	 */
	private final void startCamera(CameraPreview preview) {
		if (previewContainer != null) {
			// The size is recorded before opening the driver so updateCameraIfResized compares
			// against the size this start used.
			if (previewSize == null) {
				previewSize = new Point();
			}

			previewSize.set(previewContainer.getMeasuredWidth(), previewContainer.getMeasuredHeight());

			if (ParserDebug.debug) {
				ParserDebug.logDebug(TAG, "UpdaterSize: " + previewSize);
			}
			
			// Every failure is only logged; layoutPreview still runs and does nothing while the
			// manager reports no resolution.
			try {
				cameraManager.openDriver(preview, previewContainer, activity);
			
				// One handler is kept across restarts until onResume4 quits it.
				if (messageHandler == null) {
					messageHandler = createMessageHandler();
				}
			} catch (IOException ioe) {
				ParserDebug.logInfo(TAG, ioe);
			} catch (RuntimeException re) {
				ParserDebug.logInfo(TAG, "Unexpected error initializing camera " + re.getMessage());
			} catch (Exception ex) {
				ParserDebug.logInfo(TAG, ex);
			}

			layoutPreview();
		}
	}

	/**
	 * Reads the "xml" attributes and inflates the child views.
	 */
	private final void readAttributes(AttributeSet attrs) {
		// Defaults: torch off, auto start on, the torch icon as image, and 0 (no secondary button)
		// as secondary image.
		TypedArray attributes = ViewUtils.obtainStyledAttributesWithDefaults(getContext(), attrs, AttrIds.CameraView, 0, 0);

		if (attributes != null) {
			try {
				description = attributes.getString(AttrIds.CameraView_description);

				torchEnabled = attributes.getBoolean(AttrIds.CameraView_torchEnabled, false);
				autoStart = attributes.getBoolean(AttrIds.CameraView_autoStart, true);

				imageResId = attributes.getResourceId(AttrIds.CameraView_image, DEFAULT_IMAGE_RES_ID);
				pressedImageResId = attributes.getResourceId(AttrIds.CameraView_secondaryImage, 0);
			} finally {
				// Recycled in finally so the TypedArray is returned even when reading throws.
				attributes.recycle();
			}
		}

		// Child views must exist before the lookups below and before setDescription.
		View.inflate(getContext(), LayoutRes.cameraView, this);

		previewContainer = (RelativeLayout) findViewById(IdRes.cameraPreviewContainer);
		torchButton = (ImageView) findViewById(IdRes.cameraTorchButton);
		switchButton = (ImageView) findViewById(IdRes.cameraSwitchButton);
		descriptionView = (CsTextView) findViewById(IdRes.cameraDescription);

		ViewUtils.setOnClickAll(this, switchButton, torchButton);
		// The secondary button is shown only when a secondary image was given.
		ViewUtils.setVisible(switchButton, pressedImageResId != 0);

		if ((pressedImageResId != 0) && (switchButton != null)) {
			switchButton.setImageResource(pressedImageResId);
		}

		if ((imageResId != 0) && (torchButton != null)) {
			torchButton.setImageResource(imageResId);
		}

		setDescription(description);

		// The holder is built here, so it is non-null for the rest of the view's life.
		cameraHolder = new CameraHolder(this, getContext());

		if (previewContainer != null) {
			final View previewView = cameraHolder.getView();

			previewContainer.addView(previewView);

			// fill the container and center the preview in it
			final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewView.getLayoutParams();

			layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

			previewView.setLayoutParams(layoutParams);
		}
	}
	
	/**
	 * Layouts the preview and it's surrounding content.
	 */
	private final void layoutPreview() {
		if (cameraHolder != null) {
			final Point real = (cameraManager == null ? null : cameraManager.getCameraResolution());

			if (real != null) {
				// Uses this view's size, not the container's.
				final Point surface = new Point(getWidth(), getHeight());

				ParserDebug.logDebug(TAG, "Cam - View-Size: " + surface);
				ParserDebug.logDebug(TAG, "Cam - Camera-Size: " + real);

				final View previewView = cameraHolder.getView();
				// Texture-based previews pass smallest as true, surface-based ones false.
				final Point size = computePreviewSize(real, surface, !cameraHolder.getPreview().isSurfaceBased());

				// The difference is split evenly, the odd pixel going right or bottom; for
				// example, dy = 481 gives top 240 and bottom 241.
				final int dx = surface.x - size.x, dy = surface.y - size.y;
				int paddingLeft = (dx / 2), paddingTop = (dy / 2);
				int paddingRight = (dx - paddingLeft), paddingBottom = (dy - paddingTop);
				int marginLeft = 0, marginTop = 0, marginRight = 0, marginBottom = 0;

				// when the preview is larger than the view, set the padding to 0 and move it to the margin
				if (dx <= 0) {
					// A negative difference becomes negative margins, so the preview overflows
					// both edges equally; integer division truncates toward zero, so dx = -301
					// gives left -150 and right -151.
					marginLeft = paddingLeft;
					marginRight = paddingRight;
					paddingRight = paddingLeft = 0;
				}

				if (dy <= 0) {
					marginTop = paddingTop;
					marginBottom = paddingBottom;
					paddingBottom = paddingTop = 0;
				}
		
				if (ParserDebug.debug) {
					ParserDebug.logDebug(TAG, "Cam-Padding: " + paddingLeft + ", " + paddingTop + ", " +
                            paddingRight + ", " + paddingBottom);
					ParserDebug.logDebug(TAG, "Cam-Margin: " + marginLeft + ", " + marginTop + ", " +
                            marginRight + ", " + marginBottom);
				}
				
				if (previewContainer != null) {
					previewContainer.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				}
				
				ViewUtils.setMargins(previewView, marginLeft, marginTop, marginRight, marginBottom);
			}
		}
	}

	/**
	 * Sets the Torch setting.
	 *
	 * @param on the new Torch-status, if <b>true</b> the Torch will be turned on, otherwise off.
	 */
	public final boolean setTorchEnabled(boolean on) {
		// Stored even without a manager so resumeCamera creates it with this setting.
		torchEnabled = on;

		if (cameraManager == null) {
			return (false);
		}

		// The listener is told only when the manager reports the change as applied.
		if (cameraManager.setTorch(on)) {
			if (torchListener != null) {
				torchListener.onTorchChanged(this, on);
			}

			return (true);
		}

		return (false);
	}

	/**
	 * @see LifecycleCallbacks.ResumeCallback#onResume4(BaseActivity)
	 */
	@Override
	public final void onResume4(BaseActivity fragment) {
		ParserDebug.logWarn(TAG, "onPause");

		// Teardown order: the handler is quit synchronously first, then the driver is closed, then
		// the preview stopped.
		if (messageHandler != null) {
			messageHandler.quitSynchronously();
			// Cleared so the next startCamera creates a new handler.
			messageHandler = null;
		}

		if (cameraManager != null) {
			cameraManager.closeDriver();
		}

		if (cameraHolder != null) {
			cameraHolder.getPreview().stopPreview();
		}
	}

	/**
	 * @return the activity of this {@link CameraView}.
	 */
	protected final Activity getActivity() {
		return (activity);
	}

	/**
	 * @return the associated {@link CameraManager} or <b>null</b>, if it has not been created yet.
	 */
    public CameraManager getCameraManager() {
		return (cameraManager);
	}

	/**
	 * @return the camera {@link View} or <b>null</b>.
	 */
	protected final View getCameraView() {
		return (cameraHolder == null ? null : cameraHolder.getView());
	}

	/**
	 * @return the camera description {@link TextView} or <b>null</b>.
	 */
	public final CsTextView getDescriptionView() {
		return (descriptionView);
	}

	protected CameraHandler getMessageHandler() {
        return (this.messageHandler);
    }

	/**
	 * @see de.zentedor.tools.ui.fragment.LifecycleCallbacks.StopCallback#onStop2(BaseActivity)
	 */
	@Override
	public final void onStop2(BaseActivity activity) {
		if (activity != null) {
			// Torch visibility is decided once, and only for the default torch image.
			if ((imageResId == DEFAULT_IMAGE_RES_ID) && (!torchInitialized)) {
				torchInitialized = true;

				ViewUtils.setVisible(torchButton, CameraUtils.hasFlash(getContext()));
			}

			// A request code of 0 skips the permission request and just resumes.
			if (CameraUtils.hasCamera(activity) && (permissionRequestCode != 0)) {
				final ArrayActionListener listener = new ArrayActionListener() {
					/**
					 * @see ArrayActionListener#onArrayAction(BaseActivity, int, String[], int[], boolean, boolean)
					 */
					@Override
					public final void onArrayAction(final BaseActivity baseActivity, int requestCode, String[] permissions, int[] grantResults, boolean granted, boolean intendedToRequest) {
						// intendedToRequest picks between refreshing the description and resuming
						// the camera.
						if (!granted) {
							PermissionUtils.showDeniedResults(baseActivity, permissions, grantResults);

							if (intendedToRequest) {
								refreshDescription(false);
							}

							if (finishOnDenied) {
								baseActivity.finish();
							}
						} else {
							if (intendedToRequest) {
								refreshDescription(true);
							} else {
								// A second resume now creates the manager, since the grant allows
								// it.
								resumeCamera(baseActivity);
							}
						}
					}
				};

				// Resumes before the request so the view is set up while the permission dialog is
				// open; the manager is created only if permission is already held.
				resumeCamera(activity);

				activity.requestPermissionsWithArray(permissionRequestCode, listener, PERMISSIONS);
			} else {
				resumeCamera(activity);
			}
		}
	}

	/**
	 * Add a view on top of the preview layer.
	 */
	protected final void addOverlayView(View view) {
		if ((previewContainer != null) && (view != null)) {
			previewContainer.addView(view);
		}
	}

	/**
	 * @see View.OnClickListener#onClick(View)
	 */
	@Override
	public void onClick(View v) {
		if (v == torchButton) {
			// With the default image the button drives the torch; with a custom image the click
			// goes to cameraViewListener.
			if (imageResId == DEFAULT_IMAGE_RES_ID) {
				setTorchEnabled(!isTorchOn());
			} else {
				// cameraViewListener is not checked for null, so it must be set before a
				// custom-image or secondary button can be clicked.
				cameraViewListener.onPrimaryClick(this);
			}
		} else if (v == switchButton) {
			cameraViewListener.onSecondaryClick(this);
		}
	}

	/**
	 * @see View#onMeasure(int, int)
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		ParserDebug.logDebug(TAG, "onMeasure");

		// Every measure pass checks whether the preview needs restarting for a new size.
		updateCameraIfResized();
	}

	/**
	 * @param context the application {@link Context} instance.
	 * @param torchEnabled a value indicating whether the torch is initally enabled or not.
	 * @param autoStart the auto-start setting read from the attributes.
	 * @return <b>new</b> instance of {@link CameraManager}.
	 */
	protected CameraManager createCameraManager(Context context, boolean torchEnabled, boolean autoStart) {
		return (new CameraManager(context, torchEnabled, autoStart));
	}

	/**
	 * Creates a new instance of {@link CameraHandler}.
	 */
	protected CameraHandler createMessageHandler() {
		// Goes through getCameraManager so an override of it is used.
		return (new CameraHandler(getCameraManager(), true));
	}

	/**
	 * Sets the implementation of the {@link CameraViewListener} callback class.
	 *
	 * @param listener the {@link CameraViewListener} instance or <b>null</b> to reset it.
	 */
	public final void setCameraViewListener(CameraViewListener listener) {
		this.cameraViewListener = listener;
	}

	/**
	 * Sets the visibility of the child views of this {@link CameraView}.
	 *
	 * @param visible a value indicating whether the childs shall be visible or not.
	 */
	public void setChildsVisibility(boolean visible) {
		if (cameraHolder != null) {
			ViewUtils.setVisible(cameraHolder.getView(), visible);
		}

		ViewUtils.setVisible(descriptionView, visible);
	}

	/**
	 * Sets the description {@link TextView}.
	 *
	 * @param text the new description text or null to reset it.
	 * @see CameraUtils#hasCamera(Context)
	 * @see PermissionUtils#isCameraAllowed(Context)
	 */
	public final void setDescription(String text) {
		// The raw text is stored so a later permission change can recompute what is shown.
		description = text;

		if (descriptionView != null) {
			if (CameraUtils.hasCamera(getContext())) {
				if (PermissionUtils.isCameraAllowed(getContext())) {
					text = StringUtils.nullToEmpty(text);
				} else {
					text = "Access denied";
				}
			} else {
				text = "No camera detected";
			}

			descriptionView.setText(text);

			// Visibility follows the text the view actually holds after setText.
			text = descriptionView.getText().toString();

			ViewUtils.setVisible(descriptionView, StringUtils.isNotEmpty(text));
		}
	}

	/**
	 * Sets the listener to be notified when the Torch was turned on or off.
	 */
	public final void setOnTorchChangedListener(OnTorchChangedListener listener) {
		this.torchListener = listener;
	}

	/**
	 * Starts the camera and handles the required permissions.
	 *
	 * @param activity            the current Activity to perform the permission-requests with.
	 * @param permissionRequestId a request-id for the operation, <b>0</b> to skip the permission-request.
	 * @param finishAfterDenied   a value indicating whether the Activity should be finished, if the Permission got denied or not.
	 */
	public void startWithPermission(BaseActivity activity, int permissionRequestId, boolean finishAfterDenied) {
		// Stored before onStop2 runs, which reads both values.
		permissionRequestCode = permissionRequestId;
		finishOnDenied = finishAfterDenied;

		if (activity != null) {
			activity.registerLifecycleListener(this);
		}
		
		// Runs the start logic at once instead of waiting for a lifecycle callback.
		onStop2(activity);
	}

	/**
	 * @return the torch state of the {@link CameraManager} or, without one, the stored torch setting.
	 */
	public final boolean isTorchOn() {
		return (cameraManager == null ? torchEnabled : cameraManager.isTorchOn());
	}
	
	/**
	 * Invoked on resume, before the preview is (re)started.
	 */
	protected void onPreviewReady() {
	}

	public interface OnTorchChangedListener {
		/**
		 * Called when the state of the Video-Torch changed.
		 *
		 * @param view the {@link CameraView} instance which the Torch state has been changed for.
		 * @param on the new state of the Video-Torch.
		 */
		void onTorchChanged(CameraView view, boolean on);
	}

	private interface CameraPreview extends CameraSession {
		/**
		 * @return <b>true</b> if the underlaying surface is ready to be used by the {@link CameraManager}.
		 */
		boolean isReady();

		/**
		 * Stops the active preview.
		 */
		void stopPreview();

		/**
		 * @return a value indicating whether the preview is backed by a {@link SurfaceView}.
		 */
		boolean isSurfaceBased();

		/**
		 * Requests to (re)start the preview, when the associated {@link View} is ready.
		 */
		void startPreview();
	}

    /**
	 * Inner class, creates and holds the {@link CameraPreview} instance, depending on the API-version.
	 */
	private static final class CameraHolder {
		private final View preview;
		private final CameraPreview view;
		
		CameraHolder(CameraView parent, Context context) {
			// TextureView exists from API level 14; below that, and for a view not visible at
			// construction, a SurfaceView is used.
			if (Build.VERSION.SDK_INT >= 14) {
				if (parent.getVisibility() == VISIBLE) {
					preview = (new TextureCameraPreview(parent, context));
				} else {
					preview = (new SurfaceCameraPreview(parent, context));
				}
			} else {
				preview = (new SurfaceCameraPreview(parent, context));
			}
			
			// Both preview classes implement CameraPreview, so the cast always holds.
			view = ((CameraPreview) preview);
		}
		
		/**
		 * @return the created {@link CameraPreview}.
		 */
		public final CameraPreview getPreview() {
			return (view);
		}
		
		/**
		 * @return the associated preview {@link View}.
		 */
		public final View getView() {
			return (preview);
		}
	}

	/**
	 * A {@link Camera} preview rendered into a {@link TextureView}.
	 */
	private static final class TextureCameraPreview extends TextureView implements CameraPreview, TextureView.SurfaceTextureListener {
		private static final String TAG = TextureCameraPreview.class.getSimpleName();
		
		/**
		 * Measured size and margins, refreshed on every measure and handed out by reference.
		 */
		private final Point previewSize = new Point(0, 0);
		private final Rect previewRect = new Rect(0, 0, 0, 0);
		private final CameraView owner;
		
		private boolean ready = false;
		
		public TextureCameraPreview(CameraView parent, Context context) {
			super(context);
			
			this.owner = parent;
		}
		
		/**
		 * @see CameraPreview#getScreenResolution()
		 */
		@Override
		public final Point getScreenResolution() {
			return (previewSize);
		}
		
		/**
		 * @see CameraPreview#attachCamera(Camera)
		 */
		@Override
		public final void attachCamera(Camera camera) throws IOException {
			// getSurfaceTexture is set only once the texture is available; startCamera is reached
			// here only after ready was set.
			camera.setPreviewTexture(getSurfaceTexture());
		}
		
		/**
		 * @see CameraPreview#isReady()
		 */
		@Override
		public final boolean isReady() {
			return (ready);
		}
		
		/**
		 * @see CameraPreview#stopPreview()
		 */
		@Override
		public final void stopPreview() {
			// NOTE this class does not register any callbacks to remove, hence we just do nothing
		}
		
		/**
		 * @see CameraPreview#isSurfaceBased()
		 */
		@Override
		public final boolean isSurfaceBased() {
			return (false);
		}
		
		/**
		 * @see CameraPreview#getFramingRect()
		 */
		@Override
		public final Rect getFramingRect() {
			return (previewRect);
		}
		
		/**
		 * @see CameraView.CameraPreview#startPreview()
		 */
		@Override
		public final void startPreview() {
			// Registers for the callback only while the texture is not yet available.
			if (ready) {
				owner.startCamera(this);
			} else {
				setSurfaceTextureListener(this);
			}
		}
		
		/**
		 * @see View#onMeasure(int, int)
		 */
		@Override
		protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			if (ParserDebug.debug) {
				ParserDebug.logDebug(TAG, "onMeasure");
			}

			// The margins set by layoutPreview are exposed as the framing rect.
			ViewUtils.getMargins(this, previewRect);
			previewSize.set(getMeasuredWidth(), getMeasuredHeight());
		}

		/**
		 * @see TextureView.SurfaceTextureListener#onSurfaceTextureAvailable(SurfaceTexture, int, int)
		 */
		@Override
		public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			if (ParserDebug.debug) {
				ParserDebug.logDebug(this, "onSurfaceTextureAvailable");
			}
			
			if (surface == null) {
				ParserDebug.logInfo(TAG, "Holder doesn't exist");
			}
			
			// The guard keeps repeated availability callbacks from starting the camera twice.
			if (!ready) {
				ready = true;
				owner.startCamera(this);
			}
		}

		/**
		 * @see TextureView.SurfaceTextureListener#onSurfaceTextureDestroyed(SurfaceTexture)
		 */
		@Override
		public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			ready = false;
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return (true);
		}

		/**
		 * @see TextureView.SurfaceTextureListener#onSurfaceTextureSizeChanged(SurfaceTexture, int, int)
		 */
		@Override
		public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			// NOTE we do nothing here
		}

		/**
		 * @see TextureView.SurfaceTextureListener#onSurfaceTextureUpdated(SurfaceTexture)
		 */
		@Override
		public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
			// NOTE we do nothing here
		}
	}

	/**
	 * A {@link Camera} preview rendered into a {@link SurfaceView} via a {@link SurfaceHolder.Callback}.
	 */
	private static final class SurfaceCameraPreview extends SurfaceView implements CameraPreview, SurfaceHolder.Callback {
		private static final String TAG = SurfaceCameraPreview.class.getSimpleName();
		
		private final Point previewSize = new Point(0, 0);
		private final Rect previewRect = new Rect(0, 0, 0, 0);
		private final CameraView owner;
		
		private boolean ready = false;
		
		/**
		 * Creator, constructor.
		 */
		public SurfaceCameraPreview(CameraView parent, Context context) {
			super(context);
			
			this.owner = parent;
		}
		
		/**
		 * @see CameraPreview#getScreenResolution()
		 */
		@Override
		public final Point getScreenResolution() {
			return (previewSize);
		}
		
		/**
		 * @see CameraPreview#attachCamera(Camera)
		 */
		@Override
		public final void attachCamera(Camera camera) throws IOException {
			camera.setPreviewDisplay(getHolder());
		}
		
		/**
		 * @see CameraPreview#isReady()
		 */
		@Override
		public final boolean isReady() {
			return (ready);
		}
		
		/**
		 * @see CameraPreview#stopPreview()
		 */
		@Override
		public final void stopPreview() {
			// The callback is kept once the surface is ready so that surfaceDestroyed can still
			// clear ready.
			if (!ready) {
				getHolder().removeCallback(this);
			}
		}
		
		/**
		 * @see CameraPreview#isSurfaceBased()
		 */
		@Override
		public final boolean isSurfaceBased() {
			return (true);
		}
		
		/**
		 * @see CameraPreview#getFramingRect()
		 */
		@Override
		public final Rect getFramingRect() {
			return (previewRect);
		}
		
		/**
		 * @see CameraView.CameraPreview#startPreview()
		 */
		@SuppressWarnings("deprecation")
		@Override
		public final void startPreview() {
			if (ready) {
				owner.startCamera(this);
			} else {
				final SurfaceHolder holder = getHolder();
				
				if (holder != null) {
					holder.addCallback(this);
                    // SURFACE_TYPE_PUSH_BUFFERS is needed for a camera preview on old platform
                    // versions and ignored on newer ones.
                    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				}
			}
		}

		/**
		 * @see View#onMeasure(int, int)
		 */
		@Override
		protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			
			if (ParserDebug.debug) {
				ParserDebug.logDebug(TAG, "onMeasure");
			}
			
			ViewUtils.getMargins(this, previewRect);
			previewSize.set(getMeasuredWidth(), getMeasuredHeight());
		}
		
		/**
		 * @see SurfaceHolder.Callback#surfaceChanged(SurfaceHolder, int, int, int)
		 */
		@Override
		public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// NOTE we do nothing here
		}
		
		/**
		 * @see SurfaceHolder.Callback#surfaceCreated(SurfaceHolder)
		 */
		@Override
		public final void surfaceCreated(SurfaceHolder holder) {
			if (holder == null) {
				ParserDebug.logInfo(TAG, "Holder doesn't exist");
			}
			
			// The guard keeps repeated surfaceCreated calls from starting the camera twice.
			if (!ready) {
				ready = true;
				owner.startCamera(this);
			}
		}

		/**
		 * @see SurfaceHolder.Callback#surfaceDestroyed(SurfaceHolder)
		 */
		@Override
		public final void surfaceDestroyed(SurfaceHolder holder) {
			ready = false;
		}
	}
}
