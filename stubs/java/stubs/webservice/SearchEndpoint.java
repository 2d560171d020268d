/*
 * Stand-in for the maker's JSON web service: the endpoint V1/GetSearchResults (product search).
 * Searches the text "xs" (ignoring case) in the product titles of catalogue/products.json and the
 * titles of catalogue/brochures.json and catalogue/documents.json, and answers one hit {"ti","u"}
 * per match: products and brochure folders link to their dehoust.com page (which the app opens
 * in-app), files to the file.
 */
package stubs.webservice;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SearchEndpoint implements Endpoint {
	@Override
	public Object answer(final JSONObject request, final DataFiles data) throws Exception {
		final String text = request.optString("xs", "").trim().toLowerCase(Locale.ROOT);
		final JSONArray hits = new JSONArray();
		if (!text.isEmpty()) {
			final JSONArray nodes = data.object("catalogue/products.json").getJSONArray("nodes");
			for (int i = 0; i < nodes.length(); i++) {
				final JSONObject node = nodes.getJSONObject(i);
				final String title = ProductExplorerEndpoint.titleOf(node);
				if (title != null && !node.optBoolean("ar", false) && title.toLowerCase(Locale.ROOT).contains(text)) {
					final JSONObject hit = new JSONObject().put("ti", title).put("u", "https://www.dehoust.com/de-DE/Produkte/" + node.getString("g"));
					if (node.has("im")) {
						hit.put("ty", 2).put("im", node.getJSONArray("im"));
					}
					hits.put(hit);
				}
			}
			addFiles(hits, data.object("catalogue/brochures.json").getJSONArray("entries"), text, "https://www.dehoust.com/de-DE/Prospekte/");
			addFiles(hits, data.object("catalogue/documents.json").getJSONArray("entries"), text, null);
		}
		return new JSONObject().put("v", 1).put("c", request.optString("c", "de-DE")).put("s", true).put("m", "").put("co", hits);
	}

	private static void addFiles(final JSONArray hits, final JSONArray entries, final String text, final String folderLink) throws Exception {
		for (int i = 0; i < entries.length(); i++) {
			final JSONObject entry = entries.getJSONObject(i);
			final String title = entry.getString("ti");
			if (!entry.optBoolean("ar", false) && title.toLowerCase(Locale.ROOT).contains(text)) {
				if (entry.has("u")) {
					hits.put(new JSONObject().put("ti", title).put("u", entry.getString("u")));
				} else if (folderLink != null) {
					hits.put(new JSONObject().put("ti", title).put("u", folderLink + entry.getString("id")));
				}
			}
		}
	}
}
