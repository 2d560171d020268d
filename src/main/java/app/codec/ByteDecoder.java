/*
 * Reads back length-framed blocks: Reader2 reads one header byte and returns a stream limited to
 * that block, picking an int, long or BigInteger limited stream by the size of the declared
 * length, or an unbounded raw stream for header 128. Each kind of stream is created once and reset
 * for later blocks, and BufferPool keeps one GrowableByteBuffer used both to read length bytes and
 * as scratch space while draining. Callers call decode, read the returned stream, then call finish
 * so the input is left at the next header; close drops the kept streams.
 */
package app.codec;

import app.article.ClosingInputStream;
import app.article.GrowableByteBuffer;
import app.article.SkippingInputStream;
import app.article.SkippingInputStream.BigIntegerLimitedStream;
import app.article.SkippingInputStream.IntLimitedStream;
import app.article.SkippingInputStream.LongLimitedStream;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class ByteDecoder {

    public static final class BufferPool extends AtomicReference<GrowableByteBuffer> {

        private final int size;

        public BufferPool() {
            this(32);
        }

        public BufferPool(int size) {
            super(null);

            this.size = size;
        }

        /**
         * The capacity only matters when the buffer is first created, where it is raised to at
         * least size; later calls just empty the existing buffer and return it.
         */
        final GrowableByteBuffer acquireBuffer(int capacity) {
            GrowableByteBuffer pbo = get();
            if (pbo == null) {
                pbo = new GrowableByteBuffer(Math.max(capacity, size));
                set(pbo);
            }
            else {
                pbo.reset();
            }
            return pbo;
        }

        public final GrowableByteBuffer getBuffer() {
            return acquireBuffer(0);
        }
    }

    public static class Reader2 implements Closeable {

        private static final int T_SHORT = 0;
        private static final int T_LONG = 1;
        private static final int T_LONGER = 2;
        private static final int T_RAW = 3;

        private final BufferPool pool;
        /**
         * Starting at T_RAW means finish before any decode goes to decodeRaw, where the still-null
         * raw stream is skipped.
         */
        private int type = T_RAW;
        private IntLimitedStream shortDecoder = null;
        private LongLimitedStream mediumDecoder = null;
        private BigIntegerLimitedStream longDecoder = null;
        private ReusableInputStream rawDecoder = null;
        private InputStream current = null;

        public Reader2(BufferPool pool) {
            super();
            this.pool = pool;
        }

        /**
         * Reads until end of stream or until two zero bytes in a row, which end a raw block; prev
         * starts at -1 so a single leading zero does not count. For 5, 0, 7, 0, 0 it stops after
         * the fifth byte.
         */
        private static final void skipUntilEnd(InputStream input) throws IOException {
            if (input != null) {
                int prev = -1;
                boolean cont = true;
                while (cont) {
                    int b = input.read();
                    cont = b >= 0 && (prev != 0 || b != 0);
                    if (cont) {
                        prev = b;
                    }
                }
            }
        }

        private static final void finishBlock(SkippingInputStream stream, BufferPool buffer) throws IOException {
            if (stream != null) {
                // Drains what is left of the block by reading it into the pooled buffer's backing
                // array, which serves only as scratch space.
                stream.readAll(buffer.getBuffer().getBuffer());
            }
        }

        final InputStream getInput() {
            return current;
        }

        public final InputStream decode(InputStream input) throws IOException {
            readHeader(input);
            return getInput();
        }

        @Override
        public final void close() throws IOException {
            // Each kept stream is closed and dropped, so the next decode builds fresh ones.
            if (shortDecoder != null) {
                shortDecoder.close();
                shortDecoder = null;
            }
            if (mediumDecoder != null) {
                mediumDecoder.close();
                mediumDecoder = null;
            }
            if (longDecoder != null) {
                longDecoder.close();
                longDecoder = null;
            }
            if (rawDecoder != null) {
                rawDecoder.close();
                rawDecoder = null;
            }
            current = null;
        }

        final boolean initBigDecoder(InputStream input, byte[] data, int size) {
            type = T_LONGER;
            // The pooled array can be longer than the length field, so it is cut to exactly size
            // bytes; signum 1 makes BigInteger read them as an unsigned magnitude.
            if (size < data.length) {
                byte[] shrink = new byte[size];
                System.arraycopy(data, 0, shrink, 0, size);
                data = shrink;
            }
            BigInteger bi = new BigInteger(1, data);
            if (longDecoder == null) {
                longDecoder = new BigIntegerLimitedStream(input, false, bi);
            }
            else {
                longDecoder.reset(input, bi);
            }
            current = longDecoder;
            return true;
        }

        boolean initRawDecoder(InputStream input) {
            type = T_RAW;
            if (rawDecoder == null) {
                rawDecoder = new ReusableInputStream(input, false);
            }
            else {
                rawDecoder.setInput(input);
            }
            current = rawDecoder;
            return true;
        }

        final boolean initShortDecoder(InputStream input, int length) {
            type = T_SHORT;
            if (shortDecoder == null) {
                shortDecoder = new IntLimitedStream(input, false, length);
            }
            else {
                shortDecoder.reset(input, length);
            }
            current = shortDecoder;
            return true;
        }

        final boolean initLongDecoder(InputStream input, long length) {
            type = T_LONG;
            if (mediumDecoder == null) {
                mediumDecoder = new LongLimitedStream(input, false, length);
            }
            else {
                mediumDecoder.reset(input, length);
            }
            current = mediumDecoder;
            return true;
        }

        void decodeRaw() throws IOException {
            skipUntilEnd(rawDecoder);
        }

        /**
         * Skips the unread rest of the current block so the input sits at the next header; without
         * it the next decode would read payload bytes as a header.
         */
        public final void finish() throws IOException {
            switch (type) {
                case T_SHORT: {
                    finishBlock(shortDecoder, pool);
                    break;
                }
                case T_LONG: {
                    finishBlock(mediumDecoder, pool);
                    break;
                }
                case T_LONGER: {
                    finishBlock(longDecoder, pool);
                    break;
                }
                case T_RAW: {
                    decodeRaw();
                    break;
                }
            }
        }

        final boolean readHeader(InputStream input) throws IOException {
            // Header values 0 to 127 are the block length itself, 128 opens a raw block, 129 to
            // 254 give a count of following length bytes, and end of stream or 255 is rejected
            // with an IOException.
            int header = input.read();
            if (header < 0) {
                throwInvalidFormat();
                // Not reached, since throwInvalidFormat throws.
                return true;
            }
            if (header < 128) {
                return initShortDecoder(input, header);
            }
            if (header >= 255) {
                throwInvalidFormat();
                return true;
            }
            if (header == 128) {
                return initRawDecoder(input);
            }

            // header 129..254: the low seven bits give the number of big-endian length bytes
            int length = header & 127;
            GrowableByteBuffer buffer = pool.acquireBuffer(length);
            int lengthOfLength = buffer.readChunk(input, length);
            if (lengthOfLength != length) {
                throwInvalidFormat();
                return true;
            }

            int limit = buffer.size();
            byte[] data = buffer.getBuffer();
            // Both the array and the filled size have to cover all length bytes before they are
            // read.
            if (data.length >= length && limit >= length) {
                // Up to three bytes fit an int; four fit only when the first byte's top bit is
                // clear, which data[0] >= 0 tests because byte is signed. Example: 0x82 0x01 0x2C
                // gives length 2 and block (0x01 << 8) | 0x2C = 300.
                if (length < 4 || (length == 4 && data[0] >= 0)) {
                    int block = 0;
                    for (int i = 0, o = 0; i < length; i++, o++) {
                        block = (block << 8) | (0xFF & data[o]);
                    }
                    return initShortDecoder(input, block);
                }
                // The same rule at eight bytes keeps the value a non-negative long; anything
                // longer goes to a BigInteger.
                if (length < 8 || (length == 8 && data[0] >= 0)) {
                    long block = 0;
                    for (int i = 0, o = 0; i < length; i++, o++) {
                        block = (block << 8) | (0xFF & data[o]);
                    }
                    return initLongDecoder(input, block);
                }
                return initBigDecoder(input, data, length);
            }
            throwInvalidFormat();
            return true;
        }
    }

    private static final void throwInvalidFormat() throws IOException {
        throw new IOException("Invalid format!");
    }

    private static final class ReusableInputStream extends ClosingInputStream {

        ReusableInputStream(InputStream in, boolean closeWhenDone) {
            super(in, closeWhenDone);
        }

        /**
         * Swapping the wrapped stream lets the single raw decoder be reused for each new input.
         */
        public final void setInput(InputStream in) {
            wrapped = in;
        }
    }

}
