/*
 * Reads a JSON array of objects into a list of their "ti" titles. Each element is bound to a fresh
 * reader, then converted to its title or null, and an empty result becomes null.
 */
package de.zentedor.dehoust.app.request;

import app.article.JsonParser;
import app.util.CollectionUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

final class BrochureTitleReader implements JsonParser.Bindable {
	private String title = null;

	private final boolean hasTitle() {
		return title != null;
	}

	@Override
	public final boolean bind(JsonParser reader, int index) {
		// Only the text field "ti" is taken; returning false for every other field hands it back
		// to the parser.
		if (reader.isText(index) && reader.nameEquals("ti")) {
			title = StringUtils.emptyToNull(reader.currentValue().asString());
			return true;
		}
		return false;
	}

	static final List<String> readTitles(JsonParser reader) {
		return CollectionUtils.nullIfEmpty(reader.collectElements(new ArrayList<String>(), new JsonParser.Converter<BrochureTitleReader, String>() {
			@Override
			public final BrochureTitleReader create() {
				return new BrochureTitleReader();
			}

			@Override
			public final String convert(BrochureTitleReader element) {
				// Elements without a title, or with an empty one, convert to null.
				return element.hasTitle() ? element.title : null;
			}
		}));
	}

	private static final String[] lookupKeys = { "g" };

}
