package de.zentedor.tools.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Keep;

import app.res.misc.LayoutRes;
import app.res.misc.MessageRes;
import app.article.AppContext;
import app.article.IntentBundle;
import app.article.ParserDebug;
import app.article.PermissionUtils;
import app.article.ResourceRef;
import app.core.events.ArrayActionListener;
import app.loader.file.ResultListener;
import api.loader.ApiLoader;
import app.util.InterruptRegistry;
import app.util.StringUtils;
import app.settings.StateSaver;
import de.zentedor.tools.ui.fragment.ActionData;

import java.util.List;

/**
 * Subpage that loads its data on this Thread in run() and then notifies its CompletionListener. In
 * multi-page (async) mode loading also waits until onResult() delivers the result.
 */
public abstract class CsSubpageType extends Thread implements ResultListener, AppContext.AppContextAware {

	public interface CompletionListener {
		void onFinished(CsSubpageType mySubpage);
	}

	private View contentView = null;
	protected boolean running = false;
	protected boolean resultReady = false;
	private boolean showErrors = true;
	private boolean cancelled = false;
	private boolean eventDispatched = false;
	private boolean permissionPending = false;
	private boolean fitsSystemWindows = false;
	private final Object noData = null;
	private SubpageActivity<?> host = null;
	private CompletionListener listener = null;
	private boolean asyncMode = false;

	@Keep
	public CsSubpageType() {
	}

	/**
	 * Stores the result state and marks loading as finished.
	 */
	private final synchronized void setResultReady(boolean resultReady) {
		// resultReady and running change together under the same lock that isRunning() uses.
		this.resultReady = resultReady;
		running = false;
	}

	/**
	 * Dispatches the Event to onEvent().
	 */
	private final void dispatchEvent(int eventId, Object param) {
		// Events are dropped once cancelled, and in async mode until the result is ready.
		// postAction() applies the same gate.
		if (!isCancelled() && (!asyncMode || resultReady)) {
			eventDispatched = true;
			onEvent(eventId, param);
		}
	}

	/**
	 * Request permissions, if there are any.
	 *
	 * @param pausing flag passed on to getPermissions() and shouldRequestPermissions()
	 */
	private final void requestPermissions(boolean pausing) {
		List<PermissionUtils.Permission> permissions = getPermissions(pausing);
		if (permissions != null) {
			final int requestCode = getPermissionsRequestCode2();
			// A zero request code means "don't ask", so a non-null permission list is then only
			// logged in debug builds.
			if (requestCode == 0) {
				if (ParserDebug.debug) {
					ParserDebug.logInfo(this, "Permissions needed, but getPermissionsRequestCode() return 0!");
				}
			} else {
				BaseActivity host = getHost();
				if (host != null) {
					// Ask for the Permissions...
					ArrayActionListener resultListener = new ArrayActionListener() {
						@Override
						public final void onArrayAction(BaseActivity activity, int reqCode, String[] requestedPermissions, int[] permGranted, boolean allGranted, boolean showRequestPermissionRationale) {
							if (!allGranted) {
								// Some or all of the Permissions were denied. Tell that the user!
								PermissionUtils.showDeniedResults(activity, requestedPermissions, permGranted);
								// With the default shouldRequestPermissions(), any denial cancels
								// this subpage and finishes the host Activity.
								if (CsSubpageType.this.shouldRequestPermissions(pausing)) {
									CsSubpageType.this.cancel();
									CsSubpageType.this.finishActivity();
								}
							}
							CsSubpageType.this.permissionPending = false;
						}
					};
					// Set before the request, so a callback that runs synchronously and clears the
					// flag is not overwritten. Otherwise the wait below would never end.
					permissionPending = true;
					host.requestPermissionsWith(requestCode, resultListener, permissions);
					while (!isCancelled() && permissionPending) ;
					permissionPending = false;
				}
			}
		}
	}

	/**
	 * Checks if is the Thread is running or already finished.
	 *
	 * @return true, if is running
	 */
	private final synchronized boolean isRunning() {
		return running;
	}

	/**
	 * Loads data.
	 */
	private final void loadInBackground(Object result) {
		// Reset for every load, so isEventDispatched() reports only events sent since the last
		// load began.
		eventDispatched = false;
		if (!isCancelled()) {
			// In async mode a load already marked running is not started again. Permissions are
			// requested with pausing false before onLoad() and with pausing true after it.
			if (!asyncMode || !running) {
				running = true;
				requestPermissions(false);
				if (!isCancelled()) {
					onLoad(result);
					requestPermissions(true);
				}
			}
			// Async mode: polls every 100 ms until setResultReady() clears running, which happens
			// when onResult() arrives.
			if (asyncMode) {
				while (isRunning()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						ParserDebug.logError(this, e, true);
					}
				}
			}
		}
	}

	/**
	 * Called when an Event was fired.
	 *
	 * @param eventId the Event ID
	 * @param param   the Event parameter
	 */
	protected abstract void onAsyncEvent(int eventId, Object param);

	protected final boolean sendRequest(String id, StateSaver request) {
		BaseActivity host = getHost();
		return host != null && host.addStateSaver(id, request);
	}

	/**
	 * Inflates the content View, wrapped in a CsFitsSystemWindowsLinearLayout
	 * if system window flags are set.
	 *
	 * @param inflater the LayoutInflater
	 */
	protected final void inflateContent(LayoutInflater inflater) {
		int layoutId = getLayoutResId();
		// A layout ID of 0 falls back to LayoutRes.DEFAULT_CONTENT.
		View contentView = inflater.inflate(layoutId == 0 ? LayoutRes.DEFAULT_CONTENT : layoutId, null);
		int windowsFlags = getSystemWindowsFlags();
		// A non-zero flag wraps the content in a vertical CsFitsSystemWindowsLinearLayout. find()
		// still reaches the inflated views because it searches from the wrapper.
		if (windowsFlags == 0) {
			this.fitsSystemWindows = false;
			this.contentView = contentView;
		} else {
			CsFitsSystemWindowsLinearLayout layout = new CsFitsSystemWindowsLinearLayout(inflater.getContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setFitsSystemWindowsAttributes(windowsFlags);
			layout.addView(contentView);
			this.fitsSystemWindows = true;
			this.contentView = layout;
		}
	}

	/**
	 * Finishes the Activity while an asynchronous result is still pending.
	 *
	 * @return false, if the Activity was finished
	 */
	protected final boolean handleBack() {
		// Returns true (normal back handling) unless an async result is still pending. In that
		// case it shows a toast and finishes the host.
		if (isCancelled() || !asyncMode || resultReady) {
			return true;
		}
		// Not cancelled, asynchronous and the result is not ready yet:
		if (showErrors && !isActivityFinishing()) {
			ViewUtils.showToast(getHost(), MessageRes.ERROR_TOAST, 1);
		}
		getHost().finish();
		return false;
	}

	/**
	 * Updates the host's views from this subpage again, e.g. after its web view moved on.
	 */
	public final void refresh() {
		SubpageActivity<?> host = getHost();
		if (host != null) {
			host.refreshSubpageViews();
		}
	}

	protected final void setContentBackground(int color) {
		SubpageActivity<?> host = getHost();
		if (host != null) {
			View contentView = host.getSubpageView();
			if (contentView != null) {
				contentView.setBackgroundColor(color);
			}
		}
	}

	/**
	 * Sends an Event to onEvent() without parameter.
	 *
	 * @param eventId the new event
	 */
	protected final void sendEvent(int eventId) {
		dispatchEvent(eventId, noData);
	}

	/**
	 * Sets whether a message is shown when leaving before the result is ready.
	 *
	 * @param showErrors the new flag
	 */
	public final void setShowErrors(boolean showErrors) {
		this.showErrors = showErrors;
	}

	/**
	 * Handles the Event.
	 *
	 * @param id    the Event ID
	 * @param param additional event parameter
	 */
	protected abstract void onEvent(int id, Object param);

	/**
	 * Finds the Button with the given ID in the content View.
	 *
	 * @param id the ID
	 * @return the Button or null
	 */
	protected final Button findButton(int id) {
		return find(id);
	}

	protected final void setResultCode(int resultCode) {
		Activity host = getHost();
		if (host != null) {
			host.setResult(resultCode);
		}
	}

	/**
	 * Finds the CheckBox with the given ID in the content View.
	 *
	 * @param id the ID
	 * @return the CheckBox or null
	 */
	protected final CheckBox findCheckBox(int id) {
		return find(id);
	}

	/**
	 * Finds the CsButton with the given ID in the content View.
	 *
	 * @param id the ID
	 * @return the CsButton or null
	 */
	protected final CsButton findCsButton(int id) {
		return find(id);
	}

	public final void cancel() {
		cancelled = true;
		// Both the flag and the interrupt feed isCancelled(), so either one stops loading and
		// event dispatch.
		interrupt();
		InterruptRegistry.unregisterThread(this);
	}

	/**
	 * Finds the CsEditText with the given ID in the content View.
	 *
	 * @param id the ID
	 * @return the CsEditText or null
	 */
	protected final CsEditText findCsEditText(int id) {
		return find(id);
	}

	/**
	 * Finds the CsTextView with the given ID in the content View.
	 *
	 * @param id the ID
	 * @return the CsTextView or null
	 */
	protected final CsTextView findCsTextView(int id) {
		return find(id);
	}

	/**
	 * Finds the ImageView with the given ID in the content View.
	 *
	 * @param id the ID
	 * @return the ImageView or null
	 */
	protected final ImageView findImageView(int id) {
		return find(id);
	}

	/**
	 * Finds the LinearLayout with the given ID in the content View.
	 *
	 * @param id the ID
	 * @return the LinearLayout or null
	 */
	protected final LinearLayout findLinearLayout(int id) {
		return find(id);
	}

	/**
	 * Finds the ProgressBar with the given ID in the content View.
	 *
	 * @param id the ID
	 * @return the Progressbar or null
	 */
	protected final ProgressBar findProgressBar(int id) {
		return find(id);
	}

	protected final <E extends View> E find(int id) {
		return findChildView(id);
	}

	/**
	 * Finds the field with the given ID in the content View.
	 *
	 * @param id the ID
	 * @return the field with the given ID or null
	 */
	protected final <E extends View> E findChildView(int id) {
		// Null for every ID until inflateContent() has run.
		return contentView == null ? null : contentView.findViewById(id);
	}

	/**
	 * Finds the WebView with the given ID in the content View.
	 *
	 * @param id the ID
	 * @return the WebView or null
	 */
	protected final WebView findWebView(int id) {
		return find(id);
	}

	public void dismiss() {
		ViewUtils.hideSoftInput(getContentView());
		cancel();
	}

	protected final void finishActivity() {
		Activity host = getHost();
		if (host != null) {
			host.finish();
		}
	}

	protected SubpageActivity<?> getHost() {
		return host;
	}

	protected final int toPixels(int dp) {
		return ViewUtils.dpToPx(getContext(), dp);
	}

	/**
	 * Gets the content view.
	 *
	 * @return the content view
	 */
	public final View getContentView() {
		return contentView;
	}

	protected int getSystemWindowsFlags() {
		return 0;
	}

	/**
	 * Adds a Context menu to the view.
	 *
	 * @param view the View
	 * @return 0
	 */
	protected int registerContextMenu(View view) {
		getHost().registerForContextMenu(view);
		return 0;
	}

	/**
	 * Returns the Resource ID of the Resource Reference.
	 *
	 * @param value the Resource Reference
	 * @return its value if a Resource ID.
	 */
	protected final int resolveWith(ResourceRef value) {
		return value.getValue(host);
	}

	protected final IntentBundle getDataSource() {
		BaseActivity host = getHost();
		// Without a host, an IntentBundle built from null is returned instead of null.
		return host == null ? new IntentBundle(null) : host.getIntentBuilder();
	}

	/**
	 * Returns the Context in which the Activity is currently running.
	 */
	@Override
	public final Context getContext() {
		// Null until a host is attached.
		return getHost();
	}

	@Override
	public final AppContext getThreadSafeContext() {
		return getHost().getThreadSafeContext();
	}

	/**
	 * Gets the flag: fits System Windows?
	 */
	final boolean fitsSystemWindows() {
		return fitsSystemWindows;
	}

	/**
	 * Returns true if the Event has been dispatched.
	 */
	public final boolean isEventDispatched() {
		return eventDispatched;
	}

	/**
	 * Gets the permissions that have to be granted.
	 *
	 * @param pausing the flag passed by requestPermissions()
	 * @return the permissions or null
	 */
	protected List<PermissionUtils.Permission> getPermissions(boolean pausing) {
		return null;
	}

	/**
	 * Determines whether the Subpage is cancelled and the Activity finished
	 * in case the user has denied the permissions.
	 *
	 * @param pausing the flag passed by requestPermissions()
	 * @return true, if the Activity is to be finished
	 */
	protected boolean shouldRequestPermissions(boolean pausing) {
		return true;
	}

	/**
	 * Gets the permissions request code.
	 *
	 * @return the permissions request code
	 */
	protected int getPermissionsRequestCode2() {
		return 0; // Don't ask for requested Permissions
	}

	/**
	 * Returns the Layout ID of the Layout being currently used.
	 */
	protected abstract int getLayoutResId();

	protected final String getString(int id) {
		// Missing strings yield "".
		return getStringOrDefault(id, "");
	}

	protected final String getStringOrDefault(int id, String defaultValue) {
		return StringUtils.getStringResourceOrDefault(getContext(), id, defaultValue);
	}

	protected boolean onDataReceived(Object object) {
		return false; // Not handled
	}

	protected final boolean isActivityFinishing() {
		return getHost() == null ? false : getHost().isFinishing();
	}

	protected final boolean isCancelled() {
		return cancelled || isInterrupted();
	}

	public void attach(SubpageActivity<?> host) {
		init(host, host, false);
	}

	/**
	 * Initialises the Subpage.
	 *
	 * @param host      the host
	 * @param listener  the listener
	 * @param multiPage the multi page
	 */
	protected final void init(SubpageActivity<?> host, CompletionListener listener, boolean multiPage) {
		this.host = host;
		this.listener = listener;
		this.asyncMode = multiPage;
		// Registered here and unregistered in cancel().
		InterruptRegistry.register(this, host);
	}

	protected final void attachWithFlag(SubpageActivity<?> host, boolean multiPage) {
		init(host, host, multiPage);
	}

	protected abstract void onLoad(Object result);

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Does whatever should be done with the received result.
	 */
	protected boolean onResultHandled(int id, int resultCode, ActionData result) {
		return false; // Result not handled.
	}

	@Override
	public void run() {
		loadInBackground(noData);
		if (!isCancelled()) {
			// listener is assigned only in init(), so run() expects init() or attach() to have
			// been called first.
			listener.onFinished(this);
		}
	}

	/**
	 * Gets the flag: is allowed to stay in Background?
	 */
	public boolean allowsBackground() {
		return false;
	}

	@Override
	public void onResult(Object result, boolean success) {
		if (asyncMode) {
			// A loader result turns off the toast handleBack() would show.
			if (result != null && result instanceof ApiLoader) {
				showErrors = false;
			}
			if (!success) {
				onDataReceived(result);
			}
			// Clears running, which ends the wait in loadInBackground().
			setResultReady(success);
		}
	}

	protected boolean onMenuItemSelected(MenuItem item) {
		return false;
	}

	public void onPause2() {
		if (ParserDebug.debug) {
			ParserDebug.logWarn(this, "onPause()");
		}
	}

	protected boolean onCreateMenu(Menu menu) {
		return false;
	}

	public void onResume2() {
		if (ParserDebug.debug) {
			ParserDebug.logWarn(this, "onResume()");
		}
	}

	public void onMultiWindowChanged(boolean isMultiWindow) {

	}

	protected final void postAction(int id) {
		if (!isCancelled() && (!asyncMode || resultReady)) {
			onAsyncEvent(id, noData);
		}
	}
}
