/*
 * Holds one contact entry parsed from JSON, with every field kept as a string. parseField is
 * called for each token and lets BaseResponse try it first. It then maps known text keys to fields
 * and turns empty strings into null, so later code can test for presence with a plain null check.
 * ContactRegionsLoader later turns these records into contact card parts.
 */
package de.zentedor.dehoust.app.contacts.request;

import app.article.AppContext;
import app.article.JsonParser;
import app.util.StringUtils;

import de.zentedor.dehoust.app.qrdata.model.BaseResponse;

public final class ContactRecord extends BaseResponse {

	/**
	 * recordFactory fills this on its first call, and every later caller shares it.
	 */
	private static JsonParser.Extractor.Identity<ContactRecord, AppContext> recordFactoryCache = null;

	/**
	 * Built on the first call and reused afterwards. It keeps every record, because transform
	 * never drops one.
	 */
	public static final JsonParser.Extractor.Identity<ContactRecord, AppContext> recordFactory () {
		if (recordFactoryCache == null) {
			recordFactoryCache = new JsonParser.Extractor.Identity<ContactRecord, AppContext>() {
				@Override
				public final ContactRecord transform (ContactRecord item) {
					return item;
				}

				@Override
				public final ContactRecord create () {
					return new ContactRecord();
				}
			};
		}
		return recordFactoryCache;
	}

	/**
	 * Each field stays null until its matching text key arrives, and stays null when that value is
	 * empty.
	 */
	public String ownerId = null;
	public String regionName = null;
	public String webUrl = null;
	public String phone1 = null;
	public String phone2 = null;
	public String fax = null;
	public String mail = null;
	public String address = null;
	public String street = null;
	public String zip = null;
	public String city = null;
	public String country = null;

	/**
	 * The constructor is private, so instances come only from recordFactory's create.
	 */
	private ContactRecord(){}

	/**
	 * Returns true when the token was consumed, either by the superclass or here. Returns false
	 * for a non-text token or an unknown key.
	 */
	@Override
	public final boolean parseField (JsonParser parser, int token, AppContext appContext) {
		if (!super.parseField(parser, token, appContext)) {
			if (parser.isText(token)) {
				if (parser.nameEquals("xn")) {
					ownerId = StringUtils.emptyToNull(parser.currentValue().asString());
				} else if (parser.nameEquals("xc")) {
					regionName = StringUtils.emptyToNull(parser.currentValue().asString());
				} else if (parser.nameEquals("u")) {
					webUrl = StringUtils.emptyToNull(parser.currentValue().asString());
				} else if (parser.nameEquals("xl")) {
					phone1 = StringUtils.emptyToNull(parser.currentValue().asString());
				} else if (parser.nameEquals("xz")) {
					phone2 = StringUtils.emptyToNull(parser.currentValue().asString());
				} else if (parser.nameEquals("xb")) {
					fax = StringUtils.emptyToNull(parser.currentValue().asString());
				} else if (parser.nameEquals("xa")) {
					mail = StringUtils.emptyToNull(parser.currentValue().asString());
				} else if (parser.nameEquals("xm")) {
					address = StringUtils.emptyToNull(parser.currentValue().asString());
				} else if (parser.nameEquals("xp")) {
					street = StringUtils.emptyToNull(parser.currentValue().asString());
				} else if (parser.nameEquals("xs")) {
					zip = StringUtils.emptyToNull(parser.currentValue().asString());
				} else if (parser.nameEquals("xf")) {
					city = StringUtils.emptyToNull(parser.currentValue().asString());
				} else if (parser.nameEquals("xt")) {
					country = StringUtils.emptyToNull(parser.currentValue().asString());
				} else if (!parser.nameEquals("i")) {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}
}
