/*
 * Keeps a list of scanned barcodes and passes each scan, new or reopened, to the listener method
 * that matches its parsed result type. Entries are JSON objects holding an id, the text, the
 * format name and the time, kept in a list with the oldest first. The shared instance loads that
 * list from the app's preferences when it is created and rewrites it after each change; an
 * instance from the public constructor stores nothing. Display rows carry the entry id as their
 * tag, and openItem and removeEntry use it to find the entry again.
 */
package app.history;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ProductParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.RequestBuilder;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The scan history. Each scan result is stored (text, format, time) and handed to the intent
 * listener by its parsed kind; a stored entry can be opened again or removed. The shared instance
 * keeps the history in the app's preferences; an instance made with the constructor keeps nothing
 * (for scans that are not saved).
 */
public final class HistoryManager {
	/** Display order of the history list. */
	public enum SortOrder {
		otAscending, otDescending;

		public final int getValue() {
			return ordinal();
		}

		/**
		 * Out-of-range values fall back to otDescending: 0 gives otAscending, while 1 or 7 give
		 * otDescending.
		 */
		public static SortOrder fromValue(final int value) {
			final SortOrder[] all = values();
			return (value >= 0 && value < all.length) ? all[value] : otDescending;
		}
	}

	private static final String PREFS = "zxing_scan_history";
	private static final String KEY_ENTRIES = "entries";
	private static HistoryManager instance = null;

	private final Context context;
	private final boolean persistent;
	/**
	 * Oldest first: new entries are appended, and trimming removes from index 0.
	 */
	private final List<JSONObject> entries = new ArrayList<>();
	private IntentListener listener;
	private int maxSize = Integer.MAX_VALUE;

	public HistoryManager(final Context context, final IntentListener listener) {
		this(context, listener, false);
	}

	private HistoryManager(final Context context, final IntentListener listener, final boolean persistent) {
		// Only the application context is kept, so the history never holds on to an activity.
		this.context = context.getApplicationContext();
		this.listener = listener;
		this.persistent = persistent;
		// load runs only here, so after construction the list in memory is what gets saved.
		if (persistent) load();
	}

	/**
	 * The shared, saved history. The given listener replaces the one set before.
	 */
	public static synchronized HistoryManager getInstance(final Context context, final IntentListener listener) {
		// One history per application (a new application object is a new process).
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new HistoryManager(context, listener, true);
		} else {
			instance.listener = listener;
		}
		return instance;
	}

	public final void setMaxSize(final int maxSize) {
		this.maxSize = maxSize;
		// Saves only when trimming removed something. For example, 5 entries and setMaxSize(3)
		// drop the two oldest, and a size of 0 or less keeps one entry.
		if (trim()) save();
	}

	/**
	 * Stores the result (when this history is saved), then hands it to the listener.
	 *
	 * @return whether the listener acted on it
	 */
	public final boolean addScanResult(final Context context, final Result result, final ParsedResult parsed, final Bitmap barcode) {
		if (persistent) {
			try {
				final JSONObject entry = new JSONObject();
				// Keys: i is the id, t the text, f the format name and d the scan time in
				// milliseconds.
				entry.put("i", nextId());
				entry.put("t", result.getText());
				entry.put("f", result.getBarcodeFormat().name());
				entry.put("d", result.getTimestamp());
				entries.add(entry);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			trim();
			save();
		}
		// Dispatch runs whether or not the entry was stored. A missing parsed result is parsed
		// from the raw result.
		return dispatch(context, parsed != null ? parsed : ResultParser.parseResult(result));
	}

	/**
	 * One row per entry: the scanned text as name, the scan time as label, the entry id as tag.
	 */
	public final List<RequestBuilder<Integer>> buildItems(final SortOrder order) {
		final List<RequestBuilder<Integer>> items = new ArrayList<>(entries.size());
		final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		for (JSONObject entry : entries) {
			items.add(new RequestBuilder<Integer>().setName(entry.optString("t")).setLabel(format.format(new Date(entry.optLong("d"))))
					.setTag(entry.optInt("i")));
		}
		// Rows are built oldest first and reversed for any order other than otAscending, null
		// included.
		if (order != SortOrder.otAscending) Collections.reverse(items);
		return items;
	}

	/**
	 * Hands the stored result to the listener again.
	 */
	public final boolean openItem(final Context context, final RequestBuilder<Integer> item) {
		final JSONObject entry = find(item);
		if (entry == null) return false;
		// Only text, format and time are stored, so the rebuilt Result has no raw bytes or points.
		// The stored format name must be a BarcodeFormat constant, since valueOf throws otherwise.
		final Result result = new Result(entry.optString("t"), null, null, BarcodeFormat.valueOf(entry.optString("f")), entry.optLong("d"));
		return dispatch(context, ResultParser.parseResult(result));
	}

	public final boolean removeEntry(final Context context, final RequestBuilder item) {
		final JSONObject entry = find(item);
		if (entry == null) return false;
		entries.remove(entry);
		save();
		return true;
	}

	/**
	 * Nothing switches the history into delete mode: rows are deleted by a confirmed long tap.
	 */
	public final boolean isShowingDelete() {
		return false;
	}

	private boolean dispatch(final Context context, final ParsedResult parsed) {
		// The listener is read once into a local, so the null check and the call use the same
		// listener.
		final IntentListener l = listener;
		if (l == null) return false;
		switch (parsed.getType()) {
			case ADDRESSBOOK: {
				final AddressBookParsedResult r = (AddressBookParsedResult) parsed;
				final String[] names = r.getNames();
				// Only the first name is passed on. String arrays become lists, and a null array
				// stays null.
				return l.onContact(context, names != null && names.length > 0 ? names[0] : null, r.getOrg(), asList(r.getPhoneNumbers()),
						asList(r.getPhoneTypes()), asList(r.getEmails()), asList(r.getEmailTypes()), asList(r.getAddresses()),
						asList(r.getAddressTypes()));
			}
			case EMAIL_ADDRESS: {
				final String[] tos = ((EmailAddressParsedResult) parsed).getTos();
				// The first recipient is used, or the display text of the whole result when there
				// is none.
				return l.onEmail(context, tos != null && tos.length > 0 ? tos[0] : parsed.getDisplayResult());
			}
			case PRODUCT:
				return l.onProduct(context, ((ProductParsedResult) parsed).getProductID());
			case URI:
				return l.onUri(context, ((URIParsedResult) parsed).getURI());
			case GEO: {
				final GeoParsedResult r = (GeoParsedResult) parsed;
				return l.onGeo(context, r.getLatitude(), r.getLongitude(), r.getAltitude());
			}
			case TEL:
				return l.onPhone(context, ((TelParsedResult) parsed).getNumber());
			case SMS: {
				final String[] numbers = ((SMSParsedResult) parsed).getNumbers();
				return l.onSms(context, numbers != null && numbers.length > 0 ? numbers[0] : parsed.getDisplayResult());
			}
			case CALENDAR: {
				final CalendarParsedResult r = (CalendarParsedResult) parsed;
				return l.onCalendar(context, r.getSummary(), r.getLocation(), r.getStart(), r.getEnd(), r.getDescription());
			}
			case WIFI: {
				final WifiParsedResult r = (WifiParsedResult) parsed;
				return l.onWifi(context, r.getSsid(), r.getNetworkEncryption(), r.getPassword());
			}
			case ISBN:
				return l.onIsbn(context, ((ISBNParsedResult) parsed).getISBN(), null, null);
			// Text and every type not listed above go to onText with the display text.
			default:
				return l.onText(context, parsed.getDisplayResult());
		}
	}

	private static List<String> asList(final String[] values) {
		return values == null ? null : Arrays.asList(values);
	}

	private JSONObject find(final RequestBuilder<?> item) {
		final Object tag = item == null ? null : item.getTag();
		if (tag instanceof Integer) {
			for (JSONObject entry : entries) {
				// An entry without an id reads as -1 and never matches; a tag that is not an
				// Integer matches nothing.
				if (entry.optInt("i", -1) == (Integer) tag) return entry;
			}
		}
		return null;
	}

	private int nextId() {
		int id = 0;
		// One past the highest id, or 0 when empty: ids 0, 3 and 4 give 5. Removing the newest
		// entry lets its id be used again.
		for (JSONObject entry : entries) id = Math.max(id, entry.optInt("i") + 1);
		return id;
	}

	/** Drops the oldest entries beyond the maximum size. */
	private boolean trim() {
		boolean changed = false;
		while (entries.size() > Math.max(maxSize, 1)) {
			entries.remove(0);
			changed = true;
		}
		return changed;
	}

	private void load() {
		final JSONArray array;
		try {
			array = new JSONArray(prefs().getString(KEY_ENTRIES, "[]"));
		} catch (JSONException e) {
			// Unreadable JSON leaves the history empty, and elements that are not objects are
			// skipped.
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			final JSONObject entry = array.optJSONObject(i);
			if (entry != null) entries.add(entry);
		}
	}

	private void save() {
		// apply writes in the background, and the whole list is rewritten every time.
		if (persistent) prefs().edit().putString(KEY_ENTRIES, new JSONArray(entries).toString()).apply();
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
