/*
 * Stand-in for the maker's JSON web service: the endpoint V1/GetQrData (QR short-link lookup).
 * Looks the requested code ("xc") up in stubs/data/webservice/qrdata.json (code -> target link or
 * root-relative path) and answers {"s":true,"u":target}; an unknown or missing code is answered
 * with {"s":false,...}, after which the app falls back to the original link.
 */
package stubs.webservice;

import org.json.JSONObject;

public final class QrDataEndpoint implements Endpoint {
	@Override
	public Object answer(final JSONObject request, final DataFiles data) throws Exception {
		final String code = request.optString("xc", "");
		final JSONObject codes = data.object("qrdata.json");
		final JSONObject reply = new JSONObject().put("v", 1).put("c", "");
		if (!code.isEmpty() && codes.has(code)) {
			return reply.put("s", true).put("m", "").put("u", codes.getString(code));
		}
		return reply.put("s", false).put("m", "Unknown QR code: " + code).put("u", "");
	}
}
