/*
 * Checks the inspection overview twice: first its page list and toolbar score right after opening,
 * then its PDF footer button, which exports the report and shares it with the three contacts.
 * texts flattens a report's element tree into reading order by reflecting on TableLayout.cells and
 * LinesText.lines. page and questionUnder map those texts back to questionnaire pages and
 * questions. With them the test checks that headings, answers and captions stand in the right
 * sections of a report built again from the same questionnaire.
 */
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
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;

import app.checklist.helper.TankReportBuilder;
import app.form.page.Page;
import app.form.page.ProjectManager;
import app.report.element.PdfPages;
import app.form.page.Questionnaire;
import app.form.question.Question;
import app.form.question.TextQuestion;
import app.report.element.LinesText;
import app.report.element.TableLayout;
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
	/** The report's texts in reading order: each text cell's lines, a table's cells row by row. */
	@SuppressWarnings("unchecked")
	private static void texts(final Object element, final List<String> out) throws Exception {
		// Table cells are elements themselves, so nested tables recurse; element types other than
		// tables and texts add nothing.
		if (element instanceof TableLayout) {
			final Field cells = TableLayout.class.getDeclaredField("cells");
			cells.setAccessible(true);
			for (final Object cell : (List<Object>) cells.get(element)) {
				texts(cell, out);
			}
		} else if (element instanceof LinesText) {
			final Field lines = LinesText.class.getDeclaredField("lines");
			lines.setAccessible(true);
			// A text with null lines adds no entry; otherwise its lines are joined with single
			// spaces, so each text cell becomes one string.
			if (lines.get(element) != null) {
				out.add(String.join(" ", (List<String>) lines.get(element)));
			}
		}
	}

	/** The page of the questionnaire whose caption is given, or null. */
	private static Page page(final Questionnaire q, final String caption) {
		// Returns the first page with that caption, or null; the caller asserts it is not null.
		for (final Page p : q.getPages()) {
			if (caption.equals(p.getCaption())) {
				return p;
			}
		}
		return null;
	}

	/** The question whose caption starts with the given heading. */
	private static Question<?> questionUnder(final Questionnaire q, final String heading) {
		for (final Page p : q.getPages()) {
			for (final Question<?> question : p.getQuestions()) {
				// Returns the first match in page order; questions with a null caption are
				// skipped.
				if (question.getCaption() != null && question.getCaption().startsWith(heading)) {
					return question;
				}
			}
		}
		throw new AssertionError("no question for " + heading);
	}

	/**
	 * The cast is unchecked, so a value of the wrong type is not caught at this point.
	 */
	@SuppressWarnings("unchecked")
	private static <T> void answer(final Questionnaire q, final app.project.xml.CaseInsensitiveKey key, final T value) {
		((Question<T>) q.findQuestion(key)).setValue(value);
	}

	@Test
	public void tileOpensOverviewWithPagesAndScore() throws Exception {
		final Activity overview = QuestionnaireFlow.openOverview();
		final ListView pages = overview.findViewById(R.id.ots_list_view);
		// Unwrapping the header adapter counts only the page rows, without the header and footer:
		// ten pages.
		final PageListAdapter adapter = (PageListAdapter) ((android.widget.HeaderViewListAdapter) pages.getAdapter()).getWrappedAdapter();
		assertEquals(10, adapter.getCount());
		final TextView score = overview.findViewById(R.id.ots_tool_bar).findViewById(R.id.cscl_tool_bar_title);
		// The failure message shows the actual toolbar text.
		assertTrue(score.getText().toString(), score.getText().toString().startsWith("MP: 15/"));
		// the chapter row names the inspection once
		final String chapter = ((TextView) adapter.getView(0, null, pages).findViewById(R.id.cscl_page_chapter)).getText().toString();
		final String title = ProjectManager.getQuestionnaire(overview).getTitle();
		// The chapter must end with the title but must not be the title twice. For a title T, "…
		// T" passes and "T T" fails.
		assertTrue(chapter, chapter.endsWith(" " + title) && !chapter.equals(title + " " + title));
	}

	@Test
	@Config(shadows = ShadowPdfDocument.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pdfButtonWritesTheReportAndSharesItWithTheThreeContacts() throws Exception {
		// Storage is mounted before the overview opens, so the export has its folders.
		QuestionnaireFlow.mountStorage();
		final Activity overview = QuestionnaireFlow.openOverview();
		// The three contact questions get addresses in their fifth part; the share intent must
		// list them in this order.
		final Questionnaire q = ProjectManager.getQuestionnaire(overview);
		((TextQuestion) q.findQuestion(ComponentIds.primaryContact)).setFifthPart("owner@example.com");
		((TextQuestion) q.findQuestion(ComponentIds.secondaryContact)).setFifthPart("operator@example.com");
		((TextQuestion) q.findQuestion(ComponentIds.tertiaryContact)).setFifthPart("inspector@example.com");

		final ListView list = overview.findViewById(R.id.ots_list_view);
		final HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// The last adapter position is the footer, which holds the PDF button.
		final View footer = rows.getView(rows.getCount() - 1, null, list);
		QuestionnaireFlow.click(footer.findViewById(R.id.ots_pdf_button));

		// the report is written by the download dialog's export thread, then shared
		QuestionnaireFlow.follow(overview, CsPdfReportDownloadDlg.class);
		// After the download dialog activity is started, the next implicit intent is the share
		// chooser.
		final Intent chooser = QuestionnaireFlow.awaitStarted(overview, Intent.class);
		assertNotNull("nothing was shared", chooser);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT, and the recipients are read from
		// that intent.
		final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Arrays.asList("owner@example.com", "operator@example.com", "inspector@example.com"),
				Arrays.asList(send.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		final File pdf = ((de.zentedor.oeltankschau.ui.view.ProjectDetailView) overview.findViewById(R.id.otsQuestionnaireView)).getPdfFile();
		// The file name appears in the failure message if the PDF is 1000 bytes or smaller.
		assertTrue(pdf.getName(), pdf.length() > 1000);
		// the report's 12.5 mm margins (about 35 points) stay clear on the A4 page (595 x 842 points)
		for (final Rect ink : PdfPages.inkBounds(pdf)) {
			// The bounds leave a 5-point allowance inside the 35-point margin: 595 − 30 = 565 and
			// 842 − 30 = 812.
			assertTrue(ink.toString(), ink.left >= 30 && ink.top >= 30 && ink.right <= 565 && ink.bottom <= 812);
		}

		// the report: each section heading (a page's caption) stands over questions of that page only,
		// each address under the heading its question names, and the delivery line has one colon
		((TextQuestion) q.findQuestion(ComponentIds.componentIdLowerA)).setFirstPart("Tank Garage B");
		((TextQuestion) q.findQuestion(ComponentIds.componentIdLowerC)).setFirstPart("Erika Eigner");
		((TextQuestion) q.findQuestion(ComponentIds.componentIdLowerD)).setFirstPart("Paul Pruefer");
		answer(q, ComponentIds.componentIdLowerL, 1);
		answer(q, ComponentIds.componentIdLowerM, 1);
		answer(q, ComponentIds.componentIdUpperF, true);
		// The report is built again directly from q, so the answers set after the export appear in
		// it.
		final List<String> texts = new ArrayList<>();
		texts(TankReportBuilder.buildReport(overview, q).getDocument(), texts);
		for (final int heading : new int[] { R.string.ots_tank_title, R.string.ots_owner_title, R.string.ots_content_title }) {
			final int at = texts.indexOf(overview.getString(heading));
			// The text right after each heading must be part 1 of the question whose caption
			// starts with that heading.
			assertEquals(questionUnder(q, overview.getString(heading)).getPart(1), texts.get(at + 1));
		}
		// The expected delivery line is the prefix, ": " and today's date in yyyy-MM-dd form; a
		// doubled colon would not match.
		assertTrue(texts.toString(), texts.contains(overview.getString(R.string.ots_delivery_prefix) + ": " + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
		Page section = null;
		int sections = 0;
		// The scan starts at the question column's title. A text of digits and a dot, such as
		// "3.", opens a section, and the text after it must be a page caption. Every later text
		// that equals a question caption must belong to the page of the current section.
		for (int i = texts.indexOf(overview.getString(R.string.ots_question_column_title)); i < texts.size(); i++) {
			if (texts.get(i).matches("[0-9]+\\.")) {
				// ++i consumes the caption, so it is not checked again as a question.
				section = page(q, texts.get(++i));
				assertNotNull(texts.get(i), section);
				sections++;
			} else if (section != null) {
				for (final Page p : q.getPages()) {
					for (final Question<?> question : p.getQuestions()) {
						if (texts.get(i).equals(question.getCaption())) {
							assertEquals(texts.get(i) + " under " + section.getCaption(), section, p);
						}
					}
				}
			}
		}
		// Exactly seven numbered headings appear from the column title onward.
		assertEquals(7, sections);
	}
}
