/*
 * Base response that, after the superclass has had its turn, reads the text fields "g", "ar", "i",
 * "ti", "u" and "mi" and the "im" array into its fields. isReady decides from those values whether
 * the entry can be used, and getLocalizedUnit turns the unit into a URL.
 */
package de.zentedor.dehoust.app.request;

import android.content.Context;

import app.article.AppContext;
import app.article.JsonParser;
import app.util.StringUtils;

import de.zentedor.dehoust.app.qrdata.model.BaseResponse;
import de.zentedor.dehoust.app.qrdata.model.BaseWebRequest;
import de.zentedor.dehoust.app.qrdata.model.QrDataSet.DataGroup;

public abstract class BaseRequest extends BaseResponse {
	protected Boolean enabled = null;
	protected String title = null;
	protected DataGroup images = null;
	private boolean archived = false;
	protected String group = null;
	private String unit = null;
	protected String mediaType = null;

	/**
	 * Archived entries are never ready. Otherwise enabled and title must be set, and then an
	 * enabled entry needs a unit while a disabled one needs a group. For example, i=1 and ti="X"
	 * without "u" gives false.
	 */
	protected final boolean isReady() {
		if (this.archived) {
			return false;
		}
		return this.enabled != null && this.title != null && (this.enabled ? this.unit != null : this.group != null);
	}

	@Override
	public final boolean parseField(JsonParser reader, int nameHash, AppContext context) {
		// The superclass gets the first chance at each field, so its fields take precedence over
		// these names.
		if (super.parseField(reader, nameHash, context)) {
			return true;
		}
		if (reader.isText(nameHash)) {
			if (reader.nameEquals("g")) {
				// Empty strings are stored as null here and for "ti", "u" and "mi", so the null
				// checks in isReady also reject empty values.
				this.group = StringUtils.emptyToNull(reader.currentValue().asString());
			} else if (reader.nameEquals("ar")) {
				this.archived = reader.currentValue().asBoolean(false);
			} else if (reader.nameEquals("i")) {
				Integer enable = reader.currentValue().asInteger();
				// A nonzero value means enabled and 0 means disabled; a missing value leaves
				// enabled null, which isReady rejects.
				this.enabled = enable == null ? null : enable != 0;
			} else if (reader.nameEquals("ti")) {
				this.title = StringUtils.emptyToNull(reader.currentValue().asString());
			} else if (reader.nameEquals("u")) {
				this.unit = StringUtils.emptyToNull(reader.currentValue().asString());
			} else if (reader.nameEquals("mi")) {
				this.mediaType = StringUtils.emptyToNull(reader.currentValue().asString());
			} else {
				return false;
			}
			return true;
		}
		if (reader.isArrayStart(nameHash) && reader.nameEquals("im")) {
			// A second "im" array binds into the same DataGroup instead of replacing it.
			if (this.images == null) {
				this.images = new DataGroup();
			}
			reader.bindObject(this.images);
			return true;
		}
		return false;
	}

	protected final String getLocalizedUnit(Context context) {
		return BaseWebRequest.buildUrl(context, unit);
	}

	private static final String[] lookupKeys = { "p", "xb", "xd", "d", "ed", "ty", "xs", "xv" };

}
