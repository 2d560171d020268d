/*
 * Parcelable web request for documents of one type. It sends "ty" and "g" to the documents
 * endpoint and shares the brochure cache lifetime. The cache name combines type and id, and the
 * parcel holds the base fields, then type, then id.
 */
package de.zentedor.dehoust.app.request;

import android.os.Parcel;
import android.os.Parcelable;

import app.article.AppContext;
import app.article.JsonWriter;
import app.article.ParcelUtils;
import app.core.events.Factory.ConstantFactory;
import app.util.MathUtils;

import de.zentedor.dehoust.app.documents.data.model.Document;
import de.zentedor.dehoust.app.qrdata.model.BaseWebRequest;
import de.zentedor.dehoust.app.routing.ProviderFactory;

import java.io.IOException;

public final class DocumentsRequest extends BaseWebRequest<Document> implements Parcelable, ProviderFactory {
	private final int type;
	private final String documentId;

	public DocumentsRequest(String languageTag, int type, String documentId) {
		super(languageTag);
		this.type = type;
		// As with brochures, the cleaned id is used everywhere afterwards.
		this.documentId = cleanOrNull(documentId);
	}

	@Override
	public final void write2(JsonWriter.ObjectWriter writer) throws IOException {
		super.write2(writer);
		writer.putInt("ty", this.type);
		writer.putString("g", this.documentId);
	}

	@Override
	protected final ConstantFactory<? extends Document> responseFactory() {
		// The factory is given a Document built with this request's type.
		return new ConstantFactory<Document>(new Document(this.type));
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	protected final void writeFieldsToParcel(Parcel parcel) {
		super.writeFieldsToParcel(parcel);
		// Type is written before the id; the private constructor reads in this order.
		ParcelUtils.writeIntValue(parcel, type);
		ParcelUtils.writeStringValue(parcel, this.documentId);
	}

	private DocumentsRequest(Parcel parcel) {
		super(parcel);
		this.type = ParcelUtils.readIntValue(parcel);
		this.documentId = ParcelUtils.readStringValue(parcel);
	}

	@Override
	protected final int cacheHours(AppContext context) {
		return BrochuresRequest.cachePolicy.resolveFor(context);
	}

	@Override
	protected final String cacheFileName() {
		// The type prefix keeps the cache files of different types apart: type 3 gives a name
		// starting "3_".
		return MathUtils.intToString(this.type) + "_" + orUnderscore(this.documentId);
	}

	@Override
	protected final String endpoint() {
		return "V1/GetDocuments";
	}

	@Override
	public final void writeToParcel(Parcel parcel, int flags) {
		writeFieldsToParcel(parcel);
	}

	public static final Creator<DocumentsRequest> CREATOR = new Creator<DocumentsRequest>() {
		@Override
		public final DocumentsRequest createFromParcel(Parcel parcel) {
			return new DocumentsRequest(parcel);
		}

		@Override
		public final DocumentsRequest[] newArray(int size) {
			return new DocumentsRequest[size];
		}
	};

}
