/*
 * Extends the base reply with a list: an array named "co" is handed to the subclass parseItems,
 * which appends into items, while the base fields are tried first.
 */
package de.zentedor.dehoust.app.qrdata.model;

import app.article.AppContext;
import app.article.JsonParser;

import java.util.ArrayList;
import java.util.List;

public abstract class ListResponse<Items> extends BaseResponse {
	protected final List<Items> items = new ArrayList<Items>();

	@Override
	public boolean parseField(JsonParser parser, int valueTokenType, AppContext context) {
		if (super.parseField(parser, valueTokenType, context)) {
			return true;
		} else if (parser.isArrayStart(valueTokenType) && parser.nameEquals("co")) {
			parseItems(parser, items, context);
			return true;
		} else {
			return false;
		}
	}

	protected abstract void parseItems(JsonParser parser, List<Items> target, AppContext context);
}
