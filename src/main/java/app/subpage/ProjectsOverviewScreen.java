/*
 * Lists the stored projects and, once a project action finishes, moves on to the first checklist
 * page. onToggled is the end point. On success it copies the name question from the previous
 * questionnaire into the current one and opens page 0 through onPageChanged. In either case it
 * then finishes the hosting activity.
 */
package app.subpage;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.form.page.ProjectManager;
import app.form.page.Questionnaire;
import app.form.question.TextQuestion;
import app.ids.ComponentIds;
import app.res.ids.ColorIds;
import app.res.ids.DrawableIds;
import app.res.ids.FragmentLayouts;
import app.res.ids.ResourceIds;
import app.res.ids.StringResources;
import app.ui.form.FormElement;
import app.ui.listeners.FlagListener;
import app.ui.listeners.FormPosition;
import app.ui.listeners.SyncMode;
import app.util.StringUtils;

import de.zentedor.oeltankschau.ui.activity.UiSubpageActivity;
import de.zentedor.tools.checklist.ui.CsClPartProjectsOvView;
import de.zentedor.tools.checklist.ui.elem.CsClElemToolBarView;
import de.zentedor.tools.ui.ViewUtils;

public final class ProjectsOverviewScreen extends BaseSubpageScreen implements FlagListener
{
	private CsClPartProjectsOvView projectsOverview = null;
	private CsClElemToolBarView    toolBar          = null;

	private void refreshProjectData()
	{
		Questionnaire prev = ProjectManager.getPrevious();

		// With no previous questionnaire nothing is copied; the casts need both questions found
		// under component_9856e2cf526f to be TextQuestion instances.
		if (prev != null)
		{
			Questionnaire quest       = ProjectManager.getQuestionnaire(getContext());
			TextQuestion  compName    = (TextQuestion)quest.findQuestion(ComponentIds.component_9856e2cf526f);
			TextQuestion  prevName    = (TextQuestion)prev.findQuestion(ComponentIds.component_9856e2cf526f);

			compName.setValue(prevName.getValue());
		}
	}

	public static final void launch(Context context)
	{
		UiSubpageActivity.start(context, ProjectsOverviewScreen.class);
	}

	@Override
	public final String getHeadline()
	{
		return getString(StringResources.projectsHeadline);
	}

	@Override
	public void bind(View view, int selIndex, FormElement data)
	{
		// do nothing
	}

	@Override
	protected final void onContentResumed()
	{
		// do nothing
	}

	@Override
	protected final void bindViews()
	{
		projectsOverview = (CsClPartProjectsOvView)find(ResourceIds.projectsOverviewId);
		toolBar          = (CsClElemToolBarView)find(ResourceIds.toolBarId);

		// The list is refreshed once here in the without-sync style; the screen then listens for
		// subpage requests and finished project actions.
		projectsOverview.setStyle(SyncMode.pvtWithoutSync);
		projectsOverview.refreshList();
		projectsOverview.setOnShowSubpageListenerListener(this);
		projectsOverview.setOnProjectActionFinishedListener(this);

		toolBar.setTextResources(0, 0,0);
		toolBar.setFooterIcon(FormPosition.fpRight, DrawableIds.footerIconSecondary, ColorIds.colorOutline);
		toolBar.setBackgroundColor(ViewUtils.getColor(getContext(), ColorIds.colorBackground));
	}

	@Override
	protected final boolean onSubpageAction(String dialogKey, int sender, FormElement data)
	{
		boolean result = false;

		// Only the "dView" key, in any letter case, is handled; wheel results arrive from the base
		// class with an empty key and so return false.
		if (StringUtils.equalsIgnoreCase(dialogKey, "dView"))
		{
			projectsOverview.onItemChanged(sender, data);
			result = true;
		}

		return result;
	}

	@Override
	protected final int getLayoutResId()
	{
		return FragmentLayouts.projectsOverview;
	}

	@Override
	public final void onToggled(boolean success)
	{
		if (success)
		{
			refreshProjectData();
			onPageChanged(0);
		}

		// Finishing runs after a failed action as well, so the overview closes in both cases.
		Activity ctx = ViewUtils.getActivity(getContext());

		if (ctx != null)
		{
			ctx.finish();
		}
	}
}
