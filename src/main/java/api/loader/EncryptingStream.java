/*
 * Wraps a reply stream so that one section of it can be decrypted in place while the bytes around
 * it pass through unchanged, driven by a four-state machine. Until startEncrypting is called,
 * reads go straight to the source, one byte at a time even for array reads. startEncrypting stacks
 * a Base64DecodeStream and a cipher stream from the CryptoBuilder over the source. Reads then
 * return cipher output until it ends, then the bytes the Base64 stage read past the encoded
 * section, and after that plain source bytes again. create picks a subclass that logs cumulative
 * read time when ParserDebug.debug is set.
 */
package api.loader;

import app.article.ParserDebug;
import app.crypto.stream.CryptoBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.crypto.Cipher;

class EncryptingStream extends InputStream {

	/**
	 * FALLTHROUGH reads the source before any section, ENCRYPTING returns cipher output, ENCODING
	 * drains the bytes the Base64 stage over-read, and DECODING reads the source after the
	 * section. closeEncryptor relies on this numeric order when it tests state < MODE_ENCODING.
	 */
	private final static int MODE_FALLTHROUGH = 0;
	private final static int MODE_ENCRYPTING = 1;
	private final static int MODE_ENCODING = 2;
	private final static int MODE_DECODING = 3;

	private final InputStream source;
	private final CryptoBuilder cipherConfig;

	/**
	 * Kept after the cipher stream is closed, because its leftover buffer is still read in the
	 * ENCODING state; finishEncrypting drops it.
	 */
	private Base64DecodeStream encoder = null;
	private InputStream encodedStream = null;

	private int state = MODE_FALLTHROUGH;

	/**
	 * keyContent and ivContent are not stored here; the cipher uses only what cipherConfig
	 * carries.
	 */
	private EncryptingStream(InputStream stream, CryptoBuilder cipherConfig, String keyContent, String ivContent) {
		super();
		this.source = stream;
		this.cipherConfig = cipherConfig;
	}

	final static EncryptingStream create(InputStream stream, CryptoBuilder cipherConfig, String keyContent, String ivContent) {
		EncryptingStream result;
		if (ParserDebug.debug) {
			result = new ReadTimingStream(stream, cipherConfig, keyContent, ivContent);
		} else {
			result = new EncryptingStream(stream, cipherConfig, keyContent, ivContent);
		}
		return result;
	}
	
	private final void finishEncrypting()
	{
		if (ParserDebug.debug) { ParserDebug.logDebug(this, "setEncryptionModeFinished()"); } //$NON-NLS-1$
		encoder = null;
		state = MODE_DECODING;
	}
	
	/**
	 * Acts only in the FALLTHROUGH or ENCRYPTING state, so a repeat call, from the end of a read
	 * and then from close, does nothing. Closing the encoder leaves the source open, because
	 * Base64DecodeStream.close is empty.
	 */
	final void closeEncryptor() throws IOException
	{
		if (state < MODE_ENCODING)
		{
			if (ParserDebug.debug) {
				ParserDebug.logDebug(this, "closeInEncryptMode()"); //$NON-NLS-1$
			}
			if (encodedStream != null) {
				encodedStream.close();
			}
			if (encoder != null) {
				encoder.close();
			}
			encodedStream = null;
			state = MODE_ENCODING;
		}		
	}
	
	@Override
	public final int available() throws IOException {
		// Reports 0 in FALLTHROUGH even when the source has data; in other states it reports the
		// source count, which leaves out bytes held in the cipher stream or in the leftover
		// buffer.
		return (state == MODE_FALLTHROUGH)? 0: source.available();
	}
	
	/**
	 * Closes any stages from an earlier section before stacking new ones, so that no stale cipher
	 * state is carried over.
	 */
	final void startEncrypting() throws IOException
	{
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "setEncryptingMode()"); //$NON-NLS-1$
		}
		if (encoder != null) {
			encoder.close();
		}
		if (encodedStream != null) {
			encodedStream.close();
		}
		encoder = (ParserDebug.debug)? new TimingBase64Stream(source): new Base64DecodeStream(source);
		encodedStream = cipherConfig.decrypt(encoder, Cipher.DECRYPT_MODE);
		state = MODE_ENCRYPTING;
	}
	
	@Override
	public void close() throws IOException {
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "close()"); //$NON-NLS-1$
		}
		closeEncryptor();
		encoder = null;
		/* close the source to be sure the original stream is closed as well */
		source.close();
	}
	
	@Override
	public synchronized void mark(int readlimit) {
		source.mark(readlimit);
	}

	@Override
	public boolean markSupported() {
		return false;
	}
	
	@Override
	public int read() throws IOException {
		int mode = state;
		if (mode == MODE_ENCRYPTING) {
			int result = encodedStream.read();
			if (result < 0) {
				closeEncryptor();
				result = read();
			}
			return result;
		} else if (mode == MODE_ENCODING) {
			int result = encoder.readBufferedByte();
			if (result < 0) {
				finishEncrypting();
				result = read();
			}
			return result;
		}
		return source.read();
	}
	
	@Override
	public int read(byte[] buffer, int off, int len) throws IOException {
		int byteCount;
		switch (state)
		{
			case MODE_FALLTHROUGH:
				/* read byte by byte until a mode is set */
				return super.read(buffer, off, Math.min(len, 1));
			case MODE_ENCRYPTING:
				byteCount = encodedStream.read(buffer, off, len);
				// A full read returns at once, and a short positive read falls to the bottom to
				// fill the remainder from the same or the next state. For example, with len 100
				// and 30 bytes from the cipher, the rest is read at off+30 with len 70, and a -1
				// there counts as 0.
				if (byteCount == len) {
					return byteCount;
				}
				if (byteCount < 0) {
					closeEncryptor();
					return read(buffer, off, len);
				}
				break;
			case MODE_ENCODING:
				byteCount = encoder.readBuffered(buffer, off, len);
				if (byteCount == len) {
					return byteCount;
				}
				// readBuffered returns 0 once the leftovers are used up and -1 when none were ever
				// saved; both cases move on to plain source reads.
				if (byteCount <= 0) {
					finishEncrypting();
					return read(buffer, off, len);
				}
				break;
			case MODE_DECODING:
				return source.read(buffer, off, len);
			default:
				return super.read(buffer, off, len);
		}
		/* fill the rest of the buffer from the following mode */
		return byteCount + Math.max(read(buffer, off+byteCount, len-byteCount), 0);
	}
	
	@Override
	public synchronized void reset() throws IOException {
		if (encodedStream != null) {
			encodedStream.reset();
		}
		if (encoder != null) {
			encoder.reset();
		}
		source.reset();
	}

	/**
	 * The inRead guard makes sure only the outermost call is timed, leaving out nested calls such
	 * as the recursive reads across states and the byte-wise fill of the default array read.
	 */
	static final class ReadTimingStream extends EncryptingStream {

		private long totalTime = 0L;
		private boolean inRead = false;

		private ReadTimingStream(InputStream stream, CryptoBuilder cipherConfig,
				String keyContent, String ivContent) {
			super(stream, cipherConfig, keyContent, ivContent);
		}

		@Override
		public int read() throws IOException {
			if (inRead) {
				return super.read();
			} else {
				inRead = true;
				Date dt = new Date();
				int result = super.read();
				totalTime+= new Date().getTime() - dt.getTime();
				ParserDebug.logDebug(this, "Total read Duration: "+totalTime); //$NON-NLS-1$
				inRead = false;
				return result;
			}
		}

		@Override
		public int read(byte[] buffer, int offset, int count) throws IOException {
			if (inRead) {
				return super.read(buffer, offset, count);
			} else {
				inRead = true;
				Date dt = new Date();
				int result = super.read(buffer, offset, count);
				totalTime+= new Date().getTime() - dt.getTime();
				ParserDebug.logDebug(this, "Total read Duration: "+totalTime+", b: "+buffer.length+", off: "+offset+", len: "+count+", read: "+result); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				inRead = false;
				return result;
			}
		}
	}
	
	/**
	 * Passes source bytes through unchanged while they are Base64 alphabet characters (A-Z, a-z,
	 * 0-9, +, / and =), after skipping leading whitespace once. The first byte outside that set
	 * ends the section: it and any later bytes already read are kept in buffer for readBuffered
	 * and readBufferedByte, and the stream then reports end.
	 */
	private static class Base64DecodeStream extends InputStream {
		
		private final static int[] WHITESPACE = new int[] {
			' ', '\n', '\r', '\t'
		};
		
		private final InputStream source;
		private byte[] buffer = null;
		private int offset = 0;
		/**
		 * Set on the first byte outside the alphabet, or when an array read finds the source
		 * exhausted.
		 */
		private boolean eof = false;
		private boolean started = false;
		
		private Base64DecodeStream(InputStream stream) {
			super();
			this.source = stream;
		}
		
		/**
		 * In the single-byte path a negative value, meaning the source has ended, passes through
		 * as -1, because isBase64Char accepts negatives; any other byte outside the alphabet is
		 * saved as a one-byte leftover.
		 */
		private final int handleByte(int b) {
			int result = -1;
			if (isBase64Char(b)) {
				result = b;
			} else {
				buffer = new byte[1];
				buffer[0] = (byte)b;
				eof = true;
			}
			return result;
		}
		
		/**
		 * Returns false for -1, so the leading-whitespace loops stop when the source ends.
		 */
		private static final boolean isWhitespace(int b) {
			boolean result = false;
			if (b >= 0) {
				boolean notFound = true;
				for (int i = 0; i<WHITESPACE.length && notFound; i++) {
					notFound = b != WHITESPACE[i];
				}
				result = !notFound;
			}
			return result;
		}
		
		/**
		 * Tests array bytes, where negative values are non-ASCII and are rejected; isBase64Char
		 * tests read() results instead, where a negative value means end of stream.
		 */
		private static final boolean isBase64Byte(byte b) {
			boolean result = b == '+' || b == '/' || b == '=' ||
				(b >= 'A' && b <= 'Z') ||
				(b >= 'a' && b <= 'z') ||
				(b >= '0' && b <= '9');
			return result;
		}
		
		private static final boolean isBase64Char(int b) {
			boolean result = b < 0 || b == '+' || b == '/' || b == '=' ||
				(b >= 'A' && b <= 'Z') ||
				(b >= 'a' && b <= 'z') ||
				(b >= '0' && b <= '9');
			return result;
		}
		
		/**
		 * Copies up to len leftover bytes and advances offset. For example, with 5 leftovers and
		 * len 3 the calls return 3, then 2, then 0; the result is -1 if no leftover was ever
		 * saved.
		 */
		final int readBuffered(byte[] buffer, int off, int len) {
			int result = (this.buffer != null)? Math.min(len, this.buffer.length-offset): -1;
			if (result > 0) {
				System.arraycopy(this.buffer, offset, buffer, off, result);
				offset+= result;
			} else if (result < 0) {
				result = -1;
			}
			return result;
		}
		
		final int readBufferedByte() {
			int result = -1;
			if (buffer != null && offset < buffer.length) {
				result = buffer[offset++] & 0xff;
			}
			return result;
		}
		
		/**
		 * Keeps reading until len bytes are in or the source returns 0 or -1, and returns the
		 * count, which is 0 when the source has nothing left.
		 */
		private final int readFully(byte[] buffer, int offset, int len) throws IOException {
			int remaining = len, len2, result = 0;
			do {
				len2 = source.read(buffer, offset, remaining);
				if (len2 > 0) {
					result+= len2;
					offset+= len2;
					remaining-= len2;
				}
			} while (len2 > 0 && remaining > 0);
			return result;
		}
		
		@Override
		public int available() throws IOException {
			return source.available();
		}

		/* Leaves the source open, it is read further after the encoded part */
		@Override
		public void close() {
		}

		@Override
		public synchronized void mark(int readlimit) {
			source.mark(readlimit);
		}

		@Override
		public boolean markSupported() {
			return source.markSupported();
		}

		@Override
		public int read() throws IOException {
			int result = -1;
			if (!eof) {
				int b;
				if (!started) {
					do {
						b = source.read();
					} while (isWhitespace(b)); 
					started = true;
				} else {
					b = source.read();
				}
				result = handleByte(b);
			}
			return result;
		}

		@Override
		public int read(byte[] buffer, int off, int len) throws IOException {
			int result = -1;
			if (!eof) {
				if (len == 0) {
					result = 0;
				} else {
					int byteCount;
					if (!started) {
						int b;
						do {
							b = source.read();
						} while (isWhitespace(b));
						started = true;
						// If the source ends while whitespace is being skipped, nothing is stored
						// and the section ends empty.
						if (b < 0) {
							byteCount = 0;
						} else {
							buffer[off] = (byte)b;
							byteCount = 1+readFully(buffer, off+1, len-1);
						}
					} else {
						byteCount = readFully(buffer, off, len);
					}
					if (byteCount == 0) {
						eof = true;
					} else {
						int i = 0;
						boolean valid = true;
						while (valid && i<byteCount) {
							valid = isBase64Byte(buffer[off+i]);
							if (valid) {
								i++;
							}
						}
						if (i < byteCount) {
							/* keep the bytes after the base64 data for later reading */
							eof = true;
							this.buffer = new byte[byteCount-i];
							System.arraycopy(buffer, off+i, this.buffer, 0, this.buffer.length);
							offset = 0;
						} 
						result = i;
					}
				} 
			}
			return result;
		}

		@Override
		public synchronized void reset() throws IOException {
			source.reset();
		}

	}

	/**
	 * Uses the same inRead guard as ReadTimingStream, so that only the outermost read is timed.
	 */
	private static final class TimingBase64Stream extends Base64DecodeStream {

		private long totalTime = 0L;
		private boolean inRead = false;

		private TimingBase64Stream(InputStream base64Stream) {
			super(base64Stream);
		}

		@Override
		public int read() throws IOException {
			if (inRead) {
				return super.read();
			} else {
				inRead = true;
				Date dt = new Date();
				int result = super.read();
				totalTime+= new Date().getTime() - dt.getTime();
				ParserDebug.logDebug(this, "Total read Duration: "+totalTime); //$NON-NLS-1$
				inRead = false;
				return result;
			}
		}

		@Override
		public int read(byte[] buffer, int offset, int count) throws IOException {
			if (inRead) {
				return super.read(buffer, offset, count);
			} else {
				inRead = true;
				Date dt = new Date();
				int result = super.read(buffer, offset, count);
				totalTime+= new Date().getTime() - dt.getTime();
				ParserDebug.logDebug(this, "Total read Duration: "+totalTime+", b: "+buffer.length+", off: "+offset+", len: "+count+", read: "+result); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				inRead = false;
				return result;
			}
		}
	}
	
}
