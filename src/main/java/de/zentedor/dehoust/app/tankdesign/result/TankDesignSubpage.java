/*
 * Collects tank-design inputs through edit fields, two checkboxes and a radio pair, and keeps them
 * in the PageSetup draw state of a TankVariantManager before running the variant calculation.
 * onLoad fetches the manager, its draw state and section 0; onAsyncEvent binds views and
 * listeners; onEvent copies the settings into the views. The Next button or dismissal writes the
 * views back and reloads the manager on a worker thread, after which the UI thread shows either an
 * error dialog or the result subpage. A confirmed delete dialog resets the settings, and
 * onActivityResult then repopulates the views.
 */
package de.zentedor.dehoust.app.tankdesign.result;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;

import app.article.ResourceRef;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.request2.RequestCodes;
import de.zentedor.dehoust.app.image.zoom.BaseSubpage;
import de.zentedor.dehoust.app.general.ui.activity.UiSubpageActivity;
import de.zentedor.dehoust.app.pipes.ElementList;
import de.zentedor.dehoust.app.pipes.PageSetup;
import de.zentedor.dehoust.app.pipes.TankVariantManager;
import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.FieldDialog;
import de.zentedor.tools.ui.ViewUtils;

public final class TankDesignSubpage extends BaseSubpage implements CompoundButton.OnCheckedChangeListener, DialogInterface.OnClickListener, View.OnClickListener {
    /**
     * Request codes that onActivityResult tells apart: requestDialog for the delete confirmation
     * shown in onPreShow, and requestResult for the result subpage opened after a successful
     * calculation.
     */
    private static final ResourceRef requestDialog = RequestCodes.variant1Request;
    private static final ResourceRef requestResult = RequestCodes.variant2Request;
    /**
     * Set while a calculation is pending and cleared only inside the posted UI runnable, so a
     * second call before that point returns without starting another worker.
     */
    private boolean calculating = false;
    private LinearLayout kettleDimensionsLayout = null;
    private RadioButton radio40cm = null;
    private LinearLayout kettleMarginLayout = null;
    private CheckBox radiationCheckBox = null;
    private RadioButton radio10cm = null;
    private CsEditText heightField = null;
    private CsEditText lengthField = null;
    private CsEditText cornerXField = null;
    private CsEditText cornerYField = null;
    private CsEditText volumeField = null;
    private CsEditText widthField = null;
    private FrameLayout tankFrame = null;
    private CheckBox heatRoomCheckBox = null;
    private CsEditText kettleWidthField = null;
    private CsEditText kettleLengthField = null;
    private CsButton nextButton = null;
    private ScrollView scrollView = null;
    private CsEditText clearanceHeightField = null;
    private CsEditText clearanceWidthField = null;
    /**
     * Section 0 and the draw state of the manager, both set in onLoad; designData is stored into
     * the settings as the format on every save.
     */
    private ElementList designData;
    private PageSetup designSettings;
    private TankVariantManager tankDesignService;
    private ProgressBar progressBar = null;

    private final ElementList getDesign() {
        return this.designData;
    }

    /**
     * Copies every input view into the draw state. The pairing of view to setting here, for
     * example widthField to margin left, heatRoomCheckBox to landscape and radio10cm to
     * borderless, is mirrored by the update methods, so a change on one side needs the same change
     * on the other.
     */
    private final void saveInputsToSettings() {
        this.designSettings.setIndentMm(this.cornerXField.getFloatValue());
        this.designSettings.setSpacingMm(this.cornerYField.getFloatValue());
        this.designSettings.setFooterHeightMm(this.clearanceWidthField.getFloatValue());
        this.designSettings.setHeaderHeightMm(this.clearanceHeightField.getFloatValue());
        this.designSettings.setLandscape(this.heatRoomCheckBox.isChecked());
        this.designSettings.setGapMm(this.kettleWidthField.getFloatValue());
        this.designSettings.setOffsetMm(this.kettleLengthField.getFloatValue());
        // A checked box counts only while it is visible. When the heat-room box is unchecked the
        // radiation box is hidden, so duplex is saved as false even if the box kept its check.
        this.designSettings.setDuplex(this.radiationCheckBox.isChecked() && ViewUtils.isVisible(this.radiationCheckBox));
        // Likewise, borderless needs both the 10 cm option and a visible margin row, which
        // onCheckedChanged shows only when the radiation box is checked and enabled.
        this.designSettings.setBorderless(this.radio10cm.isChecked() && ViewUtils.isVisible(this.kettleMarginLayout));
        this.designSettings.setMarginLeftMm(this.widthField.getFloatValue());
        this.designSettings.setMarginTopMm(this.heightField.getFloatValue());
        this.designSettings.setMarginRightMm(this.lengthField.getFloatValue());
        this.designSettings.setMarginBottom(this.volumeField.getFloatValue());
        this.designSettings.setFormat(getDesign());
    }

    private final void startCalculation() {
        if (this.calculating) {
            return;
        }
        this.calculating = true;
        // Inputs are saved before the worker starts, so the settings already hold them when reload
        // runs.
        saveInputsToSettings();
        ViewUtils.hideKeyboard(getHost());
        // 0 is View.VISIBLE; the bar stays shown until the posted runnable sets it to 8,
        // View.GONE.
        this.progressBar.setVisibility(0);
        // Computes the solution off the UI thread and hands the outcome back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TankVariantManager tankVariantManager;
                tankVariantManager = TankDesignSubpage.this.tankDesignService;
                tankVariantManager.reload(TankDesignSubpage.this.getContext());
                FrameLayout frameLayout = TankDesignSubpage.this.tankFrame;
                // Posting through tankFrame returns to the UI thread, where views and dialogs may
                // be touched.
                frameLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        TankVariantManager tankVariantManager2;
                        TankDesignSubpage.this.progressBar.setVisibility(8);
                        tankVariantManager2 = TankDesignSubpage.this.tankDesignService;
                        // hasTanks decides the outcome. With no tank, the input scroll view is
                        // made visible and an error dialog is shown; otherwise the result subpage
                        // opens under requestResult, and its OK reply refreshes this page.
                        if (!tankVariantManager2.hasTanks()) {
                            ViewUtils.setVisible(TankDesignSubpage.this.scrollView, true);
                            new FieldDialog().setPositiveButtonText(R.string.config_cs_tools_string_ok).setMessageResId(R.string.tankdesign_error_solution).show(TankDesignSubpage.this.getContext());
                        } else {
                            TankResultFragment.startSubpage(TankDesignSubpage.requestResult, TankDesignSubpage.this.getHost());
                        }
                        // Reset after either branch so the next call can start a new calculation.
                        TankDesignSubpage.this.calculating = false;
                    }
                });
            }
        }).start();
    }

    private final void setKettleMarginVisible(boolean visible) {
        ViewUtils.setVisibleFlipped(visible, this.kettleMarginLayout);
    }

    private final void showClearanceValues() {
        this.clearanceHeightField.setValue(this.designSettings.getHeaderHeightMm());
        this.clearanceWidthField.setValue(this.designSettings.getFooterHeightMm());
    }

    /**
     * Fills every input view from the draw state. updateKettleFields runs after updateCheckBoxes,
     * so the kettle fields' enabled state ends up matching isLandscape even if the heat-room
     * listener changed it.
     */
    private final void refreshAll(boolean animate) {
        updateVolume();
        updateDimensionFields();
        updateCheckBoxes(animate);
        updateKettleFields();
        showClearanceValues();
    }

    /**
     * radio40cm is always set to the opposite of radio10cm: borderless true gives 10 cm checked
     * and 40 cm unchecked, and false gives the reverse. With animate false,
     * jumpDrawablesToCurrentState skips the check transitions; onEvent passes false and
     * onActivityResult passes true.
     */
    private final void updateCheckBoxes(boolean animate) {
        this.heatRoomCheckBox.setChecked(this.designSettings.isLandscape());
        this.radiationCheckBox.setChecked(this.designSettings.isDuplex());
        this.radio10cm.setChecked(this.designSettings.isBorderless());
        this.radio40cm.setChecked(true ^ this.radio10cm.isChecked());
        if (animate) {
            return;
        }
        this.heatRoomCheckBox.jumpDrawablesToCurrentState();
        this.radiationCheckBox.jumpDrawablesToCurrentState();
        this.radio10cm.jumpDrawablesToCurrentState();
        this.radio40cm.jumpDrawablesToCurrentState();
    }

    private final void updateKettleFields() {
        // The kettle fields accept input only in landscape mode, the same rule onCheckedChanged
        // applies when the heat-room box toggles.
        this.kettleLengthField.setEnabled(this.designSettings.isLandscape());
        this.kettleWidthField.setEnabled(this.designSettings.isLandscape());
        this.kettleWidthField.setValue(this.designSettings.getGapMm());
        this.kettleLengthField.setValue(this.designSettings.getOffsetMm());
    }

    private final void updateDimensionFields() {
        this.widthField.setValue(this.designSettings.getMarginLeftMm());
        this.heightField.setValue(this.designSettings.getMarginTopMm());
        this.lengthField.setValue(this.designSettings.getMarginRightMm());
        this.cornerXField.setValue(this.designSettings.getIndentMm());
        this.cornerYField.setValue(this.designSettings.getSpacingMm());
    }

    private final void updateVolume() {
        this.volumeField.setValue(this.designSettings.getMarginBottom());
    }

    @Override
    protected void onAsyncEvent(int code, Object arg) {
        this.scrollView = (ScrollView) find(R.id.svVorgabe);
        this.progressBar = findProgressBar(R.id.progressBar1);
        this.tankFrame = (FrameLayout) find(R.id.flTankDesign);
        this.volumeField = findCsEditText(R.id.edtVolume);
        this.widthField = findCsEditText(R.id.edtWidth);
        this.heightField = findCsEditText(R.id.edtHeight);
        this.lengthField = findCsEditText(R.id.edtLength);
        this.cornerXField = findCsEditText(R.id.edtCornerX);
        this.cornerYField = findCsEditText(R.id.edtCornerY);
        this.nextButton = findCsButton(R.id.btnNext);
        this.kettleMarginLayout = findLinearLayout(R.id.llCbKettleMargin);
        this.kettleDimensionsLayout = findLinearLayout(R.id.llKettleDimensions);
        this.heatRoomCheckBox = findCheckBox(R.id.cbDeploymentHeatRoom);
        this.radiationCheckBox = findCheckBox(R.id.cbRadiationHardenedKettel);
        this.radio10cm = (RadioButton) find(R.id.rb10cm);
        this.radio40cm = (RadioButton) find(R.id.rb40cm);
        this.kettleWidthField = findCsEditText(R.id.edtKettleWidth);
        this.kettleLengthField = findCsEditText(R.id.edtKettleLength);
        this.clearanceHeightField = findCsEditText(R.id.edtClearenceHeight);
        this.clearanceWidthField = findCsEditText(R.id.edtClearenceWidth);
        this.heatRoomCheckBox.setOnCheckedChangeListener(this);
        this.radiationCheckBox.setOnCheckedChangeListener(this);
        this.nextButton.setOnClickListener(this);
    }

    @Override
    protected void onEvent(int code, Object arg) {
        // Repopulates without animation so the controls show their state at once.
        refreshAll(false);
    }

    @Override
    public int getHeaderResource() {
        return R.drawable.icon_trash_90;
    }

    @Override
    public int getActionResource() {
        return R.string.weiter;
    }

    @Override
    public boolean isBottomBarVisible() {
        return true;
    }

    @Override
    public void dismiss() {
        // Saving after super.dismiss keeps the latest edits in the draw state.
        super.dismiss();
        saveInputsToSettings();
    }

    @Override
    public boolean isCollapsible() {
        return true;
    }

    @Override
    public void onPreShow() {
        // The delete confirmation is shown only once onLoad has set the manager; a confirmed reply
        // arrives in onActivityResult under requestDialog and resets the settings.
        if (this.tankDesignService != null) {
            UiSubpageActivity.showDeleteConfirmation(getHost(), requestDialog);
        }
    }

    @Override
    public void onDismissed() {
        // Runs the same calculation as the Next button, behind the same calculating guard.
        startCalculation();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.lay_tank_design;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Toggling the heat-room box shows and enables the radiation box, the kettle dimension row
        // and the kettle fields together, then sets the margin row from the radiation box. For
        // example, unchecking heat room disables the radiation box, so the margin row hides even
        // if that box stays checked.
        CheckBox checkBox = this.heatRoomCheckBox;
        if (buttonView == checkBox) {
            ViewUtils.setVisible(this.radiationCheckBox, isChecked);
            this.radiationCheckBox.setEnabled(isChecked);
            ViewUtils.setVisible(this.kettleDimensionsLayout, isChecked);
            this.kettleLengthField.setEnabled(isChecked);
            this.kettleWidthField.setEnabled(isChecked);
            setKettleMarginVisible(this.radiationCheckBox.isChecked() && this.radiationCheckBox.isEnabled());
            return;
        }
        // A radiation change only affects the margin row while the heat-room box is checked.
        CheckBox checkBox2 = this.radiationCheckBox;
        if (buttonView == checkBox2 && checkBox.isChecked()) {
            setKettleMarginVisible(isChecked);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialog buttons only close the dialog.
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v == this.nextButton) {
            startCalculation();
        }
    }

    @Override
    protected void onLoad(Object arg) {
        // saveInputsToSettings later writes into this same draw state object taken from the
        // manager.
        TankVariantManager tankVariantManager = TankVariantManager.getInstance(getContext());
        this.tankDesignService = tankVariantManager;
        this.designSettings = tankVariantManager.getDrawState();
        this.designData = this.tankDesignService.getSection(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // resolve maps the request code to requestDialog, requestResult or another value; -1 is
        // Activity.RESULT_OK.
        ResourceRef resolve = ResourceRef.resolve(getContext(), requestCode, requestDialog, new ResourceRef[]{requestResult});
        // A confirmed delete dialog resets the settings and a confirmed result page only
        // refreshes; both reach refreshAll with animation. Any other reply returns without
        // refreshing, and unknown codes go to the superclass.
        if (resolve != requestDialog) {
            if (resolve == requestResult) {
                if (resultCode != -1) {
                    return;
                }
            } else {
                super.onActivityResult(requestCode, resultCode, result);
                return;
            }
        } else if (resultCode != -1) {
            return;
        } else {
            TankVariantManager tankVariantManager = this.tankDesignService;
            // The manager is null only before onLoad has run, in which case only the refresh
            // happens.
            if (tankVariantManager != null) {
                tankVariantManager.resetSettings();
            }
        }
        refreshAll(true);
    }

    public static final void open(Context context) {
        // Opens this subpage by class through the shared subpage activity.
        UiSubpageActivity.startSubpage(context, TankDesignSubpage.class);
    }
}
