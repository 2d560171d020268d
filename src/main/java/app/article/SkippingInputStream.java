/*
 * Input streams that skip by reading and discarding through their own read method, plus three
 * wrappers that cap how many bytes may be read from a source at a BigInteger, long or int limit.
 * Because skip goes through read, skipped bytes count against the limit. Once the limit is used
 * up, or the source reports end of stream, each wrapper returns -1. reset rebinds a wrapper to a
 * new source and limit so it can be reused.
 */
package app.article;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class SkippingInputStream extends ClosingInputStream
{
    /**
     * Upper bound on the size of the scratch buffer that skip allocates.
     */
    private static final int BARE_SKIP_SIZE = 2048;
    /**
     * Scratch buffer reused across skip calls and replaced only when a larger one is needed.
     */
    private byte[] buffer = null;

    protected SkippingInputStream(@Nullable InputStream input, boolean canClose)
    {
        super(input, canClose);
    }

    /**
     * Reads and discards up to maxSkip bytes in chunks of at most the buffer length, stops early
     * at end of stream, and returns how many bytes were consumed. For example, maxSkip 5000 with a
     * 2048-byte buffer reads 2048, 2048, then 904.
     */
    public final long drain(@NonNull byte[] buffer, long maxSkip) throws IOException
    {
        long skipCount = 0L;
        if (maxSkip > skipCount)
        {
            long read;
            int bufSize = buffer.length;
            skipCount = maxSkip;
            do
            {
                read = read(buffer, 0, (int) Math.min(bufSize, skipCount));
                if (read >= 0L)
                {
                    skipCount -= read;
                }
            }
            while ((skipCount > 0L) && (read >= 0L));

            // Converts the bytes still wanted into the bytes actually consumed.
            skipCount = maxSkip - skipCount;
        }

        return skipCount;
    }

    /**
     * Consumes the stream to its end and discards the data.
     */
    public final void readAll(@NonNull byte[] buffer) throws IOException
    {
        final int bufSize = buffer.length;
        while (read(buffer, 0, bufSize) >= 0) { }
    }

    @Override
    public final long skip(long maxSkip) throws IOException
    {
        long skipCount = 0L;
        if (maxSkip > skipCount)
        {
            // Sizes the buffer to just over the highest power of two in maxSkip, capped at 2048:
            // maxSkip 100 gives 65 bytes, and 5000 gives 2048.
            final int rawSize = (int) Math.min(Long.highestOneBit(maxSkip) + 1, (long) BARE_SKIP_SIZE);
            if (rawSize > 0)
            {
                final int bufSize = Math.min(BARE_SKIP_SIZE, rawSize);
                if ((this.buffer == null) || (this.buffer.length < bufSize))
                {
                    this.buffer = new byte[bufSize];
                }

                skipCount = drain(this.buffer, maxSkip);
            }
        }

        return skipCount;
    }

    public static final class BigIntegerLimitedStream extends SkippingInputStream
    {
        private BigInteger remaining;
        private int lastRead = 0;
        private BigInteger lastCount = null;

        public BigIntegerLimitedStream(@Nullable InputStream source, boolean canClose, BigInteger limit)
        {
            super(source, canClose);
            this.remaining = limit;
        }

        public final void reset(@Nullable InputStream source, BigInteger limit)
        {
            this.wrapped = source;
            this.remaining = limit;
        }

        @Override
        public final int read(@NonNull byte[] buffer, int offset, int length) throws IOException
        {
            if (length <= 0)
            {
                return 0;
            }
            else if (this.remaining.compareTo(BigInteger.ZERO) <= 0)
            {
                return -1;
            }

            // Caps the request at the remaining limit only when that limit fits in an int (bit
            // length under 32); a larger remainder cannot cut a request short.
            int readCount = remaining.bitLength() < Integer.SIZE ?
                    Math.min(length, this.remaining.intValue()) : length;
            readCount = this.wrapped.read(buffer, offset, readCount);
            if (readCount > 0)
            {
                // Caches the BigInteger for the last read size, so repeated reads of equal size
                // subtract without allocating a new value.
                if ((lastCount == null) || (lastRead != readCount))
                {
                    lastRead = readCount;
                    lastCount = BigInteger.valueOf(readCount);
                }

                this.remaining = this.remaining.subtract(this.lastCount);
            }
            else if (readCount < 0)
            {
                // End of the source exhausts the limit, so later reads return -1 without touching
                // the source.
                this.remaining = BigInteger.ZERO;
            }

            return readCount;
        }
    }

    public static final class LongLimitedStream extends SkippingInputStream
    {
        private long remaining;

        public LongLimitedStream(@Nullable InputStream source, boolean canClose, long limit)
        {
            super(source, canClose);
            this.remaining = limit;
        }

        public final void reset(@Nullable InputStream source, long limit)
        {
            this.wrapped = source;
            this.remaining = limit;
        }

        @Override
        public final int read(@NonNull byte[] buffer, int offset, int length) throws IOException
        {
            if (length <= 0)
            {
                return 0;
            }
            else if (this.remaining <= 0)
            {
                return -1;
            }

            // The minimum never exceeds length, which is an int, so the cast keeps the value.
            final int readCount1 = this.wrapped.read(buffer, offset, (int) Math.min(length, this.remaining));
            if (readCount1 > 0)
            {
                this.remaining -= readCount1;
            }
            else if (readCount1 < 0)
            {
                this.remaining = 0L;
            }

            return readCount1;
        }
    }

    public static final class IntLimitedStream extends SkippingInputStream
    {
        private int remaining;

        public IntLimitedStream(@Nullable InputStream source, boolean canClose, int limit)
        {
            super(source, canClose);
            this.remaining = limit;
        }

        public final void reset(@Nullable InputStream source, int limit)
        {
            this.wrapped = source;
            this.remaining = limit;
        }

        @Override
        public final int read(@NonNull byte[] buffer, int offset, int length) throws IOException
        {
            if (length <= 0)
            {
                return 0;
            }
            else if (this.remaining <= 0)
            {
                return -1;
            }

            // Asks the source for no more than the remaining limit; for example, remaining 10 and
            // length 4096 requests 10 bytes.
            final int readCount = this.wrapped.read(buffer, offset, Math.min(length, this.remaining));
            if (readCount > 0)
            {
                this.remaining -= readCount;
            }
            else if (readCount < 0)
            {
                this.remaining = 0;
            }

            return readCount;
        }
    }
}
