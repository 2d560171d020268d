/*
 * Turns the contact records of a region response into card blocks. parseItems fills the inherited
 * items list with ContactRecord objects. loadRegions later maps each record to a
 * ContactList.Contact built from up to seven parts, each null when its source fields are null.
 * Records that yield no part are skipped, and CardBuilder renders the rest with the same card
 * actions as the contact menu.
 */
package de.zentedor.dehoust.app.contacts.ui.region;

import android.content.Context;

import app.article.AppContext;
import app.article.ContactList;
import app.article.JsonParser;
import app.article.NullChecks;
import app.util.CardBuilder;
import app.util.StringUtils;

import de.zentedor.dehoust.app.contacts.request.ContactRecord;
import de.zentedor.dehoust.app.contacts.ui.ContactMenu;
import de.zentedor.dehoust.app.qrdata.model.ListResponse;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class ContactRegionsLoader extends ListResponse<ContactRecord> {

	/**
	 * Example: a record with only country set gets a single TextNote and is still returned. A
	 * record with every field null returns null, and buildRegionItems drops it.
	 */
	private static final ContactList.Contact buildRegionRequest (ContactRecord item) {
		ContactList.Addresses addresses = makeRegionPart(item);
		ContactList.Urls urls = makeWebSearch(item);
		ContactList.Emails emails = makePhoneSearch(item);
		ContactList.Person person = makeMailSearch(item);
		ContactList.Phones phones = makeAddressSearch(item);
		ContactList.Organization organization = makeNameSearch(item);
		ContactList.TextNote note = makeSearchUrl(item);
		// Wraps the note in a one-element array, because the contact takes an array of notes. A
		// missing note stays null, so the any-not-null test below treats it as absent.
		ContactList.TextNote[] notes = note != null ? new ContactList.TextNote[] {note} : null;

		if (NullChecks.anyNotNullOf7(addresses, urls, emails, person, phones, organization, notes)) {
			return new ContactList.Contact(addresses, urls, emails, person, phones, organization, null, notes);
		} else {
			return null;
		}
	}

	private static final ContactList.TextNote makeSearchUrl (ContactRecord item) {
		if (item.country != null) {
			return new ContactList.TextNote(item.country);
		}
		return null;
	}

	private static final ContactList.Address2 makeRegionSearch (ContactRecord item) {
		// Built when at least one of mail, phone2, phone1 and fax is non-empty; each goes into its
		// own constructor slot.
		if (!StringUtils.allEmpty(item.mail, item.phone2, item.phone1, item.fax)) {
			return new ContactList.Address2(item.mail, item.fax, null, item.phone2, null, null, null, item.phone1);
		}
		return null;
	}

	private static final ContactList.Addresses makeRegionPart (ContactRecord item) {
		final ContactList.Address2 address2 = makeRegionSearch(item);
		if (address2 != null) {
			return new ContactList.Addresses(null, null, null, address2, null);
		}
		return null;
	}

	private static final ContactList.Organization makeNameSearch (ContactRecord item) {
		if (item.regionName != null) {
			return new ContactList.Organization(item.regionName, null, null);
		}
		return null;
	}

	private static final ContactList.Emails makePhoneSearch (ContactRecord item) {
		if (item.address != null) {
			return new ContactList.Emails(null, null, null, item.address, null);
		}
		return null;
	}

	private static final ContactList.Person makeMailSearch (ContactRecord item) {
		if (item.ownerId != null) {
			// The owner id is the only value passed, as the seventh argument.
			return new ContactList.Person(null, null, null, null, null, null, item.ownerId, null, null);
		}
		return null;
	}

	private static final ContactList.Phones makeAddressSearch (ContactRecord item) {
		// Built from street, zip and city when any of them is non-empty.
		if (!StringUtils.allEmpty(item.street, item.zip, item.city)) {
			return new ContactList.Phones(null, null, null, null, item.zip, null, item.street, item.city, null, null, null);
		}
		return null;
	}

	private static final ContactList.Urls makeWebSearch (ContactRecord item) {
		// Empty URL values were already turned into null while parsing. When parseUri yields null,
		// no Urls part is made.
		URI uri = StringUtils.parseUri(item.webUrl);
		if (uri != null) {
			return new ContactList.Urls(null, null, null, uri, null, null);
		}
		return null;
	}

	@Override
	protected final void parseItems (JsonParser parser, List<ContactRecord> item, AppContext appContext) {
		parser.collectConverted(appContext, item, ContactRecord.recordFactory());
	}

	/**
	 * Returns null rather than an empty list in three cases: there are no records, no record
	 * produces a contact, or CardBuilder produces no blocks. Callers therefore only need to test
	 * for null.
	 */
	private static final List<CardBuilder.Block> buildRegionItems (Context context, Collection<? extends ContactRecord> items) {
		if (items.isEmpty()) {
			return null;
		}

		final List<ContactList.Contact> list = new ArrayList<>(items.size());

		for (Iterator<? extends ContactRecord> iterator = items.iterator(); iterator.hasNext(); ) {
			ContactRecord item = iterator.next();
			ContactList.Contact contact = buildRegionRequest(item);
			if (contact != null) {
				list.add(contact);
			}
		}

		if (list.isEmpty()) {
			return null;
		}

		List<CardBuilder.Block> blocks = new CardBuilder(context, ContactMenu.mapNone, ContactMenu.mapOpen, false, list).getBlocks().getBlocks();
		if (blocks.isEmpty()) {
			return null;
		}
		return blocks;
	}

	public final List<CardBuilder.Block> loadRegions (Context context) {
		return buildRegionItems(context, items);
	}
}
