/*
 * Requests the V1/GetQrData endpoint with the base fields plus the code under "xc" in the JSON
 * body, and has the reply parsed as QrDataResult. It returns 0 cache hours and no file name, so
 * buildRequest never sets up the file cache for it.
 */
package de.zentedor.dehoust.app.qrdata.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.article.AppContext;
import app.article.JsonWriter;
import app.article.ParcelUtils;
import app.core.events.Factory;

import java.io.IOException;

public final class QrDataRequest extends BaseWebRequest<QrDataResult> implements Parcelable {
	public static final Parcelable.Creator<QrDataRequest> CREATOR = new Parcelable.Creator<QrDataRequest>() {
		@Override
		public QrDataRequest createFromParcel(Parcel source) {
			return new QrDataRequest(source);
		}

		@Override
		public QrDataRequest[] newArray(int size) {
			return new QrDataRequest[size];
		}
	};

	private final String code;

	/**
	 * The base constructor reads the language first and the code follows, which is the same order
	 * writeFieldsToParcel writes them in.
	 */
	private QrDataRequest(Parcel in) {
		super(in);
		code = ParcelUtils.readStringField(in);
	}

	public QrDataRequest(String language, String code) {
		super(language);
		this.code = code;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void write2(JsonWriter.ObjectWriter target) throws IOException {
		super.write2(target);
		target.putString("xc", code);
	}

	@Override
	protected Factory.ConstantFactory<? extends QrDataResult> responseFactory() {
		return new Factory.ConstantFactory<>(QrDataResult.class);
	}

	@Override
	protected int cacheHours(AppContext context) {
		return 0;
	}

	@Override
	protected String cacheFileName() {
		return null;
	}

	@Override
	protected String endpoint() {
		return "V1/GetQrData";
	}

	@Override
	protected void writeFieldsToParcel(Parcel dest) {
		super.writeFieldsToParcel(dest);
		ParcelUtils.writeStringAlt(dest, code);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel content is written entirely by writeFieldsToParcel, so flags have no effect.
		writeFieldsToParcel(dest);
	}
}
