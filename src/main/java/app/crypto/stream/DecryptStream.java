/*
 * Undoes cipher block chaining on input. The base class decrypts each ciphertext block, which is
 * then XORed with the previous ciphertext block, kept in a two-slot ring of words. Subclasses must
 * seed words[index] with the IV before the first block.
 */
package app.crypto.stream;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;

abstract class DecryptStream extends KeyMaterial.DecryptBase {

	private final KeyMaterial.KeyMaterialPadding cipher;
	protected int index = 0;
	protected final int[][] words = (int[][])Array.newInstance(int.class, 2, 4);

	DecryptStream(final InputStream in, final KeyMaterial.KeyMaterialSource source,
				  final KeyMaterial.KeyMaterialPadding padding, final byte[] key,
				  final boolean expectNonce) {
		super(in, source, key, expectNonce);
		cipher = padding;
	}

	@Override
	protected final void decryptWords(final int[] block) {
		// Saves the ciphertext before it is decrypted in place. E.g. the first block C1 goes to
		// slot 1 and is XORed with the IV in slot 0; index then flips, so C1 chains the next
		// block.
		Block.copyWords(block, words[index ^ 1]);
		super.decryptWords(block);
		Block.xorWords(block, words[index]);
		index ^= 1;
	}

	@Override
	protected final int unpadFinalBlock(final byte[] buf, final int pos) throws IOException {
		// The final block must lie wholly in buf: with a 32-byte buf, pos 16 gives last 31, while
		// pos 17 gives 32 and throws.
		final int last = (pos + 16) - 1;
		if (last >= buf.length) {
			throw new IOException(new ArrayIndexOutOfBoundsException(last));
		}
		return cipher.unpad(buf, pos, last);
	}
}
