/*
 * Callbacks through which HistoryManager hands each scan to the app, one method per parsed result
 * kind. The boolean return becomes the result of addScanResult and openItem.
 */
package app.history;

import android.content.Context;

import java.util.Date;
import java.util.List;

/**
 * Receives a scan result by its parsed kind. Each method returns true when it acted on the result.
 */
public interface IntentListener {
	boolean onCalendar(Context context, String title, String place, Date startDate, Date endDate, String description);

	boolean onAddressbook(Context context, String[] names, String address);

	boolean onEmail(Context context, String email);

	boolean onSms(Context context, String sms);

	boolean onUri(Context context, String text);

	boolean onText(Context context, String text);

	boolean onWifi(Context context, String ssid, String networkType, String password);

	boolean onProduct(Context context, String upca);

	/**
	 * HistoryManager passes null for title and author.
	 */
	boolean onIsbn(Context context, String isbn, String title, String author);

	/**
	 * HistoryManager passes only the first name as fullName, and any list may be null when the
	 * scan carried no such values.
	 */
	boolean onContact(Context context, String fullName, String company, List<String> phoneNumbers, List<String> phoneTypes,
			List<String> emails, List<String> emailTypes, List<String> addresses, List<String> addressesTypes);

	boolean onPhone(Context context, String nr);

	boolean onGeo(Context context, double latitude, double longitude, double altitude);
}
