/*
 * Computes a block-based hash. Bytes passed to update or updateRange collect in a one-block
 * buffer, and each full block is handed to compressBlock. digest() pads and finalizes once, then
 * copies state words out. Digest owns the buffer, its fill position (the ByteBuffer position) and
 * a running bit count modulo a subclass-given modulus. Sha256Base supplies the 64-byte block
 * compression over eight int words, the padding and the big-endian output, and Sha256 supplies the
 * starting words. After digest(), any update throws RejectedExecutionException, while a repeated
 * digest() returns the same bytes.
 */
package app.crypto.digest;

import android.annotation.SuppressLint;

import app.util.ArrayUtils;

import java.math.BigInteger;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.concurrent.RejectedExecutionException;

@SuppressWarnings("WeakerAccess")
public abstract class Digest {
    /**
     * buffer and byteBuffer share one array; the ByteBuffer position is the number of bytes
     * buffered and stays below blockSize between calls.
     */
    protected final byte[] buffer;
    protected final ByteBuffer byteBuffer;
    private final BigInteger bitModulus;
    private final int digestLength;
    protected final int blockSize;
    private boolean finalized = false;

    /**
     * Total input length in bits, reduced modulo bitModulus after each update; padding writes it
     * into the last block.
     */
    protected BigInteger bitCount = BigInteger.ZERO;

    Digest(int blockSize, int digestLength, BigInteger bitModulus) {
        this.blockSize = blockSize;
        this.digestLength = digestLength;
        this.bitModulus = bitModulus;
        buffer = new byte[blockSize];
        Arrays.fill(buffer, (byte) 0);
        byteBuffer = ByteBuffer.wrap(buffer, 0, blockSize);
    }

	private final void checkNotFinalized() {
        if (finalized) {
            throw new RejectedExecutionException(
                    getClass().getName() + ": Finalized hash can not be finalized!");
        }
    }

    protected abstract void compressBlock();

    @SuppressLint("Range")
    public byte[] digest() {
    	byte[] digest = new byte[digestLength];
        // digest() always passes offset 0, so the whole new array receives the first digestLength
        // bytes of state.
        absorb(digest, 0, digestLength);
        return digest;
    }

    private final void absorb(byte[] out, int offset, int length) {
        // Finalization runs only on the first call, so a second digest() skips it and copies the
        // same state out again.
        if (!finalized) finalizeDigest();
        writeState(out, offset, length);
    }

    protected void finalizeDigest() {
        checkNotFinalized();
        finalized = true;
    }

    protected void reset() {
        Arrays.fill(buffer, (byte) 0);
        ((Buffer) byteBuffer).clear();
        bitCount = BigInteger.ZERO;
        finalized = false;
    }

    protected abstract void writeState(byte[] out, int offset, int length);

    public final void update(byte[] in) {
        updateRange(in, 0, in.length);
    }

    public final void updateRange(byte[] in, int offset, int length) {
        checkNotFinalized();
        if (length <= 0) return;
        // The shift happens in long, so a length up to Integer.MAX_VALUE cannot overflow before
        // the modulus is applied.
        bitCount = bitCount.add(BigInteger.valueOf(((long) length) << 3)).mod(bitModulus);

        int position = byteBuffer.position();

        // Counts the blocks completed by the buffered bytes plus the new ones: with 60 buffered
        // and 10 new, (10 + 60) / 64 = 1, so 4 bytes fill and compress the block and 6 remain for
        // the buffer.
        final int blockCount = (length + position) / blockSize;
        if (blockCount > 0) {
            int remainingToFill = blockSize - position;
            if (remainingToFill > 0) {
                ArrayUtils.copy(in, offset, buffer, position, remainingToFill);
                offset += remainingToFill;
                length -= remainingToFill;
            }
            compressBlock();

            for (int i = 1; i < blockCount; i++) {
                ArrayUtils.copy(in, offset, buffer, 0, blockSize);
                offset += blockSize;
                length -= blockSize;
                compressBlock();
            }
            // compressBlock may move the position, so it is reset to 0 and the leftover bytes go
            // to the start of the buffer.
            position = ((Buffer) byteBuffer).position(0).position();
        }
        // Input that ends exactly on a block boundary leaves nothing to buffer.
        if (length <= 0) return;
        ArrayUtils.copy(in, offset, buffer, position, length);
        ((Buffer) byteBuffer).position(position + length);
    }

    private static abstract class Sha256Base extends Digest {
        private static final int[] ROUND_CONSTANTS = {
                0x428A2F98, 0x71374491, 0xB5C0FBCF, 0xE9B5DBA5, 0x3956C25B, 0x59F111F1, 0x923F82A4, 0xAB1C5ED5,
                0xD807AA98, 0x12835B01, 0x243185BE, 0x550C7DC3, 0x72BE5D74, 0x80DEB1FE, 0x9BDC06A7, 0xC19BF174,
                0xE49B69C1, 0xEFBE4786, 0x0FC19DC6, 0x240CA1CC, 0x2DE92C6F, 0x4A7484AA, 0x5CB0A9DC, 0x76F988DA,
                0x983E5152, 0xA831C66D, 0xB00327C8, 0xBF597FC7, 0xC6E00BF3, 0xD5A79147, 0x06CA6351, 0x14292967,
                0x27B70A85, 0x2E1B2138, 0x4D2C6DFC, 0x53380D13, 0x650A7354, 0x766A0ABB, 0x81C2C92E, 0x92722C85,
                0xA2BFE8A1, 0xA81A664B, 0xC24B8B70, 0xC76C51A3, 0xD192E819, 0xD6990624, 0xF40E3585, 0x106AA070,
                0x19A4C116, 0x1E376C08, 0x2748774C, 0x34B0BCB5, 0x391C0CB3, 0x4ED8AA4A, 0x5B9CCA4F, 0x682E6FF3,
                0x748F82EE, 0x78A5636F, 0x84C87814, 0x8CC70208, 0x90BEFFFA, 0xA4506CEB, 0xBEF9A3F7, 0xC67178F2
        };

        private final int[] state = new int[8];
        private final int[] schedule = new int[64];
        /**
         * Created after the superclass constructor, so byteBuffer already exists; with the
         * ByteBuffer default order it reads the 64 bytes as 16 big-endian ints.
         */
        private final IntBuffer blockWords = byteBuffer.asIntBuffer();

        Sha256Base(int digestLength) {
            super(64, digestLength, Sha256Base.TWO_64);
        }

        private static final int choose(int x, int y, int z) {
            // Because & binds tighter than ^, each result bit is y's bit where x has 1 and z's bit
            // where x has 0.
            return z ^ x & (y ^ z);
        }

        private static final int maj(int x, int y, int z) {
            // Each result bit is the value held by at least two of the three inputs.
            return (x & y) ^ (x & z) ^ (y & z);
        }

        private static final int rotr(int word, int bits) {
            return (word >>> bits) | (word << (32 - bits));
        }

        @Override
        protected final void compressBlock() {
            int a, b, c, d, e, f, g, h;
            a = state[0];
            b = state[1];
            c = state[2];
            d = state[3];
            e = state[4];
            f = state[5];
            g = state[6];
            h = state[7];
            ((Buffer) byteBuffer).clear();
            ((Buffer) blockWords).clear();
            // Both views are cleared first so the read starts at byte 0; this also leaves
            // byteBuffer at position 0.
            blockWords.get(schedule, 0, 16);
            // blockSize (64) also serves as the schedule length and, below, the round count.
            for (int i = 16; i < blockSize; i++) {
                final int x0 = rotr(schedule[i - 15], 7) ^ rotr(schedule[i - 15], 18)
                        ^ (schedule[i - 15] >>> 3);
                final int x1 = rotr(schedule[i - 2], 17) ^ rotr(schedule[i - 2], 19)
                        ^ (schedule[i - 2] >>> 10);
                // int addition wraps modulo 2^32, which the schedule and round arithmetic depend
                // on.
                schedule[i] = schedule[i - 16] + x0 + schedule[i - 7] + x1;
            }
            int t1, t2;
            for (int i = 0; i < blockSize; i++) {
                t1 = h + (rotr(e, 6) ^ rotr(e, 11) ^ rotr(e, 25)) + choose(e, f, g)
                        + ROUND_CONSTANTS[i] + schedule[i];
                t2 = (rotr(a, 2) ^ rotr(a, 13) ^ rotr(a, 22)) + maj(a, b, c);
                h = g;
                g = f;
                f = e;
                e = d + t1;
                d = c;
                c = b;
                b = a;
                a = t1 + t2;
            }
            // The block's result is added to the previous state rather than replacing it.
            state[0] += a;
            state[1] += b;
            state[2] += c;
            state[3] += d;
            state[4] += e;
            state[5] += f;
            state[6] += g;
            state[7] += h;
        }

        /**
         * Static, so it is set when the class initializes, before any constructor passes it up.
         */
        private static final BigInteger TWO_64 = BigInteger.ONE.shiftLeft(64);

        protected abstract int[] initialState();

        // Pads with 0x80, zeros and the 64-bit big-endian bit count, spilling into an extra block if needed.
        @Override
        protected final void finalizeDigest() {
            super.finalizeDigest();
            // The position is below 64 on entry, so the marker byte always fits.
            byteBuffer.put((byte) 0x80);
            int start = byteBuffer.position();
            final int limit = blockSize - (Long.SIZE / Byte.SIZE);
            // Eight bytes are needed for the length: 55 data bytes put the marker at 55 and fit,
            // while 56 bytes move the position to 57 and force an extra block of zeros plus the
            // length.
            if (byteBuffer.position() > limit) {
                if (start < blockSize) Arrays.fill(buffer, start, blockSize, (byte) 0);
                compressBlock();
                ((Buffer) byteBuffer).clear();
                start = byteBuffer.position();
            }
            Arrays.fill(buffer, start, blockSize - (Long.SIZE / Byte.SIZE), (byte) 0);
            ((Buffer) byteBuffer).position(limit);
            // The 64-bit count is split into two ints and written high word first, giving a
            // big-endian length.
            int bitCountLow = (int) bitCount.longValue();
            int bitCountHigh = (int) bitCount.shiftRight(32).longValue();
            byteBuffer.putInt(bitCountHigh);
            byteBuffer.putInt(bitCountLow);
            compressBlock();
        }

        @Override
        protected final void reset() {
            super.reset();
            // Copies the starting words into state; without it compression would begin from zeros.
            System.arraycopy(initialState(), 0, state, 0, 8);
        }

        @Override
        protected final void writeState(byte[] out, int offset, int length) {
            ByteBuffer ob = ByteBuffer.wrap(out, offset, length);
            // With length 30 there are 7 whole words, then a remainder of 2 writes the top two
            // bytes of state[7]; a remainder of 3 adds the next byte.
            final int words = length / (Integer.SIZE / Byte.SIZE);
            final int remainder = length % (Integer.SIZE / Byte.SIZE);
            if (words > 0) ob.asIntBuffer().put(state, 0, words);
            if (remainder > 0) {
                ((Buffer) ob).position(words * (Integer.SIZE / Byte.SIZE));
                int byteOffset = (Integer.SIZE / Byte.SIZE);
                int remaining = remainder;

                if (remaining >= (Short.SIZE / Byte.SIZE)) {
                    byteOffset -= (Short.SIZE / Byte.SIZE);
                    ob.putShort((short) (state[words] >>> (byteOffset * Byte.SIZE)));
                    remaining -= (Short.SIZE / Byte.SIZE);
                }
                if (remaining >= 1) {
                    byteOffset -= 1;
                    ob.put((byte) (state[words] >>> (byteOffset * Byte.SIZE)));
                    remaining -= 1;
                }
            }
        }
    }

    public static final class Sha256 extends Sha256Base {

        private static final int[] INITIAL_STATE = {
                0x6A09E667, 0xBB67AE85, 0x3C6EF372, 0xA54FF53A,
                0x510E527F, 0x9B05688C, 0x1F83D9AB, 0x5BE0CD19
        };

        public Sha256() {
            super(32);
            // state starts as zeros, so reset() must load the starting words before any update.
            reset();
        }

        @Override
        public final byte[] digest() {
            return super.digest();
        }

        @Override
        protected final int[] initialState() {
            return INITIAL_STATE;
        }
    }

}
