package app.util;

/**
 * Utility Class for byte-Array/byte.
 * */
@SuppressWarnings("WeakerAccess")
public final class ByteUtils2 {

    /**
     * Converts bytes to integer (little-endian).
     * */
    public final static int bytesToInt(final byte[] value) {

        int res = 0;
        // Little-endian, so {0x01, 0x02} gives 513. sh overflows to 0 after four bytes, so later
        // bytes add nothing.
        for (int i = 0, sh = 1; i < value.length; i++, sh *= 1 << 8) {
            res += (value[i] & 0xFF) * sh;
        }

        return res;
    }

}
