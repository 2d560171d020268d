/*
 * Parcelable web request for brochures. It sends the brochure id as "g" to the brochures endpoint,
 * builds Brochure responses, and caches them in a file named after the id. Its parcel form is the
 * base fields followed by the id, and the private constructor reads them back in the same order.
 */
package de.zentedor.dehoust.app.request;

import android.os.Parcel;
import android.os.Parcelable;

import app.article.AppContext;
import app.article.JsonWriter;
import app.article.ParcelUtils;
import app.article.ResourceDimension;
import app.core.events.Factory.ConstantFactory;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.documents.data.model.Brochure;
import de.zentedor.dehoust.app.qrdata.model.BaseWebRequest;
import de.zentedor.dehoust.app.routing.ProviderFactory;

import java.io.IOException;

public final class BrochuresRequest extends BaseWebRequest<Brochure> implements Parcelable, ProviderFactory {
	private final String brochureId;

	public BrochuresRequest(String languageTag, String brochureId) {
		super(languageTag);
		// The id is stored through cleanOrNull, so the JSON body, the cache name and the parcel
		// all use the cleaned value.
		this.brochureId = cleanOrNull(brochureId);
	}

	@Override
	public final void write2(JsonWriter.ObjectWriter writer) throws IOException {
		// The base fields are written first; "g" is then added to the same object.
		super.write2(writer);
		writer.putString("g", this.brochureId);
	}

	@Override
	protected final ConstantFactory<? extends Brochure> responseFactory() {
		return new ConstantFactory<>(Brochure.class);
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	protected final void writeFieldsToParcel(Parcel parcel) {
		// The base fields come first; the private constructor relies on this order when reading.
		super.writeFieldsToParcel(parcel);
		ParcelUtils.writeStringValue(parcel, this.brochureId);
	}

	@Override
	public final void writeToParcel(Parcel parcel, int flags) {
		writeFieldsToParcel(parcel);
	}

	private BrochuresRequest(Parcel parcel) {
		super(parcel);
		this.brochureId = ParcelUtils.readStringValue(parcel);
	}

	/**
	 * Cache lifetime read from an integer resource. DocumentsRequest reuses it, so changing it
	 * affects both requests.
	 */
	static final ResourceDimension cachePolicy = new ResourceDimension(R.integer.config_dehoust_int_brochures_use_fallback_file_hours, 0);

	@Override
	protected final int cacheHours(AppContext context) {
		return cachePolicy.resolveFor(context);
	}

	@Override
	protected final String cacheFileName() {
		// Each brochure id gets its own cache file.
		return orUnderscore(this.brochureId);
	}

	@Override
	protected final String endpoint() {
		return "V1/GetBrochures";
	}

	public static final Creator<BrochuresRequest> CREATOR = new Creator<BrochuresRequest>() {
		@Override
		public final BrochuresRequest createFromParcel(Parcel parcel) {
			return new BrochuresRequest(parcel);
		}

		@Override
		public final BrochuresRequest[] newArray(int size) {
			return new BrochuresRequest[size];
		}
	};

}
