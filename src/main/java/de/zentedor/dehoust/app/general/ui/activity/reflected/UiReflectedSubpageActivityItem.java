/*
 * Base delegate for screens hosted by the nested AppActivity, created through
 * CsReflectedActivity.createIntent with the delegate's class. On creation it builds a default
 * StringPair and compares it with the one stored in saved state. If the two differ, the activity
 * is recreated; otherwise subclasses are handed the data through onSubpageBaseDataLoaded.
 * onSaveState stores the current pair so the next creation has something to compare against.
 */
package de.zentedor.dehoust.app.general.ui.activity.reflected;

import android.content.Context;

import app.article.ActivityDocument;
import app.article.IntentBundle;
import app.article.StringPair;
import app.article.BundleState;

import de.zentedor.dehoust.app.R;
import de.zentedor.tools.ui.ActivityDelegate;
import de.zentedor.tools.ui.CsReflectedActivity;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.systembar.SystemBarTint;

public abstract class UiReflectedSubpageActivityItem extends ActivityDelegate {
	public static final class AppActivity extends CsReflectedActivity.SimpleActivity {
		public static final IntentBundle createItemIntent(final Context ctx, final Class<? extends ActivityDelegate> itemClass) {
			return CsReflectedActivity.createIntent(ctx, AppActivity.class, itemClass);
		}

	}

	protected static final IntentBundle createSubpageIntent(final Context ctx, final Class<? extends UiReflectedSubpageActivityItem> subpageClass) {
		return AppActivity.createItemIntent(ctx, subpageClass);
	}

	private StringPair subpageBaseData = null;

	@Override
	protected final boolean keepAlive() {
		return true;
	}

	@Override
	protected final void onCreate2(final ActivityDocument savedState) {
		super.onCreate2(savedState);
		// The stored pair is read only from state that is present and writable; null or read-only
		// state gives null, and no comparison is made.
		final StringPair loaded = (savedState != null && (!savedState.isReadOnly())) ? (StringPair) savedState.getParcelable(R.id.intent_extra_id_subpage_base_data) : (null);
		final StringPair current = subpageBaseData = StringPair.createDefault();
		// On a mismatch the activity is recreated and onSubpageBaseDataLoaded is not called during
		// this creation.
		if ((loaded != null) && (!current.matches(loaded))) {
			getActivity().recreateForConfigChange();
		} else {
			onSubpageBaseDataLoaded(savedState, subpageBaseData);
		}
	}

	@Override
	protected void onSaveState(final BundleState state) {
		super.onSaveState(state);
		state.putParcelable(R.id.intent_extra_id_subpage_base_data, subpageBaseData);
	}

	@Override
	protected final SystemBarTint getStyle() {
		final SystemBarTint ret = new SystemBarTint();
		// The status bar is tinted with the company colour, and the navigation bar colour is set
		// to null.
		ret.getStatusBarColors().setColor(ViewUtils.getColor(getContext(), R.color.clr_company));
		ret.getNavigationBarColors().setColor(null);
		return ret;
	}

	protected void onSubpageBaseDataLoaded(final ActivityDocument savedState, final StringPair data) {
	}

}
