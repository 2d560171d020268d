package de.zentedor.dehoust.app.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.HeaderViewListAdapter;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Shadows;

import app.form.page.ProjectManager;
import app.report.element.PdfPages;
import app.form.page.Questionnaire;
import app.form.question.TextQuestion;
import app.ids.ComponentIds;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.zentedor.dehoust.app.R;
import de.zentedor.tools.checklist.ui.adapter.PageListAdapter;
import de.zentedor.tools.pdf.ui.CsPdfReportDownloadDlg;
import stubs.pdf.ShadowPdfDocument;

/**
 * The main page's second planning tile opens the inspection overview: the pages of the bundled
 * questionnaire and the risk score of the current inspection.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireOverviewTest {
	@Test
	public void tileOpensOverviewWithPagesAndScore() throws Exception {
		final Activity overview = QuestionnaireFlow.openOverview();
		final ListView pages = overview.findViewById(R.id.ots_list_view);
		final PageListAdapter adapter = (PageListAdapter) ((android.widget.HeaderViewListAdapter) pages.getAdapter()).getWrappedAdapter();
		assertEquals(9, adapter.getCount());
		final TextView score = overview.findViewById(R.id.ots_tool_bar).findViewById(R.id.cscl_tool_bar_title);
		assertTrue(score.getText().toString(), score.getText().toString().startsWith("MP: 15/"));
	}

	@Test
	@Config(shadows = ShadowPdfDocument.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pdfButtonWritesTheReportAndSharesItWithTheThreeContacts() throws Exception {
		QuestionnaireFlow.mountStorage();
		final Activity overview = QuestionnaireFlow.openOverview();
		final Questionnaire q = ProjectManager.getQuestionnaire(overview);
		((TextQuestion) q.findQuestion(ComponentIds.primaryContact)).setFifthPart("owner@example.com");
		((TextQuestion) q.findQuestion(ComponentIds.secondaryContact)).setFifthPart("operator@example.com");
		((TextQuestion) q.findQuestion(ComponentIds.tertiaryContact)).setFifthPart("inspector@example.com");

		final ListView list = overview.findViewById(R.id.ots_list_view);
		final HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		final View footer = rows.getView(rows.getCount() - 1, null, list);
		QuestionnaireFlow.click(footer.findViewById(R.id.ots_pdf_button));

		// the report is written by the download dialog's export thread, then shared
		QuestionnaireFlow.follow(overview, CsPdfReportDownloadDlg.class);
		final Intent chooser = QuestionnaireFlow.awaitStarted(overview, Intent.class);
		assertNotNull("nothing was shared", chooser);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Arrays.asList("owner@example.com", "operator@example.com", "inspector@example.com"),
				Arrays.asList(send.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		final File pdf = ((de.zentedor.oeltankschau.ui.view.ProjectDetailView) overview.findViewById(R.id.otsQuestionnaireView)).getPdfFile();
		assertTrue(pdf.getName(), pdf.length() > 1000);
		// the report's 12.5 mm margins (about 35 points) stay clear on the A4 page (595 x 842 points)
		for (final Rect ink : PdfPages.inkBounds(pdf)) {
			assertTrue(ink.toString(), ink.left >= 30 && ink.top >= 30 && ink.right <= 565 && ink.bottom <= 812);
		}
	}
}
