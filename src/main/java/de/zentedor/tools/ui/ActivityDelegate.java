/*
 * Runs lifecycle hooks and result bookkeeping for the activity it is attached to through
 * setActivity. Almost every helper forwards to that activity, so setActivity must run before any
 * of them. A result code and data set through setResultCode or setResult2 survive recreation:
 * onSaveState writes them and onCreate2 reads them back under the same keys. shouldRunPending then
 * passes them to setResult, possibly rewritten by the callback restored from the launch bundle,
 * but only when isHostReady reports a calling activity.
 */
package de.zentedor.tools.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.res.misc.IdRes;
import app.article.ActivityDocument;
import app.article.AppContext;
import app.article.BundleState;
import app.article.IntentBundle;
import app.article.ParserDebug;
import app.article.PermissionUtils.Permission;
import app.fragment.retained.RetainedFragment;
import app.util.StringUtils;
import de.zentedor.tools.ui.fragment.ActionData;
import de.zentedor.tools.ui.fragment.ActivityResultData;
import de.zentedor.tools.ui.fragment.DialogDelegate;
import de.zentedor.tools.ui.systembar.SystemBarTint;

import java.util.List;

public abstract class ActivityDelegate implements AppContext.AppContextAware {
	/**
	 * Null until setActivity runs, so every helper that dereferences it throws
	 * NullPointerException if used before attachment.
	 */
	private CsReflectedActivity<?> activity = null;
	private static final int resultCodeKey = IdRes.RESULT_CODE;
	private static final int resultIntentKey = IdRes.RESULT_INTENT;
	/**
	 * Rebuilt from the launch bundle in onCreate2, and only when isHostReady is true; it may
	 * replace the result data when results are delivered.
	 */
	private ActivityResultData dialog = null;
	/**
	 * Null means no code was set, in which case getResultCodeValue reports RESULT_CANCELED.
	 */
	private Integer resultCode = null;
	private ActionData resultData = null;

	/**
	 * Lets the callback attach itself to the request bundle, so the started delegate can recover
	 * it in onCreate2 through ActivityResultData.fromBundle; a null callback leaves the bundle
	 * unchanged.
	 */
	protected static final void notifyResult(final IntentBundle intentBundle, final ActivityResultData dialog) {
		if (dialog != null) {
			dialog.attachTo(intentBundle);
		}
	}

	protected static final void startRequest(final Context context, final IntentBundle intentBundle) {
		BaseActivity.startIntentBuilder(context, intentBundle);
	}

	protected static final void startRequestFor(final Activity activity, final int requestCode, final IntentBundle intentBundle, final ActivityResultData dialog) {
		// The callback must be attached before the launch, because the bundle is handed to the
		// started activity at that point.
		notifyResult(intentBundle, dialog);
		BaseActivity.startActivityForResultBuilder(activity, requestCode, intentBundle);
	}

	@SuppressWarnings("unchecked")
	protected static final <T extends View> T findChildView(final View parent, final int viewId) {
		return (T) ViewUtils.findViewByIdSafe(parent, viewId);
	}

	/**
	 * @return the requested child view, checked by {@link DialogDelegate#requireView(View, int)}
	 */
	@SuppressWarnings("unchecked")
	protected static final <T extends View> T findChildChecked(final View parent, final int viewId) {
		// The lookup itself is unchecked; DialogDelegate.requireView decides what happens when the
		// view is missing.
		final View child = findChildView(parent, viewId);
		DialogDelegate.requireView(child, viewId);
		return (T) child;
	}

	public static final ActivityResultData newDialog(final Context context, final ActionData data) {
		return ActivityResultData.fromAction(context, data);
	}

	protected final boolean isActivityFinishing() {
		return activity.isFinishing();
	}

	protected final boolean isHostReady() {
		// Results are only set, and the callback only restored, when this returns true.
		return activity.hasCallingActivity();
	}

	final void setActivity(final CsReflectedActivity<?> activity) {
		this.activity = activity;
	}

	protected boolean onActivityResult2(final int requestCode, final int resultCode, final ActionData data) {
		return false;
	}

	protected boolean canGoBack() {
		return false;
	}

	protected boolean canExit() {
		return true;
	}

	protected boolean keepAlive() {
		return false;
	}

	protected void onCreate2(final ActivityDocument document) {
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "onCreate()");
		}
		final IntentBundle intentBundle = getLaunchParams();
		// A non-null document means the activity is being recreated. Example: after
		// setResult2(RESULT_OK, data) and a rotation, getResultCodeValue still returns RESULT_OK.
		if (document != null) {
			resultCode = document.getInteger(resultCodeKey);
			resultData = ActionData.fromIntent(getContext(), (Intent) document.getParcelable(resultIntentKey));
		}
		// The callback is not kept in saved state but is read from the launch bundle each time,
		// where startRequestFor put it.
		dialog = (isHostReady() ? ActivityResultData.fromBundle(getContext(), intentBundle) : null);
	}

	protected void onDestroy2() {
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "onDestroy()");
		}
	}

	protected boolean isTransparent() {
		return false;
	}

	/**
	 * Hands the pending result code and data to the hosting activity.
	 */
	protected void shouldRunPending() {
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "onFinish()");
		}
		// Without a calling activity, no result is set at all.
		if (isHostReady()) {
			// Uses the same lock as setResultCode and setResult2, so the code and data are read as
			// a matching pair.
			synchronized (this) {
				final int resultCode = getResultCodeValue();
				// When a callback exists it may swap the stored data depending on the code; the
				// resolved action's intent, possibly null, becomes the result intent.
				final ActionData resultData = (dialog == null ? this.resultData : dialog.resolveAction(getContext(), resultCode, this.resultData));
				final Intent resultIntent = (resultData == null ? null : resultData.getIntentOrNull());
				activity.setResult(resultCode, resultIntent);
			}
		}
	}

	protected void onLayoutReady() {
	}

	protected void onPause3() {
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "onPause()");
		}
	}

	public boolean onPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults, final boolean cancelled, final boolean denied) {
		return false;
	}

	protected void onResume3() {
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "onResume()");
		}
	}

	/**
	 * Only non-null values are written, under the same keys onCreate2 reads.
	 */
	protected void onSaveState(final BundleState state) {
		if (resultCode != null) {
			state.putInteger(resultCodeKey, resultCode);
		}
		if (resultData != null) {
			state.putParcelable(resultIntentKey, resultData.getIntentOrNull());
		}
	}

	protected void onStart2() {
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "onStart()");
		}
	}

	protected boolean isNoHistory() {
		return false;
	}

	protected void onStop() {
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "onStop()");
		}
	}

	protected void onUserLeave() {
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "onUserLeaveHint()");
		}
	}

	protected final void runOnUi(final Runnable action) {
		activity.runOnUiThread(action);
	}

	protected final void setContentLayout(final int layoutRes) {
		activity.setContentView(layoutRes);
	}

	/**
	 * Sets the result code delivered when the activity finishes and clears the result data.
	 * 
	 * @param resourceId
	 *            the code to be returned on finish
	 */
	protected final void setResultCode(final int resourceId) {
		synchronized (this) {
			this.resultCode = resourceId;
			// Clearing the data means a payload from an earlier setResult2 is not delivered
			// alongside the new code.
			resultData = null;
		}
	}

	/**
	 * Sets the result code and data delivered when the activity finishes.
	 * 
	 * @param resultCode
	 *            the code to be returned on finish
	 * @param data
	 *            the data to be attached to the activity result
	 */
	protected final void setResult2(final int resultCode, final ActionData data) {
		synchronized (this) {
			this.resultCode = resultCode;
			resultData = data;
		}
	}

	@SuppressWarnings("unchecked")
	protected final <T extends RetainedFragment> T getOrCreateFragment(final int frameId, final T fragment) {
		return (T) activity.addFragmentAt(frameId, fragment);
	}

	@SuppressWarnings("unchecked")
	protected final <T extends RetainedFragment> T getFragmentByTag(final String tag, final T fragment) {
		return (T) activity.addFragmentByTag(tag, fragment);
	}

	/**
	 * @return the currently attached activity
	 */
	@Override
	public final Context getContext() {
		return activity;
	}

	@Override
	public final AppContext getThreadSafeContext() {
		return activity.getThreadSafeContext();
	}

	public final void startPermissionRequest(final int requestCode, final List<Permission> permissions) {
		activity.requestPermissionsNow(requestCode, permissions);
	}

	@SuppressWarnings("unchecked")
	protected final <E extends View> E findViewByClass(final Class<? extends E> clazz) {
		return (E) activity.findViewOfClass2(clazz);
	}

	protected final <E extends View> E findViewOfClass(final Class<? extends E> clazz) {
		// Unlike findViewByClass, the result goes through DialogDelegate.requireNonNullValue.
		return DialogDelegate.requireNonNullValue(findViewByClass(clazz));
	}

	@SuppressWarnings("unchecked")
	protected final <T extends View> T lookupView(final int id) {
		return (T) activity.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	protected final <T extends View> T findViewChecked(final int id) {
		final View found = lookupView(id);
		DialogDelegate.requireView(found, id);
		return (T) found;
	}

	/**
	 * Finishes the hosting activity
	 */
	protected final void finishActivity() {
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "finish()");
		}
		activity.finish();
	}

	protected final void finishWithResult(final int resultCode) {
		// setResultCode also drops any stored data, so only the code goes back to the caller.
		setResultCode(resultCode);
		finishActivity();
	}

	protected final CsReflectedActivity<?> getActivity() {
		return activity;
	}

	@SuppressWarnings("unchecked")
	public final <E extends View> E getContentView() {
		return (E) activity.getContentView2();
	}

	protected View getDefaultView() {
		return getContentView();
	}

	/**
	 * @return the launch parameters of the hosting activity
	 */
	protected final IntentBundle getLaunchParams() {
		return activity.getIntentBuilder();
	}

	/**
	 * @return the style parameters to be applied to the system bar
	 */
	protected SystemBarTint getStyle() {
		return null;
	}

	/**
	 * @return the result code returned by this activity when finished
	 */
	protected final int getResultCodeValue() {
		// Example: if the activity finishes without any setResult call, the caller sees
		// RESULT_CANCELED.
		return (resultCode == null ? Activity.RESULT_CANCELED : resultCode);
	}

	/**
	 * @return the string resolved for the passed resource id, or the empty string if resourceId is 0
	 */
	protected final String getStringOrEmpty(final int resourceId) {
		// Zero is treated as no resource and never passed to getString; a null lookup result also
		// maps to "".
		return (resourceId == 0 ? "" : StringUtils.nullToEmpty(activity.getString(resourceId)));
	}

	protected boolean isBackHandled() {
		// Defaults to keepAlive, so overriding keepAlive also changes back handling unless this
		// method is overridden too.
		return keepAlive();
	}
}
