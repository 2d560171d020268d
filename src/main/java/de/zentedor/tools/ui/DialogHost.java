/*
 * Shows a DialogDelegate inside its own transparent activity and returns the dialog's result as
 * that activity's result. The static helpers build the launch intent with the dialog attached and
 * start it, either for a result or as a plain start. The activity then reads the dialog back from
 * its launch parameters, restores it on recreation, and shows it on start with itself as the
 * result listener. When the dialog reports a result, the activity stores it and finishes. Until
 * then the stored result stays drCancel, and it is what gets passed on to the caller.
 */
package de.zentedor.tools.ui;

import android.app.Activity;
import android.content.Context;

import app.article.ActivityDocument;
import app.article.BundleState;
import app.article.IntentBundle;
import de.zentedor.tools.ui.fragment.ActionData;
import de.zentedor.tools.ui.systembar.SystemBarTint;

/**
 * a delegate executing any DialogDelegate in its own transparent activity
 */
public final class DialogHost
		extends ActivityDelegate
		implements DialogResultListener
{
	/**
	 * The suffix keeps this key separate when dialog arguments are saved to and restored from the
	 * activity state.
	 */
	private static final String TAG = DialogHost.class.getSimpleName() + "_d";

	static final IntentBundle createHostFragment(Context context, DialogDelegate<?> dialog)
	{
		IntentBundle intent;
		// Chooses between two transparent activity variants depending on the dialog's
		// usesDefaultTheme. The dialog is attached to the intent either way.
		if (dialog.usesDefaultTheme())
			intent = CsReflectedActivity.SimpleActivity.OsLowTransparent
					.createIntent(context, DialogHost.class);
		else
			intent = CsReflectedActivity.SimpleActivity.OsTransparent
					.createIntent(context, DialogHost.class);
		dialog.attachTo(intent);
		return intent;
	}

	static final void showDialogInActivity(Activity activity, int requestCode, DialogDelegate<?> dialog)
	{
		BaseActivity.startActivityForResultBuilder(activity, requestCode,
				createHostFragment(activity, dialog));
	}

	static final void showDialogInContext(Context context, DialogDelegate<?> dialog)
	{
		BaseActivity.startIntentBuilder(context, createHostFragment(context, dialog));
	}

	private DialogDelegate<?> dialog2 = null;
	/**
	 * Stays drCancel unless onDialogResult replaces it, so a host closed without a dialog result
	 * reports a cancel.
	 */
	private DialogResult cancelResult = DialogResult.drCancel;

	@Override
	protected final void onCreate2(ActivityDocument state)
	{
		super.onCreate2(state);
		// Reads the dialog attached by createHostFragment under the key "dialog"; without one
		// there is nothing to show and the activity finishes.
		dialog2 = (DialogDelegate<?>) getLaunchParams().getParcelable("dialog");
		if (dialog2 != null) {
			dialog2.reset();
			// A non-null state means the activity is being recreated, so the arguments saved by
			// onSaveState under TAG are restored afterward.
			dialog2.initDialog(getContext(), (state != null));
			if (state != null)
				dialog2.onRestoreArguments(state, TAG);
		} else
			finishActivity();
	}

	@Override
	protected final void onDestroy2()
	{
		if (dialog2 != null)
			dialog2.reset();
		super.onDestroy2();
	}

	@Override
	protected final boolean isTransparent()
	{
		// Called for its side effect of turning off the transition animation; its return value is
		// ignored.
		isNoHistory();
		return true;
	}

	@Override
	protected final void shouldRunPending()
	{
		// The dialog's listener is notified before the activity result is built, with drCancel
		// unless a result arrived.
		if (dialog2 != null)
			dialog2.notifyListener(getActivity(), cancelResult);

		if (isHostReady()) {
			int rc;
			ActionData args = ActionData.create();

			if (dialog2 != null) {
				// The result code is the numeric value of the stored result. For example, after a
				// positive click it is drPositive.getValue(), and with no dialog it is always
				// drCancel's value.
				rc = cancelResult.getValue();
				dialog2.setHiddenState(true);
				dialog2.attachOrDetach(args, cancelResult);
			} else
				rc = DialogResult.drCancel.getValue();
			setResult2(rc, args);
		}
		super.shouldRunPending();
	}

	@Override
	protected final void onSaveState(BundleState state)
	{
		super.onSaveState(state);
		if (dialog2 != null)
			dialog2.onPutArguments(state, TAG);
	}

	@Override
	protected final void onStart2()
	{
		super.onStart2();
		// Request code 0, with this host as listener, so the dialog's outcome reaches
		// onDialogResult.
		if (dialog2 != null)
			dialog2.showDialog(getContext(), 0, this);
	}

	/**
	 * öffnet die Aktivität ohne Übergangsanimation
	 */
	@Override
	protected final boolean isNoHistory()
	{
		getActivity().overridePendingTransition(0, 0);
		return true;
	}

	// DialogResultListener /////////////////////////////////////////////////////////////

	@Override
	public final void onDialogResult(DialogDelegate<?> sender, DialogResult result)
	{
		// Stored before finishing so that shouldRunPending reports this result instead of the
		// default cancel.
		cancelResult = result;
		finishActivity();
	}

	@Override
	protected final SystemBarTint getStyle()
	{
		return SystemBarTint.createDefault();
	}
}
