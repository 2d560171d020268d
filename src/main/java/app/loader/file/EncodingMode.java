/*
 * Picks how text gets percent-encoded: createWriter wraps a sink in a UrlEncodingWriter whose set
 * of unencoded characters depends on the mode, with SPACE_AS_PLUS writing spaces as '+'.
 */
package app.loader.file;

import app.article.TextWriter;

import java.io.Writer;
import java.nio.charset.Charset;
import java.util.BitSet;

public enum EncodingMode {
	SPACE_AS_P20,
	SPACE_AS_PLUS;
	
	private static final BitSet uriSafeChars = UrlEncodingWriter.uriUnreserved();
	private static final BitSet formSafeChars = UrlEncodingWriter.formUnreserved();
	
	/**
	 * Every mode but SPACE_AS_PLUS uses the URI set, where a space is not in the set and so is
	 * percent-encoded.
	 */
	public final TextWriter createWriter (final Writer sink, final int bufferSize, final Charset charset) {
		final BitSet safeChars;
		switch (this) {
		case SPACE_AS_PLUS:
			safeChars = formSafeChars;
			break;
		default:
			safeChars = uriSafeChars;
			break;
		}
		return new UrlEncodingWriter(sink, bufferSize, charset, safeChars);
	}
}
