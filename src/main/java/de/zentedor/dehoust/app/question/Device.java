/*
 * Holds one connected device parsed from an XML node. The constructor reads the id (upper-cased),
 * the serial number and the numeric status, while the display name and pump type are supplied
 * later through setters. statusText, shortStatusText and statusColor derive localized text and a
 * color from the status, and pumpTypeText maps the pump type to a label. visit writes nothing back
 * into a document.
 */
package de.zentedor.dehoust.app.question;

import android.content.Context;
import android.content.res.Resources;

import app.util.StringUtils;
import app.article.ParserDebug;
import app.article.XmlNodeBase;
import app.article.XmlUtils;
import de.zentedor.dehoust.app.connect.types.DkvType;
import de.zentedor.dehoust.app.connect.types.OnlineStatus;

import de.zentedor.dehoust.app.R;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * {@code Device} represents device data parsed from an XML node.
 *
 */
public final class Device extends XmlNodeBase {

	/**
	 * Log tag under which the constructor dumps the raw node before reading it.
	 */
	private static final String TAG = "c";

	/// The pump type
	private DkvType pumpType;

	/// The display name of the device
	private String displayName;

	/// The device id, upper-cased
	private String deviceId;

	/// The serial number as a readable node attribute
	private String serialNo;

	/// The device's current status
	private OnlineStatus status;

	/**
	 * Package-private, so instances can be created only by code in this package.
	 */
	Device(final Node attributes) {
		super();

		ParserDebug.logDebug(TAG, XmlUtils.nodeToString(attributes, true));

		// A missing id attribute leaves deviceId null; only a value that is present gets
		// upper-cased.
		String deviceId = XmlUtils.getStringAttr(attributes, "id");

		if (deviceId != null)
			this.deviceId = deviceId.toUpperCase();
		this.serialNo = XmlUtils.getStringAttr(attributes, "srn");
		this.status = OnlineStatus.fromValue(XmlUtils.getIntAttr(attributes, "sta"));
	}

	public final DkvType getPumpType()
	{
		return pumpType;
	}

	@Override
	public final void visit(final Document doc, final Node parent) {
	}

	public final String getDisplayName()
	{
		return displayName;
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	/**
	 * Returns the device's current status based on a readable representation of the instance's context.
	 *
	 * @param context A context to be used for obtaining localized string resources.
	 * @return the status text, or {@code null} for an unknown status
	 */
	public String statusText(final Context context) {
		int stringRes;

		// Both offline states return the offline text at once. Online, alarm and hint choose a
		// resource that is resolved after the switch, and any other status returns null.
		switch (this.status) {
			case DcOnlineStatusOnline: {
				stringRes = R.string.dc_status_online;
				break;
			}
			case DcOnlineStatusOffline: {
				return StringUtils.getResourceString(context, R.string.dc_status_offline);
			}
			case DcOnlineStatusAlarm: {
				stringRes = R.string.dc_status_warning;
				break;
			}
			case DcOnlineStatusOffline4Ever: { // interpretation as 'offline' should suffice here
				return StringUtils.getResourceString(context, R.string.dc_status_offline);
			}
			case DcOnlineStatusHinweis: {
				stringRes = R.string.dc_status_hinweis;
				break;
			}
			default: {
				return null;
			}
		}
		return StringUtils.getResourceString(context, stringRes);
	}

	/**
	 * Gives a two-way short label: every status that isOnline accepts, including alarm and hint,
	 * reads as online.
	 */
	String shortStatusText(final Context context) {
		return StringUtils.getResourceString(context,
				this.isOnline() ? R.string.dc_status_online_short : R.string.dc_status_offline_short);
	}

	public String getSerialNo() {
		return this.serialNo;
	}

	public int statusColor(final Context context) {
		// Despite its name, this holds a resolved color value from Resources.getColor, not a
		// resource id.
		int colorRes;

		switch (this.status) {
			case DcOnlineStatusOnline: {
				colorRes = context.getResources().getColor(R.color.clr_cir_green);
				break;
			}
			case DcOnlineStatusOffline: {
				colorRes = context.getResources().getColor(R.color.clr_cir_red);
				break;
			}
			case DcOnlineStatusAlarm: // fall through
			case DcOnlineStatusHinweis: {
				colorRes = context.getResources().getColor(R.color.clr_cir_yellow);
				break;
			}
			// DcOnlineStatusOffline4Ever has no case here, so it is drawn black, while statusText
			// reports it as offline.
			default: {
				colorRes = context.getResources().getColor(R.color.clr_cir_black);
				break;
			}
		}
		return colorRes;
	}

	public void setPumpType(final DkvType pumpType)
	{
		this.pumpType = pumpType;
	}

	public String pumpTypeText(final Context context) {
		int stringRes;

		// setPumpType must have been called before this, because the constructor never sets
		// pumpType and switching on a null enum throws NullPointerException. Pump types without a
		// case return null.
		switch (this.pumpType) {
			case DCDKVTrennstation: {
				stringRes = R.string.cs_tools_connect_pumptype_seperating;
				break;
			}
			case DCDKVTrennstationBehaelterleerung: {
				stringRes = R.string.cs_tools_connect_pumptype_seperating_emptytank;
				break;
			}
			case DCDKVTrennstationRegenwassertank: {
				stringRes = R.string.cs_tools_connect_pumptype_seperating_raintank;
				break;
			}
			case DCDKVGraywaterSystem: {
				stringRes = R.string.cs_tools_connect_pumptype_graywater;
				break;
			}
			case DCDKVRainManagerCClass: {
				stringRes = R.string.cs_tools_connect_pumptype_rainmanager;
				break;
			}
			default: {
				return null;
			}
		}
		return StringUtils.getResourceString(context, stringRes);
	}

	/**
	 * Only the two offline states count as offline; for example, DcOnlineStatusAlarm returns true.
	 */
	boolean isOnline() {
		return this.status != OnlineStatus.DcOnlineStatusOffline
				&& this.status != OnlineStatus.DcOnlineStatusOffline4Ever;
	}

	final void setDisplayName(final String displayName) {
		this.displayName = displayName;
	}

	void setStatus(final OnlineStatus status)
	{
		this.status = status;
	}
}
