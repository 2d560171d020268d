/*
 * Shows a loading layout while a QR data request runs in a threaded fragment, then routes to the
 * resulting URL and finishes. launch packs the request and web id into the intent. onCreate2
 * either reuses the fragment saved under intent_extra_id_fragment or builds one whose loader runs
 * the request, extracts the URL with createTextExtractor, and wraps this in a FallbackStage that
 * holds webId in a constant factory. When the fragment delivers its string, accept parses it as a
 * Uri, routes it through UrlRouter on the UI thread and finishes the activity.
 */
package de.zentedor.dehoust.app.qrdata.view;

import android.content.Context;
import android.net.Uri;

import app.util.StringUtils;
import app.settings.Callback;
import app.load.pipeline.ConfiguredStage;
import app.load.pipeline.FallbackStage;
import app.load.pipeline.ThreadedLoader;
import app.task.Task;
import app.fragment.threaded.Interruptible;
import app.fragment.threaded.SimpleFragment;
import app.fragment.threaded.ThreadedFragment;
import app.article.ActivityDocument;
import app.article.AppContext;
import app.article.BundleStore;
import app.article.IntentBundle;
import app.core.events.Factory;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.qrdata.model.QrDataRequest;
import de.zentedor.dehoust.app.qrdata.model.QrDataResult;
import de.zentedor.dehoust.app.routing.UrlRouter;
import de.zentedor.dehoust.app.routing.Wrapper;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.CsReflectedActivity;

public final class QrDataActivity extends CsReflectedActivity.DefaultReflectedItem implements Callback<SimpleFragment.Builder<?, String>> {
	/**
	 * requireContent receives the resolved URL, which is null when the reply's "u" field is
	 * missing or not a usable URL.
	 */
	private static final Task.ContextTask<Interruptible, QrDataResult, String, AppContext> createTextExtractor() {
		return new Task.ContextTask<Interruptible, QrDataResult, String, AppContext>() {
			@Override
			public String run(Interruptible checker, QrDataResult data, AppContext context) {
				return Wrapper.Checks.requireContent(data.resolveUrl(context.getAppContext()));
			}
		};
	}

	/**
	 * The request goes under intent_extra_id_data_1 and webId under intent_extra_id_data_2.
	 * onCreate2 reads them back by the same ids.
	 */
	public static final void launch(Context context, QrDataRequest request, String webId) {
		final IntentBundle intent = CsReflectedActivity.SimpleActivity.OsLowTransparent.createIntent(context, QrDataActivity.class);

		intent.putParcelable(R.id.intent_extra_id_data_1, request);
		intent.putString(R.id.intent_extra_id_data_2, webId);
		BaseActivity.startIntentBuilder(context, intent);
	}

	@Override
	protected void onCreate2(ActivityDocument savedInstanceState) {
		super.onCreate2(savedInstanceState);
		setContentLayout(R.layout.app_act_simple_loading);
		// On first start there is no saved state. After a recreation, the fragment saved under
		// this id is reused, so no new loader is built.
		ThreadedFragment fragment = (savedInstanceState != null) ? ((SimpleFragment.Builder) savedInstanceState.getEntryById(R.id.intent_extra_id_fragment)) : null;

		if (fragment == null) {
			final AppContext context = getThreadSafeContext();
			final BundleStore extras = getLaunchParams();
			final QrDataRequest request = (QrDataRequest) extras.getParcelable(R.id.intent_extra_id_data_1);
			final String webId = extras.getString(R.id.intent_extra_id_data_2);

			fragment = (SimpleFragment.Builder) getOrCreateFragment(R.id.intent_extra_id_fragment, (SimpleFragment.Builder.create(String.class, new ThreadedLoader.ThreadedValueLoader<>(new FallbackStage.SourcedFallbackStage<>(new ConfiguredStage<>(
					request.buildRequest(context), createTextExtractor(), context), new Factory.ConstantFactory<>(webId))))));
		}
		// The listener is added on every onCreate2, because a recreated activity is a new listener
		// for the reused fragment.
		fragment.addListener(this);
		fragment.start2();
	}

	@Override
	public final void accept(SimpleFragment.Builder<?, String> source) {
		// The fragment is asked for its string with the activity passed to getOrShowError. When no
		// Uri comes out, nothing is routed and the activity is not finished here.
		final Uri uri = StringUtils.parseAndroidUri(source.getOrShowError(getActivity()));

		if (uri != null) {
			// Routing and finishing run together on the UI thread: routing first, then finishing.
			runOnUi(new Runnable() {
				@Override
				public void run() {
					UrlRouter.getInstance().routeUri(getContext(), uri, true);
					finishActivity();
				}
			});
		}
	}
}
