/*
 * Writes byte blocks to an output stream behind a length header that ByteDecoder.Reader2 reads
 * back. Bytes are collected in a ByteArrayOutputStream and, on close, sent on as header plus
 * payload. Headers longer than one byte are assembled in a GrowableByteBuffer kept in a
 * caller-supplied AtomicReference, so one scratch buffer serves every write that shares that
 * reference.
 */
package app.codec;

import app.article.GrowableByteBuffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicReference;

public final class BufferUtil {

    /**
     * Returns the cached buffer emptied and grown to at least length bytes, creating and caching
     * it on first use; a zero or negative length is raised to 1 before it is used as a capacity.
     */
    private static final GrowableByteBuffer obtainBuffer(AtomicReference<GrowableByteBuffer> reference, int length) {
        GrowableByteBuffer buffer = reference.get();
        length = Math.max(length, 1);
        if (buffer == null) {
            buffer = new GrowableByteBuffer(length);
            reference.set(buffer);
        }
        else {
            buffer.reset();
            buffer.ensureCapacity(length);
        }
        return buffer;
    }

    public static final class PooledOutputStream extends ByteArrayOutputStream {


        private final AtomicReference<GrowableByteBuffer> bufferRef;
        private OutputStream out;
        private boolean lengthPrefixed;

        public PooledOutputStream(AtomicReference<GrowableByteBuffer> buffer, OutputStream out, boolean lengthPrefixed) {
            super(32);
            this.bufferRef = buffer;
            this.out = out;
            this.lengthPrefixed = lengthPrefixed;
        }

        @Override
        public final void close() throws IOException {
            // Each close writes the bytes collected so far as one block; an empty stream produces
            // only the single byte 0.
            writeBlock(out, buf, 0, count, lengthPrefixed, bufferRef);
            super.close();
        }

        public final void flushAndReset() throws IOException {
            close();
            reset();
        }

        static final void writeBlock(OutputStream out, byte[] buf, int offset, int count, boolean addLengthByteAlways, AtomicReference<GrowableByteBuffer> buffer) throws IOException {
            if (writeLength(out, count, addLengthByteAlways, buffer)) {
                out.write(buf, offset, count);
            }
        }

        // Short lengths are written as one byte, longer ones as 0x80 | byte count followed by the big-endian length.
        static final boolean writeLength(OutputStream out, int length, boolean addLengthByteAlways, AtomicReference<GrowableByteBuffer> buffer) throws IOException {
            // A zero length is sent as the lone byte 0, and false tells writeBlock to skip the
            // payload.
            if (length <= 0) {
                out.write(0);
                return false;
            }
            // addLengthByteAlways forces the multi-byte form even for small lengths, so 5 becomes
            // 0x81 0x05.
            if (addLengthByteAlways || length >= 128) {
                // Number of big-endian bytes, rounded up from the bit length: 300 has 9
                // significant bits, so (9 + 7) / 8 = 2 and the header is 0x82 0x01 0x2C.
                int numBytes = (32 - Integer.numberOfLeadingZeros(length) + 7) / 8;
                GrowableByteBuffer block = obtainBuffer(buffer, numBytes + 1);
                block.write(numBytes | 128);
                for (int i = numBytes - 1; i >= 0; i--) {
                    block.write((length >>> (8 * i)) & 0xFF);
                }
                block.writeTo(out);
            }
            else {
                out.write(length);
            }
            return true;
        }
    }

}
