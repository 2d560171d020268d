/*
 * Shows one page of the current questionnaire, chosen by the index passed in the launching intent,
 * and keeps its score footer up to date. It routes answers, wheel picks and GPS addresses into the
 * page view. openSubpage puts the index under returnCodeKey, attach reads it back into
 * selectedIndex, bindViews fetches and wires the page view, and onContentCreated then loads the
 * page. That last step dereferences partPageView, so bindViews has to run first. Nested pages
 * close together: a child finishing with result code 45063 makes this screen finish with the same
 * code, and a parent of the same type repeats it.
 */
package app.subpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import app.article.AndroidAppUtils;
import app.article.IntentBundle;
import app.article.ResourceRef;
import app.article.ContactList.Address2;
import app.checklist.helper.ChecklistHelper;
import app.checklist.helper.RiskScoreCalculator;
import app.form.page.ProjectManager;
import app.form.page.Questionnaire;
import app.form.page.item.FormItem;
import app.form.question.Question;
import app.ids.ComponentIds;
import app.ids.RequestCodes;
import app.res.ids.ColorIds;
import app.res.ids.DrawableIds;
import app.res.ids.FragmentLayouts;
import app.res.ids.ResourceIds;
import app.res.ids.StringResources;
import app.ui.form.FormElement;
import app.ui.listeners.FormPosition;
import app.ui.listeners.FrameAttachable;
import app.ui.listeners.LifecycleListener;
import app.ui.listeners.PositionListener;
import app.util.StringUtils;

import de.zentedor.oeltankschau.ui.activity.UiSubpageActivity;
import de.zentedor.tools.checklist.ui.CsClPartPageView;
import de.zentedor.tools.checklist.ui.FooterSettings;
import de.zentedor.tools.checklist.ui.elem.controls.CsClElemBaseView;
import de.zentedor.tools.checklist.ui.elem.controls.CsClElemButtonView;
import de.zentedor.tools.checklist.ui.elem.controls.CsClElemLabelView;
import de.zentedor.tools.checklist.ui.elem.questions.CsClElemBoolView;
import de.zentedor.tools.checklist.ui.elem.questions.CsClElemRadioView;
import de.zentedor.tools.checklist.ui.listener.ElemActionListener;
import de.zentedor.tools.checklist.ui.listener.ElemCreateListener;
import de.zentedor.tools.gps.ui.CsGpsDlgActivity;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.SubpageActivity;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.fragment.ActivityResultListener;

public final class ChecklistPartScreen extends BaseSubpageScreen implements ElemActionListener,
		ElemCreateListener, FrameAttachable, View.OnClickListener, PositionListener, ActivityResultListener, LifecycleListener
{
	/**
	 * Null until bindViews runs; dismiss checks for null, while the handlers called by the view
	 * itself use the field directly.
	 */
	private CsClPartPageView partPageView         = null;
	private static final int returnCodeKey        = ResourceIds.returnCodeId;
	private int selectedIndex                     = 0;
	/**
	 * Only these two codes are resolved in onActivityResult; any other code, including the wheel
	 * result, is passed to the base class.
	 */
	private static final ResourceRef[] resultRequests = new ResourceRef[]{RequestCodes.subpageRequest, RequestCodes.gpsDialogRequest};

	final static void openSubpage(Activity host, int selIndex)
	{
		openSubpageWithCode(host, selIndex, RequestCodes.subpageRequest.getValue(host));
	}

	private static final void openSubpageWithCode(Activity host, int selIndex, int requestCode)
	{
		final IntentBundle params = UiSubpageActivity.createIntent(host);

		// The page index travels under returnCodeKey and is read back in attach; for example,
		// selIndex 2 later loads the page returned by findPageById(2).
		params.putInt(returnCodeKey, selIndex);
		UiSubpageActivity.startForResult(requestCode, host, ChecklistPartScreen.class, params);
	}

	@Override
	protected void onContentCreated()
	{
		super.onContentCreated();

		final CsClPartPageView view  = partPageView;
		final Context          ctx   = getContext();
		final Questionnaire    quest = ProjectManager.getQuestionnaire(ctx);

		view.setData(quest.findPageById(selectedIndex));
		setHeadline(view.getHeadline());
		setPanelDock(FormPosition.fpLeft, true);
		view.setFooterPosition(FormPosition.fpRight, DrawableIds.footerIconPrimary, ColorIds.colorOutline);
		// The score is computed separately for the footer text and for the footer counts, each
		// against a maximum of 100; onElemClicked repeats both calls after each click.
		view.setFooterText(RiskScoreCalculator.calculateScore(quest, true), 100, StringUtils.getResourceString(getContext(), StringResources.footerText));
		view.setFooterCounts(RiskScoreCalculator.calculateScore(quest, true), 100);
		view.setFooterVisible(true);

		// Init footer colors
		FooterSettings footerSettings = view.getFooterSettings();
		footerSettings.setTextColor(ColorIds.colorOutline);
		footerSettings.setBackgroundColor(ColorIds.colorBackground);
		view.setFooterSettings(footerSettings);
	}

	@Override
	public String getHeadline()
	{
		return partPageView != null ? partPageView.getHeadline() : null;
	}

	@Override
	protected final void onContentResumed()
	{
		// do nothing
	}

	@Override
	protected final int getLayoutResId()
	{
		return FragmentLayouts.checklistPart;
	}

	@Override
	protected final void bindViews()
	{
		partPageView        = (CsClPartPageView)find(ResourceIds.partPageId);
		partPageView.setOnShowSubpageListenerListener(this);
		partPageView.setOnShowWheelListener(this);
		partPageView.setOnValueChangedListener(this);
		partPageView.setOnPageRefreshListener(this);
		partPageView.setOnAddMalusViewListener(this);
		partPageView.setOnRadioInfoButtonClickedListener(this);
		partPageView.setFooterActionListener(this);
		BaseActivity baseActivity = ViewUtils.getCompatActivity(getContext());

		// Without a BaseActivity behind the context, the result listener registration is skipped.
		if (baseActivity != null)
		{
			baseActivity.addResultListener(this);
		}

		Questionnaire quest = ProjectManager.getQuestionnaire(getContext());

		Question<?> viewDateQ = quest.findQuestion(ComponentIds.component_e8ed51208b12);

		if (viewDateQ != null)
		{
			Object vda = viewDateQ.getValue();

			// Dependent dates are filled in only when the question has no value yet (null or an
			// empty string), so an existing value is kept when the page opens again.
			if (vda == null || vda.equals(""))
			{
				ChecklistHelper.updateDependentDates(viewDateQ, quest, getContext());
			}
		}
	}

	@Override
	protected final boolean onSubpageAction(String dialogKey, int sender, FormElement data)
	{
		// Reached from the base class after a wheel pick; the sender is the index stored as the
		// element's label, so the page view updates the item at that index.
		partPageView.onItemChanged(sender, data);
		return true;
	}

	@Override
	public void dismiss()
	{
		super.dismiss();

		CsClPartPageView partPageView = this.partPageView;

		if (partPageView != null)
		{
			// The page is reloaded after the base dismissal, but only once bindViews has set the
			// view.
			partPageView.reloadPage();
		}
	}

	@Override
	public boolean allowsBackground()
	{
		// Sets the same chain-closing result code that onDone uses before reporting true.
		setResultCode(45063);
		return true;
	}

	@Override
	public void onPositionChanged(FormItem item, int selectedIndex)
	{
		ChecklistHelper.onAnswerSelected(item, getContext(), selectedIndex);
	}

	@Override
	public void onElemCreated(FormItem item, CsClElemBaseView view, Context context)
	{
		// Radio, label and bool views get question bindings, button views get button bindings, and
		// any other element type is left as created.
		if (view instanceof CsClElemRadioView || view instanceof CsClElemLabelView || view instanceof CsClElemBoolView)
			ChecklistHelper.bindQuestionView(item, view);
		else if (view instanceof CsClElemButtonView)
			ChecklistHelper.bindButtonView(item, view);
	}

	@Override
	public final void onPause2()
	{
		Questionnaire quest = ProjectManager.getQuestionnaire(getContext());

		// Applies a refresh flagged by markRefreshPending in onElemClicked before the base pause
		// handling runs.
		quest.refreshIfPending(getContext());

		super.onPause2();
	}

	@Override
	public final void onElemClicked(View view, Question<?> question)
	{
		Questionnaire quest = ProjectManager.getQuestionnaire(getContext());

		// Dates are updated before the score is read; then the questionnaire is flagged for
		// refresh at pause time and the view is redrawn.
		ChecklistHelper.updateDependentDates(question, quest, getContext());
		partPageView.setFooterCounts(RiskScoreCalculator.calculateScore(quest, true), 100);
		partPageView.setFooterText(RiskScoreCalculator.calculateScore(quest, true), 100, StringUtils.getResourceString(getContext(), StringResources.footerText));
		quest.markRefreshPending();
		partPageView.refresh();
	}

	@Override
	public void onHide()
	{
		partPageView.onHide();
	}

	@Override
	public void attach(FrameLayout layout)
	{
		// A click on the attached frame shares the score, the same action that onReset performs.
		layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		Questionnaire questionnaire = ProjectManager.getQuestionnaire(getContext());

		ChecklistHelper.shareScore(questionnaire, getContext());
	}

	@Override
	public void onActivityResult(BaseActivity host, int requestCode, int resultCode, Intent data)
	{
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Maps the raw code back to one entry of resultRequests, so the branches below compare
		// references to the RequestCodes constants.
		ResourceRef request = ResourceRef.resolveArray(getContext(), requestCode, resultRequests);

		if (request == RequestCodes.subpageRequest)
		{
			// Subpage request
			if (resultCode == 45063)
			{
				setResultCode(45063);
				finishActivity();
			}
		}
		else if (request == RequestCodes.gpsDialogRequest)
		{
			// GPS dialog request
			Address2 address = CsGpsDlgActivity.getAddressResult(getContext(), data);

			// A null address leaves the page unchanged.
			if (address != null)
			{
				partPageView.showItemDialog(address);
			}
		}
		else
		{
			// Passes the wheel result, and any code not listed in resultRequests, to
			// BaseSubpageScreen.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onReset()
	{
		Questionnaire quest = ProjectManager.getQuestionnaire(getContext());

		ChecklistHelper.shareScore(quest, getContext());
	}

	@Override
	public final void attach(SubpageActivity<?> host)
	{
		super.attach(host);

		// selectedIndex stays 0 until this runs, which would load the page found for id 0.
		selectedIndex = host.getIntentBuilder().getInt(returnCodeKey);
	}

	@Override
	public void bind(View view, int which, FormElement data)
	{
		final Activity ctx = AndroidAppUtils.getActivity(getContext());

		if (ctx != null)
		{
			// Clearing focus first means no view keeps focus while the wheel dialog is shown.
			View curFocus = ctx.getCurrentFocus();

			if (curFocus != null)
			{
				curFocus.clearFocus();
			}
		}

		data.getLabelStyle().setResId(ColorIds.colorBackground);
		data.getValueStyle().setResId(ColorIds.colorOutline);
		// The index passed in becomes the wheel element's label and later the sender in
		// onSubpageAction.
		showWheelView(which, data);
	}
}
