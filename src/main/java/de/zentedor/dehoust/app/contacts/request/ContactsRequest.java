/*
 * Describes a web request for the contacts of one region, optionally sorted, answered by a
 * ContactRegionsLoader. The region id and the optional sort order are sent in the JSON body and
 * written to and read from a parcel in the same order. Both are also combined into the cache file
 * name, so a sorted request and an unsorted request for one region are cached apart.
 */
package de.zentedor.dehoust.app.contacts.request;

import android.os.Parcel;
import android.os.Parcelable;

import app.article.AppContext;
import app.article.JsonWriter;
import app.article.ParcelUtils;
import app.article.ResourceDimension;
import app.core.events.Factory;
import app.util.MathUtils;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.contacts.ui.region.ContactRegionsLoader;
import de.zentedor.dehoust.app.qrdata.model.BaseWebRequest;

import java.io.IOException;

public final class ContactsRequest extends BaseWebRequest<ContactRegionsLoader> implements Parcelable {

	private final int regionId;
	/**
	 * Stays null until setSortOrder is called; the constructor does not take it.
	 */
	private Integer sortOrder = null;

	@SuppressWarnings ("unused")
	private ContactsRequest (Parcel source) {
		super(source);
		this.regionId = ParcelUtils.readIntValue(source);
		// Read after the region id because writeFieldsToParcel writes them in that order. The
		// nullable form keeps an unset sort order null.
		this.sortOrder = ParcelUtils.readIntegerNullable(source);
	}

	public ContactsRequest (String startPath, int id) {
		super(startPath);
		this.regionId = id;
	}

	@Override
	public final void write2 (JsonWriter.ObjectWriter writeTo) throws IOException {
		super.write2(writeTo);

		writeTo.putInt("xr", regionId);
		writeTo.putIntegerOptional("xs", sortOrder, 3, 0);
	}

	@Override
	protected final Factory.ConstantFactory<? extends ContactRegionsLoader> responseFactory () {
		return new Factory.ConstantFactory<>(ContactRegionsLoader.class);
	}

	@Override
	public final int describeContents () {
		return 0;
	}

	@Override
	protected final void writeFieldsToParcel (Parcel dest) {
		super.writeFieldsToParcel(dest);
		ParcelUtils.writeIntValue(dest, regionId);
		ParcelUtils.writeIntegerNullable(dest, sortOrder);
	}

	/**
	 * ChildRegionsRequest also reads its cache hours from here.
	 */
	static final ResourceDimension cacheDur = new ResourceDimension(R.integer.config_dehoust_int_contacts_use_fallback_file_hours, 0);

	public static final Creator<ContactsRequest> CREATOR = new Creator<ContactsRequest>() {
		@Override
		public final ContactsRequest createFromParcel (Parcel source) {
			return new ContactsRequest(source);
		}

		@Override
		public final ContactsRequest[] newArray (int size) {
			return new ContactsRequest[size];
		}
	};

	@Override
	protected final int cacheHours (AppContext appContext) {
		return cacheDur.resolveFor(appContext);
	}

	@Override
	protected final String cacheFileName () {
		final String baseFn = MathUtils.intToString(regionId);
		// For example, region 12 gives "12", and region 12 with sort order 4 gives "12_4".
		return sortOrder == null ? baseFn : baseFn + '_' + MathUtils.intToString(sortOrder);
	}

	@Override
	protected final String endpoint () {
		return "V1/GetContacts";
	}

	/**
	 * Returns this so it can be chained after the constructor.
	 */
	public final ContactsRequest setSortOrder (int sortOrder) {
		this.sortOrder = sortOrder;
		return this;
	}

	@Override
	public final void writeToParcel (Parcel dest, int flags) {
		writeFieldsToParcel(dest);
	}
}
