/*
 * Stand-in for the maker's JSON web service: the endpoint V1/GetBrochures (brochure folders). Reads
 * stubs/data/webservice/catalogue/brochures.json (files and folders, each with its parent folder "p")
 * and answers the entries of the folder asked for ("g"; none = top level) as files {"i":1,"u",...} and
 * folders {"i":0,"g",...}, with the titles of the folder path as "br". DocumentsEndpoint lists its
 * folders the same way. An unknown folder is answered with {"s":false,"m":...}.
 */
package stubs.webservice;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BrochuresEndpoint implements Endpoint {
	@Override
	public Object answer(final JSONObject request, final DataFiles data) throws Exception {
		return folder(request, data.object("catalogue/brochures.json").getJSONArray("entries"), null);
	}

	/** Answers the folder "g" of the request from entries; type, if not null, keeps only entries of that "ty". */
	static JSONObject folder(final JSONObject request, final JSONArray entries, final Integer type) throws Exception {
		final String id = request.optString("g", "");
		final JSONObject reply = new JSONObject().put("v", 1).put("c", request.optString("c", "de-DE"));
		final JSONArray items = new JSONArray();
		final java.util.LinkedList<JSONObject> breadcrumb = new java.util.LinkedList<>();
		if (!id.isEmpty()) {
			JSONObject folder = find(entries, id, type);
			if (folder == null) {
				return reply.put("s", false).put("m", "Ordner nicht gefunden: " + id).put("co", items);
			}
			while (folder != null) {
				breadcrumb.addFirst(new JSONObject().put("ti", folder.getString("ti")));
				folder = folder.isNull("p") ? null : find(entries, folder.getString("p"), type);
			}
		}
		for (int i = 0; i < entries.length(); i++) {
			final JSONObject entry = entries.getJSONObject(i);
			final String parent = entry.isNull("p") ? "" : entry.getString("p");
			if (parent.equalsIgnoreCase(id) && (type == null || entry.optInt("ty") == type)) {
				final JSONObject item = new JSONObject().put("ti", entry.getString("ti")).put("ar", entry.optBoolean("ar", false));
				if (entry.has("u")) {
					item.put("i", 1).put("u", entry.getString("u")).put("mi", entry.optString("mi", ""));
				} else {
					item.put("i", 0).put("g", entry.getString("id"));
				}
				if (entry.has("im")) {
					item.put("im", entry.getJSONArray("im"));
				}
				items.put(item);
			}
		}
		if (!breadcrumb.isEmpty()) {
			reply.put("br", new JSONArray(breadcrumb));
		}
		return reply.put("s", true).put("m", "").put("co", items);
	}

	private static JSONObject find(final JSONArray entries, final String id, final Integer type) throws Exception {
		for (int i = 0; i < entries.length(); i++) {
			final JSONObject entry = entries.getJSONObject(i);
			if (id.equalsIgnoreCase(entry.optString("id")) && (type == null || entry.optInt("ty") == type)) {
				return entry;
			}
		}
		return null;
	}
}
