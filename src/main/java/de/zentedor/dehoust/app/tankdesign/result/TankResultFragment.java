/*
 * Shows the outcome of a tank layout calculation held by the shared TankVariantManager. The page
 * has a header with the tank type and image, navigation between variant groups, summary texts, a
 * material list, a drawing canvas and three groups of four margin toggles that edit the manager's
 * PageSetup. onLoad must run before onAsyncEvent, because onAsyncEvent binds the views and hands
 * the calculation to the canvas. Taps either refresh at once through reload(false), or change a
 * margin and start reload(true), which recalculates on a background thread and then posts
 * refreshAll back to the UI thread. Results from the tank picker, the project-name dialog and the
 * delete confirmation return through onActivityResult.
 */
package de.zentedor.dehoust.app.tankdesign.result;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.article.BitmapUtils;
import app.article.ParserDebug;
import app.article.ResourceRef;
import app.util.CollectionUtils;
import app.util.IntentLauncher;
import app.util.MathUtils;
import app.util.StringUtils;
import app.settings.ValueCallback;
import app.ui.field.EditTextField;
import app.ui.form.ItemListSection;
import app.choice.typed.StringListOption;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.request2.RequestCodes;
import de.zentedor.dehoust.app.image.zoom.BaseSubpage;
import de.zentedor.dehoust.app.image.zoom.ImageZoomSubpage;
import de.zentedor.dehoust.app.general.ui.activity.UiSubpageActivity;
import de.zentedor.dehoust.app.planningservice.tankdesign.ui.view.TankDesignMaterialView;
import de.zentedor.dehoust.app.planningservice.tankdesign.ui.view.UiTankDesignRoomView;
import de.zentedor.dehoust.app.pipes.PageSetup;
import de.zentedor.dehoust.app.pipes.PageSheet;
import de.zentedor.dehoust.app.pipes.PipeLayout;
import de.zentedor.dehoust.app.pipes.TankCalculation;
import de.zentedor.dehoust.app.pipes.TankReportPdf;
import de.zentedor.dehoust.app.pipes.TankVariantManager;
import de.zentedor.dehoust.app.pipes.ToggleState;
import de.zentedor.dehoust.app.pipe.ExportType;
import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.FieldDialog;
import de.zentedor.tools.ui.DialogDelegate;
import de.zentedor.tools.ui.ViewUtils;

import java.io.File;

/**
 * Receives view taps, dialog button presses and checkbox changes; each View tap is told apart by
 * identity with the bound fields in onClick.
 */
public final class TankResultFragment extends BaseSubpage implements View.OnClickListener,
	DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener
	{
	private static final String  tag 			= TankResultFragment.class.getSimpleName();
	/**
	 * onActivityResult compares the resolved request with these three references by identity (==),
	 * so each one marks exactly one kind of returned result.
	 */
	private static final ResourceRef infoRequest 		= RequestCodes.variant1Request;
	private static final ResourceRef tankTypeRequest 	= RequestCodes.variant2Request;
	private static final ResourceRef projectNameRequest = RequestCodes.variant3Request;

	/**
	 * Shared manager taken from getInstance; onResume2 fetches it again when it is null or its
	 * filtered item list is empty.
	 */
	private TankVariantManager calculation;
	/**
	 * Read once from calculation.getDrawState() in onLoad; the margin buttons change its
	 * ToggleStates in place, and reload(true) then recalculates with them.
	 */
	private PageSetup			pageSetup;
	private FrameLayout 		flTankDesign 		= null;
	private ProgressBar 		progressBar1 		= null;
	private LinearLayout        llMaterialList      = null;

	/**
	 * Used as a tap target that opens the tank-type wheel picker, not for typing.
	 */
	private CsEditText          edtTanktyp          = null;

	//Aufstellung
	private CsButton 	        btnAufstellungLeft  = null;
	/**
	 * The left and right buttons step to the previous or next variant group without recalculating.
	 */
	private CsButton 	        btnAufstellungRight = null;
	private CsTextView          tvAufstellungIndicator = null;
	/**
	 * Hidden when countVariantGroups() is exactly 1, because there is nothing to step through
	 * then.
	 */
	private LinearLayout        llAufstellungSelector  = null;
	/**
	 * Enabled only while calculation.hasNeighbour() is true; a tap calls switchPair.
	 */
	private CsButton 	        btnRotateTank2 		= null;
	private CsTextView 			tvTanktype 			= null;
	private CsTextView 			tvTankAmountValue 	= null;
	private CsTextView 			tvTotalVolumeValue 	= null;
	/**
	 * Mirrors tvTotalVolumeValue; both always get the same text.
	 */
	private CsTextView 			tvTotalVolumenValueUp= null;
	private CsTextView 			tvBatteryDimensionsValue = null;
	private CsTextView 			tvTargetPriceValue 		= null;
	private CsTextView 			tvTargetPriceValueUp 	= null;

	//DrawView
	private ImageView 			ivTank = null;
	/**
	 * Drawing view that receives the manager in onAsyncEvent and repaints in redrawCanvas.
	 */
	private UiTankDesignRoomView  tdcLeinwand = null;
	/**
	 * Corner, Tank and Kettel each form a set of four buttons; in onClick, top-left clears its
	 * ToggleState, top-right sets first-only, bottom-right sets both and bottom-left sets
	 * second-only.
	 */
	private	CsButton 			btnCornerTopLeft        =null;
	private CsButton 			btnCornerTopRight       = null;
	private CsButton 			btnCornerBottomLeft     = null;
	private CsButton 			btnCornerBottomRight	= null;
	private CsButton 			btnTankTopLeft          = null;
	private CsButton 			btnTankTopRight         = null;
	private CsButton 			btnTankBottomLeft       = null;
	private CsButton 			btnTankBottomRight		= null;
	private CsButton 			btnKettelTopLeft 		= null;
	private CsButton 			btnKettelTopRight 		= null;
	private CsButton 			btnKettelBottomLeft		= null;
	private CsButton 			btnKettelBottomRight	= null;
	/**
	 * Enabled only while at least one of the two print checkboxes is checked; it starts disabled.
	 */
	private CsButton 			btnPrintProject         = null;
	private CheckBox 			cbPrintDatanorm 		= null;
	private CheckBox 			cbPrintProject 			= null;

	/**
	 * True from the start of a background recalculation until the posted refresh ends; while it is
	 * set, onClick, the tank-type result and further reload calls do nothing. It is only read or
	 * written on the UI thread.
	 */
	private boolean loading = false;

	/**
	 * Launches the hosting subpage activity for a result, with this class as its content.
	 */
	static final void startSubpage(ResourceRef viewId, Activity activity)
		{
		UiSubpageActivity.startSubpageForResult(viewId, activity, TankResultFragment.class);
		}

	/**
	 * Any event only refreshes the views from the current calculation state; it starts no
	 * recalculation.
	 */
	@Override
	protected void onEvent(final int eventCode, final Object data)
		{
		reload(false);
		ParserDebug.logInfo(tag,"fillView ausgefuehrt.");
		}

	/**
	 * Gets the shared manager and its draw state; onAsyncEvent depends on both being set.
	 */
	@Override
	protected void onLoad(Object baseEvent)
		{
		ParserDebug.logInfo(tag,"loadData ausgefuehrt.");
		this.calculation = TankVariantManager.getInstance(getContext());
		this.pageSetup = this.calculation.getDrawState();
		}

	/**
	 * Binds every view and sends all taps to this one listener. The print button stays disabled
	 * until a checkbox changes, and the canvas gets the manager set in onLoad.
	 */
	@Override
	protected void onAsyncEvent(int eventCode, Object data) {
		//Find Controls
		this.flTankDesign = (FrameLayout)find(R.id.flTankDesign);
		this.progressBar1 = findProgressBar(R.id.progressBar1);
		this.llMaterialList = findLinearLayout(R.id.llMaterialList);
		this.edtTanktyp = findCsEditText(R.id.edtTanktyp);
		this.btnAufstellungLeft = findCsButton(R.id.btnAufstellungLeft);
		this.btnAufstellungRight = findCsButton(R.id.btnAufstellungRight);
		this.tvAufstellungIndicator = findCsTextView(R.id.tvAufstellungIndicator);
		this.llAufstellungSelector  = findLinearLayout(R.id.llAufstellungSelector);
		this.btnRotateTank2 = findCsButton(R.id.btnRotateTank2);
		this.tvTanktype	= findCsTextView(R.id.tvTanktype);
		this.tvTankAmountValue 	= findCsTextView(R.id.tvTankAmountValue);
		this.tvTotalVolumeValue = findCsTextView(R.id.tvTotalVolumeValue);
		this.tvTotalVolumenValueUp = findCsTextView(R.id.tvTotalVolumenValueUp);
		this.tvBatteryDimensionsValue = findCsTextView(R.id.tvBatteryDimensionsValue);
		this.tvTargetPriceValue	= findCsTextView(R.id.tvTargetPriceValue);
		this.tvTargetPriceValueUp = findCsTextView(R.id.tvTargetPriceValueUp);
		this.tdcLeinwand = (UiTankDesignRoomView)find(R.id.tdcLeinwand);
		this.ivTank = findImageView(R.id.ivTank);

		this.btnCornerTopLeft = findCsButton(R.id.btnCornerTopLeft);
		this.btnCornerTopRight = findCsButton(R.id.btnCornerTopRight);
		this.btnCornerBottomLeft = findCsButton(R.id.btnCornerBottomLeft);
		this.btnCornerBottomRight = findCsButton(R.id.btnCornerBottomRight);
		this.btnTankTopLeft = findCsButton(R.id.btnTankTopLeft);
		this.btnTankTopRight = findCsButton(R.id.btnTankTopRight);
		this.btnTankBottomLeft = findCsButton(R.id.btnTankBottomLeft);
		this.btnTankBottomRight = findCsButton(R.id.btnTankBottomRight);
		this.btnKettelTopLeft = findCsButton(R.id.btnKettelTopLeft);
		this.btnKettelTopRight = findCsButton(R.id.btnKettelTopRight);
		this.btnKettelBottomLeft = findCsButton(R.id.btnKettelBottomLeft);
		this.btnKettelBottomRight = findCsButton(R.id.btnKettelBottomRight);
		this.cbPrintProject = (CheckBox)find(R.id.cbPrintProject);
		this.cbPrintDatanorm = (CheckBox)find(R.id.cbPrintDatanorm);
		this.btnPrintProject = findCsButton(R.id.btnPrintProject);

		ViewUtils.setOnClickAll(this, edtTanktyp, btnAufstellungLeft, btnAufstellungRight,
			btnRotateTank2, btnCornerTopLeft, btnCornerTopRight, btnCornerBottomLeft, btnCornerBottomRight,
			btnTankTopLeft, btnTankTopRight, btnTankBottomLeft, btnTankBottomRight,
			btnKettelTopLeft, btnKettelTopRight, btnKettelBottomLeft, btnKettelBottomRight,
			btnPrintProject, ivTank);
		this.cbPrintDatanorm.setOnCheckedChangeListener(this);
		this.cbPrintProject.setOnCheckedChangeListener(this);
		this.btnPrintProject.setEnabled(false);
		this.tdcLeinwand.setSolution(this.calculation);
		tdcLeinwand.setBackgroundColor(ViewUtils.getColor(getContext(),R.color.clr_company));
		}

	/**
	 * Does nothing when there is no manager or no selected tank, so the header keeps its previous
	 * content.
	 */
	private void updateHeader()
		{
			if (this.calculation != null)
			{
				PipeLayout pipeLayout = this.calculation.getSelectedTank();
				if (pipeLayout != null)
				{
					// In "active" mode the field shows the all-tanks label; this matches picker
					// offset 0, which onActivityResult maps to setActive(true).
					this.edtTanktyp.setText( this.calculation.isActive() ? getString(R.string.all_tanks) : pipeLayout.getTitle());
					int resId = pipeLayout.getImageResId(getContext());
					// An image resource id of 0 means there is no image, so the view is hidden and
					// nothing is decoded.
					boolean hasImage = (resId != 0);
					ViewUtils.setVisible(this.ivTank, hasImage);
					if (hasImage)
						this.ivTank.setImageBitmap(BitmapUtils.decodeResourceStream(getContext(), resId, 400, 200));
				}
			}
		}

	/**
	 * Rebuilds the list from scratch: the first row describes the layout itself, followed by one
	 * row per item. The list is left empty when no tank is selected.
	 */
	private void updateTankRows()
		{
		PipeLayout pipeLayout = this.calculation.getSelectedTank();
		this.llMaterialList.removeAllViews();
		if (pipeLayout != null)
			{
			this.llMaterialList.addView(new TankDesignMaterialView(getContext(), pipeLayout));
			for (int i = 0, count = pipeLayout.getItemCount(); i < count; i++)
				{
				TankCalculation tankCalculation = pipeLayout.getItemAt(i);
				TankDesignMaterialView tankView = new TankDesignMaterialView(getContext(), tankCalculation);
				this.llMaterialList.addView(tankView);
				}
			}
		}

	/**
	 * Fills every summary field from the selected layout and uses empty text or 0 when none is
	 * selected. The indicator reads, for example, "<variante> 2 <von> 5" when countGroups is 2 and
	 * countVariantGroups is 5.
	 */
	private void updateTexts()
		{
            PipeLayout pipeLayout = this.calculation.getSelectedTank();
            PageSheet currentProduct = pipeLayout != null ? pipeLayout.getCurrentProduct() : null;

			this.tvAufstellungIndicator.setText(
					getString(R.string.variante) + " " + this.calculation.countGroups()
					+ " " + getString(R.string.von) + " " + this.calculation.countVariantGroups());
			ViewUtils.setVisible(this.llAufstellungSelector, this.calculation.countVariantGroups() != 1);
			// Each length is divided by 1000 and formatted to three decimals; only the outer
			// length gets the " m" suffix, so the three parts join as "a x b x c m".
			String value1 = pipeLayout != null ? StringUtils.formatDouble(MathUtils.safeDivide(pipeLayout.getSpanSize(),1000d),3) + " x " : "";
			String value2 = pipeLayout != null ? StringUtils.formatDouble(MathUtils.safeDivide(pipeLayout.getPackedLength(),1000d),3) + " x " : "";
			String value3 = pipeLayout != null ? StringUtils.formatDouble(MathUtils.safeDivide(pipeLayout.getOuterLength(),1000d),3) + " m" : "";
			// A locked product puts the packed length first. For example, span 2500 and packed
			// 1200 give "1.200 x 2.500 x ..." instead of "2.500 x 1.200 x ...". The text is empty
			// without a current product, even if a layout exists.
			String dimensions = currentProduct != null ? ((currentProduct.isLocked() ? value2 + value1 : value1 + value2)+value3) : "";
			this.btnRotateTank2.setEnabled(this.calculation.hasNeighbour());
			this.tvTanktype.setText(pipeLayout != null ? pipeLayout.getTitle() : "");
			this.tvTankAmountValue.setValue(pipeLayout != null ? pipeLayout.getProductCount() : 0);
			this.tvTotalVolumeValue.setValue(pipeLayout != null ? pipeLayout.getTotalSize() + " " + getString(R.string.unit_liter) : "");
			this.tvTotalVolumenValueUp.setValue(pipeLayout != null ? pipeLayout.getTotalSize() + " " + getString(R.string.unit_liter) : "");
			this.tvBatteryDimensionsValue.setText(dimensions);
			// The total is divided by 100 and shown with two decimals, so 123456 becomes 1234.56,
			// followed by the euro and tax labels; the line after writes the same text into the
			// second view.
			this.tvTargetPriceValueUp.setText(pipeLayout != null ? StringUtils.formatFloat(MathUtils.safeDivideFloat(pipeLayout.getTotalWidth(),100f),2) + " " + getString(R.string.euro) + " " + getString(R.string.zzgl_mwst) : "");
			this.tvTargetPriceValue.setText(pipeLayout != null ? StringUtils.formatFloat(MathUtils.safeDivideFloat(pipeLayout.getTotalWidth(),100f),2) + " " + getString(R.string.euro) + " " + getString(R.string.zzgl_mwst) : "");
			// The material list is rebuilt on every text update, so it always matches the selected
			// tank.
			updateTankRows();
		}

	/**
	 * Does nothing until pageSetup is set. Enabled states depend on hasValidSize and orientation:
	 * in landscape, each Corner and Kettel button is disabled while the ToggleState it is tested
	 * against is in that button's state. The Tank buttons are never enabled or disabled here; only
	 * their selection follows innerMargins.
	 */
	private void updateButtonStates()
		{
		PageSetup pageSetup = this.pageSetup;
		if (pageSetup != null)
			{
			boolean hasSize = this.calculation.hasValidSize();

			ToggleState outerMargins = pageSetup.getOuterMargins();
			ToggleState innerMargins = pageSetup.getInnerMargins();
			ToggleState bleedMargins = pageSetup.getBleedMargins();
			boolean landscape = pageSetup.isLandscape();

			if (landscape)
				{
				this.btnCornerTopLeft.setEnabled(hasSize && !bleedMargins.isNeither());
				this.btnCornerTopRight.setEnabled(hasSize && !bleedMargins.isFirstOnly());
				this.btnCornerBottomLeft.setEnabled(hasSize && !bleedMargins.isBoth());
				this.btnCornerBottomRight.setEnabled(hasSize && !bleedMargins.isFirstAndSecond());
				}
			else ViewUtils.setEnabledAll(hasSize, btnCornerTopLeft, btnCornerTopRight, btnCornerBottomLeft, btnCornerBottomRight);

			if (hasSize)
				{
				this.btnKettelTopLeft.setEnabled(landscape && !outerMargins.isNeither());
				this.btnKettelTopRight.setEnabled(landscape && !outerMargins.isFirstOnly());
				this.btnKettelBottomLeft.setEnabled(landscape && !outerMargins.isBoth());
				this.btnKettelBottomRight.setEnabled(landscape && !outerMargins.isFirstAndSecond());
				}
			else ViewUtils.setEnabledAll(landscape, btnKettelTopLeft, btnKettelTopRight, btnKettelBottomLeft, btnKettelBottomRight);

			if (landscape)
				{
				this.btnKettelTopLeft.setSelected(bleedMargins.isNeither());
				this.btnKettelTopRight.setSelected(bleedMargins.isFirstOnly());
				this.btnKettelBottomLeft.setSelected(bleedMargins.isBoth());
				this.btnKettelBottomRight.setSelected(bleedMargins.isFirstAndSecond());
				}

			if (hasSize)
				{
				this.btnCornerTopLeft.setSelected(outerMargins.isNeither());
				this.btnCornerTopRight.setSelected(outerMargins.isFirstOnly());
				this.btnCornerBottomLeft.setSelected(outerMargins.isBoth());
				this.btnCornerBottomRight.setSelected(outerMargins.isFirstAndSecond());
				}

				// The Tank highlight is updated regardless of size or orientation.
				this.btnTankTopLeft.setSelected(innerMargins.isNeither());
				this.btnTankTopRight.setSelected(innerMargins.isFirstOnly());
				this.btnTankBottomLeft.setSelected(innerMargins.isBoth());
				this.btnTankBottomRight.setSelected(innerMargins.isFirstAndSecond());

			}

		}

	private void redrawCanvas()
		{
		this.tdcLeinwand.update();
		}

	/**
	 * Recomputes nothing; it redraws header, texts with list, canvas and buttons from the
	 * manager's current state.
	 */
	private void refreshAll()
		{
		updateHeader();
		updateTexts();
		redrawCanvas();
		updateButtonStates();
		}

        /**
         * The dialog cannot be cancelled and has one text field preset from a string resource. The
         * entered text comes back through onActivityResult under projectNameRequest.
         */
        private void showProjectNameDialog()
                {
                FieldDialog dialog = new FieldDialog();
                EditTextField field = new EditTextField();

                field.setInputType(InputType.TYPE_CLASS_TEXT)
                        .getText()
                        .setResId(R.string.max_mustermann);

                dialog.setTitleText(R.string.enter_project_name_header)
                        .setMessageResId(R.string.enter_project_name_subline)
                        .setCancelable(false)
                        .addField(field)
                        .setPositiveButtonText(R.string.uebernehmen)
                        .setNegativeButtonText(R.string.config_cs_tools_string_cancel)
                        .setAutoDismiss(true)
                        .showForResult(getHost(), projectNameRequest, DialogResult.drPositive);
                }

	/**
	 * Calls are ignored while loading. With false the views are refreshed at once on the calling
	 * thread. With true the manager recalculates on a new thread, and flTankDesign.post moves
	 * refreshAll, hiding the progress bar and clearing the flag back onto the UI thread, since
	 * views must not be touched from the worker.
	 */
	private void reload(boolean fixSizeChanged)
		{
		if (!this.loading)
			if (fixSizeChanged)
				{
				this.loading = true;
				ViewUtils.hideKeyboard(getHost());
				this.progressBar1.setVisibility(View.VISIBLE);
				new Thread(new Runnable()
					{
					@Override public void run()
						{
						calculation.reload(getContext());
						flTankDesign.post(new Runnable()
							{
							@Override public void run()
								{
								refreshAll();
								progressBar1.setVisibility(View.GONE);
								loading = false;
								}
							});
						}
					}).start();
				}
			else
				refreshAll();
		}

	@Override
	public int getHeaderResource() { return R.drawable.icon_trash_90;	}

	@Override
	public int getActionResource() { return R.string.info;				}

	@Override
	public boolean isBottomBarVisible() {	return true;					}

	@Override
	public boolean isCollapsible() 	{	return true;					}

	@Override
	protected int getLayoutResId() 	{		return R.layout.lay_tank_design_result;	}

	/**
	 * Asks for delete confirmation only once a manager exists; an OK answer is handled under
	 * infoRequest in onActivityResult.
	 */
	@Override
	public void onPreShow() 			{ if (this.calculation != null) UiSubpageActivity.showDeleteConfirmation(getHost(),infoRequest); }

	/**
	 * Shows the info dialog without waiting for a result.
	 */
	@Override
	public void onDismissed() 		{ new FieldDialog().setPositiveButtonText(R.string.config_cs_tools_string_ok).setTitleText(R.string.info_dialog_header).setMessageResId(R.string.info_dialog).show(getContext()); }

	@Override
	public void onCheckedChanged(CompoundButton cbAzubi, boolean bChecked)
		{
		// Ignores which box changed and reads both, so the button is enabled while either one is
		// checked.
		this.btnPrintProject.setEnabled(this.cbPrintDatanorm.isChecked() || this.cbPrintProject.isChecked());
		}

	@Override
	public void onClick(DialogInterface d, int which)
		{
		// Any button of a dialog routed here just closes it.
		d.dismiss();
		}

	/**
	 * The guard also covers the margin buttons, so a margin cannot change during a recalculation.
	 */
	@Override
	public void onClick(View actionView)
		{
		// Taps are ignored while a background search rebuilds the shared manager.
		if (this.loading) return;
		if (actionView == this.edtTanktyp)
			{
			String[] names = this.calculation.getTankNames(getContext());
			ItemListSection itemSection = new ItemListSection();
			itemSection.getTimeConfig().setText(getString(R.string.tankart));
			// Offset 0 stands for all tanks, and tank i is offset i+1; if the selected tank is the
			// third, at index 2, the wheel opens at 3.
			itemSection.addNewItem().setOffset(this.calculation.isActive() ? 0 : CollectionUtils.indexOf(this.calculation.getTanks(),this.calculation.getSelectedTank())+1)
					.addItem(StringListOption.ofArray(names));
			CsWheelViewActivity2.startForResultFromRequest(getHost(), tankTypeRequest, itemSection, 1);
			}
		else
			{
			// A margin button changes its ToggleState and falls through to reload(true).
			// Navigation, rotate, print and image taps return early because they need no new
			// search, and taps on unknown views are ignored.
			if (actionView == this.btnTankTopLeft) this.pageSetup.getInnerMargins().clearState();
			else if (actionView == this.btnTankTopRight) this.pageSetup.getInnerMargins().setFirstOnly();
			else if (actionView == this.btnTankBottomRight) this.pageSetup.getInnerMargins().setBoth();
			else if (actionView == this.btnTankBottomLeft) this.pageSetup.getInnerMargins().setSecondOnly();
			else if (actionView == this.btnCornerTopLeft) this.pageSetup.getOuterMargins().clearState();
			else if (actionView == this.btnCornerTopRight) this.pageSetup.getOuterMargins().setFirstOnly();
			else if (actionView == this.btnCornerBottomRight) this.pageSetup.getOuterMargins().setBoth();
			else if (actionView == this.btnCornerBottomLeft) this.pageSetup.getOuterMargins().setSecondOnly();
			else if (actionView == this.btnKettelTopLeft) this.pageSetup.getBleedMargins().clearState();
			else if (actionView == this.btnKettelTopRight) this.pageSetup.getBleedMargins().setFirstOnly();
			else if (actionView == this.btnKettelBottomRight) this.pageSetup.getBleedMargins().setBoth();
			else if (actionView == this.btnKettelBottomLeft) this.pageSetup.getBleedMargins().setSecondOnly();
			else if (actionView == this.btnAufstellungLeft) { this.calculation.movePrevious(); reload(false); return;}
			else if (actionView == this.btnAufstellungRight) { this.calculation.moveNext(); reload(false); return; }
			else if (actionView == this.btnRotateTank2)
				{
					// Swapping the pair only refreshes the views; it starts no new search.
					this.calculation.switchPair();
					reload(false);
					return;
				}
            else if (actionView == this.btnPrintProject)
                {
                showProjectNameDialog();
                return;
                }
			else if (actionView == this.ivTank)
				{
				// Opens the zoom page with the selected tank's image resource; nothing happens if
				// no tank is selected.
				PipeLayout pipeLayout = this.calculation.getSelectedTank();
				if (pipeLayout != null)
					ImageZoomSubpage.startWithRawId(getContext(), pipeLayout.getImageResId(getContext()));
				return;
				}
			else return;
			// a changed margin requires a new solution search
			reload(true);
			}
		}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Maps the raw request code back to one of the three references, so the identity checks
		// below can tell the results apart.
		ResourceRef viewId = ResourceRef.resolve(getContext(), requestCode,infoRequest, tankTypeRequest, projectNameRequest);
		if (viewId == tankTypeRequest)
			{
			// A picker result that arrives during a recalculation is dropped.
			if ((resultCode == Activity.RESULT_OK) && !this.loading)
				{
				ItemListSection section = (ItemListSection)CsWheelViewActivity2.getModelFromIntent(getContext(), data);
				// Offset 0 switches to all-tanks mode, and any other offset selects index
				// offset-1, so offset 3 selects tank 2. The views are refreshed even when no
				// section could be read.
				if ((section != null) && (section.getItemAt(0).getOffset() == 0))
					{ this.calculation.setActive(true); }
				else if (section != null)
					{ this.calculation.setActive(false); this.calculation.selectIndexAndRefresh(section.getItemAt(0).getOffset()-1); }
				refreshAll();
				}
			}
        else if (viewId == projectNameRequest)
            {
            if (resultCode == Activity.RESULT_OK)
                {
                FieldDialog dialog = (FieldDialog)DialogDelegate.fromIntent(getContext(), data);
                if (dialog != null)
                    {
                    EditTextField projectNameField = dialog.getFieldOfType(0, EditTextField.class);
                    if (projectNameField != null)
                        {
                        final String projectName = projectNameField.getText().getText(getContext());
                        // The entered name is stored on the manager before the report is built.
                        this.calculation.setSelectedName(projectName);

                        boolean exportProject = cbPrintProject.isChecked();
                        boolean exportDatanorm = cbPrintDatanorm.isChecked();
                        // Both boxes checked give rtBoth, only Datanorm gives rtDatanorm, and
                        // every other case falls back to rtProject.
                        final ExportType exportType = exportDatanorm && exportProject ? ExportType.rtBoth : exportDatanorm ? ExportType.rtDatanorm : ExportType.rtProject;

                        // The callback shares the PDF only if the file exists, and does it through
                        // runOnUiThread, so it does not matter which thread delivers the file.
                        final ValueCallback<File> callback = new ValueCallback<File>() {
                            @Override
                            public void accept(final File file) {
                                if ((file != null) && file.exists()) {
                                    getHost().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run(){
                                            IntentLauncher.sharePdfFile(getContext(),
                                                file, getString(R.string.print), projectName, null, null);
                                            }
                                        });
                                    }
                                }
                            };

                        // The report is built with the chosen export type; the result arrives only
                        // through the callback.
                        TankReportPdf reportPdf = new TankReportPdf(getContext(), exportType);
                        reportPdf.downloadReport(getHost(),callback);
                        }
                    }
                }
            }
		else if (viewId == infoRequest)
			{
			// After confirmation the manager's settings are reset, RESULT_OK is passed to the
			// caller and the page closes.
			if (resultCode == Activity.RESULT_OK)
				{
				if (this.calculation != null) this.calculation.resetSettings();
				setResultCode(Activity.RESULT_OK);
				finishActivity();
				}
			}
		else super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * When the manager is missing or its filtered item list is empty, it is fetched again and a
	 * full recalculation starts, so the page never shows an empty solution after resuming.
	 */
	@Override
	public void onResume2()
		{
		super.onResume2();
		ParserDebug.logDebug(tag,"onResume ausgefuehrt.");
		if (this.calculation != null) ParserDebug.logDebug(tag,"calculation == null:  calculation.getAktuellesZubehoer():" + this.calculation.getFilteredItems().size() + "Eintraege");
		if ((this.calculation == null) || (this.calculation.getFilteredItems().size() == 0))
			{
			this.calculation = TankVariantManager.getInstance(getContext());
			ParserDebug.logInfo(tag,"Daten sind nicht mehr aktuell, Suche erneut nach Loesung");
			reload(true);
			}
		}

	}
