package app.article;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Growable byte array output stream.
 */
public final class GrowableByteBuffer extends ByteArrayOutputStream {

	/**
	 * Create new buffer stream.
	 */
	public GrowableByteBuffer() {
		super(32);
	}

	/**
	 * Create new buffer stream with specified capacity.
	 * 
	 * @param size Capacity.
	 */
	public GrowableByteBuffer(final int size) {
		super(size);
	}

	private void growBuffer(final int length) {
		int lengthFinal = buf.length << 1; // Assume double length now.
		if ((lengthFinal - length) < 0) { // Check if length overflow occurred.
			// Use set length instead.
			lengthFinal = length;
		}
		if ((lengthFinal - (Integer.MAX_VALUE - 8)) > 0) { // Check allowed buffer length range limit.
			// Use maximum length only instead.
			lengthFinal = hugeCapacity(length);
		}
		buf = Arrays.copyOf(buf, lengthFinal);
	}

	private static int hugeCapacity(final int length) {
		if (length < 0) { // Check if length overflow occurred.
			throw new OutOfMemoryError();
		}
		return ((length > (Integer.MAX_VALUE - 8)) ? Integer.MAX_VALUE : (Integer.MAX_VALUE - 8));
	}

	/**
	 * Ensure buffer has specified storage capacity.
	 * 
	 * @param	length Minimum expected data length.
	 */
	public final void ensureCapacity(final int length) {
		if ((length - buf.length) > 0) { // Check if needs to increase buffer capacity.
			growBuffer(length);
		}
	}

	/**
	 * Retrieve underlying buffer array.
	 * 
	 * @return Buffer storage array.
	 */
	public final byte[] getBuffer() {
		return buf;
	}

	/**
	 * Read chunk of data from passed input stream.
	 * 
	 * @param inputStream Input stream to read from.
	 * @param	length Length of data block to read.
	 * @return	Length of actually read data block.
	 * @throws	IOException On I/O operation errors.
	 */
	public final int readChunk(final InputStream inputStream, int length) throws IOException {
		if (length <= 0) {
			return 0;
		}
		int result = 0;
		/*
			'readChunk' operation cannot guarantee precisely fill-up provided buffer array.
			Need to read enough data from specified stream, until remaining length goes zero.
		*/
		final int bytesTotal = (count + length);
		ensureCapacity(bytesTotal);
		if (buf.length < bytesTotal) {
			throw new IOException("Invalid buffer length!"); //$NON-NLS-1$
		}
		do { // Repeat reading data from input stream.
			/*
				It is impossible to guarantee, that `read` method reads all the requested data in one pass.
				It is necessary to implement own while / execute loop and accumulate received bytes in that loop.
			*/
			final int bytesRead = inputStream.read(buf, count, length);
			if (bytesRead > 0) {
				result += bytesRead;
				count += bytesRead;
				length -= bytesRead;
			} else if (bytesRead < 0) { // EOF.
				break;
			}
		} while (length > 0);
		/*
			It is must not guarantee provided buffer length is identical to received data block length.
			Just return number of received bytes.
			According to `InputStream.read(...)` method contract, it needs to read at least one byte.
			Return negative value instead, if method returned zero length data block to signal about EOF.
		*/
		return (result != 0) ? result : -1;
	}

	/**
	 * Read all data from given input stream.
	 * 
	 * @param inputStream Input stream to read from.
	 * @param close Close data input.
	 * @param length Length of each data block to read.
	 * @return Total length of received data block.
	 * @throws IOException Passed through from input stream operation.
	 */
	public final int readAll(final InputStream inputStream, final boolean close, final int length) throws IOException {
		int result = 0;
		int chunkLength;
		do {
			chunkLength = readChunk(inputStream, length);
			if (chunkLength > 0) {
				result += chunkLength;
			}
		} while (chunkLength >= 0);
		if (close) { // Check if need to do cleanup afterwards.
			inputStream.close();
		}
		return (result != 0) ? result : -1;
	}
}
