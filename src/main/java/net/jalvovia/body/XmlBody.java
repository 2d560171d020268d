/*
 * Request body that serializes a DOM Document, fetched from a DocumentSupplier on each writeTo
 * call, as text/xml, optionally indented. A null supplier or a null document writes nothing.
 * Parceling stores the indent flag first and then the supplier, which is kept only when it is
 * Parcelable.
 */
package net.jalvovia.body;

import android.os.Parcel;
import android.os.Parcelable;

import app.article.AndroidAppUtils;
import app.article.AppContext;
import app.article.ParcelUtils;
import app.article.ParserDebug;
import app.article.XmlUtils;

import java.io.OutputStream;

import org.w3c.dom.Document;

public final class XmlBody implements RequestBody, Parcelable {
	
	public static interface DocumentSupplier {
		/**
		 * Returns the XML document to be written to the output sink.
		 * @param ctx Context for creating the XML document.
		 * @return XML document to write, or <code>null</code> if nothing
		 * is to be written.
		 */
		public Document getDocument (AppContext ctx);
	}
	
	public static final Parcelable.Creator<XmlBody> CREATOR = new Parcelable.Creator<XmlBody>() {
		
		@Override
		public final XmlBody createFromParcel (Parcel source) {
			return new XmlBody(source);
		}

		@Override
		public final XmlBody[] newArray (int size) {
			return new XmlBody[size];
		}
	};
	
	private final DocumentSupplier source;
	private final boolean indent;
	
	private XmlBody (Parcel in) {
		this.indent = ParcelUtils.readFlag(in);
		final Parcelable potentialSource = ParcelUtils.readNamedParcelable(in);
		// A parceled object that is not a DocumentSupplier leaves source null, so writeTo writes
		// nothing.
		this.source = (potentialSource instanceof DocumentSupplier) ? (DocumentSupplier)potentialSource : null;
	}
	
	public XmlBody (DocumentSupplier source, boolean indent) {
		this.source = source;
		this.indent = indent;
	}
	
	@Override
	public final String getContentType (AppContext ctx) {
		return ContentType.TEXT_XML.toString();
	}
	
	@Override
	public final void writeTo (AppContext ctx, OutputStream sink) {
		
		final DocumentSupplier src = this.source;
		if (src == null) {
			return;
		}
		
		final Document doc = src.getDocument(ctx);
		// Logging happens before the null check, so it runs for a null document as well.
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, XmlUtils.nodeToStringOpt(doc, false, this.indent));
		}
		if (doc == null) {
			return;
		}
		
		XmlUtils.writeToStream(doc, sink, false, this.indent);
	}
	
	@Override
	public final int describeContents () {
		return 0;
	}
	
	@Override
	public final void writeToParcel (Parcel dest, int flags) {
		ParcelUtils.writeFlag(dest, this.indent);
		
		Parcelable source = null;
		
		// A supplier that is not Parcelable is stored as null, with a log line in debug mode, so
		// an unparceled copy writes no body.
		if (this.source != null) {
			if (this.source instanceof Parcelable) {
				source = (Parcelable)this.source;
			}
			else if (ParserDebug.debug) {
				ParserDebug.logInfo(this, "Could not find parcelable interface: " + AndroidAppUtils.getObjectClassName(this.source));
			}
		}
		
		ParcelUtils.writeNullableParcelable(dest, source);
	}
}
