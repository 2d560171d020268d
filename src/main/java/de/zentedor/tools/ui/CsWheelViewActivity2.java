/*
 * Shows one wheel picker per section of a parcelable form model and returns the model to the
 * launching activity, with each wheel's chosen index written into its section. Callers start it
 * with startForResult or startForResultWithMode, which pack the model and a result-flag mask into
 * the intent. restoreState takes the model from saved state, else from that intent, else from a
 * new ItemListSection, and builds the title bar, extra views and weighted columns from it. A tap
 * on confirm, cancel or the footer sets confirmed and finishes. finishInternal then picks a result
 * code and, if the mask allows it, a result bundle filled by saveState3, which getModelFromIntent
 * or getModelFromHost read back.
 */
package de.zentedor.tools.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.misc.IdRes;
import app.res.misc.LayoutRes;
import app.res.misc.StyleRes;
import app.ui.form.FormElement;
import app.ui.form.FormSection;
import app.ui.form.ItemListSection;
import app.choice.option.ChoiceMarker;
import app.choice.view.DeferredView;
import app.article.ActivityDocument;
import app.article.BundleState;
import app.article.BundleStore;
import app.article.IntentBundle;
import app.article.ParserDebug;
import app.article.ResourceRef;
import wheel.widget.WheelPicker;
import de.zentedor.tools.ui.fragment.ActionData;
import de.zentedor.tools.ui.systembar.SystemBarTint;
import de.zentedor.tools.ui.wheel.WheelStringAdapter.ItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

public final class CsWheelViewActivity2 extends BaseActivity implements View.OnClickListener, ItemSelectedListener, ChoiceMarker {
	private static final String TAG=BaseActivity.keyFor(CsWheelViewActivity2.class);
	/**
	 * The model key is the same in the launch intent, the saved state and the result bundle. That
	 * lets restoreState fall back from saved state to the intent, and lets getModelFromHost read a
	 * returned result.
	 */
	private static final String STATE_MODEL_KEY=TAG+"s";
	private static final String STATE_FLAGS_KEY=TAG+"m";
	private static final String STATE_RESULT_KEY=TAG+"o";
	
	private FormElement model=null;
	/**
	 * Bit mask from the launch intent. Bit 1 lets a confirmed finish (or one while the model is
	 * not visible) return the model, bit 2 lets a cancelled one, and 0 returns neither.
	 */
	private int modalFlags=0;
	/**
	 * One column per model item, in getItems() order; saveState3 relies on that order to write
	 * column i back to getItemAt(i). It is null until restoreState builds the views.
	 */
	private List<WheelColumn> columns;
	
	/**
	 * True only when the accepted click was on the confirm label; it survives recreation through
	 * STATE_RESULT_KEY.
	 */
	private boolean confirmed = false;
	
	private TextView confirmLabel=null;
	private TextView cancelLabel=null;
	private TextView titleLabel=null;
	private View footerView=null;
	
	/**
	 * Copies each wheel's current index into the matching model section as its offset, then stores
	 * the model under STATE_MODEL_KEY. With modal false (instance state) the model is marked
	 * editable; with modal true (activity result) its editability is set to its own isReadOnly()
	 * value.
	 */
	private final void saveState3(final BundleStore<?> bundle, final boolean modal) {
		int index=0;
		if (this.columns != null) {
			for (index=0; index < this.columns.size(); index++) {
				FormSection item = model.getItemAt(index);
				WheelColumn column = columns.get(index);
				int value = column.getSelectedIndex();
				item.setOffset(value);
			}
		}
		
		if (ParserDebug.debug) ParserDebug.logDebug(this, "finish Settings");
		
		model.setEditable(!modal || model.isReadOnly());
		bundle.putParcelable(STATE_MODEL_KEY, this.model);
	}
	
	/**
	 * Returns null for a null context; otherwise it wraps the intent in ActionData and reads the
	 * model. The cast to Sub is unchecked, so a wrong type fails only where the caller uses the
	 * result.
	 */
	public static final <Sub extends FormElement> Sub getModelFromIntent(final Context context, final Intent intent) {
		if (context == null) return null;
		else return getModelFromHost(ActionData.fromIntent(context, intent));
	}
	
	@SuppressWarnings("unchecked")
	public static final <Sub extends FormElement> Sub getModelFromHost(final ActionData host) {
		if (host == null) return null;
		return ((Sub)host.getParcelable(STATE_MODEL_KEY));
	}

	/**
	 * Mask 1: only a confirmed finish returns the model.
	 */
	public static final void startForResult(final Activity caller, final int requestCode, final FormElement model) {
		startForResultWithMode(caller, requestCode, model, 1);
	}
	
	public static final void startForResultWithMode(final Activity caller, final int requestCode, final FormElement model, final int modalResultEvents) {
		// Without a caller or a model nothing is started.
		if ((caller == null) || (model == null)) return;
		IntentBundle builder=new IntentBundle(caller, CsWheelViewActivity2.class);
		builder.putParcelable(STATE_MODEL_KEY, model);
		builder.putInt(STATE_FLAGS_KEY, modalResultEvents);
		BaseActivity.startActivityForResultBuilder(caller, requestCode, builder);
	}
	/**
	 * Resolves the request code through ResourceRef before delegating.
	 */
	public static final void startForResultFromRequest(final Activity caller, final ResourceRef requestResource, final FormElement model, final int modalResultEvents) {
		int requestCode=ResourceRef.getValueOrZero(requestResource, caller);
		startForResultWithMode(caller, requestCode, model, modalResultEvents);
	}
	
	@Override protected final SystemBarTint createSystemBarConfig() {
		return SystemBarTint.createDefault();
	}
	/**
	 * Forwards each wheel position change straight to the model; sections get their offsets only
	 * when saveState3 runs.
	 */
	@Override public final void onItemSelected(final WheelPicker wheel, final int pos) {
		if (wheel != null) this.model.bindView(this, wheel, pos);
	}

	@Override @SuppressWarnings("unchecked")
	protected final void restoreState(final ActivityDocument restoreState) {
		super.restoreState(restoreState);
		BundleStore<?> srcBundle = getIntentBuilder();
		FormElement restoredModel = null;
		// Saved state takes precedence over the intent, so a recreated screen keeps the wheel
		// positions that saveState3 stored as offsets.
		if (restoreState != null) {
			restoredModel = (FormElement) restoreState.getParcelable(STATE_MODEL_KEY);
			this.confirmed = restoreState.getBoolean(STATE_RESULT_KEY, this.confirmed);
		}
		if (restoredModel == null) {
			restoredModel = (FormElement) srcBundle.getParcelable(STATE_MODEL_KEY);
		}
		if (restoredModel == null) {
			restoredModel = new ItemListSection();
		}
		this.model = restoredModel;
		// Flags always come from the launch intent and are not part of saved state.
		this.modalFlags=srcBundle.getInt(STATE_FLAGS_KEY);
		// prepare runs before any of the model's texts, styles or items are read below.
		this.model.prepare(this);
		setContentView(LayoutRes.CS_WHEEL_VIEW_ACTIVITY);
		// this.footerView is the view from findContentView; the local footerView below is a
		// separate view found by id. Both are passed to setOnClickAll, but onClick acts only on
		// this.footerView, and only while the model is visible.
		this.footerView = findContentView();
		this.confirmLabel = (TextView)findViewById(IdRes.CONFIRM_LABEL);
		this.cancelLabel = (TextView)findViewById(IdRes.CANCEL_LABEL);
		this.titleLabel = (TextView)findViewById(IdRes.TITLE_LABEL);
		RelativeLayout layoutView = (RelativeLayout)findViewById(IdRes.ROOT_LAYOUT);
		LinearLayout wheelsLayout = (LinearLayout)findViewById(IdRes.COLUMNS_LAYOUT);
		View footerView = findViewByIdCast(IdRes.FOOTER_VIEW);
		LinearLayout deferredLayout=(LinearLayout)findViewById(IdRes.DEFERRED_LAYOUT);
		if (this.titleLabel != null) this.titleLabel.setText(this.model.getTimeConfig().getText(this));
		ViewUtils.setTextColorAll(this.model.getValueStyle().getValue(this),
								  this.cancelLabel, this.titleLabel, this.confirmLabel);
		if (layoutView != null) layoutView.setBackgroundColor(this.model.getLabelStyle().getValue(this));
		// When the model is not visible, the cancel label is hidden and finishInternal treats the
		// finish as confirmed.
		ViewUtils.setVisibleOrInvisible(this.cancelLabel, this.model.isVisible());
		ViewUtils.setOnClickAll(this, this.confirmLabel, this.cancelLabel, footerView, this.footerView);
		
		// Extra views are attached only when the layout has the deferred container and the model
		// returns a non-null list.
		if (deferredLayout != null) {
			List<DeferredView> deferredList=this.model.getExtras();
			if (deferredList != null) {
				ViewUtils.setVisible(deferredLayout, true);
				for (DeferredView dev : deferredList) dev.attachTo(this, deferredLayout);
			}
		}
		
		
		int weightSum = 0;
		int i = 0;
		int layoutId = LayoutRes.COLUMN_LAYOUT;
		int titleId = IdRes.COLUMN_TITLE;
		int containerId = IdRes.WHEEL_CONTAINER;
		int wheelStyleId = StyleRes.WHEEL_STYLE;
		int wheelTextStyleId = StyleRes.WHEEL_TEXT_STYLE;
		List<FormSection> items = this.model.getItems();
		
		// The sum of every item's getVersion() becomes the remaining weight budget for the loop
		// below.
		for (FormSection item : items) {
			weightSum = (weightSum + item.getVersion());
		}
		int margin = ViewUtils.getDimensionPixels(this, 0);
		int weight = 0;
		columns = new ArrayList<WheelColumn>();
		for (i = 0; i < items.size(); i++) {
			FormSection item = items.get(i);
			WheelColumn column = new WheelColumn(this, getLayoutInflater(), this, layoutId, titleId, containerId, wheelStyleId, wheelTextStyleId, item);
			View colContainer = column.getContainer();
			RelativeLayout.LayoutParams containerParams = ((RelativeLayout.LayoutParams)(colContainer.getLayoutParams()));
			if (containerParams == null) {
				containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				colContainer.setLayoutParams(containerParams);
			}
			// Inner edges get the common margin. The first column keeps its layout's left margin
			// and the last its right margin, and a negative margin leaves all edges as laid out.
			int left = (((margin < 0) || (i == 0)) ? (containerParams.leftMargin) : (margin));
			int right = (((margin < 0) || (i >= (items.size() - 1))) ? (containerParams.rightMargin) : (margin));
			containerParams.leftMargin = left;
			containerParams.rightMargin = right;
			weight = item.getVersion();
			View columnRoot = column.getRootView();
			LinearLayout.LayoutParams columnParams = ((LinearLayout.LayoutParams)(columnRoot.getLayoutParams()));
			// A root inflated without a parent has no layout params, so LinearLayout params are
			// created here. A width of 0 makes the row split its width by weight alone.
			if (columnParams == null) {
				columnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				columnRoot.setLayoutParams(columnParams);
			}
			else columnParams.width = 0;
			// Each weight is capped by the budget still left. Example: versions 2, 3 and 1 sum to
			// 6, giving min(6,2)=2 with 4 left, then min(4,3)=3 with 1 left, then min(1,1)=1.
			columnParams.weight = Math.min(weightSum, weight);
			weightSum = (weightSum - weight);
			this.columns.add(column);
			wheelsLayout.addView(columnRoot);
		}

		// The listener is never removed, so the padding is recomputed on every global layout pass.
		// Example: a cancel label of 120 px and a confirm label of 80 px give the title 40 px of
		// right padding.
		if (this.titleLabel != null) {
			ViewTreeObserver vto = this.titleLabel.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override public final void onGlobalLayout() {
					if ((cancelLabel == null) || (confirmLabel == null) || (titleLabel == null)) return;
					int wLeft = cancelLabel.getMeasuredWidth();
					int wRight = confirmLabel.getMeasuredWidth();
					if (ParserDebug.debug) ParserDebug.logDebug(this, "wLeft: " + wLeft + "; wRight: " + wRight);
					// pad the title so it stays centred between labels of different widths
					if (wLeft > wRight) titleLabel.setPadding(0, 0, (wLeft - wRight), 0);
					else titleLabel.setPadding((wRight - wLeft), 0, 0, 0);
				}
			});
		}
		
		// The model is told it is attached only after all columns and click listeners exist.
		this.model.onAttach(this);
	}//restoreState()
	
	@Override protected final void finalizeActivity() {
		applyThemeMode();
	}
	@Override protected final void finishInternal() {
		if (hasCallingActivity()) {
			// A confirmed finish, or any finish while the model is not visible, maps to bit 1 and
			// RESULT_OK; anything else maps to bit 2 and RESULT_CANCELED. Example: with mask 1, a
			// cancel returns RESULT_CANCELED and null data, while mask 3 returns the model in both
			// cases.
			int modalBit = (this.confirmed || !this.model.isVisible()) ? (1) : (2);
			int resultCode = (this.confirmed || !this.model.isVisible()) ? (Activity.RESULT_OK) : (Activity.RESULT_CANCELED);
			ActionData data=null;
			if ((this.modalFlags & modalBit) == modalBit) {
				data = ActionData.create();
				saveState3(data, true);
			} else {
				if (ParserDebug.debug) ParserDebug.logDebug(this, "Modal-Result not in modalResultEvents");
			}
			setResultWith(resultCode, data);
		}
		super.finishInternal();
	}
	@Override public final void onClick(final View v) {
		if (v == null) return;
		else if ((v != this.confirmLabel) && (v != this.cancelLabel) && ((v != this.footerView) || !this.model.isVisible())) return;
		// Cancel and footer taps both leave confirmed false.
		this.confirmed=(v == confirmLabel);
		finish();
	}
	
	/**
	 * Stores the confirmed flag and the current wheel indices, so restoreState can rebuild the
	 * same selection.
	 */
	@Override protected final void saveState2(final BundleState bundle) {
		super.saveState2(bundle);
		bundle.putBoolean(STATE_RESULT_KEY, this.confirmed);
		saveState3(bundle, false);
	}
	@Override protected final void applyThemeMode() {
		ViewAnimations.applyOpenTransition(this);
	}
	
}//CsWheelViewActivity2
