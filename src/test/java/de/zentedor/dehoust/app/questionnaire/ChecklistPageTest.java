/*
 * Opens checklist pages from the questionnaire overview and checks which question views they hold
 * and how each page reacts to answers. openPage builds the overview row at a position from the
 * PageListAdapter behind the list's header wrapper, taps the row's page view, and waits for the
 * started page's container. rows collects every view of one type under that container, and the
 * address and info button tests use it too. score reads the toolbar title where the page's points
 * are shown. The test works through the first, second and last pages in turn on one overview.
 */
package de.zentedor.dehoust.app.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import de.zentedor.dehoust.app.AppFlow;
import de.zentedor.dehoust.app.R;
import de.zentedor.tools.checklist.ui.adapter.PageListAdapter;
import de.zentedor.tools.checklist.ui.elem.controls.CsClElemButtonView;
import de.zentedor.tools.checklist.ui.elem.controls.CsClElemImageView;
import de.zentedor.tools.checklist.ui.elem.controls.CsClElemLabelView;
import de.zentedor.tools.checklist.ui.elem.questions.CsClElemAddressView;
import de.zentedor.tools.checklist.ui.elem.questions.CsClElemBoolView;
import de.zentedor.tools.checklist.ui.elem.questions.CsClElemComboView;
import de.zentedor.tools.checklist.ui.elem.questions.CsClElemDateView;
import de.zentedor.tools.checklist.ui.elem.questions.CsClElemDoubleView;
import de.zentedor.tools.checklist.ui.elem.questions.CsClElemIntView;
import de.zentedor.tools.checklist.ui.elem.questions.CsClElemLongStringView;
import de.zentedor.tools.checklist.ui.elem.questions.CsClElemRadioView;
import de.zentedor.tools.checklist.ui.elem.questions.CsClElemStringSelectView;
import de.zentedor.tools.checklist.ui.elem.questions.CsClElemStringView;
import de.zentedor.tools.ui.CsWheelViewActivity2;

/**
 * Opening a page from the overview: its questions of every type, a condition showing a row, the
 * date wheel, the score following the answers, and the page flagged while mandatory answers are open.
 */
@RunWith(RobolectricTestRunner.class)
public class ChecklistPageTest {

	/** The overview row of the page at the given position, tapped. */
	static Activity openPage(final Activity overview, final int position) throws Exception {
		final ListView list = overview.findViewById(R.id.ots_list_view);
		// The list adds header views, so its adapter is a HeaderViewListAdapter. Positions are
		// counted in the wrapped adapter, without the headers.
		final PageListAdapter adapter = (PageListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// A fresh row view is built for the position instead of taking the one on screen, and its
		// page view is clicked.
		final View row = adapter.getView(position, null, list);
		QuestionnaireFlow.click(row.findViewById(R.id.cscl_page_view));
		// The page is built from the overview's next started intent and returned only once its
		// container view exists.
		return AppFlow.awaitView(QuestionnaireFlow.follow(overview), R.id.cscl_container);
	}

	static <T extends View> List<T> rows(final Activity page, final Class<T> type) {
		final List<T> out = new ArrayList<>();
		// The whole container is searched, so hidden rows are counted too; the year row is found
		// while it is not shown.
		AppFlow.collect(page.findViewById(R.id.cscl_container), type, out);
		return out;
	}

	private static String score(final Activity page) {
		// The score is the toolbar title, the text that starts with MP: in the checks below.
		return ((TextView) page.findViewById(R.id.cscl_toolbar).findViewById(R.id.cscl_tool_bar_title)).getText().toString();
	}

	@Test
	public void pageShowsQuestionsOfEachTypeAndFollowsTheAnswers() throws Exception {
		final Activity overview = QuestionnaireFlow.openOverview();

		// page 1: label, tank address, string, owner and inspector addresses, a date and an image
		final Activity first = openPage(overview, 0);
		assertEquals(1, rows(first, CsClElemLabelView.class).size());
		assertEquals(1, rows(first, CsClElemStringView.class).size());
		assertEquals(3, rows(first, CsClElemAddressView.class).size());
		assertEquals(1, rows(first, CsClElemImageView.class).size());
		assertTrue(rows(first, CsClElemStringView.class).get(0).findViewById(R.id.cscl_title_frame).isShown());
		// the footer's second line does not repeat its first
		final String footer = ((TextView) first.findViewById(R.id.cscl_toolbar).findViewById(R.id.cscl_tool_bar_subtitle)).getText().toString();
		// The subtitle is passed as the failure message, so a failure shows the repeated text.
		assertFalse(footer, score(first).contains(footer));

		// page 2 (tank): radio, bool, int, memo, double, combo, string select and a plain string
		final Activity tank = openPage(overview, 1);
		assertEquals(2, rows(tank, CsClElemRadioView.class).size());
		// The first radio question's group holds two choices.
		assertEquals(2, rows(tank, RadioGroup.class).get(0).getChildCount());
		assertEquals(4, rows(tank, CsClElemBoolView.class).size());
		assertEquals(2, rows(tank, CsClElemIntView.class).size());
		assertEquals(1, rows(tank, CsClElemLongStringView.class).size());
		assertEquals(1, rows(tank, CsClElemDoubleView.class).size());
		assertEquals(1, rows(tank, CsClElemComboView.class).size());
		assertEquals(1, rows(tank, CsClElemStringSelectView.class).size());
		assertEquals(1, rows(tank, CsClElemStringView.class).size());

		// the year row shows only when the year is known; the score follows the answers
		final CsClElemIntView year = rows(tank, CsClElemIntView.class).get(0);
		// The first int row is the year. It stays hidden until the first checkbox, which marks the
		// year as known, is ticked.
		assertFalse(year.isShown());
		// The score is used as the failure message. Its expected start drops from 15 to 5 once the
		// box is ticked, so the points follow the answer.
		assertTrue(score(tank), score(tank).startsWith("MP: 15/"));
		final CheckBox known = rows(tank, CsClElemBoolView.class).get(0).findViewById(R.id.cscl_checkbox);
		known.performClick();
		QuestionnaireFlow.idle();
		assertTrue(year.isShown());
		assertTrue(score(tank), score(tank).startsWith("MP: 5/"));

		// the page was opened but its mandatory answers are open: the overview leaves it unchecked
		final ListView list = overview.findViewById(R.id.ots_list_view);
		// The overview row for position 1 is rebuilt so that its current check state is read.
		final View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(1, null, list);
		// The row stays unchecked even though the page was opened, because mandatory answers on
		// that page are still open.
		assertFalse(((CheckBox) row.findViewById(R.id.cscl_page_check)).isChecked());

		// the last page: a date opens the date wheel; a button row is there too
		final Activity result = openPage(overview, 9);
		assertEquals(1, rows(result, CsClElemButtonView.class).size());
		QuestionnaireFlow.click(rows(result, CsClElemDateView.class).get(0).findViewById(R.id.cscl_date_value));
		// The date tap must start the wheel activity. Its intent is read from the page's shadow
		// without launching the wheel.
		final Intent wheel = Shadows.shadowOf(result).getNextStartedActivity();
		assertNotNull(wheel);
		assertEquals(CsWheelViewActivity2.class.getName(), wheel.getComponent().getClassName());
	}
}
