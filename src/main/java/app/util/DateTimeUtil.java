/*
 * Formats, parses and converts dates, timestamps and time-zone offsets through static helpers. The
 * fixed-pattern formats come from createFormat and createTimestampFormat. These pin English and
 * UTC and build a new SimpleDateFormat on every call, so no formatter instance is shared between
 * threads. The style-based helpers instead follow the device's default locale and zone through
 * DateFormatStyle codes. Parse helpers return null, and format helpers return an empty string or a
 * given default, when input is missing or cannot be parsed. Offsets are int milliseconds, read
 * from and written to a signed, colon-separated text form.
 */
package app.util;

import android.content.Context;
import android.text.format.DateUtils;

import app.article.ParserDebug;
import app.settings.DateFormatStyle;
import app.settings.NumericValue;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class DateTimeUtil {

	private static final String TAG = "i";

	/**
	 * The pattern gives day.month.year with 24-hour time to the second. parseDate and formatOrNull
	 * both use it, so text written by formatOrNull reads back through parseDate.
	 */
	public static final SimpleDateFormat createDefaultFormat() {
		return createFormat("dd.MM.yyyy HH:mm:ss");
	}

	public static final SimpleDateFormat createFormat(final String pattern) {
		final SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
		sdf.setTimeZone(getUtcZone());
		return sdf;
	}

	/**
	 * Produces 17 digits with no separators, from year down to milliseconds, so formatTimestamp
	 * output reads back exactly through parseTimestamp.
	 */
	public static final SimpleDateFormat createTimestampFormat() {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);
		sdf.setTimeZone(getUtcZone());
		return sdf;
	}

	public static final String nowString() {
		return formatTimestamp(new Date());
	}

	public static final String formatTimestamp(final Date date) {
		// A null date gives an empty string, not null.
		return date != null ? createTimestampFormat().format(date) : "";
	}

	/**
	 * Unlike the fixed patterns, the result follows the device's default locale and time zone.
	 */
	public static final String formatDateTime(final Date date) {
		return formatDateTimeWithStyles(date, null, null);
	}

	public static final String formatDateTimeWithStyles(final Date date, final DateFormatStyle style1, final DateFormatStyle style2) {
		final DateFormat df = getDateTimeFormat(style1, style2);
		return formatOrEmpty(df, date);
	}

	public static final Date parseDate(final String date) {
		return parseDateWithFormat(createDefaultFormat(), date);
	}

	/**
	 * Returns null when the format is null, the text is empty or the text does not parse. The
	 * exception is printed and logged rather than rethrown, so callers only see the null.
	 */
	public static final Date parseDateWithFormat(final DateFormat dateFormat, final String date) {
		Date parsedDate = null;
		if (dateFormat != null && StringUtils.isNotEmpty(date)) {
			try {
				parsedDate = dateFormat.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
				ParserDebug.logInfo(TAG, e);
				parsedDate = null;
			}
		}
		return parsedDate;
	}

	/**
	 * Same null-on-failure contract as parseDateWithFormat, but it always uses the UTC timestamp
	 * pattern and skips the ParserDebug log.
	 */
	public static final Date parseTimestamp(final String strTime) {
		Date date;
		if (StringUtils.isNotEmpty(strTime)) {
			try {
				date = createTimestampFormat().parse(strTime);
			} catch (ParseException e) {
				e.printStackTrace();
				date = null;
			}
		} else {
			date = null;
		}
		return date;
	}

	/**
	 * With utc false the formatter keeps the default zone, so near midnight the same Date can show
	 * a different calendar day than the UTC variant.
	 */
	public static final String formatDateWithStyle(final Date date, final DateFormatStyle dfStyle, final boolean utc) {
		final DateFormat dateFormat = DateTimeUtil.getDateFormat(dfStyle, utc);
		return DateTimeUtil.formatOrEmpty(dateFormat, date);
	}

	public static final String formatDate(final Date date, final DateFormatStyle dfStyle) {
		return formatDateWithStyle(date, dfStyle, false);
	}

	public static final String formatOrEmpty(final DateFormat dateFormat, final Date date) {
		return formatOrDefault(dateFormat, date, "");
	}

	/**
	 * If either the format or the date is null, def comes back unchanged; formatOrEmpty passes ""
	 * and formatOrNull passes null.
	 */
	public static final String formatOrDefault(final DateFormat dateFormat, final Date date, final String def) {
		if (dateFormat != null && date != null) {
			return dateFormat.format(date);
		} else {
			return def;
		}
	}

	public static final String formatOrNull(final Date date) {
		return formatOrDefault(createDefaultFormat(), date, null);
	}

	public static final long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * <p>
	 * Trennt die Offset-Zeit in ":"-getrennte Bestandteile auf und erstellt eine Zeitverschiebung basierend auf den vier
	 * Bestandteilen.
	 * </p>
	 * <ul>
	 * <li>Sign: a leading '-' for negative</li>
	 * <li>Hours</li>
	 * <li>Minutes</li>
	 * <li>Seconds</li>
	 * <li>Milliseconds</li>
	 * </ul>
	 */
	public static final int parseOffset(final CharSequence strOffset) {

		// Null or empty text counts as a zero offset.
		if (StringUtils.isEmpty(strOffset)) {
			return 0;
		}

		final int len = strOffset.length();

		// Four slots hold hours, minutes, seconds and milliseconds. A slot left null counts as
		// zero, so "02" alone means two hours.
		final Integer[] params = new Integer[] { null, null, null, null };
		// The first relevant character decides the sign. A '-' before any digit or colon makes the
		// offset negative, and a later '-' is ignored because negative is already set.
		Boolean negative = null;
		int currentIndex = 0;
		StringBuilder numberBuilder = null;
		for (int i = 0; i < len; i++) {
			final char c = strOffset.charAt(i);

			switch (c) {
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					if (negative == null)
						negative = Boolean.FALSE;
					if (numberBuilder == null)
						numberBuilder = new StringBuilder(2);
					numberBuilder.append(c);
					break;
				// Each colon closes the current field and moves to the next slot even when the
				// field was empty, so "::30" puts 30 in the seconds slot. Fields after the fourth
				// are dropped.
				case ':':
					if (negative == null)
						negative = Boolean.FALSE;
					if (numberBuilder != null && numberBuilder.length() > 0) {
						if (currentIndex < params.length)
							params[currentIndex] = StringUtils.parseInt(numberBuilder.toString());
						numberBuilder.setLength(0);
					}
					currentIndex++;
					break;
				case '-':
					if (negative == null)
						negative = Boolean.TRUE;
					break;
				// Any other character, such as '+' or a space, is skipped without ending the
				// field.
				default:
					break;
			}

		}
		// The last field has no trailing colon, so it is stored here.
		if (numberBuilder != null && numberBuilder.length() > 0 && currentIndex < params.length) {
			params[currentIndex] = StringUtils.parseInt(numberBuilder.toString());
		}

		int result = 0;
		final long hr = MathUtils.unboxOrInt(params[0], 0);
		// The factors convert to milliseconds in int arithmetic, so hour values above 596
		// overflow.
		final int hour = hr == 0 ? 0 : params[0].intValue() * 60 * 60 * 1000;

		final long mn = MathUtils.unboxOrInt(params[1], 0);
		final int minute = mn == 0 ? 0 : params[1].intValue() * 60 * 1000;

		final long sc = MathUtils.unboxOrInt(params[2], 0);
		final int second = sc == 0 ? 0 : params[2].intValue() * 1000;

		final int millis = MathUtils.unboxOrInt(params[3], 0);

		// Example: "-01:30" gives 3600000 + 1800000 = 5400000, which the sign step turns into
		// -5400000.
		result += (hour + minute + second + millis);

		if (MathUtils.booleanOrDefault(negative, false)) {
			result *= -1;
		}

		return result;
	}

	/**
	 * Reverses parseOffset down to the second: milliseconds are dropped and hours wrap at 24. So
	 * -5400000 becomes "-01:30:00", and 90000000 (25 hours) becomes "01:00:00".
	 */
	public static final String formatOffset(final int offset) {
		int valOffset = offset;
		final boolean neg = offset < 0;
		if (neg)
			valOffset = Math.abs(offset);

		final int secs = (valOffset / 1000) % 60;
		final int min = ((valOffset / 1000) / 60) % 60;
		final int hours = (((valOffset / 1000) / 60) / 60) % 24;

		final StringBuilder offsetSb = new StringBuilder();
		offsetSb.append(neg ? "-" : "");
		offsetSb.append(MathUtils.formatZeroPadded(hours, 2)).append(":");
		offsetSb.append(MathUtils.formatZeroPadded(min, 2)).append(":");
		offsetSb.append(MathUtils.formatZeroPadded(secs, 2));

		return offsetSb.toString();
	}

	public static final long getCurrentOffsetMillis(final boolean useUtc) {
		return getCurrentOffset(useUtc);
	}

	public static final int getCurrentOffset(final boolean useUtc) {
		return getZoneOffset(currentTimeMillis(), useUtc);
	}

	/**
	 * Liest aus des Standard Zeitzone zur übergebenen UTC-Zeit den Offset des Zeitverschiebung aus.
	 */
	public static final int getZoneOffset(final long utcTime, final boolean useUtc) {
		// With useUtc true this is the offset in force at utcTime, daylight saving included; with
		// false it is the zone's standard offset whatever the time.
		final TimeZone tz = TimeZone.getDefault();
		if (tz == null) {
			return 0;
		}
		return useUtc ? tz.getOffset(utcTime) : tz.getRawOffset();
	}

	/**
	 * A null date throws NullPointerException from getTime.
	 */
	public static final int getDateZoneOffset(final Date date, final boolean useUtc) {
		return getZoneOffset(date.getTime(), useUtc);
	}

	public static final long toMillis(Date date) {
		return date != null ? date.getTime() : 0L;
	}

	/**
	 * The text comes from the platform's localized AM/PM strings, and a null from there becomes an
	 * empty string.
	 */
	public static final String getAmPmString(final boolean pm) {
		return StringUtils.nullToEmpty(DateUtils.getAMPMString(pm ? Calendar.PM : Calendar.AM));
	}

	public static final Calendar getUtcCalendar() {
		final TimeZone tz = getUtcZone();
		return Calendar.getInstance(tz);
	}

	public static final TimeZone getUtcZone() {
		return TimeZone.getTimeZone("UTC");
	}

	/**
	 * Copies each field of date into its matching holder, read either in UTC or in the default
	 * zone. A null holder skips that field, and a null date leaves every holder untouched. The
	 * month is zero-based as in Calendar, so January is stored as 0.
	 */
	public static final void setCalendarFields(final boolean useUtc, final Date date, final NumericValue yearRef, final NumericValue monthRef,
			final NumericValue dayRef, final NumericValue hoursRef, final NumericValue minutesRef, final NumericValue secondsRef, final NumericValue millisRef) {
		if (date != null) {
			final Calendar calendar = useUtc ? getUtcCalendar() : new GregorianCalendar();
			calendar.setTime(date);
			setCalendarField(calendar, yearRef, Calendar.YEAR);
			setCalendarField(calendar, monthRef, Calendar.MONTH);
			setCalendarField(calendar, dayRef, Calendar.DAY_OF_MONTH);

			setCalendarField(calendar, hoursRef, Calendar.HOUR_OF_DAY);
			setCalendarField(calendar, minutesRef, Calendar.MINUTE);
			setCalendarField(calendar, secondsRef, Calendar.SECOND);
			setCalendarField(calendar, millisRef, Calendar.MILLISECOND);
		}
	}

	private static final void setCalendarField(final Calendar calendar, final NumericValue valueRef, final int field) {
		if (calendar != null && valueRef != null) {
			valueRef.setValue(calendar.get(field));
		}
	}

	/**
	 * The style passes through DateFormatStyle.validate before its code is used as a DateFormat
	 * style constant. The locale is the default one.
	 */
	public static final DateFormat getDateFormat(final DateFormatStyle style, final boolean useUtc) {
		final int df = DateFormatStyle.validate(style).getCode();
		final DateFormat result = DateFormat.getDateInstance(df);
		if (useUtc) {
			result.setTimeZone(getUtcZone());
		}
		return result;
	}

	/**
	 * style1 sets the date part and style2 the time part. There is no UTC switch, so output uses
	 * the default zone.
	 */
	public static final DateFormat getDateTimeFormat(final DateFormatStyle style1, final DateFormatStyle style2) {
		final DateFormatStyle ns1 = DateFormatStyle.validate(style1);
		final DateFormatStyle ns2 = DateFormatStyle.validate(style2);
		final int df1 = ns1.getCode();
		final int df2 = ns2.getCode();
		return DateFormat.getDateTimeInstance(df1, df2);
	}

	/**
	 * A null context reports false, as if 24-hour time were in use.
	 */
	public static final boolean is12HourFormat(final Context context) {
		return context != null ? !android.text.format.DateFormat.is24HourFormat(context) : false;
	}
}
