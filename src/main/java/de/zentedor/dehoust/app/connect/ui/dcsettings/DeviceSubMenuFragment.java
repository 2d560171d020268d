/*
 * Lists the children of one Parameter menu item in a RecyclerView, with a save button that is
 * visible only while the selected station has changed settings that are not saved. attach reads
 * the Parameter from the intent before onAsyncEvent uses it for the title and the adapter. The
 * adapter reports back through deliver, which checks the save button again, as onResume2 does;
 * tapping save opens AsyncSaveActivity.
 */
package de.zentedor.dehoust.app.connect.ui.dcsettings;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.article.IntentBundle;
import app.article.ResourceRef;
import app.core.events.Receiver;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.connect.ui.asyncsave.AsyncSaveActivity;
import de.zentedor.dehoust.app.connect.ui.menu.DcMenuAdapter;
import de.zentedor.dehoust.app.general.ui.activity.UiSubpageActivity;
import de.zentedor.dehoust.app.question.Station;
import de.zentedor.dehoust.app.question.StationManager;
import de.zentedor.dehoust.app.item.Parameter;
import de.zentedor.dehoust.app.request2.RequestCodes;
import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.ui.SubpageActivity;
import de.zentedor.tools.ui.ViewUtils;

import java.util.List;

/**
 * Displays a list of cells for the child parameters of a device menu item.
 */
public final class DeviceSubMenuFragment extends SetupBasePage implements View.OnClickListener, Receiver {

	private static final ResourceRef   cellTextStyle = RequestCodes.variant1Request;
	private static final ResourceRef   listTextStyle = RequestCodes.variant2Request;
	/**
	 * Captured when the fragment is constructed and may be null; updateSaveButton checks for null
	 * before using it.
	 */
	private final Station currentDevice = StationManager.getInstance().getSelectedStation();
	private TextView                menuTitleText = null;
	private RecyclerView                 settingsList  = null;
	private CsButton                      saveButton = null;
	private Parameter            menuItem;


	private final void updateSaveButton() {
		if (saveButton != null && currentDevice != null)
			ViewUtils.setVisible(saveButton, currentDevice.isSettingsChanged());
	}

	/**
	 * Passes the menu item as a parcelable extra, which attach reads back under the same id.
	 */
	public static final void start(Context c, Parameter menuItem) {
		IntentBundle b = UiSubpageActivity.createSubpageIntent(c);
		b.putParcelable(R.id.intent_extra_id_item, menuItem);
		UiSubpageActivity.startSubpageWithIntent(c, DeviceSubMenuFragment.class, b);
	}

	@Override
	protected final void onAsyncEvent(int eventId, Object data) {
		menuTitleText = (TextView) find(R.id.tvDcMenuTitle);
		settingsList  = (RecyclerView) find(R.id.cs_rcvDcSettingsList);
		saveButton = (CsButton) find(R.id.cs_btnSave);

		if (menuTitleText != null)
			menuTitleText.setText(menuItem.getText());

		// No adapter is set when either the list view or the children are missing.
		final List<Parameter> items = menuItem.getChildren();

		if (settingsList != null && items != null) {
			DcMenuAdapter adapter = new DcMenuAdapter(getHost(), items, cellTextStyle, listTextStyle);
			// This fragment is the adapter's Receiver, so adapter changes come back through
			// deliver.
			adapter.setListener(this);
			settingsList.setAdapter(adapter);
		}

		if (saveButton != null) {
			// The button's visibility is set before it is wired, so it starts hidden when nothing
			// has changed.
			updateSaveButton();
			saveButton.setOnClickListener(this);
		}
	}

	@Override
	protected final boolean shouldReconnect() {
		return true;
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.lay_dc_device_sub_menu;
	}

	@Override
	public final void attach(SubpageActivity<?> host) {
		super.attach(host);

		// Runs before onAsyncEvent, which reads menuItem for the title and the children.
		menuItem = (Parameter) host.getIntentBuilder().getRequiredParcelable(R.id.intent_extra_id_item);
	}

	@Override
	public final void onClick(View v) {

		// Only the save button starts the save.
		if (v == null || v != saveButton)
			return;

		AsyncSaveActivity.start(getContext());
	}

	@Override
	public final void deliver(Object data) {
		updateSaveButton();
	}

	@Override
	protected final void onLoad(Object payload) {
	}

	@Override
	public final void onResume2() {
		super.onResume2();
		// Checks again after returning, for example from the save page, whether unsaved changes
		// remain.
		updateSaveButton();
	}

	@Override
	public final void onMultiWindowChanged(boolean inMultiWindow) {
		super.onMultiWindowChanged(inMultiWindow);
	}
}
