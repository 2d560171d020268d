/*
 * Stand-in for the maker's JSON web service (v2021 API): V1/GetContacts.
 * Request {v, t, c: language, xr: region id, xs: optional area of the region (the tapped area of the
 * Germany map)}; answer {s, m, c, co: [contact]} from stubs/data/webservice/contacts/contacts.json: the
 * contacts of region xr, and with xs only those whose "areas" hold xs, sorted by company name.
 * Each contact goes out under the keys the app reads into its card slots: xc company, xn name,
 * xa street, xz postcode, xl city, xp phone, xs mobile, xf fax, xm e-mail, u website, xt note.
 */
package stubs.webservice;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ContactsEndpoint implements Endpoint {
	private static final String[][] KEYS = {
			{"company", "xc"}, {"name", "xn"}, {"street", "xa"}, {"zip", "xz"}, {"city", "xl"}, {"phone", "xp"},
			{"mobile", "xs"}, {"fax", "xf"}, {"mail", "xm"}, {"web", "u"}, {"note", "xt"}};

	@Override
	public Object answer(final JSONObject request, final DataFiles data) throws Exception {
		final String language = request.optString("c", "de-DE");
		final int region = request.getInt("xr");
		final Integer area = request.has("xs") ? request.getInt("xs") : null;
		final JSONArray contacts = data.object("contacts/contacts.json").getJSONArray("contacts");
		final List<JSONObject> found = new ArrayList<>();
		for (int n = 0; n < contacts.length(); n++) {
			final JSONObject contact = contacts.getJSONObject(n);
			if (contact.getInt("region") == region && (area == null || covers(contact.optJSONArray("areas"), area))) {
				found.add(contact);
			}
		}
		found.sort(Comparator.comparing(c -> c.optString("company")));
		final JSONArray rows = new JSONArray();
		for (final JSONObject contact : found) {
			final JSONObject row = new JSONObject();
			for (final String[] key : KEYS) {
				if (contact.has(key[0])) {
					row.put(key[1], contact.getString(key[0]));
				}
			}
			rows.put(row);
		}
		return new JSONObject().put("s", true).put("m", "").put("c", language).put("co", rows);
	}

	private static boolean covers(final JSONArray areas, final int area) throws Exception {
		if (areas != null) {
			for (int n = 0; n < areas.length(); n++) {
				if (areas.getInt(n) == area) {
					return true;
				}
			}
		}
		return false;
	}
}
