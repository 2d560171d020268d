/*
 * Encrypting stream that generates a random IV, writes it unencrypted ahead of the ciphertext, and
 * then uses it as the first chaining block. The IV is produced on the first call to either write
 * method, so it comes before any bytes those calls encrypt.
 */
package app.crypto.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;

/**
 * An {@link OutputStream} that writes its initial chaining block to the
 * output before the first encrypted data.
 */
final class IvPrefixOutputStream extends EncryptStream {

	/**
	 * One SecureRandom shared by every instance of this class.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private boolean ivPending = true;

	IvPrefixOutputStream(final OutputStream subject, final KeyMaterial.KeyMaterialSource source,
						 final KeyMaterial.KeyMaterialPadding padding, final byte[] key,
						 final int bufferSize) {
		super(subject, source, padding, key, bufferSize);
	}

	// prepares the chaining block and writes it out once, ahead of the data
	private final void writeIv() throws IOException {
		// Cleared first, so the IV is generated and written only once even if writing it fails.
		ivPending = false;
		previous.clear();
		// previous both seeds the chain and is what writeTo sends, so the reader gets the value
		// the first block was chained against.
		RANDOM.nextBytes(previous.data);
		previous.writeTo(out);
	}

	@Override
	public final void write(final int oneByte) throws IOException {
		if (ivPending) {
			writeIv();
		}
		super.write(oneByte);
	}

	@Override
	public final void write(final byte[] bytes, final int offset, final int length) throws IOException {
		if (ivPending) {
			writeIv();
		}
		super.write(bytes, offset, length);
	}
}
