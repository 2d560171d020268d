/*
 * Reply of the QR data call. Besides the base fields it keeps the text field "u", which resolveUrl
 * turns into a full URL through BaseWebRequest.buildUrl; the result is null when "u" was missing,
 * empty, or neither root-relative nor carrying a scheme.
 */
package de.zentedor.dehoust.app.qrdata.model;

import android.content.Context;

import app.article.AppContext;
import app.article.JsonParser;
import app.util.StringUtils;

public final class QrDataResult extends BaseResponse {
	private static final String[] keys3 = {"g"};

	private String text = null;

	public final String resolveUrl(Context context) {
		return BaseWebRequest.buildUrl(context, text);
	}

	@Override
	public final boolean parseField(JsonParser parser, int tokenType, AppContext context) {
		if (super.parseField(parser, tokenType, context)) {
			return true;
		} else if (parser.isText(tokenType) && parser.nameEquals("u")) {
			text = StringUtils.emptyToNull(parser.currentValue().asString());
			return true;
		} else {
			return false;
		}
	}
}
