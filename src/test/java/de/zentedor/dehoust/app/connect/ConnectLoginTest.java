/*
 * Drives the login form against the service stub. A wrong password only raises the failure toast,
 * starts no other activity and leaves the manager logged out. The right credentials lead to the
 * project list, whose search field narrows the rows. A login with the save box checked survives
 * freshProcess, so the tile then opens the projects without showing the form.
 */
package de.zentedor.dehoust.app.connect;

import static de.zentedor.dehoust.app.AppFlow.*;
import static de.zentedor.dehoust.app.connect.ConnectFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import de.zentedor.dehoust.app.R;

/** Main page -> second products tile -> login (refused / accepted) -> the user's projects and their search. */
@RunWith(RobolectricTestRunner.class)
public class ConnectLoginTest {
	@Rule
	public final ConnectFlow.StandIns standIns = new ConnectFlow.StandIns(false);

	@Test
	public void wrongPasswordShowsTheFailureAndStays() throws Exception {
		final Activity loginPage = openProjectsTile();
		login(loginPage, USER, "falsch");
		final String failed = loginPage.getString(R.string.loginfailed);
		// The toast is compared with the string resource, so the check follows the app's own
		// wording.
		await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		// No next started activity means the login page stayed in front.
		assertNull(Shadows.shadowOf(loginPage).getNextStartedActivity());
		assertFalse(DcLoginManager.getInstance(loginPage).isLoggedIn());
	}

	@Test
	public void loginListsTheUsersProjectsAndSearchFiltersThem() throws Exception {
		final Activity projects = loggedInProjects();
		assertTrue(DcLoginManager.getInstance(projects).isAuthorized((app.article.AppContext.AppContextAware) projects));
		final ListView list = projects.findViewById(R.id.lvProjectsList);
		// Three projects belong to this user; a project of another account must not be listed.
		assertEquals(3, list.getCount());
		assertNull(textOf(projects, "Testanlage"));

		final ViewGroup search = projects.findViewById(R.id.srhProjectsList);
		((EditText) search.getChildAt(0)).setText("würzburg");
		// Idling lets the filtering queued by the text change finish before the rows are counted.
		idle();
		assertEquals(1, list.getCount());
		awaitText(projects, "Sanierung Rathaus");
		assertNull(textOf(projects, "Neubau Schneider"));
	}

	@Test
	public void aSavedLoginOpensTheProjectsDirectlyAfterARestart() throws Exception {
		final Activity loginPage = openProjectsTile();
		((android.widget.CheckBox) loginPage.findViewById(R.id.chkLoginSaveAuth)).setChecked(true);
		login(loginPage, USER, PASSWORD);
		follow(loginPage);

		// a new process reads the encrypted account file: the tile now opens the projects
		freshProcess();
		final Activity projects = openProjectsTile();
		awaitText(projects, "Sanierung Rathaus");
		// The user name comes back from storage, since no form was filled in this process.
		assertEquals(USER, DcLoginManager.getInstance(projects).getUser().getName());
	}
}
