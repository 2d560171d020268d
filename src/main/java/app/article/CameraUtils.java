/*
 * Wraps the legacy android.hardware.Camera API. Feature and permission checks gate helpers that
 * pick the first supported focus, flash or colour-effect mode and write it into a
 * Camera.Parameters object. Those setters only change the passed object, and setTorch is the
 * helper that reads the camera's parameters, applies them with setParameters and restarts the
 * preview. The orientation helpers combine the screen rotation with the camera's mounting angle,
 * and other helpers cover CPU ABIs, keeping the screen on and debug logging of each outcome.
 */
package app.article;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

import app.util.ArrayUtils;
import app.util.StringUtils;
import de.zentedor.tools.ui.ViewUtils;

import java.util.Collection;
import java.util.List;

public final class CameraUtils {

	/**
	 * Returns the first of values, in the caller's order of preference, that supportedValues
	 * contains. It returns null when nothing matches or either argument is null.
	 */
	private static final String pickSupportedValue(Collection<String> supportedValues, String...values) {
		String res = null;

		if (ParserDebug.debug) {
			String txt = String.valueOf(supportedValues);
			ParserDebug.logWarn(CameraUtils.class, "Supported values: " + txt);
		}
		if (supportedValues != null && values != null) {
			for (String x : values) {
				if (supportedValues.contains(x)) {
					res = x;
					break;
				}
			}
		}
		if (ParserDebug.debug) {
			ParserDebug.logWarn(CameraUtils.class, "Settable value: " + res);
		}
		return res;
	}

	public static final long[] vibratePattern = {
		0L
		,200L, 200L
		,750L, 
		};

	public static final String[] getSupportedAbis() {
		String[] res = null;
		String txt;

		// From Lollipop on, Build.SUPPORTED_ABIS is used and an empty array becomes null. Older
		// versions wrap the single Build.CPU_ABI, giving null when it is empty.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			res = Build.SUPPORTED_ABIS;
			if (res == null || res.length == 0) {
				res = null;
				if (ParserDebug.debug) {
					ParserDebug.logDebug(CameraUtils.class, "Supported ABIs: none");
				}
			}
			else if (ParserDebug.debug) {
				ParserDebug.logDebug(CameraUtils.class, "Supported ABIs: " + res.length);
				for (int i = 0; i < res.length; i++) {
					ParserDebug.logDebug(CameraUtils.class, "Supported ABI (" + i + "): " + res[i]);
				}
			}
		}
		else {
			txt = Build.CPU_ABI;
			if (ParserDebug.debug) {
				ParserDebug.logDebug(CameraUtils.class, "abi: " + txt);
			}
			if (!StringUtils.isEmpty(txt)) {
				res = new String[] { txt };
			}
		}
		return res;
	}

	public static final boolean hasCamera(Context ctx) {
		return hasSystemFeature(ctx, PackageManager.FEATURE_CAMERA);
	}

	/**
	 * Prüft, ob die Eigenschaft android.hardware.camera.autofocus vorhanden ist.
	*/
	public static final boolean hasAutofocus(Context ctx) {
		return hasSystemFeature(ctx, PackageManager.FEATURE_CAMERA_AUTOFOCUS);
	}

	public static final boolean hasFlash(Context ctx) {
		return hasSystemFeature(ctx, PackageManager.FEATURE_CAMERA_FLASH);
	}

	/**
	 * A null id gives false; otherwise the package manager answers.
	 */
	private static final boolean hasSystemFeature(Context ctx, String id) {
		boolean res = false;
		PackageManager pm;

		if (id != null) {
			pm = AndroidAppUtils.getPackageManager(ctx);
			if (pm != null) {
				res = pm.hasSystemFeature(id);
			}
			else {
				// Without a package manager, the result falls back to whether a context is
				// present, not to false.
				res = AndroidAppUtils.hasContext(ctx);
			}
			if (ParserDebug.debug) {
				if (res) {
					ParserDebug.logWarn(
						CameraUtils.class, "SystemFeature " + id + " "
							+  (res ? "is" : "is not") + " available");
				}
				else {
					ParserDebug.logInfo(
						CameraUtils.class, "SystemFeature " + id + " "
							+  (res ? "is" : "is not") + " available");
				}
			}
		}
		return res;
	}

	public static final boolean isQnx() {
		return StringUtils.equalsIgnoreCase(System.getProperty("os.name"), "qnx");
	}

	public static final boolean isTorchOn(Context ctx, Camera cam) {
		Camera.Parameters p;
		boolean res = false;

		if (ctx != null && cam != null && PermissionUtils.hasCameraPermission(ctx)) {
			p = cam.getParameters();
			// Both torch mode and the plain "on" flash mode count as lit.
			res = StringUtils.equalsNullSafe(p.getFlashMode(), Camera.Parameters.FLASH_MODE_TORCH)
				|| StringUtils.equalsNullSafe(p.getFlashMode(), "on");
		}
		if (ParserDebug.debug) {
			ParserDebug.logWarn(CameraUtils.class, "Torch is " + (res ? "on" : "off"));
		}
		return res;
	}

	/**
	 * "already setted" means the requested mode was already current. Only a plain failure is
	 * logged at info level; success and no change are logged as warnings.
	 */
	private static final void logResult(
		String method, boolean enable, boolean res, boolean light
	) {
		String txt;

		if (ParserDebug.debug) {
			txt = method
					+ " "
					+ (enable ? "on" : "off") + " "
					+ (res ? "succeeded": (light ?  "already setted" : "failed"))
					;
			if (!res && !light) {
				ParserDebug.logInfo(CameraUtils.class, txt);
			}
			else {
				ParserDebug.logWarn(CameraUtils.class, txt);
			}
		}
	}

	/**
	 * Only p is changed, so the caller must still apply it to the camera with setParameters for
	 * the focus mode to take effect.
	 */
	public static final boolean setCameraAutofocus(
		Context ctx, Camera.Parameters p, boolean afocus
	) {
		List<String> afModes;
		String current;
		String mode;
		boolean res = false;
		boolean light = false;

		if (hasAutofocus(ctx) && PermissionUtils.isCameraAllowed(ctx) && p != null) {
			current = p.getFocusMode();
			afModes = p.getSupportedFocusModes();
			if (afocus) {
				// When enabling, auto focus is preferred and macro is the fallback; disabling asks
				// for fixed focus.
				mode = pickSupportedValue(afModes, Camera.Parameters.FOCUS_MODE_AUTO, "macro");
			}
			else {
				mode = pickSupportedValue(afModes, Camera.Parameters.FOCUS_MODE_FIXED);
			}
			// If the chosen mode is already current, p is left alone and false returns, flagged as
			// no change for the log. If no mode is supported, mode is null and p is left alone as
			// well.
			if (StringUtils.equalsNullSafe(current, mode)) {
				light = true;
			}
			else if (mode != null) {
				p.setFocusMode(mode);
				res = true;
			}
		}

		if (ParserDebug.debug) {
			logResult("setCameraAutofocus", afocus, res, light);
		}
		return res;
	}

	public static final boolean setCameraOrientation(
		Camera c, int orientation
	) {
		// Only these four right angles reach setDisplayOrientation; any other value, or a null
		// camera, gives false.
		final int[] validOrientations = {0, 90, 180, 270};
		boolean res = false;

		if (c != null && ArrayUtils.indexOf(validOrientations, orientation) >= 0) {
			c.setDisplayOrientation(orientation);
			res = true;
		}
		if (ParserDebug.debug) {
			if (res) {
				ParserDebug.logWarn(
					CameraUtils.class
					,"setCameraOrientation"
						+ " to " + orientation
						+ " " +  (res ? "succeeded" : "failed")
					);
			}
			else {
				ParserDebug.logInfo(
					CameraUtils.class
					,"setCameraOrientation"
						+ " to " + orientation
						+ " " +  (res ? "succeeded" : "failed")
				);
			}
		}
		return res;
	}

	/**
	 * Richtet die Kameravorschau an der aktuellen Bildschirmdrehung aus.
	*/
	public static final boolean updateCameraOrientation(
		Activity activity, Camera cam
	) {
		boolean res = false;
		int rot;
		int add;
		int orientation;
		Camera.CameraInfo ci;

		if (activity != null) {
			rot = ViewUtils.getRotation2(activity);
			// The Surface rotation constant becomes degrees, and any other value counts as 0.
			switch (rot) {
			case Surface.ROTATION_90:
				add = 90;
				break;
			case Surface.ROTATION_180:
				add = 180;
				break;
			case Surface.ROTATION_270:
				add = 270;
				break;
			default:
				add = 0;
			}
			ci = new Camera.CameraInfo();
			Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, ci);
			if (
				ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
			) {
				if (ParserDebug.debug) {
					ParserDebug.logWarn(CameraUtils.class, "Front-Camera");
				}
				// The front camera mirrors the sum: mounting 270 with screen 0 gives (360 - 270) %
				// 360 = 90, and mounting 270 with screen 90 gives (360 - 0) % 360 = 0.
				orientation = (360 - (ci.orientation + add) % 360) % 360;
			}
			else {
				if (ParserDebug.debug) {
					ParserDebug.logWarn(CameraUtils.class, "Back-Camera");
				}
				// The back camera subtracts the screen rotation from the mounting angle, and +360
				// keeps the value non-negative; for example, 90 and 270 give (90 - 270 + 360) %
				// 360 = 180.
				orientation = (ci.orientation - add + 360) % 360;
			}
			if (ParserDebug.debug) {
				ParserDebug.logWarn(CameraUtils.class, "Cam-Orientation: " + orientation);
			}
			res = setCameraOrientation(cam, orientation);
		}
		return res;
	}

	/**
	 * Adds or clears FLAG_KEEP_SCREEN_ON on the activity window and returns false only when the
	 * window is null.
	 */
	public static final boolean setKeepScreenOn(
		Activity activity, boolean on
	) {
		Window w = activity.getWindow();
		boolean res = false;

		if (w != null) {
			if (ParserDebug.debug) {
				ParserDebug.logDebug(CameraUtils.class, "setKeepScreenOn: " + on);
			}
			if (on) {
				w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			else {
				w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			res = true;
		}
		return res;
	}

	public static final boolean setTorchMode(
		Context ctx, Camera.Parameters p, boolean on
	) {
		List<String> afModes;
		String current;
		String mode;
		boolean res = false;
		boolean light = false;

		// This follows the same rules as setCameraAutofocus. Torch mode is preferred over "on"
		// when enabling, and off is used when disabling.
		if (hasFlash(ctx) && PermissionUtils.hasCameraPermission(ctx) && p != null) {
			current = p.getFlashMode();
			afModes = p.getSupportedFlashModes();
			if (on) {
				mode = pickSupportedValue(afModes, Camera.Parameters.FLASH_MODE_TORCH, "on");
			}
			else {
				mode = pickSupportedValue(afModes, Camera.Parameters.FLASH_MODE_OFF);
			}
			if (StringUtils.equalsNullSafe(current, mode)) {
				light = true;
			}
			else if (mode != null) {
				p.setFlashMode(mode);
				res = true;
			}
		}
		if (ParserDebug.debug) {
			logResult("setTorch", on, res, light);
		}
		return res;
	}

	/**
	 * Like setTorchMode, it only changes p and returns true only when the colour effect changed:
	 * the negative effect when on, no effect when off, each only if the camera supports it.
	 */
	public static final boolean setInvertColors(
		Context ctx, Camera.Parameters p, boolean on
	) {
		boolean res = false;
		if (p != null) {
			String mode = pickSupportedValue(p.getSupportedColorEffects(), on ? Camera.Parameters.EFFECT_NEGATIVE : Camera.Parameters.EFFECT_NONE);
			if (mode != null && !StringUtils.equalsNullSafe(p.getColorEffect(), mode)) {
				p.setColorEffect(mode);
				res = true;
			}
		}
		return res;
	}

	public static final boolean setTorch(Context ctx, Camera cam, boolean on) {
		boolean res = false;
		Camera.Parameters p;

		if (cam != null) {
			p = cam.getParameters();
			res = setTorchMode(ctx, p, on);
			// Parameters are written back and the preview restarted only after a real mode change,
			// so a call that changes nothing leaves the running camera untouched.
			if (res) {
				cam.setParameters(p);
				cam.startPreview();
			}
		}

		return res;
	}
}
