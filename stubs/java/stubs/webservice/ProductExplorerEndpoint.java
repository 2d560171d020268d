/*
 * Stand-in for the maker's JSON web service: the endpoint V1/GetProductExplorer (product groups and
 * product pages). Reads stubs/data/webservice/catalogue/products.json (nodes with a dotted path "xp")
 * and answers the request's node "g" in full, with its ancestors and its direct children (of the
 * asked historical flag "ar") in short form; without "g" it answers the top-level groups. An unknown
 * id is answered with {"s":false,"m":...}.
 */
package stubs.webservice;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProductExplorerEndpoint implements Endpoint {
	/** keys of a product page that only the node asked for carries */
	private static final String[] DETAIL_KEYS = { "f", "xd", "xn", "xr" };

	@Override
	public Object answer(final JSONObject request, final DataFiles data) throws Exception {
		final JSONArray nodes = data.object("catalogue/products.json").getJSONArray("nodes");
		final String id = request.optString("g", "");
		final boolean historical = request.optBoolean("ar", false);
		final JSONObject reply = new JSONObject().put("v", 1).put("c", request.optString("c", "de-DE"));
		final JSONArray items = new JSONArray();
		JSONObject node = null;
		if (!id.isEmpty()) {
			node = find(nodes, id);
			if (node == null) {
				return reply.put("s", false).put("m", "Produkt nicht gefunden: " + id).put("co", items);
			}
		}
		final String[] path = node == null ? new String[0] : node.getString("xp").split("\\.");
		for (int i = 0; i < nodes.length(); i++) {
			final JSONObject candidate = nodes.getJSONObject(i);
			final String[] other = candidate.getString("xp").split("\\.");
			if (candidate == node) {
				items.put(candidate);
			} else if (other.length < path.length && startsWith(path, other)) {
				items.put(shortForm(candidate));
			} else if (other.length == path.length + 1 && startsWith(other, path) && candidate.optBoolean("ar", false) == historical) {
				items.put(shortForm(candidate));
			}
		}
		return reply.put("s", true).put("m", "").put("co", items);
	}

	private static JSONObject find(final JSONArray nodes, final String id) throws Exception {
		for (int i = 0; i < nodes.length(); i++) {
			if (nodes.getJSONObject(i).getString("g").equalsIgnoreCase(id)) {
				return nodes.getJSONObject(i);
			}
		}
		return null;
	}

	private static boolean startsWith(final String[] path, final String[] prefix) {
		for (int i = 0; i < prefix.length; i++) {
			if (!path[i].equalsIgnoreCase(prefix[i])) {
				return false;
			}
		}
		return true;
	}

	private static JSONObject shortForm(final JSONObject node) throws Exception {
		final JSONObject copy = new JSONObject(node.toString());
		for (final String key : DETAIL_KEYS) {
			copy.remove(key);
		}
		return copy;
	}

	/** The product title (section type 101) of a node, or null. */
	static String titleOf(final JSONObject node) throws Exception {
		final JSONArray sections = node.optJSONArray("xt");
		for (int i = 0; sections != null && i < sections.length(); i++) {
			if (sections.getJSONObject(i).optInt("ty") == 101) {
				return sections.getJSONObject(i).optString("ti", null);
			}
		}
		return null;
	}
}
