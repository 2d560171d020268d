/*
 * Hosts one BaseSubpage whose class is picked at run time. The static start helpers write the
 * subpage class name into the intent under intent_extra_id_subpage_class_name and start the
 * activity with subpage id 0. createSubpage reads that name back, creates the instance by
 * reflection and attaches it to this activity. bindSubpageViews then sets up the header from the
 * subpage's getters, and onClick forwards header button clicks to subpage callbacks.
 */
package de.zentedor.dehoust.app.general.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.article.AndroidAppUtils;
import app.article.BundleStore;
import app.article.IntentBundle;
import app.article.ResourceRef;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.general.ui.view.UiHeaderView;
import de.zentedor.dehoust.app.image.zoom.BaseSubpage;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.FieldDialog;
import de.zentedor.tools.ui.SubpageActivity;
import de.zentedor.tools.ui.ViewUtils;

public class UiSubpageActivity extends SubpageActivity<BaseSubpage> implements View.OnClickListener {

	public static IntentBundle createSubpageIntent(final Context ctx) {
		return BaseActivity.createBuilder(ctx, UiSubpageActivity.class);
	}

	public static final void showDeleteConfirmation(final Activity act, final ResourceRef request) {
		final FieldDialog dialog = new FieldDialog();
		// The dialog asks whether to delete a datasheet, with yes and no buttons.
		dialog.setMessageResId(R.string.app_question_delete_datasheet).setPositiveButtonText(R.string.ja).setNegativeButtonText(R.string.nein);
		// With a null request the dialog is built but never shown, so the caller gets no result.
		if (request != null) {
			dialog.showForResult(act, request, null);
		}
	}

	public static <SubpageType extends BaseSubpage> void startSubpage(final Context ctx, final Class<SubpageType> subpageClass) {
		startSubpageWithIntent(ctx, subpageClass, createSubpageIntent(ctx));
	}

	public static final <SubpageType extends BaseSubpage> void startSubpageWithIntent(final Context ctx, final Class<SubpageType> subpageClass, final IntentBundle intent) {
		// The class name has to be stored before the start call, because createSubpage in the new
		// activity reads it from this intent.
		intent.putString(R.id.intent_extra_id_subpage_class_name, AndroidAppUtils.getClassName(subpageClass));
		SubpageActivity.startSubpage(ctx, intent, 0);
	}

	public static <SubpageType extends BaseSubpage> void startSubpageForResult(final ResourceRef request, final Activity act, final Class<SubpageType> subpageClass) {
		startSubpageForResultWithIntent(request, act, subpageClass, createSubpageIntent(act));
	}

	public static final <SubpageType extends BaseSubpage> void startSubpageForResultWithIntent(final ResourceRef request, final Activity act, final Class<SubpageType> subpageClass, final IntentBundle intent) {
		intent.putString(R.id.intent_extra_id_subpage_class_name, AndroidAppUtils.getClassName(subpageClass));
		// The request code comes from ResourceRef.getValueOrZero applied to the request.
		SubpageActivity.startSubpageForResult(act, intent, 0, ResourceRef.getValueOrZero(request, act));
	}

	private UiHeaderView headerView = null;

	@Override
	protected final void bindSubpageViews(final View viewHeader, final View viewContent, final View viewLeft, final View viewRight, final BaseSubpage subpage) {
		headerView = AndroidAppUtils.cast(viewHeader, UiHeaderView.class);
		// If the cast does not give a UiHeaderView, header setup is skipped and onClick ignores
		// every click.
		if (headerView != null) {
			// The right button gets a listener only for collapsible subpages, and the second right
			// button only when search is enabled. UiHeaderView hides a button whose listener is
			// null, so these flags also decide whether the buttons appear. A resource id of 0
			// hides the matching text or icon.
			headerView.setRightClickListener(subpage.isCollapsible() ? this : null).setRightText(subpage.getActionResource()).setRightIcon(subpage.getOptionsResource()).setRight2ClickListener(subpage.isSearchEnabled() ? this : null).setRight2Text(subpage.getMenuResource()).setRight2Icon(subpage.getFooterResource()).hideSeparator();
			// The left button appears only when the subpage reports a visible bottom bar, and its
			// icon is replaced only for a nonzero header resource.
			if (subpage.isBottomBarVisible()) {
				if (subpage.getHeaderResource() != 0) {
					headerView.setLeftIcon(subpage.getHeaderResource());
				}
				headerView.setLeftClickListener(this);
			}
		}
	}

	@Override
	protected final boolean allowsDefaultBack() {
		return false;
	}

	@Override
	protected final BaseSubpage createSubpage(final int id, final Object argument) {
		final BundleStore intent = getIntentBuilder();
		final String className = intent.getStringOr(R.id.intent_extra_id_subpage_class_name, null);
		if (className != null) {
			// If reflection gives no instance, attach is skipped and null is returned to the
			// caller.
			BaseSubpage subpage = AndroidAppUtils.createInstanceByName(BaseSubpage.class, className);
			if (subpage != null) {
				subpage.attach(this);
			}
			return subpage;
		} else {
			return null;
		}
	}

	public final <SubpageType extends BaseSubpage> void showSubpage(final Class<SubpageType> subpageClass) {
		// Rewriting the stored class name lets createSubpage, called through showSubpageById,
		// build the new class inside this same activity.
		getIntentBuilder().putString(R.id.intent_extra_id_subpage_class_name, AndroidAppUtils.getClassName(subpageClass));
		showSubpageById(0);
	}

	@Override
	protected final void updateSubpageViews(final View viewHeader, final View viewContent, final View viewLeft, final View viewRight, final BaseSubpage subpage) {
	}

	@Override
	protected final int getMiddleLayoutId() {
		return 0;
	}

	@Override
	protected final int getTopLayoutId() {
		return R.layout.row_subpage_header;
	}

	@Override
	protected final int getBackgroundColor() {
		return ViewUtils.getColor(this, android.R.color.black);
	}

	@Override
	protected final int getLeftLayoutId() {
		return 0;
	}

	@Override
	protected final int getRightLayoutId() {
		return 0;
	}

	@Override
	protected final void initViews() {
	}

	@Override
	public final void onClick(final View view) {
		// Right maps to onDismissed, second right to onPostShow and left to onPreShow. getSubpage
		// is assumed to return a subpage whenever a header button can be clicked.
		if ((headerView != null) && (view != null)) {
			if (view == headerView.getBtnRightView()) {
				getSubpage().onDismissed();
			} else if (view == headerView.getBtnRight2View()) {
				getSubpage().onPostShow();
			} else if (view == headerView.getBtnLeftView()) {
				getSubpage().onPreShow();
			}
		}
	}
}
