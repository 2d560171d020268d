/*
 * Holds one chaining-mode block as bytes in the inherited data array and converts between byte and
 * word forms. The static helpers turn raw bytes, such as an IV or a prefix read from a stream,
 * into four little-endian ints, zero-padding short input and clearing the byte source. They also
 * XOR or copy four-word blocks in place. The instance methods XOR another buffer's bytes into this
 * one and report free space from the inherited position.
 */
package app.crypto.stream;

import app.util.ArrayUtils;
import app.util.ByteUtils;

import java.util.Arrays;

/**
 * A single 16-byte block, also handled as four 32-bit words.
 */
final class Block extends KeyMaterial.Buffer {

	Block() {
		super();
	}

	/**
	 * Copies subject.length words, so words must be at least that long.
	 */
	static final void copyWords(final int[] words, final int[] subject) {
		System.arraycopy(words, 0, subject, 0, subject.length);
	}

	/**
	 * With a 16-byte data array, position 5 gives 11 free bytes; position 0, or one past the end,
	 * gives 16 only when wholeBlock is set, otherwise 0.
	 */
	final int available(final boolean wholeBlock) {
		return (0 < position && position <= data.length) ? data.length - position : (wholeBlock
																					 ? data.length
																					 : 0);
	}

	private static final void copyPadded(final byte[] from, final byte[] to) {
		// Copies at most to.length bytes and zeroes the rest, so longer input is truncated; e.g. a
		// 5-byte source fills bytes 0 to 4 and zeroes 5 to 15.
		int pos  = Math.min(from.length, to.length);
		System.arraycopy(from, 0, to, 0, pos);
		for (; pos < to.length; pos++) {
			to[pos] = 0;
		}
		KeyMaterial.KeyMaterialSource.wipe(to, from.length);
	}

	static final void loadPadded(final byte[] bytes, final int[] subject) {
		// A temporary buffer, so the zeroing done by loadWords never touches the caller's bytes.
		final byte[] buf = new byte[16];
		copyPadded(bytes, buf);
		loadWords(buf, subject);
	}

	static final void loadWords(final byte[] data, final int[] block) {
		block[0] = ArrayUtils.readIntLE(data, 0);
		block[1] = ArrayUtils.readIntLE(data, 4);
		block[2] = ArrayUtils.readIntLE(data, 8);
		block[3] = ArrayUtils.readIntLE(data, 12);
		// The source bytes are zeroed after reading, so callers must not reuse them; data needs at
		// least 16 bytes.
		Arrays.fill(data, 0, data.length, (byte) 0);
	}

	/**
	 * Both this block and subject need at least 16 data bytes; the result stays in this block and
	 * subject is left unchanged.
	 */
	final void xorWith(final KeyMaterial.Buffer subject) {
		ByteUtils.writeInt(data, 0, ArrayUtils.readInt(data, 0) ^ ArrayUtils.readInt(subject.data, 0));
		ByteUtils.writeInt(data, 4, ArrayUtils.readInt(data, 4) ^ ArrayUtils.readInt(subject.data, 4));
		ByteUtils.writeInt(data, 8, ArrayUtils.readInt(data, 8) ^ ArrayUtils.readInt(subject.data, 8));
		ByteUtils.writeInt(data, 12, ArrayUtils.readInt(data, 12) ^ ArrayUtils.readInt(subject.data, 12));
	}

	static final void xorWords(final int[] subject, final int[] block) {
		subject[0] ^= block[0];
		subject[1] ^= block[1];
		subject[2] ^= block[2];
		subject[3] ^= block[3];
	}
}
