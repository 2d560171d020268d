/*
 * Checks both ways a Connect session ends. A confirmed logout from the header's right button
 * finishes the project list, clears the user but keeps the login name, and removes authorization.
 * For the alo account, a cancelled dialog leaves the page open. The stored login time is then
 * moved back by reflection, and a pause and resume of the page must end the session.
 */
package de.zentedor.dehoust.app.connect;

import static de.zentedor.dehoust.app.AppFlow.*;
import static de.zentedor.dehoust.app.connect.ConnectFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.lang.reflect.Field;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import api.loader.AccountStore;
import app.article.AppContext;
import de.zentedor.dehoust.app.general.ui.view.UiHeaderView;

/** Logout from the project list (confirmed) and the automatic logout 30 minutes after an alo="true" login. */
@RunWith(RobolectricTestRunner.class)
public class ConnectLogoutTest {
	@Rule
	public final ConnectFlow.StandIns standIns = new ConnectFlow.StandIns(false);

	@Test
	public void confirmedLogoutReturnsToTheLogin() throws Exception {
		final Activity projects = loggedInProjects();
		// The logout button is the right button of the page's UiHeaderView, which is searched for
		// in the window's decor view tree.
		click(find(projects.getWindow().getDecorView(), UiHeaderView.class).getBtnRightView());
		final AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(projects.isFinishing());
		final DcLoginManager account = DcLoginManager.getInstance(projects);
		assertNull(account.getUser());
		// getLoginInfo still holds the login name after the logout, while getUser is already null.
		assertEquals(USER, account.getLoginInfo().getLogin());
		assertFalse(account.isAuthorized((AppContext.AppContextAware) projects));
	}

	@Test
	public void autoLogoutEndsTheSessionAfterThirtyMinutes() throws Exception {
		final Activity loginPage = openProjectsTile();
		// This account, not USER, is the one whose login enables the automatic logout.
		login(loginPage, "kurzzeit", "Regen30");
		final Activity projects = follow(loginPage);
		awaitText(projects, "Testanlage");
		final DcLoginManager account = DcLoginManager.getInstance(projects);
		assertTrue(account.isAuthorized((AppContext.AppContextAware) projects));

		// tapping Abmelden asks first, the session is still open
		click(find(projects.getWindow().getDecorView(), UiHeaderView.class).getBtnRightView());
		final AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// A message ending in a question mark shows that the dialog asks for confirmation rather
		// than announcing a finished logout.
		assertTrue(Shadows.shadowOf(confirm).getMessage().toString().endsWith("?"));
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(projects.isFinishing());

		// 31 minutes pass
		final Field loginDate = AccountStore.class.getDeclaredField("loginDate");
		loginDate.setAccessible(true);
		// 31 minutes is one past the 30-minute limit, so a check at the next resume finds the
		// session expired.
		loginDate.set(account, new Date(System.currentTimeMillis() - 31 * 60 * 1000L));

		// the page checks the session when it comes back to the front
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(projects);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(projects);
		idle();
		assertTrue(projects.isFinishing());
		assertNull(account.getUser());
	}
}
