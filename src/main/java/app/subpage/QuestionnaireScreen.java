/*
 * Base of the screens that show the current questionnaire in a project detail view; subclasses
 * supply the view and decide whether the left panel button is shown. bindViews builds and fills
 * the view, brings the dependent dates up to date and opens an input dialog. Returning from
 * another activity refreshes the view. Resuming first creates a default project when the
 * questionnaire has no title.
 */
package app.subpage;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.article.ParserDebug;
import app.checklist.helper.ChecklistHelper;
import app.form.page.Project;
import app.form.page.ProjectManager;
import app.form.page.ProjectStore;
import app.form.page.Questionnaire;
import app.form.question.Question;
import app.ids.ComponentIds;
import app.ids.RequestCodes;
import app.res.ids.StringResources;
import app.ui.field.TextViewField;
import app.ui.form.FormElement;
import app.ui.listeners.FormPosition;
import app.util.StringUtils;

import de.zentedor.oeltankschau.ui.activity.UiSubpageActivity;
import de.zentedor.oeltankschau.ui.view.ProjectDetailView;
import de.zentedor.oeltankschau.ui.view.UiTextView;
import de.zentedor.tools.ui.FieldDialog;
import de.zentedor.tools.ui.SubpageActivity;

public abstract class QuestionnaireScreen extends BaseSubpageScreen
{
	private ProjectDetailView questionnaireView = null;

	protected static final void launch(Context context, Class<? extends QuestionnaireScreen> screenClass)
	{
		UiSubpageActivity.start(context, screenClass);
	}

	private final void showQuestionnaireDialog()
	{
		TextViewField title = new TextViewField();
		title.getHint().setResource(StringResources.questionnaireFieldLabel);

		FieldDialog dlg = (FieldDialog)new FieldDialog().setTitleText(StringResources.questionnaireDialogTitle);
		UiTextView content = new UiTextView();
		// The dialog holds a labelled text field and a text view, and it is shown each time
		// bindViews runs.
		dlg.addField(title).addField(content).setPositiveButtonText(StringResources.questionnaireDialogButton).show(getContext());
	}

	@Override
	protected final void onContentCreated()
	{
		super.onContentCreated();
		setPanelDock(FormPosition.fpLeft, isPanelDockedLeft());
	}

	@Override
	public final String getHeadline()
	{
		return StringUtils.getResourceString(getContext(), StringResources.questionnaireHeadline);
	}

	@Override
	protected final void onContentResumed()
	{
		// do nothing
	}

	@Override
	protected final void bindViews()
	{
		questionnaireView = createQuestionnaireView();

		// createQuestionnaireView may return null; the view steps are then skipped, but the date
		// update and the dialog still run.
		if (questionnaireView != null)
		{
			questionnaireView.setOnShowSubpageListenerListener(this);
			// bindViews passes true for this flag, while onActivityResult passes false when it
			// reloads the data.
			questionnaireView.setDataAndRefresh(ProjectManager.getQuestionnaire(getContext()), true);
			questionnaireView.refresh();
			questionnaireView.refreshToolBar();
		}

		Questionnaire quest         = ProjectManager.getQuestionnaire(getContext());
		Question<?>   viewDateQ = quest.findQuestion(ComponentIds.component_e8ed51208b12);

		if (viewDateQ != null)
		{
			// Unlike ChecklistPartScreen, this updates the dates whenever the question exists,
			// even if it already has a value.
			ChecklistHelper.updateDependentDates(viewDateQ, quest, getContext());
		}

		showQuestionnaireDialog();
	}

	protected abstract boolean isPanelDockedLeft();

	protected abstract ProjectDetailView createQuestionnaireView();

	@Override
	protected final boolean onSubpageAction(String dialogKey, int sender, FormElement data)
	{
		boolean result = false;

		// "dView" is accepted without any action; the empty key the base class sends after a wheel
		// pick gives false.
		if (StringUtils.equalsIgnoreCase(dialogKey, "dView"))
		{
			// Do nothing
			result = true;
		}

		return result;
	}

	@Override
	public final void attach(SubpageActivity<?> host)
	{
		super.attach(host);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		ParserDebug.logDebug("dView", "Zurueck auf UiCsClQuestionnaire");

		if(questionnaireView != null)
		{
			// The data is reloaded only for the questionnaire request code, but every result,
			// including other codes, still triggers a refresh.
			if(requestCode == RequestCodes.questionnaireRequest.getValue(getContext()))
				questionnaireView.setDataAndRefresh(ProjectManager.getQuestionnaire(getContext()), false);

			questionnaireView.refresh();
		}
	}

	@Override
	public final void bind(View view, int which, FormElement data)
	{
		// do nothing
	}

	@Override
	public final void onPause2()
	{
		// Only logs; nothing is written to storage in this method.
		ParserDebug.logDebug("dView", "OnPause ausgefuehrt. Projekt gespeichert.");
	}

	@Override
	public final void onResume2()
	{
		// A null title triggers creation of a project named with the default string, which is made
		// current, saved, and then passed to ProjectManager from the store.
		Project cp = ProjectManager.getQuestionnaire(getContext()).getTitle() == null ? Project.create(getContext()) : null;

		if (cp != null)
		{
			cp.setDescription(StringUtils.getResourceString(getContext(), StringResources.defaultProjectName));
			// setCurrent must come before the ProjectManager call, which reads the project back
			// through getCurrent.
			ProjectStore.getInstance(getContext()).setCurrent(cp);
			cp.save(getContext());
			ProjectManager.setProject(getContext(), ProjectStore.getInstance(getContext()).getCurrent());
		}

		if (questionnaireView != null)
		{
			questionnaireView.refresh();
			questionnaireView.refreshToolBar();
		}
	}
}
