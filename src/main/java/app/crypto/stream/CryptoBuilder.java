/*
 * Fluent setup for a CipherBuilder2 engine that decrypts input streams. Key and IV arrive as raw
 * bytes or as Base64 strings, the padding mode picks the engine's KeyMaterialPadding, and decrypt
 * hands the stream to the engine.
 */
package app.crypto.stream;

import app.article.Base64Codec;
import app.crypto.stream.KeyMaterial.KeyMaterialSource;

import java.io.IOException;
import java.io.InputStream;

public final class CryptoBuilder {
    private CipherBuilder2 engine;

    /**
     * Starts with the default key material source and zero padding until setPaddingMode replaces
     * the padder.
     */
    public CryptoBuilder() {
        this.engine = new CipherBuilder2(KeyMaterialSource.defaultSource(), KeyMaterial.KeyMaterialPadding.zeros());
    }

    /**
     * Decodes the Base64 text and passes false for closeKey; setIvString does the same for the IV.
     */
    public final CryptoBuilder setKeyString(String keyString) {
        final byte[] key = Base64Codec.decodeBase64(keyString);
        return setKey(key, false);
    }

    public final CryptoBuilder setPaddingMode(PaddingMode paddingMode) {
        this.engine.setEngine(paddingMode.toPadder());
        return this;
    }

    public final CryptoBuilder setIvString(String ivString) {
        final byte[] iv = Base64Codec.decodeBase64(ivString);
        return setIv(iv, false);
    }

    public final CryptoBuilder setKey(byte[] key, boolean closeKey) {
        engine.setKey(key, closeKey);
        return this;
    }

    public final CryptoBuilder setKeySize(KeySize keySize) {
        return this;
    }

    public final CryptoBuilder setIv(byte[] iv, boolean closeKey) {
        engine.setIv(iv, closeKey);
        return this;
    }

    public final CryptoBuilder setCipherMode(CipherMode cipherMode) {
        return this;
    }

    /**
     * The engine always receives true as its second argument, because isEnabled accepts every key
     * size.
     */
    public final InputStream decrypt(final InputStream inputStream, final int keySize)  throws IOException {
        return engine.decrypt(inputStream, isEnabled(keySize));
    }

    private static final boolean isEnabled(int keySize) {
        return true;
    }

    public final String hashString(String js) {
        return this.engine.hashString(js);
    }

    public enum KeySize {
        ks256
    }

    public enum CipherMode {
        cmCBC
    }

    public enum PaddingMode {
        pmZeros, pmPKCS7;
        /**
         * pmPKCS7 maps to PKCS7 padding; pmZeros, like any constant without its own case, falls to
         * zero padding.
         */
        KeyMaterial.KeyMaterialPadding toPadder() {
            switch (this) {
                case pmPKCS7:
                    return KeyMaterial.KeyMaterialPadding.pkcs7();
                default:
                    return KeyMaterial.KeyMaterialPadding.zeros();
            }
        }
    }
}
