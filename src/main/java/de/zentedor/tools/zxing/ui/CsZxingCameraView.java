/*
 * Wraps a camera preview with barcode scanning. A dedicated decode thread runs a ZXing
 * MultiFormatReader on preview frames, and a result handler drives the frame, decode and autofocus
 * loop and hands results back to the view. The view reads decode flags from XML attributes or
 * setters, creates the camera manager and message handler, and acts as CameraHost so the decode
 * side can reach the camera manager, the result handler and the viewfinder overlay. Frames flow
 * from the camera manager to DecodeHandler and then to CameraResultHandler. On success the view
 * marks result points on the captured bitmap, parses the result and stores it through either the
 * shared HistoryManager or a DelegatingListener, whose last accepted text becomes the activity
 * result.
 */
package de.zentedor.tools.zxing.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import app.camera.CameraHandler;
import app.camera.CameraManager;
import app.article.AndroidAppUtils;
import app.article.ParserDebug;
import app.article.ResourceRef;
import lib.android.tools.zxing.Attrs;
import lib.android.tools.zxing.ColorRes;
import lib.android.tools.zxing.DecodeMessages;
import app.history.HistoryManager;
import app.history.IntentListener;
import lib.android.tools.zxing.scan.capture.ZxingCameraManager;
import lib.android.tools.zxing.scan.data.ScanDataFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.common.HybridBinarizer;

import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.CameraView;
import de.zentedor.tools.ui.DesiredSizeView;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.fragment.ActionData;
import de.zentedor.tools.ui.fragment.LifecycleCallbacks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * This view triggers decoding of barcodes and display of result information.
 * 
 */
public class CsZxingCameraView extends CameraView implements CameraHost, LifecycleCallbacks.CreateCallback {

	/**
	 * When no explicit format list is given, true adds the 1D set: Code 39, Code 93, Code 128 and
	 * ITF, plus the product formats. It can be changed by the XML attribute or by setDecode1D.
	 */
	private boolean decode1D = true;

	/** Decode QR Codes */
	private boolean decodeQr = true;

	/**
	 * Adds DATA_MATRIX to the formats when no explicit format list is given; the XML attribute or
	 * setDecodeDataMatrix can change it.
	 */
	private boolean decodeDataMatrix = true;

	private boolean decodeAztec = false; // should we decode aztec or not. Default: false


	/**
	 * Used by the saving path through HistoryManager.getInstance; in the non-saving path it is
	 * used only as the delegate, and only when useIntentListener is true.
	 */
	private IntentListener intentListener = null;

	/**
	 * When non-null, it is put into the decode hints as CHARACTER_SET; otherwise the reader's
	 * default is used.
	 */
	private String characterSet;

	/**
	 * Chooses how handleDecodeResult stores a result: true goes through the shared HistoryManager,
	 * false goes through a DelegatingListener that is created on first use. startWithSaveFlag
	 * overwrites it.
	 */
	private boolean saveResultHandler = true;

	/**
	 * Passed to the reader as the NEED_RESULT_POINT_CALLBACK hint, so ZXing calls it on the decode
	 * thread during decoding; each candidate point is forwarded to the viewfinder overlay.
	 */
	private static final class ResultPointForwarder implements ResultPointCallback {

		private final ViewfinderView viewfinder;

		ResultPointForwarder(ViewfinderView viewfinder) {
			this.viewfinder = viewfinder;
		}

		@Override
		public void foundPossibleResultPoint(ResultPoint point) {
			viewfinder.addPossibleResultPoint(point);
		}
	}

	/**
	 * Holds the fixed format groups from which DecodeThread builds its POSSIBLE_FORMATS hint.
	 */
	private static final class FormatSets {

		private static final Collection<BarcodeFormat> qrFormats =
				EnumSet.of(BarcodeFormat.QR_CODE);
		private static final Collection<BarcodeFormat> dataMatrixFormats =
				EnumSet.of(BarcodeFormat.DATA_MATRIX);
		private static final Collection<BarcodeFormat> productFormats =
				EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
						BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
						BarcodeFormat.RSS_14);
		private static final Collection<BarcodeFormat> oneDFormats =
				EnumSet.of(BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
						BarcodeFormat.CODE_128, BarcodeFormat.ITF);
		static {
			// Merges the product formats into the 1D set once, at class initialisation, so
			// enabling 1D also decodes UPC, EAN and RSS-14.
			oneDFormats.addAll(productFormats);
		}
	}

	/**
	 * Owns the looper thread on which every decode runs. The constructor fixes the hint map, run
	 * creates the DecodeHandler, and other threads obtain that handler through waitForHandler
	 * before they post frames or the quit message.
	 */
	private static final class DecodeThread extends Thread {

		private final boolean tryHarder;
		private final CountDownLatch handlerReady;
		private final CameraHost cameraHost;
		private final Map<DecodeHintType, Object> hints;
		private Handler handler;

		DecodeThread(CameraHost cameraHost, Collection<BarcodeFormat> formats,
				String characterSet, ResultPointCallback callback,
				boolean decode1D, boolean decodeQr, boolean decodeDataMatrix, boolean decodeAztec) {
			this.tryHarder = decodeAztec;
			this.cameraHost = cameraHost;
			handlerReady = new CountDownLatch(1);

			// The hints are built once here and handed to the DecodeHandler's reader, so flag
			// changes made after this point do not affect this thread.
			hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			Collection<BarcodeFormat> lFormats = formats;
			// An explicit, non-empty format list wins outright. Only a null or empty list falls
			// back to the flags. For example, with decode1D and decodeQr true and the other two
			// flags false, the set holds the nine 1D and product formats plus QR_CODE.
			if (lFormats == null || lFormats.isEmpty()) {
				lFormats = EnumSet.noneOf(BarcodeFormat.class);
				if (decode1D) {
					lFormats.addAll(FormatSets.oneDFormats);
				}
				if (decodeQr) {
					lFormats.addAll(FormatSets.qrFormats);
				}
				if (decodeDataMatrix) {
					lFormats.addAll(FormatSets.dataMatrixFormats);
				}
				if (decodeAztec) {
					lFormats.add(BarcodeFormat.AZTEC);
				}
			}
			hints.put(DecodeHintType.POSSIBLE_FORMATS, lFormats);
			if (characterSet != null) {
				hints.put(DecodeHintType.CHARACTER_SET, characterSet);
			}
			hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, callback);
		}

		/**
		 * Blocks until run has assigned the handler. If the wait is interrupted, it returns the
		 * field as it stands, which is null if run has not yet reached countDown.
		 */
		final Handler waitForHandler() {
			Handler result = null;
			try {
				handlerReady.await();
			} catch (InterruptedException e) {
			}
			result = handler;
			return result;
		}

		@Override
		public void run() {
			// The looper must be prepared before the Handler is constructed, because a Handler
			// binds to the current thread's looper.
			Looper.prepare();
			handler = new DecodeHandler(cameraHost, hints, tryHarder);
			// The latch is released only after the handler field is assigned, so waiters never
			// read it before it is set; the latch also makes the write visible to them.
			handlerReady.countDown();
			// Blocks here, dispatching decode messages, until the MSG_QUIT handling calls quit on
			// this looper.
			Looper.loop();
		}

	}
	/**
	 * Runs on the decode thread. It reuses one MultiFormatReader for every frame and reports each
	 * frame's outcome to the host's result handler as success or failure.
	 */
	private static final class DecodeHandler extends Handler {

		private final CameraHost cameraHost;
		private final MultiFormatReader decoder;
		private final boolean tryHarder;
		/**
		 * Cleared by MSG_QUIT, so any message still queued behind the quit is ignored.
		 */
		private boolean running = true;

		DecodeHandler(CameraHost cameraHost, Map<DecodeHintType, Object> hints,
					  boolean tryHarder) {
			this.tryHarder = tryHarder;
			decoder = new MultiFormatReader();
			decoder.setHints(hints);
			this.cameraHost = cameraHost;
		}

		@Override
		public final void handleMessage(Message message) {
			if (!running) {
				return;
			}
			int what = message.what;
			if (what == DecodeMessages.MSG_DECODE) {
				// A decode request carries the raw frame bytes in obj, the width in arg1 and the
				// height in arg2.
				decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
			} else if (what == DecodeMessages.MSG_QUIT) {
				running = false;
				Looper looper = Looper.myLooper();
				if (looper != null) {
					looper.quit();
				}
			}
		}

		/**
		 * Decode the data within the viewfinder rectangle, and time how long it
		 * took. For efficiency, reuse the same reader objects from one decode
		 * to the next.
		 * 
		 * @param data
		 *            The preview frame.
		 * @param width
		 *            The width of the preview frame.
		 * @param height
		 *            The height of the preview frame.
		 */
		private final void decodeFrame(byte[] data, int width, int height) {
			long start = System.currentTimeMillis();
			Result rawResult = null;

			// The luminance source may be null, for example when no crop can be built. In that
			// case decoding is skipped and a failure is reported, so the preview loop still asks
			// for the next frame.
			CroppedLuminanceSource source = cameraHost.getDecoder().buildLuminanceSource(data, width, height, this.tryHarder);

			if (source != null) {
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
				// A NotFoundException thrown by the decode means no result for this frame. reset() runs whether or
				// not it threw, so each frame starts from the same reader state.
				try {
					rawResult = decoder.decodeWithState(bitmap);
				} catch (NotFoundException re) {
					// continue
				} finally {
					decoder.reset();
				}
			}

			// The handler is re-read on every frame, and both outcomes are dropped when it is
			// null, so nothing is posted to a missing target.
			Handler handler = cameraHost.getResultHandler();
			if (rawResult != null) {
				long end = System.currentTimeMillis();
				if (ParserDebug.debug) {
					ParserDebug.logDebug(this, "Found barcode in " + (end - start) + " ms");
				}
				if (handler != null) {
					Message message = Message.obtain(handler,
							DecodeMessages.MSG_DECODE_SUCCEEDED, rawResult);
					Bundle bundle = new Bundle();
					// Sends the cropped frame as a bitmap with the result; CameraResultHandler
					// reads it back under the same key.
					bundle.putParcelable("barcode_bitmap", source.toBitmap());
					message.setData(bundle);
					message.sendToTarget();
				}
			} else {
				if (handler != null) {
					// A failure must still be reported, because CameraResultHandler requests the
					// next preview frame only when it sees this message.
					Message message = Message.obtain(handler, DecodeMessages.MSG_DECODE_FAILED);
					message.sendToTarget();
				}
			}
		}
	}

	/**
	 * Receives the parsed-result callbacks from a private HistoryManager when results are not
	 * saved. Each callback either forwards to the optional delegate or records the text. The view
	 * later reads lastResultText in onCreate.
	 */
	private static final class DelegatingListener implements IntentListener {
		/**
		 * Set only by onEmail, onSms, onText, onPhone and onProduct when they accept a result; it
		 * stays null if none of those has accepted one.
		 */
		private String lastResultText = null;

		/**
		 * Optional delegate. Its answer decides whether a result is accepted; accepted results are kept in
		 * lastResultText.
		 */
		private IntentListener delegate = null;
		/**
		 * Constructed with this object as its listener, so addScanResult on it calls back into the
		 * methods below.
		 */
		private final HistoryManager decoder;

		private DelegatingListener(Context context, IntentListener delegate) {
			decoder = new HistoryManager(context, this);
			this.delegate = delegate;
		}

		@Override
		public final boolean onCalendar(Context context, String title,
				String place, Date startDate, Date endDate,
				String description) {
			// Calendar, address book, URI, wifi, ISBN, contact and geo results are accepted only
			// when a delegate exists and accepts them, and they never set lastResultText.
			IntentListener l = delegate;
			if (l == null) {
				return false;
			}
			boolean b = l.onCalendar(context, title, place, startDate, endDate, description);
			return b;
		}

		@Override
		public final boolean onAddressbook(Context context, String[] names,
				String address) {
			IntentListener l = delegate;
			if (l == null) {
				return false;
			}
			boolean b = l.onAddressbook(context, names, address);
			return b;
		}

		@Override
		public final boolean onEmail(Context context, String email) {
			IntentListener l = delegate;
			// With no delegate, an email is accepted and recorded. With a delegate, the delegate's
			// refusal rejects it before anything is recorded.
			if (l != null && !l.onEmail(context, email)) {
				return false;
			}
			lastResultText = email;
			return true;
		}

		@Override
		public boolean onSms(Context context, String sms) {
			IntentListener l = delegate;
			if (l != null && !l.onSms(context, sms)) {
				return false;
			}
			lastResultText = sms;
			return true;
		}

		@Override
		public final boolean onUri(Context context, String text) {
			IntentListener l = delegate;
			if (l == null) {
				return false;
			}
			boolean b = l.onUri(context, text);
			return b;
		}

		@Override
		public final boolean onText(Context context, String text) {
			IntentListener l = delegate;
			if (l != null && !l.onText(context, text)) {
				return false;
			}
			lastResultText = text;
			return true;
		}

		@Override
		public final boolean onWifi(Context context, String ssid,
				String networkType, String password) {
			IntentListener l = delegate;
			if (l == null) {
				return false;
			}
			boolean b = l.onWifi(context, ssid, networkType, password);
			return b;
		}

		@Override
		public final boolean onProduct(Context context, String upca) {
			IntentListener l = delegate;
			// Unlike email, SMS, text and phone, a product code needs a delegate that accepts it;
			// without a delegate it is rejected and not recorded.
			if (l == null || !l.onProduct(context, upca)){
				return false;
			}	
			lastResultText = upca;
			return true;
		}

		@Override
		public final boolean onIsbn(Context context, String isbn, String title,
				String author) {
			IntentListener l = delegate;
			if (l == null) {
				return false;
			}
			boolean b = l.onIsbn(context, isbn, title, author);
			return b;
		}

		@Override
		public final boolean onContact(Context context, String fullName,
				String company, List<String> phoneNumbers,
				List<String> phoneTypes, List<String> emails,
				List<String> emailTypes, List<String> addresses,
				List<String> addressesTypes) {
			IntentListener l = delegate;
			if (l == null) {
				return false;
			}
			boolean b = l.onContact(context, fullName, company, phoneNumbers,
					phoneTypes, emails, emailTypes, addresses, addressesTypes);
			return b;
		}

		@Override
		public final boolean onPhone(Context context, String nr) {
			IntentListener l = delegate;
			if (l != null && !l.onPhone(context, nr)) {
				return false;
			}
			lastResultText = nr;
			return true;
		}

		@Override
		public final boolean onGeo(Context context, double latitude, double longitude, double altitude) {
			IntentListener l = delegate;
			if (l == null) {
				return false;
			}
			boolean b = l.onGeo(context, latitude, longitude, altitude);
			return b;
		}
	}

	/**
	 * Transparent overlay drawn above the preview. Its frameRect is in view coordinates and is
	 * computed in onMeasure; previewRect is the same area converted by the camera manager and is
	 * used to map decoder points into view space.
	 */
	public static final class ViewfinderView extends DesiredSizeView {

		ViewfinderView(Context context) {
			super(context);
			initColors();
		}

		/**
		 * Alpha ramp for the scan line. onDraw advances one step per redraw, so at the 80 ms
		 * repaint interval the eight steps cycle about every 640 ms.
		 */
		private static final int[] scannerAlpha =
		{ 0, 64, 128, 192, 255, 192, 128, 64 };

		private final Paint paint;
		private Bitmap resultBitmap;
		/**
		 * The colours stay 0, which is fully transparent, when initColors runs in edit mode.
		 */
		private int maskColor = 0;
		private int resultColor = 0;
		private int laserColor = 0;
		private int frameColor = 0;
		private int pointColor = 0;
		private final Rect frameRect;
		private Rect previewRect = null;

		private int alphaIndex = 0;

		private ZxingCameraManager cameraManager;
		// Possible results
		private List<ResultPoint> possiblePoints = newPointList();
		/**
		 * The batch drawn on the previous frame, which is redrawn smaller and fainter for one more
		 * frame.
		 */
		private List<ResultPoint> previousPoints;

		private static final List<ResultPoint> newPointList() {
			return new ArrayList<ResultPoint>(5);
		}

		{
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// Rectangle of the visible region
			frameRect = new Rect(0, 0, 0, 0);
		}

		private final void initColors() {
			boolean inEditMode = isInEditMode();
			if (!inEditMode) {
				maskColor = ViewUtils.getColor(getContext(), ColorRes.MASK_COLOR);
				laserColor = ViewUtils.getColor(getContext(), ColorRes.LASER_COLOR);
				resultColor = ViewUtils.getColor(getContext(), ColorRes.RESULT_COLOR);
				frameColor = ViewUtils.getColor(getContext(), ColorRes.FRAME_COLOR);
				pointColor = ViewUtils.getColor(getContext(), ColorRes.POINT_COLOR);
			}
		}

		public void setCameraManager(ZxingCameraManager cameraManager) {
			this.cameraManager = cameraManager;
		}

		@Override
		public void onDraw(Canvas canvas) {
			Rect frame = null;
			if (cameraManager != null) {
				frame = cameraManager.getFramingRect();
			}
			// Nothing is drawn until a camera manager provides a framing rect and onMeasure has
			// produced a non-empty frameRect.
			if (frame != null && this.frameRect.width() > 0
					&& this.frameRect.height() > 0) {
				// Converted lazily, in case onMeasure ran before the camera manager was set.
				if (previewRect == null) {
					previewRect = new Rect();
					cameraManager.convertRect(this.frameRect, previewRect);
				}

				int width = canvas.getWidth();
				int height = canvas.getHeight();

				// Draw the exterior (i.e. outside the framing rect) darkened
				paint.setColor(resultBitmap != null ? resultColor : maskColor);
				// Four rectangles cover everything outside frameRect: the full-width band above,
				// the strips left and right, and the full-width band below. The +1 offsets make
				// the right and bottom edges inclusive.
				canvas.drawRect(0, 0, width, this.frameRect.top, paint);
				canvas.drawRect(0, this.frameRect.top, this.frameRect.left,
						this.frameRect.bottom + 1, paint);
				canvas.drawRect(this.frameRect.right + 1, this.frameRect.top,
						width, this.frameRect.bottom + 1, paint);
				canvas.drawRect(0, this.frameRect.bottom + 1, width, height,
						paint);

				if (resultBitmap != null) {
					// Draw the result bitmap over the scanning rectangle
					paint.setAlpha(0xA0);
					// With a result bitmap present, the result colour replaces the mask colour and
					// the animated content is skipped; repainting then stops because no further
					// invalidate is posted.
					canvas.drawBitmap(resultBitmap, null, this.frameRect, paint);
				} else {

					// Draw the frame border
					paint.setColor(laserColor);
					canvas.drawRect(this.frameRect.left, this.frameRect.top,
							this.frameRect.right + 1, this.frameRect.top + 2,
							paint);
					canvas.drawRect(this.frameRect.left, this.frameRect.top + 2,
							this.frameRect.left + 2, this.frameRect.bottom - 1,
							paint);
					canvas.drawRect(this.frameRect.right - 1, this.frameRect.top,
							this.frameRect.right + 1, this.frameRect.bottom - 1,
							paint);
					canvas.drawRect(this.frameRect.left,
							this.frameRect.bottom - 1,
							this.frameRect.right + 1, this.frameRect.bottom + 1,
							paint);

					// Draw a "laser scanner" line through the middle to
					// show decoding is active
					paint.setColor(frameColor);
					paint.setAlpha(scannerAlpha[alphaIndex]);
					alphaIndex = (alphaIndex + 1) % scannerAlpha.length;
					int middle = this.frameRect.height() / 2 + this.frameRect.top;
					canvas.drawRect(this.frameRect.left + 2, middle - 1,
							this.frameRect.right - 1, middle + 2, paint);

					// Maps decoder coordinates to the overlay. For example, a previewRect 300 wide
					// over a framing rect 600 wide gives scaleX 0.5, so a point at x=100 is drawn
					// 50 px right of previewRect.left.
					float scaleX = (float) previewRect.width() / frame.width();
					float scaleY = (float) previewRect.height() / frame.height();

					List<ResultPoint> currentPossible = possiblePoints;
					List<ResultPoint> currentLast = previousPoints;
					Rect previewFrame = previewRect;
					int frameLeft = previewFrame.left;
					int frameTop = previewFrame.top;
					// In portrait the decoder's x and y are swapped when drawing, because the
					// frame is rotated relative to the view.
					boolean rotate = cameraManager.isPortrait();
					if (currentPossible.isEmpty()) {
						previousPoints = null;
					} else {
						// A fresh list is installed before drawing, so the decode thread adds new
						// points to it while this batch is drawn at radius 6 and then kept as the
						// previous batch for radius 3 next time.
						possiblePoints = newPointList();
						previousPoints = currentPossible;
						paint.setAlpha(0xA0);
						paint.setColor(pointColor);
						// Points may still be added by the decode thread while drawing
						try {
							synchronized (currentPossible) {
								for (ResultPoint point : currentPossible) {
									int px = (int) (point.getX() * scaleX) + frameLeft;
									int py = (int) (point.getY() * scaleY) + frameTop;
									if (rotate) {
										canvas.drawCircle(py, px, 6.0f, paint);
									} else {
										canvas.drawCircle(px, py, 6.0f, paint);
									}
								}
							}
						} catch (ConcurrentModificationException e) {
							// An error during iteration is logged rather than allowed to abort the
							// draw.
							ParserDebug.logError(this, e, false);
						}
					}
					if (currentLast != null) {
						paint.setAlpha(80);
						paint.setColor(pointColor);
						synchronized (currentLast) {
							for (ResultPoint point : currentLast) {
								int px = (int) (point.getX() * scaleX) + frameLeft;
								int py = (int) (point.getY() * scaleY) + frameTop;
								if (rotate) {
									canvas.drawCircle(py, px, 3.0f, paint);
								} else {
									canvas.drawCircle(px, py, 3.0f, paint);
								}
							}
						}
					}

					// Request another update at the animation interval, but only
					// repaint the frame area,
					// not the entire viewfinder mask.
					postInvalidateDelayed(80L, this.frameRect.left - 6,
							this.frameRect.top - 6, this.frameRect.right + 6,
							this.frameRect.bottom + 6);
				}
			}
		}

		/**
		 * Called on the decode thread. Locking the list it reads lets onDraw swap possiblePoints
		 * without losing or racing an add.
		 */
		public void addPossibleResultPoint(ResultPoint point) {
			List<ResultPoint> points = possiblePoints;
			synchronized (points) {
				points.add(point);
				int size = points.size();
				// Caps growth between redraws. When a 21st point arrives, the oldest 11 are
				// removed and the newest 10 are kept.
				if (size > 20) {
					// trim it
					points.subList(0, size - 10).clear();
				}
			}
		}

		public void clearResultBitmap() {
			Bitmap rBitmap = resultBitmap;
			resultBitmap = null;
			if (rBitmap != null) {
				// The bitmap is recycled after the field is cleared, so onDraw never draws a
				// recycled bitmap.
				rBitmap.recycle();
			}
			invalidate();
		}

		@Override
		protected final void onMeasure(int widthMeasureSpec,
				int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			if (ParserDebug.debug) {
				ParserDebug.logDebug(this, "onMeasure()");
			}
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			// The frame takes 75% of each dimension and is centred. For example, on 1080x1920 it
			// is 810x1440 with its top-left corner at (135, 240).
			float percent = 0.75f;
			int fWidth = Math.round(width * percent);
			int fHeight = Math.round(height * percent);
			int fLeft = (width - fWidth) / 2;
			int fTop = (height - fHeight) / 2;
			frameRect.set(fLeft, fTop, fLeft + fWidth, fTop + fHeight);
			// previewRect is recomputed on every measure once a camera manager exists, keeping the
			// point mapping in step with size changes.
			if (cameraManager != null) {
				Rect rect = previewRect;
				if (rect == null) {
					previewRect = new Rect();
					rect = previewRect;
				}
				cameraManager.convertRect(frameRect, rect);
			}
		}
	}

	/**
	 * Runs the scan loop as a small state machine. restartPreviewAndDecode moves Success to
	 * Preview, a failed decode stays in Preview, a decode success moves to Success, and
	 * quitSynchronously moves to Done. Preview frames go to the decode thread's handler, and
	 * results come back here.
	 */
	public static final class CameraResultHandler extends CameraHandler {

		private enum ResultState {
			qrCsPreview, qrCsSuccess, qrCsDone
		}

		private final DecodeListener decodeListener;

		private final CameraHost cameraHost;

		private final DecodeThread decodeThread;

		private ResultState state;

		CameraResultHandler(CameraHost cameraHost, DecodeListener decodeListener,
				Collection<BarcodeFormat> decodeFormats, String characterSet,
				ZxingCameraManager cameraManager, boolean decode1D, boolean decodeQr, boolean decodeDataMatrix, boolean decodeAztec) {
			super(cameraManager, false);
			this.cameraHost = cameraHost;
			this.decodeListener = decodeListener;
			// The decode thread is started before any frame request, because requests need its
			// handler and waitForHandler blocks until run has created it.
			decodeThread = new DecodeThread(cameraHost, decodeFormats,
					characterSet, new ResultPointForwarder(cameraHost.getCameraConfig()), decode1D, decodeQr, decodeDataMatrix, decodeAztec);
			decodeThread.start();
			// Starting in Success lets the restartPreviewAndDecode call below pass its guard and
			// request the first frame.
			state = ResultState.qrCsSuccess;
			// Start ourselves capturing previews and decoding.

			getCameraManager().startPreview();
			restartPreviewAndDecode();
		}

		@Override
		public final void quitSynchronously() {
			// Done is set first, so any later restart or auto-focus message does nothing.
			state = ResultState.qrCsDone;
			getCameraManager().stopPreview();
			// Waits for the decode handler, so the quit message has a target even if the thread
			// has only just started.
			Message quit = Message.obtain(decodeThread.waitForHandler(),
					DecodeMessages.MSG_QUIT);
			quit.sendToTarget();
			try {
				// Wait at most half a second
				decodeThread.join(500L);
			} catch (InterruptedException e) {
				// continue
			}

			// Be absolutely sure we don't send any queued up messages
			removeMessages(DecodeMessages.MSG_DECODE_SUCCEEDED);
			// These are removed after the join, so results posted while the decode thread was
			// shutting down are not delivered.
			removeMessages(DecodeMessages.MSG_DECODE_FAILED);

			super.quitSynchronously();
		}

		@Override
		public void handleMessage(Message message) {
			int what = message.what;
			boolean doLog = ParserDebug.debug;
			if (what == DecodeMessages.MSG_AUTO_FOCUS) {
				if (doLog) {
					ParserDebug.logDebug(this, "Got auto-focus message");
				}
				// When one auto focus pass finishes, start another.
				if (state == ResultState.qrCsPreview) {
					// Refocusing continues only while scanning, so auto-focus stops after a
					// successful decode.
					getCameraManager().requestAutoFocus(this, DecodeMessages.MSG_AUTO_FOCUS);
				}
			} else if (what == DecodeMessages.MSG_RESTART_PREVIEW) {
				if (doLog) {
					ParserDebug.logDebug(this, "Got restart preview message");
				}
				restartPreviewAndDecode();
			} else if (what == DecodeMessages.MSG_DECODE_SUCCEEDED) {
				if (doLog) {
					ParserDebug.logDebug(this, "Got decode succeeded message");
				}
				state = ResultState.qrCsSuccess;
				Bundle bundle = message.getData();
				Bitmap barcode = bundle == null ? null :
						(Bitmap) bundle.getParcelable("barcode_bitmap");
				// State stays Success after a result; scanning resumes only through a
				// MSG_RESTART_PREVIEW message, which calls restartPreviewAndDecode.
				cameraHost.onResult((Result) message.obj, barcode);
			} else if (what == DecodeMessages.MSG_DECODE_FAILED) {
				if (doLog) {
					ParserDebug.logDebug(this, "zxing_decode_failed");
				}
				// We're decoding as fast as possible, so when one decode fails,
				// start another.
				state = ResultState.qrCsPreview;
				getCameraManager().requestPreviewFrame(decodeThread.waitForHandler(),
						DecodeMessages.MSG_DECODE);
			} else if (what == DecodeMessages.MSG_RETURN_SCAN_RESULT) {
				if (doLog) {
					ParserDebug.logDebug(this, "Got return scan result message");
				}
				DecodeListener l = decodeListener;
				if (l != null) {
					// The message's obj is cast to Intent and handed to the decode listener, if
					// one is set.
					l.onDecodeResult((Intent) message.obj);
				} else {
					if (doLog) {
						ParserDebug.logInfo(this, "Scan result message, DecodeListener not setted. Doing nothing.");
					}
				}
			}
		}

		/**
		 * Acts only in Success. Repeated restarts during decoding and any restart after
		 * quitSynchronously are ignored.
		 */
		private final void restartPreviewAndDecode() {
			if (state == ResultState.qrCsSuccess) {
				state = ResultState.qrCsPreview;
				getCameraManager().requestPreviewFrame(decodeThread.waitForHandler(),
						DecodeMessages.MSG_DECODE);
				getCameraManager().requestAutoFocus(this, DecodeMessages.MSG_AUTO_FOCUS);
				// Removes any result bitmap from the overlay, so the mask and animation return
				// when scanning resumes.
				cameraHost.getCameraConfig().clearResultBitmap();
			}
		}
	}
	/**
	 * Attributes are read and the overlay is created during construction, before any handler is
	 * created, so createMessageHandler sees the final flags.
	 */
	public CsZxingCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	private final void readAttributes(AttributeSet attrs) {
		TypedArray a = ViewUtils.obtainStyledAttributesWithDefaults(getContext(),
				attrs, Attrs.CAMERA_VIEW_STYLEABLE, 0, 0);
		if (a != null) {
			try {
				int len = a.getIndexCount();
				// getIndexCount covers only the attributes present, so absent ones keep the field
				// defaults; unknown indexes are logged in debug builds only.
				for (int i = 0; i < len; i++) {
					int idx = a.getIndex(i);
					if (idx == Attrs.DECODE_1D) {
						decode1D = a.getBoolean(idx, decode1D);
					} else if (idx == Attrs.DECODE_QR) {
						decodeQr = a.getBoolean(idx, decodeQr);
					} else if (idx == Attrs.DECODE_DATA_MATRIX) {
						decodeDataMatrix = a.getBoolean(idx, decodeDataMatrix);
					} else if (idx == Attrs.DECODE_AZTEC) {
						decodeAztec = a.getBoolean(idx, decodeAztec);
					} else if (ParserDebug.debug) {
						ParserDebug.logInfo(this, "Unhandled Index: " + idx);
					}
				}
			} finally {
				a.recycle();
			}
		}
		// The overlay fills the view but stays hidden until onPreviewReady calls showViewfinder.
		viewfinder = new ViewfinderView(getContext());
		viewfinder.setBackgroundColor(ViewUtils.getColorValue(getContext(),
				android.R.color.transparent));
		addOverlayView(viewfinder);
		ViewUtils.setViewSize(viewfinder, -1, -1);
		ViewUtils.setVisible(viewfinder, false);
	}

	private ViewfinderView viewfinder;

	/**
	 * DecodeListener Interface can be set with {@link #setDecodeAndIntentListener}
	 * or {@link #setDecodeListener}.
	 */
	private DecodeListener decodeListener;

	/**
	 * List of expected formats. If not set, the formats enabled by the decode flags will be used.
	 */
	private Collection<BarcodeFormat> formats;
	
	/**
	 * Used when results are not saved; keeps the last accepted result, which is later placed in the activity's result.
	 */
	private DelegatingListener delegatingListener = null;

	/**
	 * Whether the intent listener is consulted when results are not saved.
	 */
	private boolean useIntentListener = false;

	private final static void drawLine(Canvas canvas, Paint paint, ResultPoint a, ResultPoint b) {
		canvas.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), paint);
	}

	/**
	 * Superimpose markers onto the barcode bitmap to show the points of detected pattern finders
	 */
	private final void drawResultPoints(Bitmap barcode, Result rawResult) {
		ResultPoint[] points = rawResult.getResultPoints();
		if (points != null && points.length > 0) {

			Canvas canvas = new Canvas(barcode);
			Paint paint = new Paint();

			paint.setColor(ViewUtils.getColor(getContext(), ColorRes.BORDER_COLOR));
			paint.setStrokeWidth(3.0f);
			paint.setStyle(Paint.Style.STROKE);
			Rect border = new Rect(2, 2, barcode.getWidth() - 2, barcode.getHeight() - 2);
			canvas.drawRect(border, paint);

			paint.setColor(ViewUtils.getColor(getContext(), ColorRes.RESULT_COLOR));
			if (points.length == 2) {

				paint.setStrokeWidth(4.0f);
				drawLine(canvas, paint, points[0], points[1]);
				
			} else if (points.length == 4 && (rawResult.getBarcodeFormat() == BarcodeFormat.UPC_A
						|| rawResult.getBarcodeFormat() == BarcodeFormat.EAN_13)) {
				// Hacky special case -- draw two lines, for the barcode and metadata
				drawLine(canvas, paint, points[0], points[1]);
				drawLine(canvas, paint, points[2], points[3]);
				
			} else {
				paint.setStrokeWidth(10.0f);
				for (ResultPoint point : points) {
					canvas.drawPoint(point.getX(), point.getY(), paint);
				}
			} // if (points.length == 2...else if (points.length == 4...else
		} // if (points != null...
	}

	/**
	 * The returned value comes from addScanResult. In both branches the hosting activity is
	 * finished when finishActivity is set, unless it is already finishing.
	 */
	protected boolean handleDecodeResult(Result rawResult, ParsedResult result1d, Bitmap barcode) {
		
		if (saveResultHandler) {

			if (finishActivity) {
				Activity activity = getActivity();
				if (activity != null && !activity.isFinishing()){
					activity.finish();
				}
			}
			// The shared instance is looked up with the current intent listener each time, rather
			// than being cached in this view.
			HistoryManager decoder = HistoryManager.getInstance(getContext(), intentListener);
			return decoder.addScanResult(getContext(), rawResult, result1d, barcode);
		} else {
			if (delegatingListener == null) {
				// Created once and reused. The intent listener becomes its delegate only when
				// useIntentListener is true; otherwise only email, SMS, text and phone results are
				// accepted and recorded.
				delegatingListener = new DelegatingListener(getContext(), useIntentListener ? intentListener : null);
			}
			boolean result = delegatingListener.decoder.addScanResult(getContext(), rawResult, result1d, barcode);
			if (finishActivity) {
				Activity activity = getActivity();
				if (activity != null && !activity.isFinishing()){
					activity.finish();
				}
			}
			return result;
		}
	}

	private boolean finishActivity = true;

	/**
	 * Only the storage flag is set here; the decode flags and listeners must be set before the
	 * message handler is created to take effect.
	 */
	public final void startWithSaveFlag(BaseActivity activity, boolean saveResult, int permissionId, boolean showBlockedNag) {
		super.startWithPermission(activity, permissionId, showBlockedNag);
		this.saveResultHandler = saveResult;
	}

	public final void startWithOptions(BaseActivity activity, boolean saveResult, ResourceRef permissionRef, boolean showBlockedNag) {
		// Resolves the permission resource reference to an int id and delegates to
		// startWithSaveFlag.
		startWithSaveFlag(activity, saveResult, ResourceRef.getValueOrZero(permissionRef, getContext()), showBlockedNag);
	}

	/**
	 * One object serves both roles; useIntentListener decides whether the non-saving path consults
	 * it.
	 */
	public final <T extends DecodeListener & IntentListener> void setBothListeners(T decodeListener, boolean useIntentListener){
		setDecodeListener(decodeListener);
		setIntentListenerInternal(decodeListener, useIntentListener);
	}

	public final <T extends DecodeListener & IntentListener> void setBothListenersByClass(Class<? extends T> decodeListenerClass, boolean useIntentListener) {
		setDecodeListener(decodeListenerClass);
		setIntentListenerByClass(decodeListenerClass, useIntentListener);
	}

	public final void setIntentListenerInternal(IntentListener intentListener, boolean useIntentListener) {
		this.intentListener = intentListener;
		this.useIntentListener = useIntentListener;
	}

	/**
	 * Reuses the current decode listener when its class is exactly the requested one, so one
	 * instance serves both roles. Otherwise the listener comes from AndroidAppUtils.getOrCreate,
	 * given the current intent listener.
	 */
	public final void setIntentListenerByClass(Class<? extends IntentListener> intentListenerClass, boolean useIntentListener) {
		DecodeListener current = decodeListener;
		IntentListener l;
		if (current != null && current instanceof IntentListener &&
				AndroidAppUtils.isExactClass(current, intentListenerClass)) {
			l = (IntentListener) current;
		} else {
			l = (IntentListener) AndroidAppUtils.getOrCreate(intentListener, intentListenerClass);
		}
		setIntentListenerInternal(l, useIntentListener);
	}

	protected void showViewfinder() {
		if (viewfinder != null){
			viewfinder.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPreviewReady() {
		// The overlay is shown only once the preview is ready, so the mask is never drawn over an
		// empty view.
		showViewfinder();
	}

	/**
	 * This and the two overrides below implement CameraHost: DecodeHandler builds luminance
	 * sources through the camera manager, posts results to the message handler, and
	 * CameraResultHandler reaches the overlay.
	 */
	@Override
	public final ZxingCameraManager getDecoder() {
		return getCameraManager();
	}

	@Override
	public final Handler getResultHandler() {
		return getMessageHandler();
	}

	@Override
	public final ViewfinderView getCameraConfig() {
		return viewfinder;
	}

	/**
	 * Called by CameraResultHandler after a successful decode. The points are drawn first, so the
	 * stored or forwarded bitmap already carries the markers.
	 */
	@Override
	public final void onResult(Result rawResult, Bitmap barcode) {
		drawResultPoints(barcode, rawResult);
		ParsedResult result1d = ScanDataFactory.create(getActivity(), rawResult);
		handleDecodeResult(rawResult, result1d, barcode);
	}

	@Override
	public final ZxingCameraManager getCameraManager() {
		return (ZxingCameraManager) super.getCameraManager();
	}

	public final ViewfinderView getDetectorView() {
		return viewfinder;
	}

	@Override
	public final CameraResultHandler getMessageHandler() {
		return (CameraResultHandler) super.getMessageHandler();
	}

	@Override
	public final void onCreate(BaseActivity activity) {
		// callback if doNotSaveHandler
		if (!saveResultHandler && delegatingListener != null) {
			if (ParserDebug.debug) {
				ParserDebug.logDebug(this, "doNotSaveHandler.result = " + delegatingListener.lastResultText);
			}
			ActionData result = ActionData.create();
			result.putString("CsZxingCameraViewQrText", delegatingListener.lastResultText);
			activity.setResultWith(Activity.RESULT_OK, result);
		}
	}

	@Override
	protected CameraManager createCameraManager(Context context, boolean useCameraManager, boolean useVideoManager) {
		ZxingCameraManager manager = new ZxingCameraManager(context, useCameraManager, useVideoManager);
		if (viewfinder != null){
			// Gives the overlay the same manager that converts frameRect and supplies the framing
			// rect in onDraw.
			viewfinder.setCameraManager(manager);
		}
		return manager;
	}

	@Override
	protected final CameraHandler createMessageHandler() {
		// Every decode flag, the format list and the decode listener are captured here; later
		// setter calls affect only handlers created after them.
		return new CameraResultHandler(
				this,
				decodeListener, formats, characterSet,
				getCameraManager(), decode1D, decodeQr, decodeDataMatrix, decodeAztec);
	}

	@Override
	public final void setChildsVisibility(boolean visible) {
		// The overlay is toggled along with the base class's children.
		ViewUtils.setVisible(viewfinder, visible);
		super.setChildsVisibility(visible);
	}

	/**
	 * Use the given listener both as decode listener and as intent listener.
	 * 
	 * @param listener
	 *            A listener that is both a {@link DecodeListener} and a {@link IntentListener}
	 */
	public final <T extends DecodeListener & IntentListener> void setDecodeAndIntentListener(T listener) {
		// Passing false means that, in the non-saving path, this listener is not consulted as a
		// delegate.
		setBothListeners(listener, false);
	}

	/**
	 * Use a listener of the given class both as decode listener and as intent listener.
	 * 
	 * @param listenerClass
	 *            A class that implements both {@link DecodeListener} and a {@link IntentListener}
	 */
	public final <T extends DecodeListener & IntentListener> void setDecodeAndIntentListener(Class<?extends T> listenerClass) {
		// As with the instance overload, useIntentListener is false.
		setBothListenersByClass(listenerClass, false);
	}

	/**
	 * Define if the 1D code formats should be decoded or not
	 */
	public final void setDecode1D(boolean decode1D) {
		// Takes effect when the next message handler is created, because the decode thread builds
		// its hints only once.
		this.decode1D = decode1D;
	}	
	
	/**
	 * Define if the Codeformat DataMatrix should be decoded or not
	 */
	public final void setDecodeDataMatrix(boolean decodeDataMatrix) {
		// Like the other flags, it is read only when createMessageHandler builds the decode
		// thread.
		this.decodeDataMatrix = decodeDataMatrix;
	}

	/**
	 * Define listener for decode events
	 * 
	 * @param listener
	 *            A listener for decode events
	 */
	public final void setDecodeListener(DecodeListener listener) {
		// The handler receives this listener only when it is constructed, so setting it later does
		// not reach a running handler.
		decodeListener = listener;
	}	
	
	/**
	 * Define listener for decode events
	 * 
	 * @param listenerClass
	 *            A class of a listener for decode events
	 */
	public final void setDecodeListener(Class<?extends DecodeListener> listenerClass) {
		IntentListener current = intentListener;
		DecodeListener l;
		// The mirror image of setIntentListenerByClass: it reuses the current intent listener when
		// its class is exactly the requested one; otherwise it uses AndroidAppUtils.getOrCreate,
		// given the current decode listener.
		if (current != null && current instanceof DecodeListener &&
				AndroidAppUtils.isExactClass(current, listenerClass)) {
			l = (DecodeListener) current;
		} else {
			l = (DecodeListener) AndroidAppUtils.getOrCreate(decodeListener, listenerClass);
		}
		setDecodeListener(l);
	}

	/**
	 * Define if the Codeformat QR should be decoded or not
	 */
	public final void setDecodeQr(boolean decodeQr) {
		// Adds QR_CODE when no explicit format list is given; it is read when the next message
		// handler is created.
		this.decodeQr = decodeQr;
	}

	/**
	 * Define the listener for intents.
	 * 
	 * @param listener
	 *            A listener for all Intents
	 */
	public final void setIntentListener(IntentListener listener) {
		// Resets useIntentListener to false, so the non-saving path stops consulting any
		// previously set delegate.
		setIntentListenerInternal(listener, false);
	}

	/**
	 * Define the intent listener by its class.
	 * 
	 * @param intentListenerClass
	 * 			  A class that implements the {@link IntentListener} Interface.
	 */
	public final void setIntentListener(Class<? extends IntentListener> intentListenerClass) {
		// Resolves the listener by class, possibly reusing the decode listener, and resets
		// useIntentListener to false.
		setIntentListenerByClass(intentListenerClass, false);
	}

}
