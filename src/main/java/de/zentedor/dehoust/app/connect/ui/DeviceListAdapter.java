/*
 * Fills each ListView row with one Station: an icon chosen by the station's kind, its name and,
 * from its first device, the pump type, serial number, status text with a tinted status icon, and
 * the device id. Rows are inflated from the crow_dc_devices layout and bound by bindItemView,
 * which the base adapter calls per position. In both branches of bindItemView the admin area is
 * hidden. The status area is wired to this adapter as click listener, and the field keeping it is
 * overwritten by every bound row.
 */
package de.zentedor.dehoust.app.connect.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.question.Device;
import de.zentedor.dehoust.app.question.Station;
import de.zentedor.dehoust.app.question.StationManager;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.fragment.ItemClickListener;
import de.zentedor.tools.ui.wheel.BaseListAdapter;

import java.util.List;

@SuppressLint("ViewConstructor")
public class DeviceListAdapter extends BaseListAdapter<Station> implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Refers to the status area of the row bound most recently, since each bindItemView call
     * replaces it.
     */
    private ConstraintLayout statusLayout = null;

    public DeviceListAdapter(BaseActivity activity, List<Station> items, int animDuration,
                             ListView listView, ItemClickListener<Station> listener) {
        // The item list and ListView go to the base adapter, and the listener is handed over
        // through setItemClickListener.
        super(activity, R.layout.crow_dc_devices, items, listView, animDuration);
        setItemClickListener(listener);
    }

    @Override
    public final void onClick(View v) {
        return;
    }

    @Override
    protected void bindItemView(View view, Station item, int position) {
        TextView tvName = (TextView) view.findViewById(R.id.tvDcDevicesNameValue);
        TextView tvType = (TextView) view.findViewById(R.id.tvDcDevicesTypeValue);
        TextView tvSerial = (TextView) view.findViewById(R.id.tvDcDevicesSerialValue);

        statusLayout = (ConstraintLayout) view.findViewById(R.id.clDcDevicesStatus);
        ImageView ivStatus = (ImageView) view.findViewById(R.id.ivDcDevicesStatus);
        TextView tvStatus = (TextView) view.findViewById(R.id.tvDcDevicesStatusValue);

        ConstraintLayout adminContent = (ConstraintLayout) view.findViewById(R.id.clDcDevicesAdminContent);
        TextView tvGuid = (TextView) view.findViewById(R.id.tvDcDevicesGuidValue);
        ImageView iDcDevicesPic = view.findViewById(R.id.ivDcDevicesPic);

        // The shared StationManager maps the station's kind to an icon resource, set before the
        // device check.
        StationManager dcmgr = StationManager.getInstance();
        iDcDevicesPic.setImageResource(dcmgr.getKindIcon(item.getKind()));
        tvName.setText(item.getText());
        // Only the first device of the station is shown, so further devices never appear in the
        // row.
        Device dev = item.getFirstDevice();
        // A station without a device gets only its icon and name. Type, serial, status and GUID
        // are cleared and the admin area is hidden.
        if (dev == null){
            tvType.setText("");
            tvSerial.setText("");
            tvStatus.setText("");
            // Clearing the tint matters when the row view is reused, or the status color of an
            // earlier station would stay.
            ivStatus.clearColorFilter();
            tvGuid.setText("");
            ViewUtils.setVisible(adminContent, false);
            return;
        }

        tvType.setText(dev.pumpTypeText(getContext()));
        tvSerial.setText(dev.getSerialNo());
        
        tvStatus.setText(dev.statusText(getContext()));
        // Status text and tint both come from the device and are resolved with the adapter's
        // context.
        ivStatus.setColorFilter(dev.statusColor(getContext()));

        tvGuid.setText(dev.getDeviceId());

        // The status area gets a click listener only in this branch, so rows without a device
        // register none here.
        ViewUtils.setVisible(adminContent, false);
        ViewUtils.setOnClick(this, statusLayout);
    }

}
