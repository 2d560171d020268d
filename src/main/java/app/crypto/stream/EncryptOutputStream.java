/*
 * Encrypting stream that starts its chain from a caller-supplied IV, loaded into previous before
 * any data is written.
 */
package app.crypto.stream;

import java.io.OutputStream;

final class EncryptOutputStream extends EncryptStream {

    EncryptOutputStream(final OutputStream subject, final KeyMaterial.KeyMaterialSource source,
                        final KeyMaterial.KeyMaterialPadding padding, final byte[] key, final byte[] iv,
                        final int bufferSize) {

        super(subject, source, padding, key, bufferSize);
        previous.load(iv, true, true);
    }
}
