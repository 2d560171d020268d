/*
 * Keeps the single stored login account and adds a 30-minute auto-logout to the authorization
 * check. The first getInstance call loads the saved state from the context, and later calls reuse
 * it. isAuthorized first asks the base store. If that passes and the user has the auto-logout
 * flag, the time since the stored login date is checked, and the user is logged out once the limit
 * is reached.
 */
package de.zentedor.dehoust.app.connect;

import android.content.Context;

import app.article.AppContext;
import api.loader.AccountStore;
import app.util.DateTimeUtil;

import de.zentedor.dehoust.app.R;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class DcLoginManager extends AccountStore<DcLoginData> {
	private static DcLoginManager instance;

	private DcLoginManager() {
		super("DcApiLogin", DcLoginData.class);
	}

	/**
	 * Lazy singleton: only the first call creates the store and loads it with the given context,
	 * so later contexts are ignored.
	 */
	public final static DcLoginManager getInstance(Context context) {
		if (instance == null) {
			instance = new DcLoginManager();
			instance.load(context);
		}
		return instance;
	}

	@Override
	protected final void onUserChanged(DcLoginData user) {
	}
	
	@Override
	protected final void loadExtra(Context context, Node root) {
	}

	@Override
	protected final void saveExtra(Document xml, Node parent) {
	}

	private final boolean isAutoLogoutEnabled() {
		return isLoggedIn() && getUser().isAutoLogout();
	}

	/**
	 * Delegates to the base logoutFrom with the activity and returns its result.
	 */
	public final AccountStore<DcLoginData> requestLogin(AppContext.AppContextAware a) {
		return super.logoutFrom(a);
	}

	@Override
	public final boolean isAuthorized(AppContext.AppContextAware startingActivity) {
		boolean result = super.isAuthorized(startingActivity);
		if (result && isAutoLogoutEnabled()) {
			Date d = getLoginDate();
			// Without a stored login date the timer cannot run, so the base result stands.
			if (d != null) {
				long t = DateTimeUtil.toMillis(d);
				long now = DateTimeUtil.toMillis(new Date());
				long diff = now - t; // get timespan since login

				// more than 30 minutes (in milliseconds) since login?
				if (diff >= 30 * 60 * 1000L) {
					// A login at 10:00 checked at 10:30 gives a diff of 1,800,000 ms, which meets
					// the limit, so authorization is refused even though the base check passed.
					requestLogin(startingActivity);
					return false;
				}
			}
		}
		return result;
	}
	
	/**
	 * The timer wording is chosen only when a logged-in user has auto-logout set.
	 */
	public final int getLogoutTextId() {
		if (isAutoLogoutEnabled())
			return R.string.connect_alert_logout_text_timer;
		return R.string.connect_alert_logout_text;
	}
}
