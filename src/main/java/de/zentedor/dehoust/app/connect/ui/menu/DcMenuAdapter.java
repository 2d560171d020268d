/*
 * Lists the selected station's parameters in a RecyclerView, one row per Parameter, drawn as
 * switch, button or submenu according to its type. Switch rows write booleans straight to the
 * station. Button rows open the wheel picker for type 5 or a text field dialog otherwise, passing
 * the row index along; the answer returns through handle, which uses the request code to tell the
 * two apart. After a successful write in a switch row or in handle, the receiver is told when the
 * station reports changed settings. Submenu rows open DeviceSubMenuFragment for their parameter,
 * and the station is read once when the adapter is created.
 */
package de.zentedor.dehoust.app.connect.ui.menu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.article.ResourceRef;
import app.core.events.Receiver;
import app.util.MathUtils;
import app.util.StringUtils;
import app.ui.form.FormElement;
import app.ui.field.EditTextField;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.connect.ui.dcsettings.DeviceSubMenuFragment;
import de.zentedor.dehoust.app.question.Station;
import de.zentedor.dehoust.app.question.StationManager;
import de.zentedor.dehoust.app.item.Parameter;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.FieldDialog;
import de.zentedor.tools.ui.DialogDelegate;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.fragment.ActionData;
import de.zentedor.tools.ui.fragment.ResultCallback;
import de.zentedor.tools.ui.wheel.ListBackedAdapter;
import de.zentedor.tools.ui.wheel.ViewInflater;
import de.zentedor.tools.ui.wheel.HeaderFooterAdapter.TypedViewHolder;

import java.util.List;

public final class DcMenuAdapter extends ListBackedAdapter<Parameter> implements ResultCallback {

    /**
     * Activity the dialogs and the wheel view are started from, so their results come back through
     * it to handle.
     */
    private final BaseActivity host;
    /**
     * Resolved once in the constructor; handle checks setRequestCode first, so if both resolved to
     * the same value the text-dialog branch would take every result.
     */
    private final int setRequestCode, wheelRequestCode;
    /**
     * Read once at construction, so a station selected later is not seen; when null, rows show
     * titles only and no value is written.
     */
    private final Station device = StationManager.getInstance().getSelectedStation();
    /**
     * Receiver told after a successful write when the station reports changed settings; while null
     * nobody is told.
     */
    private Receiver listener = null;

    public DcMenuAdapter(BaseActivity activity, List<Parameter> items, ResourceRef setRequestCodeRef,
            ResourceRef wheelRequestCodeRef) {
        super(items);
        setRequestCode = setRequestCodeRef.getValue(activity);
        wheelRequestCode = wheelRequestCodeRef.getValue(activity);
        host = activity;
    }

    @Override
    protected final RecyclerView.ViewHolder onCreateItemViewHolder(
                ViewInflater inf, ViewGroup parent, int viewType) {
        // Unknown view types, and layouts that fail to inflate, yield a null holder.
        switch (viewType) {
            case ITEM_TYPE_BUTTON : {
                View view = inf.inflate(parent, R.layout.row_dc_menu_btn);
                return view != null ? new ButtonHolder(this, view) : null;
            }
            case ITEM_TYPE_SUBMENU : {
                View view = inf.inflate(parent, R.layout.row_dc_menu_submenu);
                return view != null ? new SubmenuHolder(this, view) : null;
            }
            case ITEM_TYPE_SWITCH : {
                View view = inf.inflate(parent, R.layout.row_dc_menu_switch);
                return view != null ? new SwitchHolder(this, view) : null;
            }
            default : 
                return null;
        }
    }

    @Override
    protected final int getItemTypeFor(int position) {
        Parameter param = getItem(position);
        // A missing item falls back to the submenu row.
        if (param == null) {
            return ITEM_TYPE_SUBMENU;
        }
        // Parameter types: 2 is shown as a switch, 3 to 5 as a button, the rest as a submenu
        switch (param.getType()) {
            case 2:
                return ITEM_TYPE_SWITCH;
            case 3:
            case 4:
            case 5:
                return ITEM_TYPE_BUTTON;
            default:
                return ITEM_TYPE_SUBMENU;
        }
    }

    @Override
    public final boolean handle(BaseActivity activity, int actionRequestCode, int actionResultCode, ActionData actionData) {
        if (actionRequestCode == setRequestCode) {
            if (actionResultCode == Activity.RESULT_OK) {
                FieldDialog dlg = (FieldDialog) DialogDelegate.restoreFrom(activity, actionData);
                if (dlg != null) {
                    // Tag 0 holds the row index as text, added when the button opened the dialog;
                    // a tag that doesn't parse becomes -1.
                    Parameter param = getItem(StringUtils.parseIntOr(dlg.getTag(0), -1));
                    if (param != null) {
                        EditTextField field = dlg.getFieldOfType(0, EditTextField.class);
                        if (field != null) {
                            String data = field.getText().getText(activity);
                            // A missing station or a failed write shows the error toast; the
                            // entered text goes to the station as it is.
                            if(device == null || !device.writeStringValue(param, data)){
                                String text = StringUtils.getStringResource(activity, R.string.set_settings_error);
                                ViewUtils.showToastText(activity, text, Toast.LENGTH_LONG);
                            } else if (device != null) {
                                // Refreshing the item lets its button show the new display value.
                                notifyChanged(param);
                                if(listener != null && device.isSettingsChanged()){
                                    listener.deliver(this);
                                }
                            }
                        }
                    }
                }
            }
            // Any result for this request code counts as handled, cancel included.
            return true;
        } else if (actionRequestCode == wheelRequestCode) {
            if (actionResultCode == Activity.RESULT_OK) {
                // Label 0 of the returned element carries the row index added by ButtonHolder, and
                // item value 0 is the chosen value.
                FormElement selectedValues = CsWheelViewActivity2.getModelFromHost(actionData);
                if (selectedValues != null) {
                    Parameter selectorParam = getItem(StringUtils.parseIntOr(selectedValues.getLabel(0), -1));
                    if (selectorParam != null) {
                        // Unlike the text dialog branch, a failed write here shows no toast.
                        if(device != null && device.writeIntValue(selectorParam, selectedValues.getItemValue(0))){
                            notifyChanged(selectorParam);
                            if(listener != null && device.isSettingsChanged()){
                                listener.deliver(this);
                            }
                        }
                    }
                }
            }
            return true;
        } else {
            // Other request codes are left for other handlers.
            return false;
        }
    }

    /**
     * Replaces any earlier receiver; passing null stops the notifications.
     */
    public void setListener(Receiver listener){
        this.listener = listener;
    }

    /**
     * Three distinct view types; getItemTypeFor and onCreateItemViewHolder must agree on them.
     */
    private static final int    ITEM_TYPE_SUBMENU = Integer.MIN_VALUE + 1,
                                ITEM_TYPE_BUTTON = Integer.MIN_VALUE + 2,
                                ITEM_TYPE_SWITCH = Integer.MIN_VALUE + 3;

    /**
     * Binds holders to this adapter with Parameter as item type, giving them getItem and access to
     * the adapter's station and listener.
     */
    private abstract static class BaseHolder extends TypedViewHolder<Parameter, DcMenuAdapter> {
        BaseHolder(DcMenuAdapter dca, View view) {
            super(dca, Parameter.class, view);
        }
    }

    private final static class SwitchHolder extends BaseHolder implements CompoundButton.OnCheckedChangeListener {
        private final TextView              titleView;
        /**
         * Stays null when the layout has no such view, so every use checks it.
         */
        private       SwitchCompat          switchView;

        SwitchHolder(DcMenuAdapter adapter, View v) {
            super(adapter, v);
            titleView = (TextView) findView(R.id.tvRowDcMenuTitle);
            switchView = (SwitchCompat) findView(R.id.swRowDcMenuSwitch);
            if (switchView != null) {
                // The listener is registered here. bindTyped detaches it while it sets the stored
                // state, so only user changes reach onCheckedChanged.
                switchView.setOnCheckedChangeListener(this);
            }
        }

        @Override
        protected final void bindTyped(int itemIndex, Parameter item) {
            ViewUtils.setTextSafe(titleView, item.getText());

            if(adapter.device != null) {

                // The boolean comes from the station's settings; a null value leaves the switch in
                // whatever state the view already had.
                Boolean isChecked = item.getBooleanValue(adapter.device.getSettings());

                if (switchView != null && isChecked != null) {
                    switchView.setOnCheckedChangeListener(null);
                    switchView.setChecked(isChecked);
                    switchView.setOnCheckedChangeListener(this);
                }
            }
        }

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only events from this row's own switch lead to a write.
            if (buttonView != null && buttonView == switchView) {
                Parameter item = getItem();
                if (item != null) {
                    // A failed write is not reported and the receiver is not told.
                    if(adapter.device != null
                        && adapter.device.writeBooleanValue(item, isChecked)) {
                        if(adapter.listener != null && adapter.device.isSettingsChanged()){
                            // Delivers this holder, whereas handle delivers the adapter itself.
                            adapter.listener.deliver(this);
                        }
                    }
                }
            }
        }
    }

    private final static class SubmenuHolder extends BaseHolder implements View.OnClickListener {
        private final TextView titleView;

        SubmenuHolder(DcMenuAdapter adapter, View view) {
            super(adapter, view);
            titleView = (TextView) findView(R.id.tvRowDcMenuTitle);
            // The whole row is clickable, not only the title.
            ViewUtils.setOnClick(this, view);
        }

        @Override
        protected final void bindTyped(int itemIndex, Parameter item) {
            ViewUtils.setTextSafe(titleView, item.getText());
        }

        @Override
        public final void onClick(View clickView) {
            if (clickView != null) {
                Parameter item = getItem();
                if (item != null) {
                    // Opens the submenu for this parameter; nothing is written to the station
                    // here.
                    DeviceSubMenuFragment.start(getContext(), item);
                }
            }
        }
    }


    private final static class ButtonHolder extends BaseHolder implements View.OnClickListener {
        private final TextView titleView;
        private final Button   button;

        ButtonHolder(DcMenuAdapter adapter, View view) {
            super(adapter, view);
            titleView = (TextView) findView(R.id.tvRowDcMenuTitle);
            button = (Button) findView(R.id.btnRowDcMenuButton);
            // Without a button the row has no click handling.
            if (button != null) {
                button.setOnClickListener(this);
            }
        }

        @Override
        protected final void bindTyped(int itemIndex, Parameter item) {
            ViewUtils.setTextSafe(titleView, item.getText());
            if (button != null && adapter.device != null) {
                // Without a station the button keeps whatever text it had.
                button.setText(item.getDisplayValue(adapter.device.getSettings()));
            }
        }

        @Override
        public final void onClick(View clickView) {
            // Only clicks on this row's button count.
            if (clickView != null && clickView == button) {
                Parameter item = getItem();
                if (item != null && adapter.device != null) {
                    // Type 5 is picked in the wheel view, the other types are edited in a text dialog
                    if (item.getType() == 5) {
                        FormElement element = item.createOptionsItem(adapter.device);
                        if (element != null) {
                            // The row index travels as a label so handle can find the parameter; a
                            // row at index 4 sends label "4".
                            element.addLabel(MathUtils.intToString(getItemIndex()));
                            CsWheelViewActivity2.startForResult(adapter.host, adapter.wheelRequestCode, element);
                        }
                    } else {
                        // Types 3 and 4 reach this branch and are edited as text.
                        FieldDialog dialog = new FieldDialog();
                        EditTextField tf = item.createEditorItem(adapter.device);
                        // A parameter without an editor field opens no dialog.
                        if (tf != null) {
                            // The dialog gets the parameter's title and description, the field, OK
                            // and cancel buttons, and the row index as its tag, and reports back
                            // under setRequestCode on the positive button.
                            dialog.getTitle().setText(item.getText());
                            ((FieldDialog) dialog.setMessageText(item.getDescription()).addField(tf).useOkButtonText().useCancelButtonText())
                                    .addTag(MathUtils.intToString(getItemIndex()))
                                    .showForResult(adapter.host, adapter.setRequestCode, DialogResult.drPositive);
                        }
                    }
                }
            }
        }
    }
}
