/*
 * Decrypting stream whose first chaining value comes from a caller-supplied IV rather than from
 * the data.
 */
package app.crypto.stream;

import java.io.InputStream;

class DecryptInputStream extends DecryptStream {

	DecryptInputStream(final InputStream subject, final KeyMaterial.KeyMaterialSource source,
					   final KeyMaterial.KeyMaterialPadding padding, final byte[] key,
					   final byte[] iv, final boolean expectNonce) {
		super(subject, source, padding, key, expectNonce);
		// index is still 0 here, so the IV lands in the slot that decryptWords XORs the first
		// block with.
		Block.loadPadded(iv, words[index]);
	}
}
