/*
 * Stand-in for the maker's JSON web service (v2021 API): V1/GetChildRegions.
 * Request {v, t, c: language, i: region id}; answer {s, m, c, co: [{i, ti, xs: row type, c}]}, the child
 * regions of region i from stubs/data/webservice/contacts/regions.json, in the file's order.
 * Row types: 1 = opens the region's contact list, 2 = opens its child regions, 3 (id 6) = the Germany map.
 */
package stubs.webservice;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChildRegionsEndpoint implements Endpoint {
	@Override
	public Object answer(final JSONObject request, final DataFiles data) throws Exception {
		final String language = request.optString("c", "de-DE");
		final int parent = request.optInt("i", 0);
		final JSONArray regions = data.object("contacts/regions.json").getJSONArray("regions");
		final JSONArray rows = new JSONArray();
		for (int n = 0; n < regions.length(); n++) {
			final JSONObject region = regions.getJSONObject(n);
			if (region.getInt("parent") == parent) {
				rows.put(new JSONObject().put("i", region.getInt("i")).put("ti", region.getString("ti"))
						.put("xs", region.getInt("xs")).put("c", language));
			}
		}
		final boolean known = parent == 0 || rows.length() > 0 || exists(regions, parent);
		return new JSONObject().put("s", known).put("m", known ? "" : "unknown region " + parent)
				.put("c", language).put("co", rows);
	}

	private static boolean exists(final JSONArray regions, final int id) throws Exception {
		for (int n = 0; n < regions.length(); n++) {
			if (regions.getJSONObject(n).getInt("i") == id) {
				return true;
			}
		}
		return false;
	}
}
