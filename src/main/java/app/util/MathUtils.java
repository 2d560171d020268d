package app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.UUID;

/**
 * Utility class for mathematical operations.
 * */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class MathUtils {

    /**
     * Converts an int value to a String Value.
     * */
    public final static String intToString(int dig) {
        return Integer.toString(dig);
    }

    /**
     * Converts a boolean value, to String with an option
     * to get a Number (1/0) as String, if preferred.
     * @param b Boolean Value.
     * @param asNumericString If boolean value should return as number.
     * @return (Number)String = 1/0; (Value)Boolean.toString() = true/false
     * */
    public final static String boolToString(boolean b, boolean asNumericString) {

        String result;
        if (asNumericString) {
            result = b ? "1" : "0";
        } else {
            // Gives "true" or "false".
            result = b ? Boolean.TRUE.toString() : Boolean.FALSE.toString();
        }

        return result;
    }

    /**
     * Converts an UUID to a byte-Array, based on 16 Bytes for a valid UUID.
     * */
    public final static byte[] uuidToBytes(UUID uuid) {

        ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[16]);
        // Most significant byte first, so the 16 bytes follow the hex order of UUID.toString().
        byteBuffer.order(ByteOrder.BIG_ENDIAN);

        byteBuffer.putLong(uuid.getMostSignificantBits());
        byteBuffer.putLong(uuid.getLeastSignificantBits());

        return byteBuffer.array();
    }

    /**
     * Comparator Method.
     * @return 0, if both Method's equal; -1 if left one is lower (<span>&lt;</span>);
     * 1 if right one is higher/lower (<span>&gt;</span>)
     * */
    public final static int compareInt(int l, int r) {
        // Compares instead of subtracting, because l - r can overflow. For example, MIN_VALUE - 1
        // wraps to a positive number, but this still returns -1.
        return l < r ? -1 : l == r ? 0 : 1;
    }

    /**
     * Comparator method.
     * @param left Left side of equation.
     * @param right Right side to compare.
     * @param endAlwaysWithNull If Nulls should look like this: [0, 1, 2, 3, 4, 5, null, null], otherwise look them { null, null, 0, 1, 2, 3, 4, 5 ]
     * @return 1, if left is bigger, then Right one; 0, if both values are equal or null; -1 if right item is bigger than left one.
     * */
    public final static int compareNullable(Integer left, Integer right, boolean endAlwaysWithNull) {

        if (left == null) {
            if (right == null) {
                return 0;
            }
            // Null sorts before every number unless endAlwaysWithNull is set, then after it. Two
            // nulls are equal.
            return !endAlwaysWithNull ? -1 : 1;
        }
        else if (right == null) {
            return !endAlwaysWithNull ? 1 : -1;
        }

        return MathUtils.compareInt(left, right);
    }

    /**
     * Returns a Zero-Constant UUID.
     * @return Zero-Filled UUID.
     * @see UUID
     * */
    public final static UUID nilUuid() {
        return new UUID(0, 0);
    }

    /**
     * <b>Caution:</b><br/>
     * This method divides two numbers, and checks to divide with
     * result null/zero (<code>null/zero</code>).
     * @see #safeDivideFloat(float, float)
     * @param a The dividend (Zähler).
     * @param b The divisor (Nenner).
     * @return x / y operation, otherwise <code>0.0;</code> if <code>b = null/zero</code>.
     **/
    public final static double safeDivide(double a, double b) {
        // Negative zero also equals 0.0 and gives 0.0. A NaN divisor passes the check and yields
        // NaN.
        return b != 0.0 ? (a / b) : 0.0;
    }

    /**
     * <b>Caution:</b><br/>
     * This method divides two numbers, and checks to divide with
     * result null/zero (<code>null/zero</code>).
     * @see #safeDivide(double, double)
     * @param a The dividend (Zähler).
     * @param b The divisor (Nenner).
     * @return x / y operation, otherwise <code>0f;</code> if <code>b = null/zero</code>.
     **/
    public final static float safeDivideFloat(float a, float b) {
        return divideOrDefault(a, b, 0f);
    }

    /**
     * <b>Caution:</b><br/>
     * This method divides two numbers, and checks to divide with
     * result null/zero (<code>null/zero</code>).
     * @see #safeDivide(double, double)
     * @param a The dividend (Zähler).
     * @param b The divisor (Nenner).
     * @param d The default value to return if b is zero (0).
     * @return x / y operation, otherwise <code>d;</code> if <code>b = null/zero</code>.
     **/
    public final static float divideOrDefault(float a, float b, float d) {
        return b != 0f ? (a / b) : d;
    }

    /**
     * <b>Caution:</b><br/>
     * This method divides two integer-numbers, and checks to divide with
     * result null/zero (<code>null/zero</code>).
     * @see #safeDivideFloat(float, float)
     * @see #safeDivide(double, double)
     * @param a The dividend (Zähler).
     * @param b The divisor (Nenner).
     * @return x / y operation, otherwise <code>0;</code> if <code>b = null/zero</code>.
     **/
    public final static int safeDivideInt(int a, int b) {
        // Integer division truncates toward zero, e.g. -7 / 2 = -3. MIN_VALUE / -1 overflows back
        // to MIN_VALUE.
        return b != 0 ? (a / b) : 0;
    }

    /**
     * Helper Method for number formatting.
     * @return A rounded Value as String.
     * */
    public final static String formatFixed(double d, int fixed) {
        return formatDecimal(d, fixed, true);
    }

    /**
     * Formats a value with the given number of decimals, optionally
     * removing trailing zeros.
     * */
    public final static String formatDecimal(double d, int decimals, boolean displayZeros) {

        if (decimals <= 0) {
            // Math.round rounds half up, so 2.5 gives "3" and -2.5 gives "-2".
            return String.valueOf(Math.round(d));
        }

        String pow = "";
        // round value
        double rounded = MathUtils.roundDecimal(d, decimals);
        // pow holds the digits of the integer part and sets the target length. For d = 2.5 and
        // decimals = 3, pow is "2" and dec is "2.500".
        pow += (int) rounded;
        String dec = BigDecimal.valueOf(rounded).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
        while (dec.length() < pow.length() + 1 + decimals) {
            dec += "0";
        }

        if (displayZeros) {
            return dec;
        }

        // Trailing zeros are cut first, then a dangling dot, e.g. "2.500" becomes "2.5" and
        // "3.000" becomes "3".
        int i = dec.length() - 1;
        while ((i >= 0) && (dec.charAt(i) == '0')) {
            dec = dec.substring(0, i);
            i--;
        }
        if ((i >= 0) && (dec.charAt(i) == '.')) {
            dec = dec.substring(0, i);
        }
        if (dec.length() > 0) {
            return dec;
        }
        else {
            return "0";
        }
    }

    /**
     * Helper Method for number formatting.
     * <p/>
     * For example: <code>MathUtils.formatZeroPadded(4, 2) = '04'</code>.<br/>
     * <code>...</code>
     * @return Returns a String with leading Zeros before actual Number.
     * */
    public final static String formatZeroPadded(int dig, int places) {
        // Locale.ENGLISH keeps ASCII digits whatever the default locale. The width includes a
        // minus sign, so (-4, 3) gives "-04".
        return String.format(Locale.ENGLISH, "%0" + places + "d", dig);
    }

    /**
     * Determines a given range for value.
     * */
    public final static boolean inRange(int value, int min, int max) {
        // Both bounds are inclusive.
        return value >= min && value <= max;
    }

    /**
     * Returns an Int Object as regular Value, Null - Safe.
     * @return d if value is null or the actual value of value.
     * */
    public final static int unboxOrInt(Integer value, int d) {
        return value != null ? value : d;
    }

    /**
     * Returns a Boolean Object as regular Value, Null - Safe.
     * @return d if value is null or the actual value of value.
     * */
    public final static boolean booleanOrDefault(Boolean value, boolean d) {
        return value != null ? value : d;
    }

    public final static float minFloat(float a, float b) {
        return a < b ? a : b;
    }

    public final static int maxInt(int a, int b) {
        return a > b ? a : b;
    }

    public final static float maxFloat(float a, float b) {
        return a > b ? a : b;
    }

    public final static int minInt(int a, int b) {
        return a > b ? b : a;
    }

    /**
     * Returns the lowest value from an array of numbers.
     * @see Math#min(float, float)
     * @param a Array of Numbers.
     * @return If array has no content, it will return 0, otherwise a number.
     * */
    public final static int minOfArray(int ...a) {

        // An empty or null array gives 0, the same as a real minimum of 0.
        if (a == null || a.length <= 0) {
            return 0;
        }

        int n = a[0];

        for (int i = 1, In = a.length; i < In; i++) {
            if (a[i] < n) {
                n = a[i];
            }
        }

        return n;
    }

    /**
     * Gives back a Modulo of zwo given numbers unless a given divisor can't be null / 0,
     * otherwise it will simply return 0 (null).
     * */
    public final static int safeModulo(int dig, int divBy) {
        // The result takes the sign of dig, e.g. -7 % 3 = -1.
        return divBy != 0 ? dig % divBy : 0;
    }

    public final static double safePow(double base, double exp) {
        // Any zero base gives 0, even for exponent 0, where Math.pow would give 1.
        return base != 0 ? Math.pow(base, exp) : 0;
    }

    public final static float clampFloat(float val, float min, float max) {

        // Reversed bounds are swapped, so clampFloat(15, 10, 0) clamps to 10.
        if (min > max) {
            // swap
            float t;
            t = min;
            min = max;
            max = t;
        }

        // Raise to min first, then cap at max.
        return minFloat(maxFloat(val, min), max);
    }

    /**
     * Can be used for calculation if is a value in range
     * @param val The value to check.
     * @param min The value, that value val can't be smaller as.
     * @param max The value, that the value val can't be bigger as.
     * @return value val if is between min and max, otherwise one of this values, if value is bigger or smaller.
     * */
    public final static int clampInt(int val, int min, int max) {

        if (min > max) {
            int t;
            t = min;
            min = max;
            max = t;
        }

        // Swapped bounds behave like ordered ones, e.g. clampInt(-5, 10, 0) gives 0.
        return minInt(maxInt(val, min), max);
    }

    /**
     * @see MathUtils#formatDecimal(double, int, boolean)
     * @see MathUtils#formatFixed(double, int)
     * @param num A number to be rounded.
     * @param places The <b>exact</b> decimal places of the given value to keep after rounding.
     * */
    public final static double roundDecimal(double num, int places) {
        // Scales, rounds half up, then scales back. For example, 1.2345 with 2 places gives
        // round(123.45) = 123, then 1.23. Negative places round to tens, e.g. 1234 with -1 gives
        // 1230.
        double i = Math.pow(10, places);
        return i != 0 ? Math.round(num * i) / i : 0.0;
    }

    public final static float roundFloat(float num, int places) {
        float i = (float) Math.pow(10, places);
        // Math.round(float) returns an int, so num * 10^places beyond the int range is clamped.
        return i != 0.0f ? Math.round(num * i) / i : 0.0f;
    }

    /**
     * Converts an int to a hex-string with the given number of digits;
     * negative values are treated as unsigned if not signed.
     * */
    public final static String toHex(int dec, int digits, boolean signed) {

        if (! signed && dec < 0) {
            // Widening with the mask reads the 32 bits as unsigned, e.g. -1 becomes 0xFFFFFFFF and
            // prints "FFFFFFFF".
            long reverse = 0xFFFF_FFFFL & dec;
            return MathUtils.toHexLong(reverse, digits);
        }

        // The mask is limited to 0..8 hex digits. 8 needs its own case because an int shift by 32
        // shifts by 0 and would give a mask of 0. With 2 digits the mask is 0xFF, so 0x1234 gives
        // "34". The format width still uses the unclamped digits.
        int valDigits = Math.max(Math.min(digits, 8), 0);
        int realNum = valDigits == 8 ? 0xFFFF_FFFF : (1 << (4 * valDigits)) - 1;
        String dataFormat = "%0" + digits + "X";

        return String.format(dataFormat, dec & realNum);
    }

    public final static String toHexLong(long dec, int digits) {

        // actual number of digits (maximum 16)
        int valDigits = Math.max(Math.min(digits, 16), 0);
        // 16 is handled separately because a long shift by 64 shifts by 0.
        long realNum =
                valDigits == 16 ? 0xFFFFFFFFFFFFFFFFL : (1L << (4 * valDigits)) - 1;
        String dataFormat = "%0" + digits + "X";

        return String.format(dataFormat, dec & realNum);
    }
}
