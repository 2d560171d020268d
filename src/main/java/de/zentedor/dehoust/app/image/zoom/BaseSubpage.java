/*
 * Provides the defaults that subpages inherit: every resource getter returns 0, every feature flag
 * is false, and the show and dismiss hooks do nothing, so subclasses override only what they need.
 * It also offers a logout confirmation dialog, the current login manager and the host cast to
 * UiSubpageActivity.
 */
package de.zentedor.dehoust.app.image.zoom;

import android.content.Context;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.request2.RequestCodes;
import de.zentedor.dehoust.app.connect.DcLoginManager;
import de.zentedor.dehoust.app.general.ui.activity.UiSubpageActivity;
import de.zentedor.tools.ui.CsSubpageType;
import de.zentedor.tools.ui.DialogResultListener;
import de.zentedor.tools.ui.FieldDialog;
import de.zentedor.tools.ui.SubpageActivity;

public abstract class BaseSubpage extends CsSubpageType {
	/**
	 * Builds a new dialog on each call and takes its message from the login manager's
	 * getLogoutTextId; drl receives the result, with logout as the positive button and cancel as
	 * the negative one.
	 */
	protected final static void confirmLogout(Context context, DialogResultListener drl) {
		DcLoginManager dlm = DcLoginManager.getInstance(context);

		new FieldDialog().setTitleText(R.string.logout).setMessageResId(dlm.getLogoutTextId()).
			setNegativeButtonText(R.string.cancel).setPositiveButtonText(R.string.logout).showDialog(context, drl);
	}

	@Override
	protected void onEvent(int event, Object opt) {
	}

	/**
	 * Zero stands for no resource, and it is the value for all five resource getters unless a
	 * subclass overrides them.
	 */
	public int getHeaderResource() {
		return 0;
	}

	public int getFooterResource() {
		return 0;
	}

	public int getMenuResource() {
		return 0;
	}

	public int getOptionsResource() {
		return 0;
	}

	public int getActionResource() {
		return 0;
	}

	protected final DcLoginManager getAccount() {
		return DcLoginManager.getInstance(getContext());
	}

	/**
	 * Returns null when there is no host or the host is some other SubpageActivity, so callers
	 * must check for null.
	 */
	public final UiSubpageActivity getSubpageActivity() {
		UiSubpageActivity r = null;
		SubpageActivity<?> h = getHost();

		if((h != null) && (h instanceof UiSubpageActivity)) {
			r = (UiSubpageActivity)h;
		}

		return r;
	}

	public boolean isBottomBarVisible() {
		return false;
	}

	public boolean isSearchEnabled() {
		return false;
	}

	public boolean isCollapsible() {
		return false;
	}

	public void onPreShow() {}
	public void onPostShow() {}
	public void onDismissed() {}

	/**
	 * Final, so every subpage uses the same permission request code, read from RequestCodes for
	 * the current context.
	 */
	@Override
	protected final int getPermissionsRequestCode2() {
		return RequestCodes.permissionRequest.getValue(getContext());
	}
}
