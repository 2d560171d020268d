/*
 * Describes a web request for the child regions of one region, answered by a ContactRowSection.
 * The region id goes into the JSON body, into the parcel used to pass the request around, and into
 * the cache file name, so these three places must stay in step.
 */
package de.zentedor.dehoust.app.contacts.request;

import android.os.Parcel;
import android.os.Parcelable;

import app.article.AppContext;
import app.article.JsonWriter;
import app.article.ParcelUtils;
import app.core.events.Factory;
import app.util.MathUtils;

import de.zentedor.dehoust.app.contacts.ui.region.ContactRowSection;
import de.zentedor.dehoust.app.qrdata.model.BaseWebRequest;
import de.zentedor.dehoust.app.routing.ProviderFactory;

import java.io.IOException;

public final class ChildRegionsRequest extends BaseWebRequest<ContactRowSection> implements Parcelable, ProviderFactory {

	private final int regionId;

	@SuppressWarnings ("unused")
	private ChildRegionsRequest (Parcel source) {
		super(source);
		this.regionId = ParcelUtils.readIntValue(source);
	}

	public ChildRegionsRequest (String startPath, int id) {
		super(startPath);
		this.regionId = id;
	}

	@Override
	public final void write2 (JsonWriter.ObjectWriter writeTo) throws IOException {
		super.write2(writeTo);
		// The region id is sent under the key "i", while ContactsRequest sends its region id under
		// "xr".
		writeTo.putInt("i", regionId);
	}

	@Override
	protected final Factory.ConstantFactory<? extends ContactRowSection> responseFactory () {
		return new Factory.ConstantFactory<>(ContactRowSection.class);
	}

	@Override
	public final int describeContents () {
		return 0;
	}

	@Override
	protected final void writeFieldsToParcel (Parcel dest) {
		super.writeFieldsToParcel(dest);
		ParcelUtils.writeIntValue(dest, regionId);
	}


	public static final Creator<ChildRegionsRequest> CREATOR = new Creator<ChildRegionsRequest>() {

		@Override
		public final ChildRegionsRequest createFromParcel (Parcel source) {
			return new ChildRegionsRequest(source);
		}

		@Override
		public final ChildRegionsRequest[] newArray (int size) {
			return new ChildRegionsRequest[size];
		}
	};

	@Override
	protected final int cacheHours (AppContext appContext) {
		// Uses the cache duration resource of ContactsRequest, so both request kinds keep cached
		// files for the same number of hours.
		return ContactsRequest.cacheDur.resolveFor(appContext);
	}

	@Override
	protected final String cacheFileName () {
		// Each region gets one cache file, named by its id in decimal; for example, id 2 gives
		// "2".
		return MathUtils.intToString(regionId);
	}

	@Override
	protected final String endpoint () {
		return "V1/GetChildRegions";
	}

	@Override
	public final void writeToParcel (Parcel dest, int flags) {
		writeFieldsToParcel(dest);
	}
}
