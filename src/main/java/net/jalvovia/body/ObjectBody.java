/*
 * Request body whose content comes from a listener object; JsonBody writes its listener as JSON
 * and every body reports application/json. writeTo writes nothing when the listener is null, and
 * parceling keeps the listener only when it is Parcelable.
 */
package net.jalvovia.body;

import android.os.Parcel;
import android.os.Parcelable;

import app.article.AndroidAppUtils;
import app.article.AppContext;
import app.article.JsonWriter;
import app.article.ParcelUtils;
import app.article.ParserDebug;

import java.io.IOException;
import java.io.OutputStream;

public abstract class ObjectBody<Listener> implements RequestBody, Parcelable {
	
	/**
	 * Writes the listener's JSON to the stream through a new JsonWriter, then logs the listener in
	 * debug mode.
	 */
	public final static void writeJson (OutputStream outStream, JsonWriter.Body listener) throws IOException {
		final JsonWriter jWriter = new JsonWriter();
		jWriter.writeStream(outStream, false, listener);
		
		if (ParserDebug.debug) {
			ParserDebug.logDebug(ObjectBody.class, listener);
		}
	}
	
	/**
	 * JSON data body. Aggregates a "{@link JsonWriter.Body}" which will
	 * be used to write JSON string representation of it.
	 */
	public static final class JsonBody extends ObjectBody<JsonWriter.Body> {
		
		public static final Parcelable.Creator<JsonBody> CREATOR = new Parcelable.Creator<JsonBody>() {
			
			@Override
			public final JsonBody createFromParcel (Parcel source) {
				// A parceled object that is not a JsonWriter.Body becomes null, giving a body that
				// writes nothing.
				final Parcelable listener = ParcelUtils.readNamedParcelable(source);
				final JsonWriter.Body body = listener instanceof JsonWriter.Body ? (JsonWriter.Body)listener : null;
				return new JsonBody(body);
			}

			@Override
			public final JsonBody[] newArray (int size) {
				return new JsonBody[size];
			}
		};
		
		public JsonBody (JsonWriter.Body bodyListener) {
			super(bodyListener);
		}
		
		@Override
		final void writeBody (AppContext ctx, OutputStream outStream, JsonWriter.Body listener) throws IOException {
			ObjectBody.writeJson(outStream, listener);
		}
	}
	
	private final Listener listener;
	
	/**
	 * Being private, this constructor can be reached only by classes nested in ObjectBody.
	 */
	private ObjectBody (Listener listener) {
		this.listener = listener;
	}
	
	@Override
	public final String getContentType (AppContext ctx) {
		return "application/json";
	}
	
	abstract void writeBody (AppContext ctx, OutputStream outStream, Listener listener) throws IOException;
	@Override
	public final void writeTo (AppContext ctx, OutputStream outStream) throws IOException {
		if (this.listener != null) {
			this.writeBody(ctx, outStream, this.listener);
		}
	}
	
	@Override
	public final int describeContents () {
		return 0;
	}
	
	@Override
	public final void writeToParcel (Parcel dest, int flags) {
		// A listener that is not Parcelable is stored as null, with a log line in debug mode, so
		// the unparceled body writes nothing.
		Parcelable listener = null;
		if (this.listener != null) {
			if (this.listener instanceof Parcelable) {
				listener = (Parcelable)this.listener;
			}
			else if (ParserDebug.debug) {
				ParserDebug.logInfo(this, "Could not find parcelable interface: " + AndroidAppUtils.getObjectClassName(this.listener));
			}
		}
		
		ParcelUtils.writeNullableParcelable(dest, listener);
	}
	
}
