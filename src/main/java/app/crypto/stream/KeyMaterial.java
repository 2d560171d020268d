/*
 * Supplies the AES pieces that the stream ciphers are built from: a source of single-block
 * engines, two padding rules, a key holder, and two stream bases. The encrypting base gathers
 * written bytes into 16-byte blocks, hands each full one to a subclass and leaves the last partial
 * block to close. The decrypting base reads one cipher block ahead, so it knows which block is the
 * last and strips padding only there. Subclasses add the chaining through the block hooks and
 * stream wrappers.
 */
package app.crypto.stream;

import android.util.Base64;
import android.util.Base64InputStream;

import app.article.Base64Codec;
import app.crypto.digest.Digest;
import app.util.ArrayUtils;
import app.util.ByteUtils;

import java.io.BufferedOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES core of the stream ciphers: the block engine source, the paddings, the key holder with its stream
 * wrappers, and the block-wise encrypting and decrypting stream bases. The block transform is plain AES (one
 * 16-byte block at a time), so the CBC streams built on it produce standard AES-CBC.
 */
public final class KeyMaterial {

	private KeyMaterial() {
	}

	/**
	 * Hands out the raw AES block transform for a key.
	 */
	public static class KeyMaterialSource {

		/**
		 * The source holds no state, so one shared instance serves every engine.
		 */
		private static final KeyMaterialSource DEFAULT = new KeyMaterialSource();

		public static final KeyMaterialSource defaultSource() {
			return DEFAULT;
		}

		/**
		 * Zeroes the array from the given position to its end.
		 */
		public static final void wipe(final byte[] b, final int from) {
			// A null array, or a start at or past the end, does nothing; a negative start is
			// clamped to 0.
			if (b != null && from < b.length) {
				Arrays.fill(b, Math.max(0, from), b.length, (byte)0);
			}
		}

		final Cipher blockCipher(final byte[] key, final boolean encrypt) {
			try {
				// ECB without padding is the bare block transform. Each doFinal turns exactly one
				// 16-byte block, and chaining and padding are left to the streams.
				final Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
				// A key length that AES does not accept fails here, and the checked error is
				// rethrown unchecked.
				cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
				return cipher;
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Zero padding (the last block filled up with zero bytes, stripped again on reading) or PKCS7.
	 */
	public static abstract class KeyMaterialPadding {

		private static final KeyMaterialPadding ZEROS = new KeyMaterialPadding() {
			@Override
			byte padFor(final Buffer block) {
				return 0;
			}

			@Override
			int unpad(final byte[] buf, final int pos, final int last) {
				int end = last;
				// The result counts up to the last non-zero byte: 3 data bytes followed by 13
				// zeros give 3, and a block of only zeros gives 0.
				while (end >= pos && buf[end] == 0) {
					end--;
				}
				return end - pos + 1;
			}
		};

		private static final KeyMaterialPadding PKCS7 = new KeyMaterialPadding() {
			@Override
			byte padFor(final Buffer block) {
				// The pad byte is the number of free bytes, so 11 filled bytes give 5. An empty
				// block gets a whole block of 16s.
				return (byte)(block.data.length - block.position);
			}

			@Override
			int unpad(final byte[] buf, final int pos, final int last) {
				final int n = buf[last] & 0xff;
				// Only the last byte is checked. A value from 1 to the block length drops that
				// many bytes, so 05 leaves 11 of 16; any other value keeps the whole block.
				return (n >= 1 && n <= last - pos + 1) ? last - pos + 1 - n : last - pos + 1;
			}
		};

		public static final KeyMaterialPadding zeros() {
			return ZEROS;
		}

		public static final KeyMaterialPadding pkcs7() {
			return PKCS7;
		}

		/** The byte the last block is filled up with. */
		abstract byte padFor(Buffer block);

		/** The last block is always written out, filled up with the padding byte. */
		boolean needsPadding() {
			return true;
		}

		/** The number of plain bytes in the final block buf[pos..last]. */
		abstract int unpad(byte[] buf, int pos, int last);
	}

	/**
	 * The key and the stream wrappers of a cipher mode.
	 */
	public static abstract class KeyMaterialResult {

		protected final KeyMaterialSource source;
		private byte[] key;

		protected KeyMaterialResult(final KeyMaterialSource source) {
			this.source = source;
		}

		protected final byte[] getKey() {
			return key;
		}

		public final KeyMaterialResult setKey(final byte[] key, final boolean copy) {
			// Without copy, the caller's array itself is kept, so changing it later changes the
			// key.
			this.key = (copy && key != null) ? Arrays.copyOf(key, key.length) : key;
			return this;
		}

		public final KeyMaterialResult deriveResult(final byte[] key, final boolean copy) {
			return setKey(key, copy);
		}

		protected KeyMaterialResult applyIv(final byte[] iv, final boolean copy) {
			// Only a CipherBuilder2 takes an IV; for any other subclass the call does nothing.
			if (this instanceof CipherBuilder2) {
				((CipherBuilder2)this).setIv(iv, copy);
			}
			return this;
		}

		protected abstract InputStream wrapInputStream(InputStream stream, boolean base64);

		protected abstract OutputStream wrapOutputStream(OutputStream stream, int bufferSize);

		public final InputStream wrapStream(final InputStream stream) {
			return wrapInputStream(stream, false);
		}

		public final OutputStream wrapOutputStream(final OutputStream stream) {
			// A buffer size of 0 writes straight to the given stream, with no BufferedOutputStream
			// in between.
			return wrapOutputStream(stream, 0);
		}

		/** Decrypts the stream; base64 tells that the cipher text arrives Base64 encoded. */
		public final InputStream decrypt(final InputStream stream, final boolean base64) throws IOException {
			if (stream == null) {
				// A null stream fails here as an IOException rather than later inside the wrapper.
				throw new IOException("no stream");
			}
			return wrapInputStream(stream, base64);
		}

		/** The SHA-256 of the UTF-8 text, Base64 encoded. */
		public final String hashString(final String text) {
			try {
				final Digest.Sha256 sha = new Digest.Sha256();
				sha.update(text.getBytes("UTF-8"));
				return Base64Codec.encodeBase64(sha.digest());
			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * One 16-byte block and the count of bytes filled in.
	 */
	public static class Buffer {

		public final byte[] data = new byte[16];
		public int position = 0;

		/** True when the block is completely filled. */
		final boolean hasData() {
			return position >= data.length;
		}

		final void reset() {
			position = 0;
		}

		/** Fills the rest of the block with the given byte. */
		final void fill(final byte b) {
			Arrays.fill(data, position, data.length, b);
			position = data.length;
		}

		/** Loads the bytes (zero filled up to 16); wipe zeroes the source afterwards. */
		final void load(final byte[] bytes, final boolean full, final boolean wipe) {
			// Old content is cleared first, so a short or null source leaves zeros after it. A
			// source longer than 16 bytes is cut at 16.
			Arrays.fill(data, (byte)0);
			if (bytes != null) {
				System.arraycopy(bytes, 0, data, 0, Math.min(bytes.length, data.length));
			}
			position = full ? data.length : 0;
		}

		final void clear() {
			Arrays.fill(data, (byte)0);
			position = 0;
		}

		final void writeTo(final OutputStream out) throws IOException {
			out.write(data, 0, data.length);
		}
	}

	/**
	 * Collects the written bytes into blocks and hands each full block to encryptBlock; close hands the last,
	 * partial block to finishBlock.
	 */
	public static abstract class EncryptBase<B extends Buffer> extends FilterOutputStream {

		private final Cipher cipher;
		private final B block;
		private boolean closed = false;

		protected EncryptBase(final OutputStream out, final KeyMaterialSource source, final byte[] key,
							  final int bufferSize, final B block) {
			// The buffering sits under the cipher, so what it batches is the cipher text written
			// out block by block.
			super(bufferSize > 0 ? new BufferedOutputStream(out, bufferSize) : out);
			this.cipher = source.blockCipher(key, true);
			this.block = block;
		}

		protected abstract void encryptBlock(B block) throws IOException;

		protected abstract void finishBlock(B block) throws IOException;

		/** Encrypts the block into the target buffer and writes the result out. */
		protected final void encryptInto(final B plain, final Buffer target) throws IOException {
			try {
				cipher.doFinal(plain.data, 0, 16, target.data, 0);
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
			// doFinal writes the 16 cipher bytes into target. Marking target full and writing all
			// of it sends exactly one block out.
			target.position = target.data.length;
			target.writeTo(out);
		}

		@Override
		public void write(final int oneByte) throws IOException {
			// A block is handed over only when it is full and is reset right afterwards.
			// encryptBlock must therefore use its contents before returning, and finishBlock
			// always sees 0 to 15 bytes.
			block.data[block.position++] = (byte)oneByte;
			if (block.position == block.data.length) {
				encryptBlock(block);
				block.reset();
			}
		}

		@Override
		public void write(final byte[] bytes, final int offset, final int length) throws IOException {
			// Every byte goes through write(int), so the block boundaries stay the same however
			// the caller splits its writes.
			for (int i = 0; i < length; i++) {
				write(bytes[offset + i]);
			}
		}

		@Override
		public void close() throws IOException {
			// The flag makes close run only once. The final block is written before super.close
			// flushes and closes the target.
			if (!closed) {
				closed = true;
				finishBlock(block);
				super.close();
			}
		}
	}

	/**
	 * Reads the cipher text block by block, hands each block as four little-endian words to decryptWords and
	 * strips the padding of the final block through unpadFinalBlock.
	 */
	public static abstract class DecryptBase extends FilterInputStream {

		private final Cipher cipher;
		/**
		 * buf[0..16) holds the current plain block, and buf[16..32) holds the next cipher block
		 * read ahead, which tells whether the current one is the last.
		 */
		private final byte[] buf = new byte[32];
		private final int[] words = new int[4];
		private int pos = 0;
		private int end = 0;
		private boolean hasNext = false;
		private boolean eof = false;

		protected DecryptBase(final InputStream in, final KeyMaterialSource source, final byte[] key,
							  final boolean base64) {
			super(base64 ? new Base64InputStream(in, Base64.DEFAULT) : in);
			this.cipher = source.blockCipher(key, false);
		}

		/** The raw inverse AES of one block held as four little-endian words. */
		protected void decryptWords(final int[] block) {
			// Converting to little-endian words and back keeps the byte order, so the net effect
			// is the raw AES inverse of the 16 bytes.
			final byte[] bytes = new byte[16];
			for (int i = 0; i < 4; i++) {
				ByteUtils.writeIntLE(bytes, i * 4, block[i]);
			}
			try {
				cipher.doFinal(bytes, 0, 16, bytes, 0);
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
			for (int i = 0; i < 4; i++) {
				block[i] = ArrayUtils.readIntLE(bytes, i * 4);
			}
		}

		/** Returns the number of plain bytes in the final block at buf[pos..pos+15]. */
		protected abstract int unpadFinalBlock(byte[] buf, int pos) throws IOException;

		private boolean readBlock(final int at) throws IOException {
			int n = 0;
			while (n < 16) {
				final int r = in.read(buf, at + n, 16 - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			// No bytes at all means a clean end. Between 1 and 15 bytes means the cipher text
			// length is not a multiple of 16.
			if (n == 0) {
				return false;
			}
			if (n < 16) {
				throw new IOException("truncated cipher block");
			}
			return true;
		}

		// decrypts the next block into buf[0..16) and sets pos/end; false at the end of the data
		private boolean fill() throws IOException {
			if (eof) {
				return false;
			}
			if (!hasNext) {
				if (!readBlock(16)) {
					eof = true;
					return false;
				}
			}
			// Trace for two blocks A and B: the first call reads A, moves it down, reads B ahead
			// and returns A with end 16. The second call moves B down and finds nothing ahead, so
			// B is unpadded and eof is set. A third call returns false.
			System.arraycopy(buf, 16, buf, 0, 16);
			hasNext = readBlock(16);
			for (int i = 0; i < 4; i++) {
				words[i] = ArrayUtils.readIntLE(buf, i * 4);
			}
			decryptWords(words);
			for (int i = 0; i < 4; i++) {
				ByteUtils.writeIntLE(buf, i * 4, words[i]);
			}
			pos = 0;
			// Only the final block is unpadded, and it may yield 0 bytes.
			end = hasNext ? 16 : unpadFinalBlock(buf, 0);
			if (!hasNext) {
				eof = true;
			}
			return true;
		}

		@Override
		public int read() throws IOException {
			// This is a loop rather than an if, because a final block that unpads to 0 bytes
			// leaves pos equal to end, and the next fill then reports the end.
			while (pos >= end) {
				if (!fill()) {
					return -1;
				}
			}
			return buf[pos++] & 0xff;
		}

		@Override
		public int read(final byte[] bytes, final int offset, final int length) throws IOException {
			if (length == 0) {
				return 0;
			}
			while (pos >= end) {
				if (!fill()) {
					return -1;
				}
			}
			// At most the rest of the current block is returned, so callers loop to read more.
			final int n = Math.min(length, end - pos);
			System.arraycopy(buf, pos, bytes, offset, n);
			pos += n;
			return n;
		}

		@Override
		public long skip(final long n) throws IOException {
			long done = 0;
			while (done < n && read() >= 0) {
				done++;
			}
			return done;
		}

		@Override
		public int available() {
			// Only the bytes left in the current decrypted block are counted, so 0 does not mean
			// the data has ended.
			return end - pos;
		}

		@Override
		public boolean markSupported() {
			return false;
		}
	}
}
