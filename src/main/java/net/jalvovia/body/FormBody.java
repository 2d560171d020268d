/*
 * Builds an application/x-www-form-urlencoded body from an ordered list of key/value entries,
 * usable either as a query string appended to a StringBuilder or as a request body written to a
 * stream. Entries are added with addValue or addEntry; each value is a Writable that writes its
 * text into a TextWriter made by the EncodingMode, so values are percent-encoded while keys and
 * the '=' and '&' separators go to the sink as they are. Parceling writes encoding, charset name
 * and entry list, and the Parcel constructor reads them back in that order.
 */
package net.jalvovia.body;

import android.os.Parcel;
import android.os.Parcelable;

import app.article.AndroidAppUtils;
import app.article.AppContext;
import app.article.KeyValue;
import app.article.ParcelUtils;
import app.article.ParserDebug;
import app.article.StreamUtils;
import app.article.TextWriter;
import app.loader.file.EncodingMode;
import app.util.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.List;

public final class FormBody implements UrlAppender, RequestBody, Parcelable {
	
	public static interface Writable {
		/**
		 * Writes this entity to specified {@link TextWriter text writer}.
		 * @param context Context for exporting parser.
		 * @param sink {@link TextWriter Text writer} to receive text data.
		 */
		public void write (AppContext context, TextWriter sink) throws IOException;
	}
	
	/**
	 * Shared base for values that travel in a Parcel; describeContents is fixed at 0.
	 */
	private static abstract class ValueBase implements FormBody.Writable, Parcelable {
		@Override
		public final int describeContents () {
			return 0;
		}
	}
	
	/**
	 * Parcels each entry as its key string followed by the value as a named Parcelable.
	 */
	private static final class EntryList extends KeyValue.ParcelableKeyValueList<String, FormBody.Writable> {
		
		public static final Parcelable.Creator<EntryList> CREATOR = new Parcelable.Creator<EntryList>() {
			@Override
			public final EntryList createFromParcel (Parcel in) {
				return new EntryList(in);
			}

			@Override
			public final EntryList[] newArray (int size) {
				return new EntryList[size];
			}
		};
		
		EntryList () {}
		
		private EntryList (Parcel in) {
			super(in);
		}

		/**
		 * A value that is not Parcelable is passed on as null, and readItem then turns a null
		 * value back into an empty StringEntry.
		 */
		private static final Parcelable toParcelable (FormBody.Writable potentialParcelable) {
			if (potentialParcelable instanceof Parcelable) {
				return (Parcelable)potentialParcelable;
			}
			else if (ParserDebug.debug) {
				final String className = AndroidAppUtils.getObjectClassName(potentialParcelable);
				ParserDebug.logInfo(EntryList.class, "Value not an instance of Parcelable: " + className);
			}
			return null;
		}
		
		@Override
		protected final KeyValue<String, FormBody.Writable> readItem (Parcel in) {
			final String key = ParcelUtils.readStringField(in);
			// A missing value becomes an empty StringEntry, so the entry still writes as 'key='.
			FormBody.Writable value = (FormBody.Writable)ParcelUtils.readNamedParcelable(in);
			if (value == null) {
				if (ParserDebug.debug) {
					ParserDebug.logInfo(this, "item not found. Use empty String-Entitiy as fallback");
				}
				value = new StringEntry("");
			}
			return new KeyValue<>(key, value);
		}
		
		@Override
		protected final void writeItem (Parcel out, KeyValue<String, FormBody.Writable> item) {
			ParcelUtils.writeStringAlt(out, item.getKey());
			ParcelUtils.writeNullableParcelable(out, toParcelable(item.getValue()));
		}
	}
	
	private static final class StringEntry extends FormBody.ValueBase {
		
		public static final Parcelable.Creator<StringEntry> CREATOR = new Parcelable.Creator<StringEntry>() {
			
			@Override
			public final StringEntry createFromParcel (Parcel in) {
				return new StringEntry(in);
			}

			@Override
			public final StringEntry[] newArray (int size) {
				return new StringEntry[size];
			}
		};
		
		private final String value;
		
		private StringEntry (String fixedText) {
			this.value = fixedText;
		}
		
		private StringEntry (Parcel in) {
			this.value = ParcelUtils.readStringField(in);
		}
		
		@Override
		public final void write (AppContext context, TextWriter sink) throws IOException {
			sink.append(this.value);
		}
		@Override
		public final void writeToParcel (Parcel dest, int flags) {
			ParcelUtils.writeStringAlt(dest, this.value);
		}
	}
	
	public static final Parcelable.Creator<FormBody> CREATOR = new Parcelable.Creator<FormBody>() {
		@Override
		public final FormBody createFromParcel (Parcel source) {
			return new FormBody(source);
		}
		
		@Override
		public final FormBody[] newArray (int size) {
			return new FormBody[size];
		}
	};
	
	private final EncodingMode encoding;
	private final Charset charset;
	private final EntryList entries;
	
	private FormBody (Parcel in) {
		this.encoding = ParcelUtils.readEnumOrDefault(in, EncodingMode.SPACE_AS_P20);
		// Charset is stored by name; empty means none
		final String charsetName = in.readString();
		// An empty or null name leaves charset null; the encoding writer then uses getBytes() with
		// the platform default charset.
		this.charset = StringUtils.isEmpty(charsetName) ? null : StringUtils.charsetForName(charsetName);
		this.entries = ParcelUtils.readTypedParcelableAlt(in, EntryList.class);
	}
	
	public FormBody (EncodingMode encoding, Charset charset) {
		this.encoding = encoding;
		this.charset = charset;
		this.entries = new EntryList();
	}

	/**
	 * Writes an entity list
	 * @param ctx Context for exporting parser.
	 * @param sink Receives text data.
	 * @param entityList Entity list to be written
	 * @param firstPrepended Whether to write a '&' before the first entry
	 */
	private void writeEntries (AppContext ctx, Writer sink, Iterable<KeyValue<String, FormBody.Writable>> entityList, boolean firstPrepended) throws IOException {
		// The encoding writer wraps the same sink the keys go to, so encoded values and raw
		// separators come out in order.
		final TextWriter writer = this.encoding.createWriter(sink, 2, this.charset);
		for (KeyValue<String, FormBody.Writable> entry : entityList) {
			// firstPrepended also marks that an entry has been written: starting from false,
			// entries a=1 and b=2 give 'a=1&b=2'; starting from true, '&a=1&b=2'.
			if (firstPrepended) {
				sink.append('&');
			}
			else {
				firstPrepended = true;
			}
			sink.append(entry.getKey()).append('=');
			entry.getValue().write(ctx, writer);
			// Flushing after each value pushes any buffered percent-encoded bytes to the sink
			// before the next '&' or key follows.
			writer.flush();
		}
		writer.close();
	}
	
	@Override
	public final String getContentType (AppContext ctx) {
		return ContentType.APPLICATION_X_WWW_FORM_URLENCODED.toString();
	}
	
	@Override
	public final void appendTo (AppContext ctx, StringBuilder sb) throws IOException {
		
		// Ignore if no entries are present
		final List<KeyValue<String, FormBody.Writable>> entries = this.entries.getItems();
		// An empty form leaves the builder untouched, without even adding '?'.
		if (entries.isEmpty()) {
			return;
		}
		
		// Whether to prepend a parameter delimiter character
		boolean prependDelimiter = false;
		
		// Check if string builder's length is greater than zero
		if (sb.length() > 0) {
			// Examples: '/p' gets '?' and the entries follow directly; '/p?' gets the entries
			// directly; '/p?x=1' sets prependDelimiter so entries start with '&'. An empty builder
			// gets neither '?' nor a leading '&'.
			final int idx = sb.lastIndexOf("?");
			// If delimiter was not found
			if (idx < 0) {
				// Needs parameter delimiter
				sb.append('?');
			}
			// If delimiter not at last position
			else if (idx != (sb.length() - 1)) {
				prependDelimiter = true;
			}
		}
		
		final StringUtils.StringBuilderWriter writer = new StringUtils.StringBuilderWriter(sb);
		this.writeEntries(ctx, writer, entries, prependDelimiter);
		StreamUtils.flushAndCloseFlushable(writer);
	}
	
	@Override
	public final void writeTo (AppContext ctx, OutputStream outStream) throws IOException {
		
		final List<KeyValue<String, FormBody.Writable>> entries = this.entries.getItems();
		if (entries.isEmpty()) {
			return;
		}
		
		// Text is turned into bytes with the form's charset, and entries start without a leading
		// '&'.
		final Writer writer = StringUtils.newBufferedWriter(outStream, this.charset, 2);
		this.writeEntries(ctx, writer, entries, false);
		
		StreamUtils.flushAndCloseFlushable(writer);
	}
	
	/**
	 * A null entry becomes an empty StringEntry, so the key is still sent; repeated keys are kept
	 * as separate entries in insertion order.
	 */
	public final FormBody addEntry (String key, FormBody.Writable entry) {
		if (entry == null) {
			entry = new StringEntry("");
		}
		this.entries.getItems().add(new KeyValue<String, FormBody.Writable>(key, entry));
		return this;
	}
	
	@Override
	public final int describeContents () {
		return 0;
	}
	
	/**
	 * A null value reaches addEntry as a null entry and is sent as an empty value.
	 */
	public final FormBody addValue (String key, String value) {
		FormBody.StringEntry entry = null;
		if (value != null) {
			entry = new StringEntry(value);
		}
		return this.addEntry(key, entry);
	}
	
	@Override
	public final void writeToParcel (Parcel dest, int flags) {
		// Writes the encoding ordinal, the charset name (null when there is none) and the entries,
		// in the order the Parcel constructor reads them.
		ParcelUtils.writeEnumOrdinal(dest, this.encoding);
		// Charset is stored by name
		final Charset charset = this.charset;
		dest.writeString((charset == null) ? null : charset.name());
		ParcelUtils.writeParcelableAlt(dest, this.entries);
	}
	
}
