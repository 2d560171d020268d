/*
 * Wraps a stream for gzip decompression, logging and returning null instead of throwing when
 * construction fails with an IOException.
 */
package app.article;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public final class GzipStreams {
	public static final GZIPInputStream wrap(InputStream source) {
		try {
			return new GZIPInputStream(source);
		} catch (IOException e) {
			ParserDebug.logError(GzipStreams.class, e, true);
			return null;
		}
	}
}
