/*
 * Screen for the planning questionnaire. start opens it through QuestionnaireScreen.launch,
 * lay_ots_questionnaire supplies the ProjectDetailView found under otsQuestionnaireView, and the
 * panel docks on the left.
 */
package de.zentedor.dehoust.app.questionnaire;

import android.content.Context;

import app.subpage.QuestionnaireScreen;

import de.zentedor.dehoust.app.R;
import de.zentedor.oeltankschau.ui.view.ProjectDetailView;

public final class QuestionnaireActivity extends QuestionnaireScreen {
	public static final void start(final Context context) {
		QuestionnaireScreen.launch(context, QuestionnaireActivity.class);
	}

	@Override
	protected final ProjectDetailView createQuestionnaireView() {
		// The view must be a ProjectDetailView in this layout; otherwise the cast throws.
		return (ProjectDetailView) find(R.id.otsQuestionnaireView);
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.lay_ots_questionnaire;
	}

	@Override
	protected final boolean isPanelDockedLeft() {
		return true;
	}
}
