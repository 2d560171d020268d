/*
 * Represents one row of a region list and decides which screen it opens when attached. The factory
 * rejects rows whose id, title or type is missing, or whose type is not allowed for the id.
 * onAttached repeats the same check before acting. Type 1 opens the region's contact list, type 2
 * opens a nested region list, and type 3 opens the Germany map.
 */
package de.zentedor.dehoust.app.contacts.ui.region;

import android.annotation.SuppressLint;
import android.content.Context;

import app.article.AppContext;
import app.article.JsonParser;

import de.zentedor.dehoust.app.contacts.request.ChildRegionsRequest;
import de.zentedor.dehoust.app.contacts.request.ContactRecordBase;
import de.zentedor.dehoust.app.contacts.request.ContactsRequest;
import de.zentedor.dehoust.app.map.MapRegion;
import de.zentedor.dehoust.app.contact.ui.ContactListFragment;
import de.zentedor.dehoust.app.contact.ui.MapFragment;
import de.zentedor.dehoust.app.image.zoom.list.RecyclerListSubpage;
import de.zentedor.dehoust.app.routing.Wrapper;

final class ContactRowItem extends ContactRecordBase implements Wrapper.ResourceTitled {

	private static JsonParser.Extractor.Identity<ContactRowItem, AppContext> factoryInstance = null;

	static final JsonParser.Extractor.Identity<ContactRowItem, AppContext> factory () {
		if (factoryInstance == null) {
			factoryInstance = new JsonParser.Extractor.Identity<ContactRowItem, AppContext>() {
				@Override
				public final ContactRowItem transform (ContactRowItem item) {
					// Returning null rejects the row; for example, a row with type 3 and id 7 is
					// rejected.
					return item.isComplete() ? item : null;
				}

				@Override
				public final ContactRowItem create () {
					return new ContactRowItem();
				}
			};
		}
		return factoryInstance;
	}

	@SuppressLint ("SwitchIntDef")
	private static final boolean isValidRegionType (final int regionId, final int regionType) {
		switch (regionType) {
		case 1:
		case 2:
			return true;
		case 3:
			return regionId == 6;
		default:
			return false;
		}
	}

	@Override
	protected final boolean isComplete () {
		return super.isComplete() && isValidRegionType(getIdOrMax(), getTypeOrMax());
	}

	@Override
	public final String getText (Context context) {
		return getTitleText();
	}

	@Override
	public final void onAttached (Context context) {
		final int typeInt = getTypeOrMax();
		final int idInt = getIdOrMax();

		if (isValidRegionType(idInt, typeInt)) {
			switch (typeInt) {
			case 1:
				ContactListFragment.start(context, new ContactsRequest(getContentText(), idInt));
				break;
			case 2:
				// The nested region list is parsed back into rows of this class, so regions can be
				// browsed to any depth.
				RecyclerListSubpage.startWithObject(context, new ChildRegionsRequest(getContentText(), idInt));
				break;
			case 3:
				if (idInt == 6) {
					MapFragment.startMap(context, MapRegion.mtGermany);
				}
				break;
			}
		}
	}
}
