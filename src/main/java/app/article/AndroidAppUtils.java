package app.article;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;

import de.zentedor.dehoust.app.R;
import app.util.StringUtils;
import de.zentedor.tools.ui.ViewUtils;

import java.util.Locale;

public final class AndroidAppUtils {
	/*
	 * True when the simple name of this class is not "ApplicationHandle".
	 */
	public static final boolean minifyEnabled = ! StringUtils.equalsNullSafe(AndroidAppUtils.class.getSimpleName(), "ApplicationHandle");

	private static ResourceDimension logger = null;
	private static ResourceDimension fallbackLogger = null;

	/*
	 * Application context.
	 */
	@Deprecated
	private static Context appContext = null;

	/*
	 * Check if context is set.
	 * context: Context to check.
	 * return: Returns true if the context is set.
	 */
	public static final boolean hasContext(Context context) {
		return context != null;
	}

	/*
	 * Check if the object's class is exactly the passed class and not a specialization.
	 * If only one of object and class is null the result is false; if both are null the result is true.
	 * object: Object.
	 * clazz: Class to check for.
	 * return: Returns true if the class is exactly the passed class.
	 */
	public static final <T> boolean isExactClass(T object, Class<? extends T> clazz) {
		boolean result = true;

		// Exactly one null gives false. Both null keeps the initial true.
		if ((object == null) ^ (clazz == null))
			result = false;
		else if (object != null) {
			Class<?> objectClass = object.getClass();

			if (objectClass != null)
				result = objectClass.equals(clazz);
			else
				result = false;
		}

		return result;
	}

	/*
	 * Cast an object to the desired class.
	 * object: Object to cast.
	 * clazz: Class to convert object to.
	 * return: Returns null if the object is not an instance of the passed class, the object cast to the desired class otherwise.
	 */
	public static final <Type> Type cast(Object object, Class<Type> clazz) {
		Type result = null;

		// isInstance is false for a null object, so null in gives null out. A null clazz throws
		// NullPointerException.
		if (clazz.isInstance(object))
			result = (Type)object;

		return result;
	}

	/*
	 * Unchecked cast of an object to the desired type.
	 * object: Object to cast.
	 * return: Returns the object cast to the desired type.
	 */
	@SuppressWarnings("unchecked")
	public static final <Super, Sub extends Super> Sub uncheckedCast(Super object) {
		// There is no runtime check here. A wrong type only fails with ClassCastException where
		// the caller uses the result.
		return (Sub)object;
	}

	/*
	 * Create an instance from a Class.
	 * type: Class object leading to the instance.
	 * return: Returns an instance of the passed class.
	 */
	public static final <Instance> Instance createInstance(Class<Instance> type) {
		Instance result = null;

		if (type != null) {
			if (ParserDebug.debug) {
				String name = type.getSimpleName();
				ParserDebug.logDebug(AndroidAppUtils.class, "createInstance: " + name);
			}

			try {
				// Needs an accessible no-argument constructor. Every failure yields null, and
				// errors are logged only when ParserDebug.debug is set.
				result = type.newInstance();
			} catch (InstantiationException e) {
				if (ParserDebug.debug) {
					ParserDebug.logInfo(AndroidAppUtils.class, "createInstance failed");
					ParserDebug.logError(AndroidAppUtils.class, e, true);
				}
			} catch (IllegalAccessException e) {
				if (ParserDebug.debug) {
					ParserDebug.logInfo(AndroidAppUtils.class, "createInstance failed");
					ParserDebug.logError(AndroidAppUtils.class, e, true);
				}
			} catch (Exception e) {
				if (ParserDebug.debug) {
					ParserDebug.logInfo(AndroidAppUtils.class, "createInstance failed");
					ParserDebug.logError(AndroidAppUtils.class, e, true);
				}
			}
		} else if (ParserDebug.debug)
			ParserDebug.logInfo(AndroidAppUtils.class, "createInstance failed: class is null!");

		return result;
	}

	/*
	 * Create an instance by indicating the class path.
	 * type: Class the created instance has to be assignable to.
	 * name: Full name (class path included).
	 * return: Returns an instance of the given Class name.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static final <Instance> Instance createInstanceByName(Class<Instance> type, String name) {
		Instance result = null;

		if (type != null && StringUtils.isNotEmpty(name)) {
			boolean debug = ParserDebug.debug;

			if (debug)
				ParserDebug.logDebug(AndroidAppUtils.class, "createInstance of class: " + name);

			try {
				// Class.forName initializes the class, so its static initializers run even if the
				// type check below later rejects it.
				Class<?> clazz = loadClass(name);

				Object temp = createInstance(clazz);

				if (temp != null) {
					// Checked only after construction, so a class of the wrong type still has its
					// constructor run before the object is dropped.
					if (type.isAssignableFrom(clazz)) {
						if (debug)
							ParserDebug.logDebug(AndroidAppUtils.class, "instance created");

						result = (Instance)temp;
					} else if (debug)
						ParserDebug.logDebug(AndroidAppUtils.class, "created object is not valid");
				}
			} catch (ClassNotFoundException e) {
				if (ParserDebug.debug) {
					ParserDebug.logInfo(AndroidAppUtils.class, "createInstance failed");
					ParserDebug.logError(AndroidAppUtils.class, e, true);
				}
			}
		}

		return result;
	}

	/*
	 * Retrieve an object or create it using the passed class.
	 * target: Optional target value. If this is of the same class as given through <i>clazz</i> it is returned instead of a new object. Otherwise the result of <i>createInstance</i> is
	 * returned.
	 * clazz: Class to act upon.
	 * return: Returns the created instance. If one was provided through <i>target</i> this object is returned.
	 */
	public static final <T> T getOrCreate(T target, Class<? extends T> clazz) {
		// An exact class match reuses target. A subclass or a null target gets a new instance.
		// When both are null, null is returned.
		if (isExactClass(target, clazz))
			return target;
		else
			return createInstance(clazz);
	}

	/*
	 * Retrieve an activity assigned to a Context.
	 * context: Context to retrieve activity from.
	 * return: Returns the activity assigned to the given Context.
	 */
	public static final Activity getActivity(Context context) {
		return ViewUtils.getActivity(context);
	}

	/*
	 * Retrieve application Context from the passed Context.
	 * context: Source Context.
	 * return: Returns the application Context of the given source Context. Might be null.
	 */
	public static final Context getAppContext(Context context) {
		return (context != null ? context.getApplicationContext() : null);
	}

	/*
	 * Retrieve application version number.
	 * Context: Context to retrieve information from. Can also be the default application Context for the best result.
	 * return: Returns the application version. The result might be an empty String if none was provided.
	 */
	public static final String getAppVersion(Context context) {
		// The "0" default applies only when package info is unavailable. A null versionName
		// becomes "", so the result is never null.
		return StringUtils.nullToEmpty(getVersionName(context, "0"));
	}

	/*
	 * Retrieve application version name.
	 * context: Context to retrieve information from. Can also be the default application Context for the best result.
	 * return: Returns the application version name or a default value if not found.
	 */
	public static final String getVersionName(Context context, String defaultValue) {
		String result = defaultValue;
		PackageInfo packageInfo = getPackageInfo(context);

		// versionName can be null even when package info is found.
		if (packageInfo != null)
			result = packageInfo.versionName;

		return result;
	}

	/*
	 * Retrieve application version.
	 * Context: Context to retrieve information from. Can also be the default application Context for the best result.
	 * return: Returns the application version. If none was provided 0 is returned.
	 */
	public static final int getVersionCode(Context context) {
		int result = 0;
		PackageInfo packageInfo = getPackageInfo(context);

		if (packageInfo != null)
			result = packageInfo.versionCode;

		return result;
	}

	/*
	 * Retrieve application package name.
	 * context: Context to retrieve name from. That might be the default application Context or any other Context containing the information.
	 * return: Returns the package name for the application.
	 */
	public static final String getPackageName2(Context context) {
		String result = null;

		// The name is taken from the application context, not from the passed context.
		if (context != null)
			result = context.getApplicationContext().getPackageName();

		return result;
	}

	/*
	 * Retrieve a PackageInfo instance for the application.
	 * context: Context to provide resources.
	 * return: Returns PackageInfo for the application. Might be null.
	 */
	public static final PackageInfo getPackageInfo(Context context) {
		PackageInfo result = null;
		PackageManager packageManager = getPackageManager(context);

		if (packageManager != null) {
			String packageName = getPackageName2(context);

			if (packageName != null) {
				try {
					// Flags 0 request no optional sections, only the basic package data.
					result = packageManager.getPackageInfo(packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					ParserDebug.logError(AndroidAppUtils.class, e, true);
				}
			}
		}

		return result;
	}

	/**
	 * Returns defaultValue for a null context or a missing resource. Only the missing-resource
	 * case is logged.
	 */
	public static final boolean getBooleanResource(Context context, int resourceId, boolean defaultValue) {
		Resources resources = getResources(context);
		boolean result = defaultValue;

		if (resources != null) {
			try {
				result = resources.getBoolean(resourceId);
			} catch (Resources.NotFoundException e) {
				ParserDebug.logError(AndroidAppUtils.class, e, true);
			}
		}

		return result;
	}

	/*
	 * Load class.
	 * name: Name of the class to load.
	 * return: Returns the loaded class.
	 * Exceptions:
	 * ClassNotFoundException: Is thrown when the class cannot be resolved.
	 */
	public static final Class<?> loadClass(String name) throws ClassNotFoundException {
		return Class.forName(name);
	}

	public static final String getClassName(Class<?> clazz) {
		return clazz.getName();
	}

	public static final String getObjectClassName(Object object) {
		// object must be non-null, otherwise getClass throws NullPointerException.
		return getClassName(object.getClass());
	}

	public static final ContentResolver getResolver(Context context) {
		return (context != null ? context.getContentResolver() : null);
	}

	/*
	 * Build an App-Info String.
	 * context: Context.
	 * languageCode: Locale language code.
	 * addDebug: Add the "/pga" or "/pgi" marker.
	 * addDpi: Add information about screen DPI.
	 * addSupportedAbis: Add information about supported ABIs of the device.
	 * addSdk: Add information about the device SDK level.
	 * return: Returns an App-Info String constituted of app version, version code, locale, device model, Android version
	 * and the application's package name.
	 */
	public static final String buildAppInfoString(Context context, String languageCode, boolean addDebug, boolean addDpi, boolean addSupportedAbis, boolean addSdk) {
		String appVersion = getAppVersion(context);
		String versionNumber = String.valueOf(getVersionCode(context));
		// Brackets in the model become numeric character references so they cannot close the
		// surrounding brackets, e.g. "X[1]" becomes "[X&#91;1&#93;]".
		String deviceInfo = "[" + StringUtils.nullToEmpty(getDeviceModel()).replace("[", "&#91;").replace("]", "&#93;") + "]";
		String packageName = getPackageName2(context);
		// Adds "/pga" when enabled is true and "/pgi" otherwise, placed inside the version-code
		// parentheses.
		String debugMode = (addDebug ? (AndroidAppUtils.minifyEnabled ? "/pga" : "/pgi") : "");
		String dpi = (addDpi ? ("-" + StringUtils.getResourceString(context, R.string.dpi_label) + "/" + ViewUtils.dpToPx(context, 100.0F)):"");
		String supportedAbis = (addSupportedAbis ? "-[" + StringUtils.joinArrayOptionallyEscaped(CameraUtils.getSupportedAbis(), ",", true) + "]":"");
		String sdkInfo = (addSdk ? "(" + android.os.Build.VERSION.SDK_INT + ")":"");

		// Segment order is fixed. Example: "App-1.2(12/pga)-de-DE-Android-[M1]-14(34)-pkg". A null
		// context leaves the package segment as the text "null".
		String value = "App-" + appVersion + "(" + versionNumber + debugMode + ")-" + StringUtils.nullToEmpty(languageCode) + "-Android-" + deviceInfo + "-" + getAndroidVersion() + sdkInfo +
			dpi + supportedAbis + "-" + packageName;

		if (ParserDebug.debug) {
			// Logged at warn level, and only when debug is on.
			ParserDebug.logWarn(AndroidAppUtils.class, value);
		}

		return value;
	}

	/*
	 * Build a derived App-Info String. This version uses the default language.
	 * context: Context.
	 * addDebug: Add the "/pga" or "/pgi" marker.
	 * addDpi: Add information about screen DPI.
	 * addSupportedAbis: Add information about supported ABIs of the device.
	 * addSdk: Add information about the device SDK level.
	 * return: Returns an App-Info String constituted of app version, version code, locale, device model, Android version
	 * and the application's package name.
	 */
	public static final String buildLocalizedAppInfo(Context context, boolean addDebug, boolean addDpi, boolean addSupportedAbis, boolean addSdk) {
		Locale defaultLocale = Locale.getDefault();

		// Language and country are joined with "-". A locale without a country gives a trailing
		// dash, e.g. "en-".
		return buildAppInfoString(context, defaultLocale.getLanguage() + "-" + defaultLocale.getCountry(), addDebug, addDpi, addSupportedAbis, addSdk);
	}

	/*
	 * Retrieve device model string.
	 * return: Returns the device model string.
	 */
	public static final String getDeviceModel() {
		return android.os.Build.MODEL;
	}

	/*
	 * Retrieve absolute SD card path.
	 * return: Absolute SD card path including trailing separator.
	 */
	@SuppressWarnings("deprecation")
	static final String getSdCardPath() {
		return FileUtils.withTrailingSeparator(Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	public static final int getIntResource(Context context, int resourceId, int defaultValue) {
		Resources resources = getResources(context);
		int result = defaultValue;

		if (resources != null) {
			try {
				result = resources.getInteger(resourceId);
			} catch (Resources.NotFoundException e) {
				ParserDebug.logError(AndroidAppUtils.class, e, true);
			}
		}

		return result;
	}

	/*
	 * Retrieve absolute path of the context's internal files dir.
	 * context: Context which's path to retrieve.
	 * return: Absolute path including trailing separator. Can be null.
	 */
	public static final String getFilesDirPath(Context context) {
		// getFilesDir is reached only for a non-null context, otherwise the result is null.
		return (context != null ? FileUtils.withTrailingSeparator(context.getFilesDir().getAbsolutePath()) : null);
	}

	/*
	 * Retrieve Android version string.
	 * return: Returns the Android version string for the current version.
	 */
	public static final String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * A null context yields null rather than an exception.
	 */
	public static final PackageManager getPackageManager(Context context) {
		PackageManager result = null;

		if (context != null)
			result = context.getPackageManager();

		return result;
	}

	/*
	 * Retrieve an application's resources object.
	 * context: Context to retrieve resources from.
	 * return: Returns a Resources object for the given Context.
	 */
	public static final Resources getResources(Context context) {
		Resources result = null;

		if (context != null)
			result = context.getResources();

		return result;
	}
}
