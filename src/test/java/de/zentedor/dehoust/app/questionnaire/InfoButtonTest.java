/*
 * Checks the info buttons on the bool questions of the second checklist page. The first question's
 * button shows its icon in a zoom dialog, which the test then closes. The third question's button
 * starts a viewer for its PDF. Storage is mounted before the overview opens, ahead of the PDF
 * being copied out of the app.
 */
package de.zentedor.dehoust.app.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import de.zentedor.dehoust.app.R;
import de.zentedor.tools.checklist.ui.elem.questions.CsClElemBoolView;

/**
 * The info buttons of the questions: one shows its icon in the zoom dialog, another opens its
 * bundled PDF in a viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoButtonTest {
	@Test
	public void infoButtonsShowTheIconOrOpenThePdf() throws Exception {
		QuestionnaireFlow.mountStorage();
		final Activity overview = QuestionnaireFlow.openOverview();
		final Activity tank = ChecklistPageTest.openPage(overview, 1);
		final List<CsClElemBoolView> bools = ChecklistPageTest.rows(tank, CsClElemBoolView.class);

		// "year known": its icon, zoomable
		final View yearInfo = bools.get(0).findViewById(R.id.ots_info_button_view);
		// The info area of the first bool must be shown before its button is tapped.
		assertTrue(yearInfo.isShown());
		QuestionnaireFlow.click(yearInfo.findViewById(R.id.ots_info_button));
		final Dialog zoom = ShadowDialog.getLatestDialog();
		assertNotNull(zoom.findViewById(R.id.ots_image_zoom));
		QuestionnaireFlow.click(zoom.findViewById(R.id.ots_close_button));

		// "approval": its PDF, copied out of the app and handed to a viewer
		QuestionnaireFlow.click(bools.get(2).findViewById(R.id.ots_info_button));
		// The third bool's button is expected to start a viewer. awaitStarted waits for the next
		// intent the page starts, which must ask to view a PDF.
		final Intent view = QuestionnaireFlow.awaitStarted(tank, Intent.class);
		assertNotNull(view);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
	}
}
