/*
 * List response that adds one field: a "br" array, read into a list of brochure titles.
 */
package de.zentedor.dehoust.app.request;

import app.article.AppContext;
import app.article.JsonParser;

import de.zentedor.dehoust.app.qrdata.model.ListResponse;

import java.util.List;

public abstract class ItemListRequest<Items> extends ListResponse<Items> {
	protected List<String> brochures = null;

	@Override
	public final boolean parseField(JsonParser reader, int nameHash, AppContext context) {
		// Base fields are tried first; "br" is handled only when the superclass does not claim the
		// name.
		if (super.parseField(reader, nameHash, context)) {
			return true;
		}
		if (reader.isArrayStart(nameHash) && reader.nameEquals("br")) {
			// Becomes null when the array yields no titles.
			this.brochures = BrochureTitleReader.readTitles(reader);
			return true;
		}
		return false;
	}

}
