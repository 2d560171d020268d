/*
 * Drives the inspection list from start to finish under Robolectric. openProjects taps the
 * overview's header row and starts the list activity. row and iconOf wait for the loader-filled
 * list and pick rows from it. answer plays through the dialog activity that each action starts,
 * either typing a name or tapping a choice by index. The single test chains these helpers in a
 * fixed order and reopens the list from the overview before every step. It checks the stored names
 * through ProjectStore and the current title through ProjectManager.
 */
package de.zentedor.dehoust.app.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import app.form.page.Project;
import app.form.page.ProjectManager;
import app.form.page.ProjectStore;
import app.ui.listeners.SortOrder;
import de.zentedor.tools.checklist.ui.elem.CsClElemToolBarView;
import de.zentedor.dehoust.app.AppFlow;
import de.zentedor.dehoust.app.R;
import app.subpage.ProjectsOverviewScreen;
import de.zentedor.oeltankschau.ui.activity.UiSubpageActivity;

/**
 * The inspections (projects): the overview's header opens their list; a new one is created by
 * name, renamed, another one opened, and one deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {

	/** Answers the dialog the activity started for a result: types the text, or taps the choice. */
	private static void answer(final Activity from, final String text, final int choice) throws Exception {
		// awaitStarted with Activity.class accepts any started component, so this takes whatever
		// the list started next; the assertion fails at once if nothing was started within the
		// wait.
		final Intent host = QuestionnaireFlow.awaitStarted(from, Activity.class);
		assertNotNull(host);
		final Activity dialogHost = AppFlow.startForResult(from, host);
		QuestionnaireFlow.idle();
		// The dialog is found as the latest one shown, so the idle before it must let the host
		// build its dialog first.
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// A choice of 0 or more taps that item of the list dialog. A negative choice (callers pass
		// -1) means a text dialog: the text goes into its first EditText and the positive button
		// confirms it.
		if (choice >= 0) {
			Shadows.shadowOf(dialog).clickOnItem(choice);
		} else {
			final List<EditText> edits = new ArrayList<>();
			AppFlow.collect(dialog.getWindow().getDecorView(), EditText.class, edits);
			// Only the first EditText is used; a dialog without one throws an
			// IndexOutOfBoundsException here.
			edits.get(0).setText(text);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		QuestionnaireFlow.idle();
		// Idling before and after passing the result back lets the dialog's handlers run first and
		// the list act on the outcome afterwards.
		AppFlow.returnResult(from, host, dialogHost);
		QuestionnaireFlow.idle();
	}

	/**
	 * The names come back sorted by name rather than by creation, so the assertions can compare a
	 * fixed order.
	 */
	private static List<String> names(final Activity act) {
		final List<String> out = new ArrayList<>();
		for (final Project p : ProjectStore.getInstance(act).listProjects(act, SortOrder.kOrderByName)) {
			out.add(p.getDescription());
		}
		return out;
	}

	/** The list row at the position, once the list shows it (it is filled on a loader thread). */
	private static View row(final Activity projects, final int position) throws Exception {
		final ListView list = projects.findViewById(R.id.cscl_project_list);
		// Polls at most 200 times with 25 ms sleeps (about 5 s) plus main-looper idling, until the
		// adapter holds more than position rows. If the wait runs out, the row is requested
		// anyway.
		for (int n = 0; n < 200 && list.getAdapter().getCount() <= position; n++) {
			Thread.sleep(25);
			QuestionnaireFlow.idle();
		}
		// Returns a fresh view built by the adapter without a convertView, not the view on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static Activity openProjects(final Activity overview) throws Exception {
		final ListView pages = overview.findViewById(R.id.ots_list_view);
		// Position 0 of the HeaderViewListAdapter is the header row that leads to the inspection
		// list.
		QuestionnaireFlow.click(((HeaderViewListAdapter) pages.getAdapter()).getView(0, null, pages));
		// the list of inspections (pages that earlier steps opened are passed over)
		for (Intent next; (next = QuestionnaireFlow.awaitStarted(overview, UiSubpageActivity.class)) != null;) {
			if (String.valueOf(next.getExtras()).contains(ProjectsOverviewScreen.class.getName())) {
				// Returns only once the list view exists, because the page is built after the
				// activity starts.
				return AppFlow.awaitView(AppFlow.start(next), R.id.cscl_project_list);
			}
		}
		throw new AssertionError("the list of inspections was not opened");
	}

	/** The icon of the row showing the inspection of the given name. */
	private static View iconOf(final Activity projects, final String name) throws Exception {
		// Called only for its wait: position 1 existing means the create row at 0 and at least one
		// inspection row are present.
		row(projects, 1);
		final ListView list = projects.findViewById(R.id.cscl_project_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			final View row = list.getAdapter().getView(i, null, list);
			// Rows without a name view, such as the create row, are skipped by the null check.
			final TextView title = row.findViewById(R.id.cscl_project_name);
			if (title != null && name.equals(title.getText().toString())) {
				return row.findViewById(R.id.cscl_project_icon);
			}
		}
		throw new AssertionError("no row for " + name);
	}

	/** The title of the page that creating an inspection opened. */
	private static String firstPageTitle(final Activity projects) throws Exception {
		// follow drops other started activities until a subpage activity starts; the title is read
		// only after its container appears.
		final Activity page = AppFlow.awaitView(QuestionnaireFlow.follow(projects, UiSubpageActivity.class), R.id.cscl_container);
		return ((TextView) page.findViewById(R.id.ots_tv_title)).getText().toString();
	}

	@Test
	public void inspectionsAreCreatedRenamedOpenedAndDeleted() throws Exception {
		final Activity overview = QuestionnaireFlow.openOverview();

		// the header row creates a new inspection, which becomes the current one and opens its first page
		Activity projects = openProjects(overview);
		QuestionnaireFlow.click(row(projects, 0));
		answer(projects, "Tank Meier", -1);
		// Two entries: the inspection just created plus the one that already existed, which is
		// opened later as "Tankschau".
		assertEquals(2, names(projects).size());
		assertEquals("Tank Meier", ProjectManager.getQuestionnaire(projects).getTitle());
		// Creating finishes the list activity, which is why each later step reopens the list from
		// the overview.
		assertTrue(projects.isFinishing());
		assertEquals("Allgemeine Angaben", firstPageTitle(projects));
		projects = openProjects(overview);
		QuestionnaireFlow.click(row(projects, 0));
		answer(projects, "Tank Garage B", -1);
		assertEquals("Allgemeine Angaben", firstPageTitle(projects));

		// a row's icon offers delete, rename and open; rename it
		projects = openProjects(overview);
		iconOf(projects, "Tank Meier").performClick();
		// The icon's choices are indexed in menu order: 0 delete, 1 rename, 2 open.
		answer(projects, null, 1);
		// Rename leads to a second, text dialog for the new name. The title check shows that the
		// renamed inspection is then the current questionnaire.
		answer(projects, "Tank Schulz", -1);
		assertEquals("Tank Schulz", ProjectManager.getQuestionnaire(projects).getTitle());

		// open the other one
		projects = openProjects(overview);
		iconOf(projects, "Tankschau").performClick();
		answer(projects, null, 2);
		assertEquals("Tankschau", ProjectManager.getQuestionnaire(projects).getTitle());

		// delete the renamed one
		projects = openProjects(overview);
		iconOf(projects, "Tank Schulz").performClick();
		answer(projects, null, 0);
		// names sorts by name, so the two remaining inspections are expected in alphabetical
		// order.
		assertEquals(Arrays.asList("Tank Garage B", "Tankschau"), names(projects));

		// the list has one toolbar, and its right button offers the sort orders
		projects = openProjects(overview);
		final List<CsClElemToolBarView> bars = new ArrayList<>();
		AppFlow.collect(projects.getWindow().getDecorView(), CsClElemToolBarView.class, bars);
		assertEquals(1, bars.size());
		QuestionnaireFlow.click(bars.get(0).findViewById(R.id.cscl_tool_bar_right_icon));
		// The sort orders are offered by a started activity; any started activity satisfies this
		// check.
		assertNotNull("no sort dialog", QuestionnaireFlow.awaitStarted(projects, Activity.class));
	}
}
