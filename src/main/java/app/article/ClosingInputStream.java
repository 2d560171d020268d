/*
 * Forwards bulk reads to a wrapped stream and lets the caller choose whether closing also closes
 * that stream. Subclasses can hook in just before the close.
 */
package app.article;

import java.io.IOException;
import java.io.InputStream;

public class ClosingInputStream extends InputStream {
	private byte[]					singleByte	= null;
	protected volatile InputStream	wrapped;
	private final boolean			closeOnClose;

	public ClosingInputStream(InputStream stream, boolean closeOnCompletion) {
		wrapped = stream;
		closeOnClose = closeOnCompletion;
	}

	protected void beforeClose() {
	}

	@Override
	public final void close() throws IOException {
		beforeClose();
		if (closeOnClose)
			wrapped.close();
		super.close();
	}

	@Override
	public int read() throws IOException {
		// A one-byte buffer, created on first use and reused by every later single-byte read.
		if (singleByte == null)
			singleByte = new byte[1];
		int result;
		// A zero-byte read means no data yet, so the loop retries until a byte or end of stream
		// (-1) arrives. The mask maps the signed byte -1 to 255.
		while ((result = read(singleByte, 0, 1)) == 0)
			;
		return result < 0 ? -1 : singleByte[0] & 0xff;
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		return wrapped.read(buffer, byteOffset, byteCount);
	}
}
