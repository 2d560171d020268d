package app.loader.file;

import app.article.FlushingWriter;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.BitSet;

/**
 * Percent-encodes every character missing from safeChars. Runs of safe characters go to the sink
 * unchanged. Unsafe characters are collected in buffer and encoded together as bytes of charset,
 * so a multi-byte character becomes one complete %XX sequence.
 */
public final class UrlEncodingWriter extends FlushingWriter {

	private CharArrayWriter buffer = null;
	private final Charset charset;
	private final BitSet safeChars;
	/**
	 * Set when a high surrogate was the last character of a write call, so the next call can put
	 * its low surrogate in the same buffer.
	 */
	private boolean pendingHighSurrogate = false;
	
	public UrlEncodingWriter(Writer sink, int bufferSize, Charset charset, BitSet safeChars) {
		super(sink, bufferSize);
		this.charset = charset;
		this.safeChars = safeChars;
	}
	
	/**
	 * Characters left as they are when space is written as "%20". Space is not in this set, so it
	 * gets percent-encoded.
	 */
	static final BitSet uriUnreserved () {
		final BitSet bs = new BitSet(256);
		
		for (int i = 'a'; i <= 'z'; i++) {
            bs.set(i);
        }
        for (int i = 'A'; i <= 'Z'; i++) {
        	bs.set(i);
        }
        for (int i = '0'; i <= '9'; i++) {
            bs.set(i);
        }

        // unreserved characters
        bs.set('_');
        bs.set('-');
        bs.set('!');
        bs.set('.');
        bs.set('~');
        bs.set('\'');
        bs.set('(');
        bs.set(')');
        bs.set('*');
        
        return bs;
	}
	
	/**
	 * Space is in this set only so that write sends it to the safe branch, which replaces it with
	 * '+'.
	 */
	static final BitSet formUnreserved () {

        final BitSet bs = new BitSet(256);
        
        for (int i = 'a'; i <= 'z'; i++) {
            bs.set(i);
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            bs.set(i);
        }
        for (int i = '0'; i <= '9'; i++) {
            bs.set(i);
        }

        // characters left unencoded in form data
        bs.set(' '); // Space is written as plus sign
        bs.set('-');
        bs.set('_');
        bs.set('.');
        bs.set('*');
        
        return bs;
	}
	
	private final void flushPending () throws IOException {
		this.encodeBuffer();
		pendingHighSurrogate = false;
	}
	
	/**
	 * Low surrogates are 0xDC00..0xDFFF; high surrogates 0xD800..0xDBFF are tested inline in
	 * write.
	 */
	private static final boolean isLowSurrogate (int c) {
		return (0xDC00 <= c  &&  c <= 0xDFFF);
	}
	
	private final void encodeBuffer () throws IOException {
		
		final CharArrayWriter buff = this.buffer;
		if (buff == null  ||  buff.size() <= 0) {
			return;
		}
		
		final String input = this.buffer.toString();
		final Charset charset = this.charset;
		// The whole buffered run is converted at once so surrogate pairs turn into a single code
		// point's bytes. A null charset uses the platform default of String.getBytes().
		final byte[] ba = (charset != null) ? input.getBytes(charset) : input.getBytes();
		
		// The text has been copied out, so the same buffer is reused to build the encoded output.
		this.buffer.reset();
		
		final int length = ba.length;
		for (int i = 0; i < length; ++i) {
			byte bb = ba[i];
			this.buffer.append('%');
			
			// High 4 bits
			int i2 = Character.forDigit(((bb >> 4) & 0xF), 16);
			// forDigit returns lowercase 'a'..'f'; subtracting 32 makes them uppercase. For
			// example, byte 0xE9 gives "%E9". The & 0xF masks the sign extension of negative
			// bytes.
			if (Character.isLetter(i2)) {
				i2 -= 32;
			}
			this.buffer.append((char)i2);
			
			// Low 4 bits
			i2 = Character.forDigit((bb & 0xF), 16);
			if (Character.isLetter(i2)) {
				i2 -= 32;
			}
			this.buffer.append((char)i2);
		}
		
		buff.writeTo(this.sink);
		buff.reset();
	}
	
	@Override
	public final void flush () throws IOException {
		this.flushPending();
		super.flush();
	}
	
	@Override
	public final void write (final String input, final int off, final int len) throws IOException {
		// After a string write, buffered characters are encoded and the pending high surrogate is
		// cleared, so pairing does not carry over to the next call.
		super.write(input, off, len);
		this.flushPending();
	}
	
	@Override
	public final void write (final char[] input, final int off, final int len) throws IOException {
		// An empty call leaves buffer and pendingHighSurrogate untouched.
		if (len <= 0) {
			return;
		}
		
		// safeStart is the first character of the current safe run that has not yet been written
		// to the sink.
		int safeStart = off;
		final int end = off + len;
		final BitSet safeChars = this.safeChars;
		
		for (int i = off; i < end; ++i) {
			final char c = input[i];
			
			// Complete a surrogate pair whose high surrogate ended the previous call
			if (pendingHighSurrogate) {
				// The flag is consumed whatever this character turns out to be.
				pendingHighSurrogate = false;
				if (isLowSurrogate(c)) {
					// Create buffer if necessary
					CharArrayWriter buff = this.buffer;
					if (buff == null) {
						buff = new CharArrayWriter();
						this.buffer = buff;
					}
					buff.write(c);
					
					// Write safe range before this character
					safeStart = writeRange(this.sink, input, safeStart, i);
					continue;
				}
				// Not a low surrogate: handle it as an ordinary character
			}
			
			// Write safe string as is
			if (safeChars.get(c)) {
				// First flush buffer
				this.encodeBuffer();
				// Convert space to plus sign if necessary
				if (c == ' ') {
					// The run before the space goes out unchanged, and the space itself is
					// replaced by '+'.
					safeStart = writeRange(this.sink, input, safeStart, i);
					sink.append('+');
				}
				// Other safe characters stay in the pending run. The encodeBuffer call above has
				// already emitted earlier unsafe characters, which keeps the output in order.
				continue;
			}
			
			// End currently active "safe block" by writing
			// current range
			safeStart = writeRange(this.sink, input, safeStart, i);
			
			// Create buffer if necessary
			CharArrayWriter buff = this.buffer;
			// Created on the first unsafe character and reused afterwards.
			if (buff == null) {
				buff = new CharArrayWriter();
				this.buffer = buff;
			}
			
			// Write current (unsafe) character
			buff.write(c);
			
			// Only if a high surrogate has been written
			if (c >= 0xD800  &&  c <= 0xDBFF) {
				// A high surrogate, which needs its low surrogate in the same buffer to encode
				// correctly.
				final int i2 = i + 1;
				
				// A following low surrogate goes into the buffer together
				// with its high surrogate.
				if (i2 < end) {
					final char sp = input[i2];
					if (isLowSurrogate(sp)) {
						buff.write(sp);
						// Skip both characters of the pair
						safeStart = i2 + 1;
						// Skips the low surrogate that was just buffered.
						++i;
					}
				}
				else {
					// The high surrogate ends the input; its low surrogate
					// is expected at the start of the next call.
					pendingHighSurrogate = true;
				}
			}
		}
		
		// Write final safe string
		writeRange(this.sink, input, safeStart, end);
	}
}
