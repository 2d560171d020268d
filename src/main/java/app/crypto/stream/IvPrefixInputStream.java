/*
 * Decrypting stream that takes its IV from the first 16 bytes of the input. Both read methods
 * consume that prefix on their first call, before any ciphertext reaches the base decryption.
 */
package app.crypto.stream;

import app.article.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

final class IvPrefixInputStream extends DecryptStream {

	private boolean ivPending = true;

	IvPrefixInputStream(final InputStream subject, final KeyMaterial.KeyMaterialSource source,
						final KeyMaterial.KeyMaterialPadding padding, final byte[] key,
						final boolean expectNonce) {
		super(subject, source, padding, key, expectNonce);
	}

	private final void readIv() throws IOException {
		// The flag is cleared before reading, so the prefix is attempted only once even when
		// readFully throws.
		ivPending = false;
		final byte[] iv = new byte[16];
		int pos = StreamUtils.readFully(in, iv, 0, 16);
		// An input shorter than 16 bytes leaves the missing IV bytes as zero.
		if (pos < 16) {
			Arrays.fill(iv, pos, 16, (byte)0);
		}
		// Seeds the slot that the first decryptWords call XORs with.
		Block.loadWords(iv, words[index]);
	}

	@Override
	public final int read() throws IOException {
		if (ivPending) {
			readIv();
		}
		return super.read();
	}

	@Override
	public final int read(final byte[] bytes, final int offset, final int length) throws IOException {
		if (ivPending) {
			readIv();
		}
		return super.read(bytes, offset, length);
	}
}
