/*
 * Applies cipher block chaining on output. encryptBlock XORs each full block with previous before
 * handing both to encryptInto. At the end, finishBlock pads and encrypts the last block when the
 * engine calls for it. Subclasses must set previous to the initial chaining block before the first
 * write.
 */
package app.crypto.stream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * {@link OutputStream} that XORs each block with the previous cipher block
 * before encrypting it.
 */
abstract class EncryptStream extends KeyMaterial.EncryptBase<Block> {

    private final KeyMaterial.KeyMaterialPadding cipher;
    protected final KeyMaterial.Buffer previous = new KeyMaterial.Buffer();

    EncryptStream(final OutputStream subject, final KeyMaterial.KeyMaterialSource source,
                  final KeyMaterial.KeyMaterialPadding padding, final byte[] key,
                  final int bufferSize) {
        super(subject, source, key, bufferSize, new Block());
        cipher = padding;
    }

    private final void processBlock(final Block block) throws IOException {
        final byte padding = cipher.padFor(block);
        // When padFor returns 0 and the engine does not require padding, no padded final block is
        // encrypted here.
        if (padding != 0 || cipher.needsPadding()) {
            if (block.hasData()) {
                block.reset();
            }
            block.fill(padding);
            encryptBlock(block);
            block.reset();
        }
    }

    @Override
    protected final void encryptBlock(final Block block) throws IOException {
        // The XOR must come before encryption; previous is passed on to encryptInto only after it.
        block.xorWith(previous);
        encryptInto(block, previous);
    }

    @Override
    protected final void finishBlock(final Block block) throws IOException {
        processBlock(block);
    }
}
