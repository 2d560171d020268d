/*
 * Runs a PollTask for the selected station over the MQTT connection inside a background fragment,
 * then shows a success or error toast and finishes with OK or CANCELED. start and startForResult
 * both launch it with the same intent. onCreate2 takes a fragment found in the saved state instead
 * of starting a new task, and when there is neither a saved fragment nor a connection with a
 * selected station it finishes canceled at once. accept reacts when the fragment reports it has
 * finished.
 */
package de.zentedor.dehoust.app.connect.ui.asyncsave;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import app.article.ActivityDocument;
import app.article.IntentBundle;
import app.fragment.threaded.SimpleFragment;
import app.settings.Callback;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.question.Station;
import de.zentedor.dehoust.app.question.StationManager;
import de.zentedor.dehoust.app.item.PollTask;
import de.zentedor.dehoust.app.connect.mqtt.MqttConnection;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.CsReflectedActivity;
import de.zentedor.tools.ui.ViewUtils;

public final class AsyncSaveActivity extends CsReflectedActivity.DefaultReflectedItem implements Callback<Object> {
	private static final IntentBundle createIntent(Context context) {
		// Both start methods use this intent, built through the OsLowTransparent activity variant
		// for this class.
		IntentBundle ib = CsReflectedActivity.SimpleActivity.OsLowTransparent.createIntent(context, AsyncSaveActivity.class);
		return ib;
	}

	public final static void start(Context context) {
		BaseActivity.startIntentBuilder(context, createIntent(context));
	}

	private static final void showSaveError(Activity activity) {
		ViewUtils.showToast(activity, R.string.save_settings_error, Toast.LENGTH_LONG);
	}

	public static final void startForResult(Activity activity, int requestCode) {
		BaseActivity.startActivityForResultBuilder(activity, requestCode, createIntent(activity));
	}

	private static final void showSaveSuccess(Activity activity) {
		ViewUtils.showToast(activity, R.string.save_settings_success, Toast.LENGTH_LONG);
	}

	/**
	 * The fragment running the task; accept compares against it to ignore other finished
	 * fragments.
	 */
	private SimpleFragment<?, Boolean> sendFragment;


	@Override
	protected final void onCreate2(ActivityDocument savedInstanceState) {
		super.onCreate2(savedInstanceState);
		setContentLayout(R.layout.act_dc_async_data_sender);

		// Reuse a send fragment kept in the saved state, otherwise start a new save task
		SimpleFragment<?, Boolean> newFragment = null;
		SimpleFragment<?, Boolean> oldFragment =
				savedInstanceState != null ? (SimpleFragment<?, Boolean>) savedInstanceState.getEntryById(R.id.intent_extra_id_fragment) : null;
		if (oldFragment == null) {
			MqttConnection connection = MqttConnection.getInstance();
			// Without a connection the station stays null, so no fragment is created and the
			// activity finishes canceled below.
			Station station = connection == null ? null :
					StationManager.getInstance().getSelectedStation();
			if (station != null) {
				newFragment = new SimpleFragment<>();
				PollTask pollTask = new PollTask(connection, station);
				// The fragment id is the same one read from the saved state above.
				newFragment = getOrCreateFragment(R.id.intent_extra_id_fragment, ((SimpleFragment<PollTask, Boolean>) newFragment).attachThread(pollTask));
			}
		} else {
			newFragment = oldFragment;
		}
		sendFragment = newFragment;
		if (sendFragment == null) {
			// Reached without a saved fragment and without a selected station, before any task
			// runs.
			finishWithResult(CsReflectedActivity.RESULT_CANCELED);
		} else {
			// This activity is registered as listener, so accept runs when the fragment finishes.
			sendFragment.addListenerAndStart(this);
		}
	}

	@Override
	public final void accept(Object finishedFragment) {
		if (finishedFragment == sendFragment) {
			Boolean executionResult = sendFragment.getResult();
			// A null result counts as failure, the same as false.
			boolean success = executionResult != null && executionResult;
			CsReflectedActivity currentActivity = getActivity();
			if (!success) {
				showSaveError(currentActivity);
			} else {
				showSaveSuccess(currentActivity);
			} 
			// The toast is shown first, then the result is set; a TRUE result gives the success
			// toast and RESULT_OK.
			finishWithResult(success ? CsReflectedActivity.RESULT_OK : CsReflectedActivity.RESULT_CANCELED);
		}
	}
}
