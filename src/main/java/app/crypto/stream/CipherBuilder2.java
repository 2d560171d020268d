/*
 * Chaining mode whose IV is supplied by the caller instead of travelling in the stream. The same
 * IV seeds the encrypt side's previous block and the decrypt side's chaining words. Each wrap call
 * builds a fresh stream from the current engine, key and IV, so setters affect only streams
 * created afterwards.
 */
package app.crypto.stream;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class CipherBuilder2 extends CipherMode {

    private byte[] iv = null;

    public CipherBuilder2(final KeyMaterial.KeyMaterialSource source,
                          final KeyMaterial.KeyMaterialPadding padding	) {
        super(source, padding);
    }

    @Override
    protected InputStream wrapInputStream(final InputStream stream, final boolean expectNonce) {
        return new DecryptInputStream(stream, source, engine, getKey(), getIv(), expectNonce);
    }

    @Override
    protected final OutputStream wrapOutputStream(final OutputStream stream, final int bufferSize) {
        return new EncryptOutputStream(stream, source, engine, getKey(), getIv(), bufferSize);
    }

    protected final byte[] getIv() {
        // Never returns null: with no IV set, the streams receive an empty array, which the
        // decrypt side pads to a full block.
        if (iv == null) {
            iv = new byte[0];
        }
        return iv;
    }

    public final CipherBuilder2 setIv(final byte[] nonce, final boolean copy) {
        // Null clears the IV, so getIv falls back to the empty array.
        if (nonce == null) {
            iv = null;
        }
        else {
            // With copy set, later changes to the caller's array don't reach this builder;
            // otherwise the array is shared.
            if (copy) {
                iv = Arrays.copyOf(nonce, nonce.length);
            }
            else {
                iv = nonce;
            }
            KeyMaterial.KeyMaterialSource.wipe(iv, iv.length);
        }
        return this;
    }

    public final CipherBuilder2 withEngine(final KeyMaterial.KeyMaterialPadding padding) {
        // setEngine returns this, so the cast always succeeds and calls can be chained.
        return (CipherBuilder2)super.setEngine(padding);
    }

    public final CipherBuilder2 withIv(final byte[] nonce, final boolean copy) {
        return (CipherBuilder2)super.applyIv(nonce, copy);
    }
}
