/*
 * Static text helpers: null-tolerant comparison, replacement, trimming and case conversion;
 * splitting and joining; hex, UUID and number formatting; lenient parsing; charset conversion and
 * writers; URL and URI coding; and Android resource and HTML access. Most methods return null, an
 * empty value or a caller default on null or bad input, and log caught exceptions through
 * ParserDebug instead of throwing. Many public methods are thin wrappers around one shared
 * implementation, such as equalsIgnoring, formatNumber, joinArrayImpl or the parse...Or methods.
 * Numeric parsing falls back from integer to float to double and accepts a comma as the decimal
 * point. The class keeps no mutable state; the charset constants are resolved once when the class
 * loads.
 */
package app.util;

import android.text.TextUtils;

import app.article.AndroidAppUtils;
import app.article.BitFlags;
import app.article.ParserDebug;
import app.article.StreamUtils;
import app.article.TextWriter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public final class StringUtils {
  /**
   * Digit tables indexed by a nibble value from 0 to 15; writeHexLower and writeHexUpper pick one,
   * so their output differs only in the case of a to f.
   */
  private static final char[] HEX_LOWER_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
  private static final char[] HEX_UPPER_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
  /**
   * Each constant comes from charsetForName, which logs and yields null when the runtime lacks the
   * name, so readers of these fields must allow for null.
   */
  public static final Charset UTF_8 = charsetForName("UTF-8");
  public static final Charset UTF_16BE = charsetForName("UTF-16BE");
  public static final Charset UTF_16LE = charsetForName("UTF-16LE");
  public static final Charset ASCII = charsetForName("ASCII");
  public static final Charset ISO_8859_1 = charsetForName("ISO-8859-1");
  public static final Charset US_ASCII = charsetForName("US-ASCII");
  /**
   * Treats null as zero length instead of throwing.
   */
  public static final int length(String s) { return s != null ? s.length() : 0; }
  public static final String nullToEmpty(String s) { return s == null ? "" : s; }
  public static final <T extends CharSequence> T emptyToNull(T s) { return isEmpty(s) ? null : s; }
  /**
   * Null becomes "", not null; toLowerCase itself throws on null.
   */
  public static final String toLowerNullSafe(String s) { return s != null ? toLowerCase(s) : ""; }
  /**
   * Locale.ENGLISH makes the case mapping the same whatever the device locale is.
   */
  public static final String toLowerCase(String s) { return s.toLowerCase(Locale.ENGLISH); }
  public static final String toUpperNullSafe(String s) { return s != null ? toUpperCase(s) : ""; }
  public static final String toUpperCase(String s) { return s.toUpperCase(Locale.ENGLISH); }
  /**
   * Null sorts before any string and two nulls are equal, so compareStrings(null, "a", false) is
   * -1; otherwise the String comparison result is returned unchanged.
   */
  public static final int compareStrings(String a, String b, boolean ignoreCase) {
    if (a == null && b == null) return 0;
    if (a == null) return -1;
    if (b == null) return 1;
    return ignoreCase ? a.compareToIgnoreCase(b) : a.compareTo(b);
  }
  /**
   * True when both are null or both hold the same characters; case matters.
   */
  public static final boolean equalsNullSafe(String a, String b) { return a != null && a.equals(b) || a == null && b == null; }
  public static final boolean equalsIgnoreCase(String a, String b) { return equalsIgnoring(a, b, false); }
  /**
   * The comparison always ignores case; the flag only controls nulls. With nullSafe, null turns
   * into "" first, so equalsIgnoring(null, "", true) is true while equalsIgnoring(null, "", false)
   * is false.
   */
  public static final boolean equalsIgnoring(String s1, String s2, boolean nullSafe) {
    if (nullSafe) { s1 = nullToEmpty(s1); s2 = nullToEmpty(s2); }
    return s1 != null && s1.equalsIgnoreCase(s2) || s1 == null && s2 == null;
  }
  /**
   * Returns at the first match, and a null array matches nothing. The case-insensitive path also
   * treats null and "" as equal; the exact path does not.
   */
  public static final boolean equalsAny(String s1, boolean ignoreCase, String... array) {
    if (array != null) for (String i : array) if (ignoreCase ? equalsIgnoring(s1, i, true) : equalsNullSafe(s1, i)) return true;
    return false;
  }
  public static final boolean equalsAnyExact(String s1, String[] array) { return equalsAny(s1, false, array); }
  /**
   * s2 is compared ignoring case, while entries of array must match exactly.
   */
  public static final boolean equalsAnyOrExact(String s1, String s2, String... array) { return equalsIgnoreCase(s1, s2) || equalsAnyExact(s1, array); }
  /**
   * A null target or replacement becomes "". String.replace with an empty target inserts the
   * replacement between every character, so replaceNullSafe("ab", null, "-") yields "-a-b-". A
   * null source gives null.
   */
  public static final String replaceNullSafe(String sourceStr, String toReplaceStr, String replaceWithStr) {
    return sourceStr != null ? sourceStr.replace(nullToEmpty(toReplaceStr), nullToEmpty(replaceWithStr)) : null;
  }
  /**
   * toReplace is a regular expression and replaceWith follows replaceAll rules, so $ and backslash
   * in it act as group references or escapes. A null source gives null.
   */
  public static final String replaceRegexNullSafe(String source, String toReplace, String replaceWith) {
    return source != null ? source.replaceAll(nullToEmpty(toReplace), nullToEmpty(replaceWith)) : null;
  }
  public static final String replaceAllRegex(String source, String toReplace, String replaceWith) { return replaceRegexNullSafe(source, toReplace, replaceWith); }
  public static final String replaceRegex(String s, String regex, String replaceWith) { return s.replaceAll(regex, replaceWith); }
  public static final String replaceRegexQuick(String s, String regex, String replaceWith) { return replaceRegex(s, regex, replaceWith); }
  /**
   * Despite the parameter name, the match is literal, because String.replace does no regex
   * interpretation.
   */
  public static final String replaceLiteral(String s, String regex, String replaceWith) { return s.replace(regex, replaceWith); }
  /**
   * Zero or a negative count yields ""; repeatChar('0', 3) is "000", which formatNumber uses to
   * build its decimal pattern.
   */
  public static final String repeatChar(char c, int times) {
    if (times > 0) { char[] v = new char[times]; Arrays.fill(v, c); return new String(v); } else return "";
  }
  public static final String repeatCharOrEmpty(char c, int times) {
    if (times > 0) { char[] v = new char[times]; Arrays.fill(v, c); return new String(v); } else return "";
  }
  /**
   * Null becomes "" and strings no longer than maxLength come back unchanged. Longer ones are cut:
   * without the marker "abcdefgh" with maxLength 5 gives "abcde"; with the marker it gives "abcd"
   * followed by the three-character marker, seven characters in all. The marker path needs
   * maxLength of at least 1, since it copies maxLength - 1 characters.
   */
  public static final String truncate(String s, int maxLength, boolean appendMarker) {
    String orEmpty = nullToEmpty(s);
    return orEmpty.length() > maxLength
        ? appendMarker ? String.copyValueOf(orEmpty.toCharArray(), 0, maxLength - 1) + "\u00ef\u00bf\u00bd"
        : String.copyValueOf(orEmpty.toCharArray(), 0, maxLength) : orEmpty;
  }
  /**
   * Null in, null out; trimLeading does the work and does not check for null.
   */
  public static final String trimStart(String s) { return s != null ? trimLeading(s) : null; }
  public static final String trimLeading(String s) { return s.replaceAll("^\\s+", ""); }
  public static final String trimTrailing(String s) { return s != null ? s.replaceAll("\\s+$", "") : null; }
  /**
   * Null stays null, because both halves pass it through.
   */
  public static final String trimBoth(String s) { return trimTrailing(trimStart(s)); }
  /**
   * Needs at least one character and nothing but 0 to 9, so "", "-1" and "1.0" all give false.
   */
  public static final boolean isDigits(String s) { return s.matches("^[0-9]+$"); }
  /**
   * seek is the text that is searched, and sourceText is only the fallback returned when seek or
   * delim is empty or delim is not found. Only the first occurrence counts:
   * substringAfter("a=b=c", "=", "x") gives "b=c".
   */
  public static final String substringAfter(String seek, String delim, String sourceText) {
    if (isNotEmpty(seek) && isNotEmpty(delim)) {
      int l = delim.length();
      int i = seek.indexOf(delim);
      return i >= 0 ? seek.substring(i + l) : sourceText;
    } else return sourceText;
  }
  /**
   * Builds lowercase snake case. A run of capitals becomes one lowercased word, and so does the
   * capital that starts the following word: "fooBar" gives "foo_bar", while "XMLParser" gives
   * "xmlparser". Lowercase letters, digits and '_' are copied, and any other character, such as
   * '-' or a space, becomes '_'. Null gives null.
   */
  public static final String toSnakeCase(String s) {
    if (s != null) {
      String r = ""; int sl = s.length();
      for (int i = 0; i < sl; ++i) {
        char c = s.charAt(i); String v;
        if (containsChar("ABCDEFGHIJKLMNOPQRSTUVWXYZ", c)) {
          // i moves past the run of capitals and is then set to the run's last index, so the
          // loop's own ++i resumes right after it.
          v = "" + c; int l = ++i;
          while (l < sl && containsChar("ABCDEFGHIJKLMNOPQRSTUVWXYZ", s.charAt(l))) v += s.charAt(l++);
          // An underscore is inserted only when r is non-empty and does not already end in one, so
          // "_Bar" gives "_bar", not "__bar".
          i = l - 1; if (r.length() > 0 && r.charAt(r.length() - 1) != '_') r += "_"; r += toLowerNullSafe(v);
        } else if (containsChar("abcdefghijklmnopqrstuvwxyz0123456789_", c)) r += c;
        else r += "_";
      } return r;
    } else return null;
  }
  /**
   * Null becomes ""; "-" has no special regex meaning, so every dash is replaced.
   */
  public static final String dashesToUnderscores(String s) { if (s != null) s = s.replaceAll("-", "_"); return nullToEmpty(s); }
  public static final boolean containsChar(String s, char c) { return containsStr(s, "" + c); }
  /**
   * A null argument on either side gives false.
   */
  public static final boolean containsStr(String initStr, String seekStr) { return initStr != null && seekStr != null && initStr.contains(seekStr); }
  /**
   * Both sides are lowercased with Locale.ENGLISH before the contains check.
   */
  public static final boolean containsIgnoreCase(String initStr, String seekStr) { return initStr != null && seekStr != null && toLowerNullSafe(initStr).contains(toLowerNullSafe(seekStr)); }
  public static final String newUuidString() { return UUID.randomUUID().toString(); }
  /**
   * hyphens gives the 8-4-4-4-12 grouping and brackets wraps the result in braces; formatUuidParts
   * builds the digits.
   */
  public static final String formatUuid(java.util.UUID uuid, boolean hyphens, boolean brackets, boolean lowercase) {
    String s = formatUuidParts(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits(), hyphens, brackets);
    return lowercase ? toLowerCase(s) : s;
  }
  /**
   * Bits 1, 2 and 4 of flags select hyphens, brackets and lowercase, each tested with
   * BitFlags.allBitsSet; flags 3 asks for a hyphenated UUID in braces.
   */
  public static final String uuidToStringFlags(java.util.UUID uuid, int flags) {
    return formatUuid(uuid, BitFlags.allBitsSet(flags, 1), BitFlags.allBitsSet(flags, 2), BitFlags.allBitsSet(flags, 4));
  }
  /**
   * Maps one hex digit of either case to 0 to 15 using range checks in character order. Any other
   * character counts as 0, so 'b' gives 11 and 'g' gives 0.
   */
  private static final int hexDigitValue(char c) {
    if (c < '0') return 0;
    if (c <= '9') return c - '0';
    if (c < 'A') return 0;
    if (c <= 'F') return c - 'A' + 10;
    if (c < 'a') return 0;
    if (c <= 'f') return c - 'a' + 10;
    return 0;
  }
  /**
   * Uses the same ranges as hexDigitValue but reports membership, so a caller can reject input
   * that hexDigitValue would quietly read as 0.
   */
  public static final boolean isHexDigit(char c) {
    if (c < '0') return false;
    if (c <= '9') return true;
    if (c < 'A') return false;
    if (c <= 'F') return true;
    if (c < 'a') return false;
    return c <= 'f';
  }
  /**
   * Packs two digits into one byte with the high digit first: ('7', 'f') gives 0x7F and ('f', 'f')
   * gives (byte) -1.
   */
  private static final byte hexPairToByte(char hi, char lo) { return (byte)((hexDigitValue(hi) << 4) | hexDigitValue(lo)); }
  /**
   * Writes two digit characters per byte from data[offset] to data[offset + len - 1], collecting
   * them in the caller's scratch buffer buf and passing each full buffer to target. A len of zero
   * or less writes nothing.
   */
  private static final void writeHexDigits(char[] hexChars, byte[] data, int offset, int len, Writer target, char[] buf) throws IOException {
    if (len > 0) {
      int end = offset + len, outIdx = 0, bufLen = buf.length;
      for (int i = offset; i < end; ++i) {
        // The & 0xFF undoes sign extension, so byte -1 becomes 255 and writes "ff" instead of
        // using a negative index.
        int val = data[i] & 0xFF; buf[outIdx++] = hexChars[val >>> 4]; buf[outIdx++] = hexChars[val & 0x0F];
        // The full check runs only after both digits are stored, so buf's length must be even and
        // non-zero.
        if (outIdx >= bufLen) { target.write(buf, 0, bufLen); outIdx = 0; }
      }
      // Writes what remains in a partly filled buffer.
      if (outIdx > 0) target.write(buf, 0, outIdx);
    }
  }
  public static final void writeHexLower(byte[] data, int offset, int len, Writer out, char[] buf) throws IOException { writeHexDigits(HEX_LOWER_DIGITS, data, offset, len, out, buf); }
  public static final void writeHexUpper(byte[] data, int offset, int len, Writer out, char[] buf) throws IOException { writeHexDigits(HEX_UPPER_DIGITS, data, offset, len, out, buf); }
  /**
   * Reads len digits starting at hex[hexOff] and writes (len + 1) / 2 bytes starting at
   * out[outOff]; out must have room for them.
   */
  public static final void decodeHex(char[] hex, int hexOff, int len, byte[] out, int outOff) {
    if (len > 0) {
      // an odd trailing digit becomes the high nibble of the last byte
      if (len % 2 != 0) { decodeHex(hex, hexOff, len - 1, out, outOff); out[outOff + (len / 2)] = hexPairToByte(hex[hexOff + len - 1], '0'); }
      else { int bytes = len / 2;
        // Each pass consumes two digits. srcIdx++ is evaluated left to right, so the first digit
        // becomes the high nibble: "a1b2" gives 0xA1, 0xB2. For odd input "abc" the recursive call
        // decodes "ab" and the last byte becomes 0xC0.
        for (int srcIdx = hexOff, dstIdx = outOff, end = outOff + bytes; dstIdx < end; ++dstIdx) { out[dstIdx] = hexPairToByte(hex[srcIdx++], hex[srcIdx++]); } }
    }
  }
  /**
   * Cuts the two 64-bit halves into digit groups of 8, 4, 4, 4 and 12: bits 63-32, 31-16 and 15-0
   * of msb, then bits 63-48 and 47-0 of lsb. toHexDigits masks each shifted value to its own
   * width, so higher bits do not leak into a group.
   */
  private static final String formatUuidParts(long msb, long lsb, boolean hyphens, boolean brackets) {
    String open = brackets ? "{" : "", dash = hyphens ? "-" : "", close = brackets ? "}" : "";
    return open + toHexDigits(msb >> 32, 8) + dash + toHexDigits(msb >> 16, 4) + dash + toHexDigits(msb, 4) + dash + toHexDigits(lsb >> 48, 4) + dash + toHexDigits(lsb, 12) + close;
  }
  /**
   * Adds a 1 bit just above the kept digits so Long.toHexString always yields digits + 1
   * characters, then drops that leading 1 to get zero padding. For val 0xA and digits 4, hi is
   * 0x10000, the string is "1000a", and the result is "000a".
   */
  private static final String toHexDigits(long val, int digits) {
    long hi = 1L << (digits * 4);
    return Long.toHexString(hi | (val & (hi - 1))).substring(1);
  }
  /**
   * Grouping is on and decimals are forced, so formatDouble(3.5, 2) gives "3.50".
   */
  public static final String formatDouble(double value, int decimals) { return formatDoubleGrouped(value, decimals, true); }
  public static final String formatDoubleGrouped(double v, int d, boolean g) { return formatNumber(v, d, true, g); }
  /**
   * Chooses between fixed decimals (d > 0 and forceDec) and the locale's default formatter, which
   * shows up to d decimals. g turns digit grouping on or off in both cases.
   */
  public static final String formatNumber(double v, int d, boolean forceDec, boolean g) {
    if (d > 0 && forceDec) {
      // The pattern has exactly d zeros after the point, so d = 3 gives "#0.000" and trailing
      // zeros stay. The value first goes through MathUtils.roundDecimal with the same d.
      DecimalFormat df = new DecimalFormat("#0." + repeatChar('0', d));
      df.setGroupingUsed(g); return df.format(MathUtils.roundDecimal(v, d));
    } else {
      // Uses the default locale and drops trailing zeros, so 2.50 with d = 2 prints "2.5"; with d
      // = 0 no fraction is shown.
      NumberFormat nf = NumberFormat.getInstance();
      nf.setMaximumFractionDigits(d); nf.setMinimumFractionDigits(0); nf.setGroupingUsed(g);
      return nf.format(v);
    }
  }
  public static final String formatInt(int i) { return formatIntFull(i, true); }
  /**
   * d = 0 always takes the NumberFormat branch, so 1234 prints with the locale's grouping, for
   * example "1,234" in an English locale, or "1234" when g is false.
   */
  public static final String formatIntFull(int i, boolean g) { return formatNumber(i, 0, true, g); }
  public static final String formatLong(long l) { return formatLongFull(l, true); }
  public static final String formatLongFull(long l, boolean g) { return formatNumber(l, 0, true, g); }
  public static final String formatFloat(float value, int decimals) { return formatFloatGrouped(value, decimals, true); }
  public static final String formatFloatGrouped(float v, int d, boolean g) { return formatFloatFull(v, d, true, g); }
  /**
   * The float is widened to double, so with enough decimals its binary error shows: 0.1f at 9
   * decimals prints "0.100000001".
   */
  public static final String formatFloatFull(float value, int decimals, boolean forceDec, boolean grouped) {
    return formatNumber(value, decimals, forceDec, grouped);
  }
  /**
   * Names an output encoding and pairs it with a charset and optional prefix bytes; createWriter
   * uses both to open a Writer on a byte stream.
   */
  public enum TextEncoding {
    ctUtf8, ctUtf16BE, ctUtf16LE, ctUsAscii;
    /**
     * These prefix arrays are shared and returned as they are by getBom, so callers must not
     * modify them.
     */
    private static final byte[] BOM_UTF8 = { -17, -69, -65 };
    private static final byte[] BOM_UTF16BE = { -2, -1 };
    private static final byte[] BOM_UTF16LE = { -1, -2 };
    /**
     * ctUsAscii has no prefix and returns null, which createWriter checks before writing.
     */
    public final byte[] getBom() {
      switch (this) {
        case ctUtf8: return BOM_UTF8;
        case ctUtf16BE: return BOM_UTF16BE;
        case ctUtf16LE: return BOM_UTF16LE;
        default: return null;
      }
    }
    /**
     * Returns null if the matching constant failed to load; getCharsetOrDefault then substitutes
     * Charset.defaultCharset().
     */
    public final Charset getCharset() {
      switch (this) {
        case ctUtf8: return UTF_8;
        case ctUtf16BE: return UTF_16BE;
        case ctUtf16LE: return UTF_16LE;
        case ctUsAscii: return US_ASCII;
        default: return null;
      }
    }
    public final Charset getCharsetOrDefault() { return charsetOrDefault(getCharset()); }
    /**
     * A non-zero bufferSize first wraps target in StreamUtils.ConditionalOutputStream. If the
     * charset is null, the writer falls back to the platform default.
     */
    public final Writer createWriter(OutputStream target, int bufferSize, boolean writeBom) throws IOException {
      if (bufferSize != 0) target = new StreamUtils.ConditionalOutputStream(target, bufferSize);
      // The prefix goes straight to the byte stream before the OutputStreamWriter exists, so it
      // comes first and bypasses the encoder.
      if (writeBom) { byte[] bom = getBom(); if (bom != null) target.write(bom); }
      Charset cs = getCharset(); return cs == null ? new OutputStreamWriter(target) : new OutputStreamWriter(target, cs);
    }
  }
  /**
   * A null charset selects the platform default through the one-argument constructor.
   */
  public static final OutputStreamWriter newOutputStreamWriter(OutputStream target, Charset cs) {
    return cs == null ? new OutputStreamWriter(target) : new OutputStreamWriter(target, cs);
  }
  /**
   * bufferSize 0 writes directly to target; any other value wraps it in
   * StreamUtils.ConditionalOutputStream first.
   */
  public static final OutputStreamWriter newBufferedWriter(OutputStream target, Charset cs, int bufferSize) {
    return newOutputStreamWriter(bufferSize != 0 ? new StreamUtils.ConditionalOutputStream(target, bufferSize) : target, cs);
  }
  /**
   * Reads one character at a time. Each successful readChar stores the character, and currentChar
   * returns it until the next call; before the first successful read currentChar returns char
   * zero.
   */
  public static final class BomSkippingReader implements Closeable {
    private final BufferedReader in; private final char[] buffer = new char[1]; private boolean firstRead = true;
    public BomSkippingReader(Reader source, int bufferSize) { in = new BufferedReader(source, bufferSize); }
    public final char currentChar() { return buffer[0]; }
    // reads one char; a byte order mark at the very start is skipped
    public final boolean readChar() throws IOException {
      while (true) {
        // A count of 0 is retried, and -1 at end of input returns false.
        int n = in.read(buffer, 0, 1); if (n == 0) continue; if (n <= 0) return false;
        // firstRead is cleared on the first character received, so only that one is compared and a
        // later U+FEFF passes through.
        if (firstRead) { firstRead = false; if (buffer[0] == '\uFEFF') continue; } return true;
      }
    }
    /**
     * Closing the BufferedReader also closes the source Reader it wraps.
     */
    @Override public final void close() throws IOException { in.close(); }
  }
  /**
   * Turns a null result from split2 into an empty array.
   */
  public static final String[] splitNullSafe(String s, String regex) { String[] v = split2(s, regex); return v != null ? v : new String[0]; }
  public static final String[] split2(String s, String regex) { return splitWithLimit(s, regex, 0); }
  /**
   * regex is a regular expression and limit follows String.split, where 0 drops trailing empty
   * strings. Null s or regex returns null, and an invalid pattern is logged and also returns null.
   */
  public static final String[] splitWithLimit(String s, String regex, int limit) {
    if (s != null && regex != null) {
      try { return s.split(regex, limit); }
      catch (Exception e) { ParserDebug.logError(StringUtils.class, e, true); return null; }
    } else return null;
  }
  public static final InputStream openStringAsStream(String s) { return openStringAsStream(s, UTF_8); }
  /**
   * Encodes the whole string into memory with cs; a null string or charset gives null instead of
   * an empty stream.
   */
  public static final InputStream openStringAsStream(String s, Charset cs) {
    return s != null && cs != null ? new ByteArrayInputStream(s.getBytes(cs)) : null;
  }
  /**
   * First turns "\r\n" and then each remaining "\n" into "\r", so all three line-ending styles
   * split the same way. Trailing empty lines are dropped: "a\r\nb\n\n" gives ["a", "b"]. Null
   * gives an empty array.
   */
  public static final String[] splitLines(String s) {
    return splitNullSafe(replaceRegexNullSafe(replaceRegexNullSafe(s, "\r\n", "\r"), "\n", "\r"), "\r");
  }
  /**
   * Pattern.LITERAL makes characters such as '.' or '|' match themselves. Trailing empty pieces
   * are dropped, and null gives an empty array.
   */
  public static final String[] splitByChar(String s, char c) {
    if (s != null) {
      try { return Pattern.compile("" + c, Pattern.LITERAL).split(s); }
      catch (Exception e) { ParserDebug.logError(StringUtils.class, e, true); return new String[0]; }
    } else return new String[0];
  }
  /**
   * Always compares ignoring case; case2 is passed as equalsIgnoring's nullSafe flag, so with
   * case2 true a null entry matches "" (in [null, "A"], seek "" finds index 0). Returns the first
   * match or -1, including for a null list. indexOfInArray does the same for arrays.
   */
  public static final int indexOfInList(List<String> list, String seek, boolean case2) {
    int i = -1;
    if (list != null) {
      int l = list.size(), idx = 0; boolean found = false;
      while (!found && idx < l) { if (equalsIgnoring(list.get(idx), seek, case2)) found = true; else ++idx; }
      i = found ? idx : -1;
    } return i;
  }
  public static final int indexOfInArray(String[] array, String seek, boolean case2) {
    int i = -1;
    if (array != null) {
      int l = array.length, idx = 0; boolean found = false;
      while (!found && idx < l) { if (equalsIgnoring(array[idx], seek, case2)) found = true; else ++idx; }
      i = found ? idx : -1;
    } return i;
  }
  /**
   * TextWriter that appends everything straight into the given StringBuilder, so the text can be
   * read from the builder at any time.
   */
  public static final class StringBuilderWriter extends TextWriter {
    private final StringBuilder data;
    public StringBuilderWriter(StringBuilder sb) { super(sb); data = sb; }
    /**
     * There is nothing to release or flush, since output goes directly into the builder.
     */
    @Override public final void close() {} @Override public final void flush() {}
    @Override public final void write(String str) { data.append(str); }
    /**
     * Converts off and len into the start and end that append expects; a len of zero or less
     * appends nothing.
     */
    @Override public final void write(String str, int off, int len) { if (len > 0) data.append(str, off, off + len); }
    @Override public final TextWriter append(CharSequence csq) { data.append(csq); return this; }
    @Override public final TextWriter append(char c) { data.append(c); return this; }
    @Override public final TextWriter append(CharSequence csq, int start, int end) { data.append(csq, start, end); return this; }
    @Override public final void write(char[] cbuf, int off, int len) { data.append(cbuf, off, len); }
    @Override public final TextWriter appendInt(int value) { data.append(value); return this; }
  }
  /**
   * Null or "" gives null, and an invalid pattern is logged and returns null. When
   * ParserDebug.debug is on, every call also logs a warning, because the pattern is compiled again
   * on each call.
   */
  public static final Pattern compilePattern(String s, int flags) {
    if (s != null && !s.isEmpty()) {
      try {
        if (ParserDebug.debug) ParserDebug.logWarn(StringUtils.class, "Create RegEx-Pattern: \"" + s + "\". It is recommended to create a static instance of a regexxed pattern (because it is slow to compile in runtime).");
        return Pattern.compile(s, flags);
      } catch (Exception e) { ParserDebug.logError(StringUtils.class, e, true); return null; }
    } else return null;
  }
  /**
   * After trimming, "true", "yes", "y" and "1" in any case give true. Any other non-empty text
   * gives false, including whitespace only, which trims to "". Null or "" gives null.
   */
  public static final Boolean parseBoolean(String text) {
    if (isNotEmpty(text)) {
      text = text.trim();
      if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("yes") || text.equalsIgnoreCase("y") || text.equalsIgnoreCase("1")) return true;
      else return false;
    } else return null;
  }
  public static final boolean toBoolean(String text) { return toBooleanDefault(text, false); }
  /**
   * The default applies only to null or ""; any other text that is not one of the true words gives
   * false, so "no" and "maybe" both give false.
   */
  public static final boolean toBooleanDefault(String text, boolean defaultValue) {
    if (isNotEmpty(text)) {
      text = text.trim();
      if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("yes") || text.equalsIgnoreCase("y") || text.equalsIgnoreCase("1")) return true;
      else return false;
    } else return defaultValue;
  }
  /**
   * If the integer parse fails, the text is parsed as a float and rounded: "3,6" becomes 3.6 and
   * then 4, "12.5" gives 13, and text that no stage accepts gives null.
   */
  public static final Integer parseIntNullable(String text) {
    if (isNotEmpty(text)) {
      try { return Integer.parseInt(text.trim()); }
      catch (NumberFormatException e) { Float fval = parseFloatNullable(text); return fval == null ? null : Math.round(fval); }
    } else return null;
  }
  public static final int parseInt(String text) { return parseIntOr(text, 0); }
  /**
   * If the integer parse fails, the text goes through parseFloatOr with the default widened to
   * float, and the result is rounded, so "12.5" gives 13 and unreadable text gives the rounded
   * default.
   */
  public static final int parseIntOr(String text, int default_value) {
    if (isNotEmpty(text)) {
      try { return Integer.parseInt(text.trim()); }
      catch (NumberFormatException e) { return Math.round(parseFloatOr(text, default_value)); }
    } else return default_value;
  }
  /**
   * Commas become points before parsing, so "1,5" reads as 1.5, but a grouped "1,234.5" becomes
   * "1.234.5" and ends as null. Text that Float rejects is tried again as a double and narrowed.
   */
  public static final Float parseFloatNullable(String text) {
    if (isNotEmpty(text)) {
      try { return Float.parseFloat(replaceLiteral(text, ",", ".").trim()); }
      catch (NumberFormatException e) {
        Double dval = parseDoubleNullable(text);
        return dval == null ? null : dval.floatValue();
      }
    } else return null;
  }
  public static final float parseFloat(String text) { return parseFloatOr(text, 0); }
  public static final float parseFloatOr(String text, float default_value) {
    if (isNotEmpty(text)) {
      try { return Float.parseFloat(replaceLiteral(text, ",", ".").trim()); }
      catch (NumberFormatException e) { return (float)parseDoubleOr(text, default_value); }
    } else return default_value;
  }
  /**
   * Last stage of the fallback chain; a failure is logged at info level and gives null.
   */
  public static final Double parseDoubleNullable(String text) {
    if (isNotEmpty(text)) {
      try { return Double.parseDouble(replaceLiteral(text, ",", ".").trim()); }
      catch (NumberFormatException e) { ParserDebug.logInfo(StringUtils.class, e); return null; }
    } else return null;
  }
  public static final double parseDouble(String text) { return parseDoubleOr(text, 0); }
  public static final double parseDoubleOr(String text, double default_value) {
    if (isNotEmpty(text)) {
      try { return Double.parseDouble(replaceLiteral(text, ",", ".").trim()); }
      catch (NumberFormatException e) { ParserDebug.logInfo(StringUtils.class, e); return default_value; }
    } else return default_value;
  }
  public static final long parseLong(String text) { return parseLongOr(text, 0); }
  /**
   * Falls back to parseDoubleOr and rounds, so "2,6" gives 3; Math.round on a double returns a
   * long, so the long range is kept.
   */
  public static final long parseLongOr(String text, long default_value) {
    if (isNotEmpty(text)) {
      try { return Long.parseLong(text.trim()); }
      catch (NumberFormatException e) { return Math.round(parseDoubleOr(text, default_value)); }
    } else return default_value;
  }
  /**
   * Uses Android's TextUtils.isEmpty: true for null or zero length, while whitespace-only text
   * counts as non-empty.
   */
  public static final boolean isEmpty(CharSequence s) { return TextUtils.isEmpty(s); }
  public static final boolean isNotEmpty(CharSequence s) { return !isEmpty(s); }
  public static final boolean bothEmpty(CharSequence s1, CharSequence s2) { return isEmpty(s1) && isEmpty(s2); }
  /**
   * A null varargs array counts as all empty.
   */
  public static final boolean allEmpty(CharSequence s1, CharSequence s2, CharSequence... array) {
    return bothEmpty(s1, s2) && allEmptyArray(array);
  }
  /**
   * Stops at the first non-empty entry; a null or empty array gives true.
   */
  public static final <T extends CharSequence> boolean allEmptyArray(T[] array) {
    if (array != null) { boolean empty = true; for (int i = 0; empty && i < array.length; ++i) empty = isEmpty(array[i]); return empty; }
    else return true;
  }
  /**
   * A null array gives false and an empty array gives true; the loop stops at the first empty
   * entry.
   */
  public static final <T extends CharSequence> boolean allNotEmpty(T[] array) {
    if (array != null) { boolean notEmpty = true; for (int i = 0; notEmpty && i < array.length; ++i) notEmpty = isNotEmpty(array[i]); return notEmpty; }
    else return false;
  }
  /**
   * A null varargs array means only s1 is checked.
   */
  public static final boolean isNotEmptyAll(CharSequence s1, CharSequence... array) {
    return isNotEmpty(s1) && (array == null || allNotEmpty(array));
  }
  /**
   * Null text or suffix gives null; the suffix is added only when it is missing, so "a/" stays
   * "a/".
   */
  public static final String ensureSuffix(String text, String suffix) {
    return text != null && suffix != null ? (!text.endsWith(suffix) ? text + suffix : text) : null;
  }
  /**
   * Empty text comes back unchanged instead of becoming only the suffix.
   */
  public static final String ensureSuffixNonEmpty(String text, String s) { return !text.isEmpty() ? ensureSuffixUnchecked(text, s) : text; }
  public static final String ensureSuffixChar(String a, char s) { return ensureSuffixNonEmpty(a, "" + s); }
  public static final String ensureTrailingSlash(String text) { return ensureSuffix(text, "/"); }
  public static final String ensureSuffixUnchecked(String text, String suffix) { return !text.endsWith(suffix) ? text + suffix : text; }
  /**
   * Adds the separator only when the builder already has content, so skipped null or empty items
   * leave no doubled separators. Every caller passes allowNull false, so null and "" items are
   * dropped.
   */
  private static final void appendJoined(StringBuilder sb, String sep, boolean escape, boolean allowNull, String item) {
    if (allowNull || item != null && item.length() > 0) {
      if (sb.length() > 0 && sep != null) sb.append(sep); sb.append(escape ? escapeHtml(item) : item);
    }
  }
  /**
   * A null or empty array gives "". joinArray(["a", "", null, "b"], ",") gives "a,b"; with escape
   * set, each item passes through escapeHtml first.
   */
  private static final String joinArrayImpl(String[] array, String sep, boolean escape, boolean allowNull) {
    if (array != null && array.length != 0) {
      StringBuilder sb = new StringBuilder();
      for (String i : array) appendJoined(sb, sep, escape, allowNull, i);
      return sb.toString();
    } else return "";
  }
  public static final String joinArray(String[] array, String sep) { return joinArrayImpl(array, sep, false, false); }
  public static final String joinWithDelimiter(String delim, String... s1) { return joinArrayImpl(s1, delim, false, false); }
  public static final String joinSpaces(String[] array) { return joinArray(array, " "); }
  public static final String joinArrayEscaped(String[] array, String sep) { return joinArrayImpl(array, sep, true, false); }
  public static final String joinArrayOptionallyEscaped(String[] array, String sep, boolean escape) { return joinArrayImpl(array, sep, escape, false); }
  public static final String joinHtmlEscaped(String delim, String... s1) { return joinArrayEscaped(s1, delim); }
  private static final String joinCollectionImpl(java.util.Collection<String> c, String sep, boolean escape, boolean allowNull) {
    if (c != null && !c.isEmpty()) {
      StringBuilder sb = new StringBuilder();
      for (String i : c) appendJoined(sb, sep, escape, allowNull, i);
      return sb.toString();
    } else return "";
  }
  public static final String joinCollection(java.util.Collection<String> c, String sep) { return joinCollectionImpl(c, sep, false, false); }
  public static final String joinCollectionEscaped(java.util.Collection<String> c, String sep, boolean escape) { return joinCollectionImpl(c, sep, escape, false); }
  /**
   * Unlike the other joins, this returns null when the array is null, empty or holds only nulls.
   * An array of empty strings creates the builder but appends nothing, so it gives "" instead of
   * null.
   */
  private static final String joinNonNullImpl(String[] v, String de, boolean escape, boolean allowNull) {
    if (v != null && v.length != 0) {
      StringBuilder sb = null;
      for (String i : v) { if (i != null) { if (sb == null) sb = new StringBuilder(); appendJoined(sb, de, escape, allowNull, i); } }
      return sb != null ? sb.toString() : null;
    } else return null;
  }
  public static final String joinNonNull(String delim, String... s1) { return joinNonNullImpl(s1, delim, false, false); }
  /**
   * Unknown or unsupported names are logged and give null instead of an exception.
   */
  public static final Charset charsetForName(String charsetName) {
    Charset cs = null;
    try { cs = Charset.forName(charsetName); }
    catch (Exception e) { ParserDebug.logError(StringUtils.class, e, true); }
    return cs;
  }
  public static final Charset charsetOrDefault(Charset cs) { return cs == null ? Charset.defaultCharset() : cs; }
  public static final String newStringSafe(byte[] bytes, Charset cs) {
    if (bytes != null && cs != null) {
      try { return new String(bytes, cs); }
      catch (Exception e) { ParserDebug.logInfo(StringUtils.class, e); return null; }
    } else return null;
  }
  /**
   * Null bytes give "". An unknown encoding name is logged and the bytes are decoded with the
   * platform default charset instead.
   */
  public static final String newStringCharset(byte[] bytes, int ofs, int len, String encoding) {
    String result;
    try { result = bytes != null ? new String(bytes, ofs, len, encoding) : ""; }
    catch (UnsupportedEncodingException e) { ParserDebug.logError(StringUtils.class, e, false); result = new String(bytes, ofs, len); }
    return result;
  }
  /**
   * Null bytes, a null encoding or an unknown encoding name all give null.
   */
  public static final String newString(byte[] bytes, String encoding) {
    String result = null;
    if (bytes != null && encoding != null) {
      try { result = new String(bytes, encoding); }
      catch (UnsupportedEncodingException e) { ParserDebug.logInfo(StringUtils.class, e); result = null; }
    } return result;
  }
  /**
   * Null text or an unsupported encoding name gives null; the second case is logged.
   */
  public static final byte[] getBytes(String text, String encoding) {
    if (text != null) {
      try { return text.getBytes(encoding); }
      catch (java.io.UnsupportedEncodingException e) { ParserDebug.logError(StringUtils.class, e, true); return null; }
    } else return null;
  }
  public static final byte[] toBytes(String text, Charset cs) { return text.getBytes(cs); }
  /**
   * Uses URLEncoder form encoding, in which a space becomes '+' instead of %20.
   */
  public static final String urlEncode(String url, String enc) throws UnsupportedEncodingException {
    return java.net.URLEncoder.encode(url, enc);
  }
  public static final String urlEncodeDefault(String url) { return urlEncodeSafe(url, null); }
  /**
   * A null enc means UTF-8; a null url gives null, and an unknown encoding is logged and gives
   * null.
   */
  public static final String urlEncodeSafe(String url, String enc) {
    if (url != null) {
      try { return urlEncode(url, enc == null ? "UTF-8" : enc); }
      catch (UnsupportedEncodingException e) { ParserDebug.logError(StringUtils.class, e, true); return null; }
    } else return null;
  }
  public static final String urlDecodeCharset(String url, String enc) throws UnsupportedEncodingException {
    return java.net.URLDecoder.decode(url, enc);
  }
  public static final String urlDecode(String url) { return urlDecodeWithEncoding(url, null); }
  /**
   * A null enc means UTF-8, and '+' decodes to a space. A null url gives null, and an unknown
   * encoding is logged and gives null.
   */
  public static final String urlDecodeWithEncoding(String url, String enc) {
    if (url != null) {
      try { return urlDecodeCharset(url, enc == null ? "UTF-8" : enc); }
      catch (UnsupportedEncodingException e) { ParserDebug.logError(StringUtils.class, e, true); return null; }
    } else return null;
  }
  public static final String uriDecode(String uripart) { return android.net.Uri.decode(uripart); }
  public static final String decodeUri(String uripart) { return uripart != null ? uriDecode(uripart) : null; }
  public static final String encodeUriComponent(String uripart) { return android.net.Uri.encode(uripart); }
  /**
   * encodeUri and decodeUri add a null check around Android's Uri.encode and Uri.decode.
   */
  public static final String encodeUri(String uripart) { return uripart != null ? encodeUriComponent(uripart) : null; }
  /**
   * URI.create throws IllegalArgumentException on bad syntax, which is logged here and gives null,
   * as does null input.
   */
  public static final URI parseUri(String urlPart) {
    if (urlPart != null) {
      try { return URI.create(urlPart); }
      catch (java.lang.IllegalArgumentException e) { ParserDebug.logError(StringUtils.class, e, true); return null; }
    } else return null;
  }
  public static final android.net.Uri parseAndroidUri(String urlPart) {
    android.net.Uri result = null;
    if (urlPart != null) {
      try { result = android.net.Uri.parse(urlPart); }
      catch (Exception e) { ParserDebug.logError(StringUtils.class, e, true); }
    } return result;
  }
  /**
   * Converts between the Android and java.net URI types by passing through toString, so a string
   * that one parser rejects gives null.
   */
  public static final URI toUri(android.net.Uri uri) { return uri != null ? parseUri(uri.toString()) : null; }
  public static final android.net.Uri toAndroidUri(URI uri) { return uri != null ? parseAndroidUri(uri.toString()) : null; }
  /**
   * getStringResource and getResourceString both fall back to "" when resId is 0 or no Resources
   * are available.
   */
  public static final String getStringResource(android.content.Context context, int resId) {
    return getStringResourceOrDefault(context, resId, "");
  }
  public static final String getStringResourceOrFallback(android.content.Context context, int resId, String defaultValue) {
    return getStringResourceOrDefault(context, resId, defaultValue);
  }
  public static final String getResourceString(android.content.Context context, int resId) {
    return getStringResourceOrDefault(context, resId, "");
  }
  public static final String getEscapedStringResource(android.content.Context context, int resId) {
    return escapeHtml(getResourceString(context, resId));
  }
  /**
   * resId 0, no Resources or an id that is not found all give null; the not-found case is logged.
   */
  public static final String[] getStringArrayResource(android.content.Context context, int resId) {
    if (resId != 0) {
      android.content.res.Resources res = AndroidAppUtils.getResources(context);
      if (res != null) {
        try { return res.getStringArray(resId); }
        catch (android.content.res.Resources.NotFoundException e) { ParserDebug.logError(StringUtils.class, e, true); return null; }
      } else return null;
    } else return null;
  }
  /**
   * resId 0 or null Resources from AndroidAppUtils give defaultValue; otherwise the string comes
   * straight from getString.
   */
  public static final String getStringResourceOrDefault(android.content.Context context, int resId, String defaultValue) {
    if (resId != 0) {
      android.content.res.Resources res = AndroidAppUtils.getResources(context);
      return res != null ? res.getString(resId) : defaultValue;
    } else return defaultValue;
  }
  /**
   * HtmlConverter is passed as both the image getter and the tag handler of Html.fromHtml.
   */
  public static final android.text.Spanned fromHtml(android.content.Context context, String html) {
    HtmlConverter htmlConverter = HtmlConverter.create(context);
    return android.text.Html.fromHtml(html, htmlConverter, htmlConverter);
  }
  public static final android.text.Spanned htmlToSpanned(android.content.Context context, String html) {
    return html != null ? fromHtml(context, html) : null;
  }
  /**
   * Replaces each < with &lt; and each > with &gt;, leaving other characters as they are; null
   * gives null.
   */
  public static final String escapeHtml(String text) { return replaceRegexNullSafe(replaceRegexNullSafe(text, "<", "&lt;"), ">", "&gt;"); }
  public static final String toStringOrNull(CharSequence s) { return s == null ? null : s.toString(); }
}
