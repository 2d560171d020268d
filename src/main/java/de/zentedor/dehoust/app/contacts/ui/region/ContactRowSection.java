/*
 * Holds the rows of a child region response. They are parsed through ContactRowItem.factory, so
 * rows failing its completeness check are rejected, and buildItems returns that same list without
 * copying it.
 */
package de.zentedor.dehoust.app.contacts.ui.region;

import app.article.AppContext;
import app.article.JsonParser;
import app.fragment.threaded.Interruptible;

import de.zentedor.dehoust.app.qrdata.model.ListResponse;
import de.zentedor.dehoust.app.routing.ListProvider;
import de.zentedor.dehoust.app.routing.Wrapper;

import java.util.List;

public final class ContactRowSection extends ListResponse<ContactRowItem> implements ListProvider {

	@Override
	protected final void parseItems (JsonParser parser, List<ContactRowItem> items, AppContext appContext) {
		parser.collectConverted(appContext, items, ContactRowItem.factory());
	}

	@Override
	public final List<? extends Wrapper> buildItems (Interruptible monitor, AppContext appContext) {
		return items;
	}
}
