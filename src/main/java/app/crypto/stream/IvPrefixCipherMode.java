/*
 * Chaining mode that carries the IV in the stream itself. The output side writes a fresh random
 * 16-byte IV before the ciphertext and the input side reads it back, so this builder holds no IV.
 */
package app.crypto.stream;

import java.io.InputStream;
import java.io.OutputStream;

public final class IvPrefixCipherMode extends CipherMode {

	public IvPrefixCipherMode(final KeyMaterial.KeyMaterialSource source,
							  final KeyMaterial.KeyMaterialPadding engine	) {
		super(source, engine);
	}

	@Override
	protected final InputStream wrapInputStream(final InputStream stream, final boolean expectNonce) {
		return new IvPrefixInputStream(stream, source, engine, getKey(), expectNonce);
	}

	@Override
	protected final OutputStream wrapOutputStream(final OutputStream stream, final int bufferSize) {
		return new IvPrefixOutputStream(stream, source, engine, getKey(), bufferSize);
	}
}
