package app.choice.typed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import app.article.ParcelUtils;
import d.a.d.k.a0.range.RangeItem;
import app.core.events.ParcelableItem;
import app.settings.DateFormatStyle;
import app.util.DateTimeUtil;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Date-based range item that materializes a sequence of {@link Date} values on demand.
 *
 * <p>The item advances by a fixed day interval and formats each offset using
 * a cached {@link DateFormat} obtained from {@link DateTimeUtil}.</p>
 */
public final class DateOption extends RangeItem {
	private int intervalDays = 1;
	private boolean shortDates = false;
	private Date date = null;
	private DateFormatStyle style = DateFormatStyle.dfMedium;
	private DateFormat dateFormat = null;
	private AtomicLong startMillis = null, stepMillis = null;
	public static final Parcelable.Creator<DateOption> CREATOR = new ParcelableItem.ParcelableItemCreator<DateOption>() {
		@Override
		protected final DateOption newInstance() {
			return new DateOption();
		}
		
		@Override
		public final DateOption[] newArray(int x) {
			return new DateOption[x];
		}
	};

	/** Creates a date-backed range item with the requested cycle settings. */
	public static final DateOption of(final Date date, final int interval, final boolean shortDates, final int maxSize) {
		// The step and start are cached on first use, so every setter runs here before any label
		// or offset is computed.
		final DateOption o = new DateOption();
		o.setCount(maxSize);
		o.setDate(date);
		o.setIntervalDays(interval);
		o.setShortDates(shortDates);
		return o;
	}

	/** Builds and caches the project date formatter for this option. */
	private final DateFormat getDateFormat() {
		if (dateFormat == null) {
			dateFormat = DateTimeUtil.getDateFormat(style, shortDates);
		}
		return dateFormat;
	}

	/** Returns the configured day interval as milliseconds. */
	private final long getStepMillis() {
		if (stepMillis == null) {
			// intervalDays is promoted to long, so e.g. 7 days gives 604800000 ms without int
			// overflow.
			stepMillis = new AtomicLong(intervalDays * DateUtils.DAY_IN_MILLIS);
		}
		return stepMillis.get();
	}

	/** Returns the base date expressed as milliseconds. */
	private final long getStartMillis() {
		if (startMillis == null) {
			startMillis = new AtomicLong(DateTimeUtil.toMillis(date));
		}
		return startMillis.get();
	}

	/** Converts a logical cursor position into a calculated {@link Date}. */
	private final Date toDate(final int pos) {
		return new Date(toMillis(pos));
	}

	/** Converts a logical cursor position into epoch milliseconds. */
	private final long toMillis(final int pos) {
		// Position 3 with a 7-day step lies 1814400000 ms after the start; negative positions go
		// back before it.
		return getStartMillis() + getStepMillis() * pos;
	}

	/** Updates the day interval between adjacent date items. */
	private final void setIntervalDays(final int amount) {
		// Values below 1 become 1, so a 0 or negative interval from the factory steps one day at a
		// time.
		intervalDays = Math.max(amount, 1);
	}

	/** Replaces the base date used for offset calculations. */
	private final void setDate(final Date startDate) {
		date = startDate;
	}

	/** Toggles the short date format variant used for loaded labels. */
	private final void setShortDates(final boolean isShort) {
		shortDates = isShort;
	}

	/** Loads and formats the date label for a logical position. */
	@Override
	protected final String loadText(Context context,  int pos) {
		return DateTimeUtil.formatOrEmpty(getDateFormat(), toDate(pos));
	}

	/** Returns the number of whole configured intervals between the base date and a given date. */
	public final int daysBetween(final Date date) {
		if (date != null) {
			final long d1Days = getStartMillis() / DateUtils.DAY_IN_MILLIS,
					d2Days = DateTimeUtil.toMillis(date) / DateUtils.DAY_IN_MILLIS;
			// Both millis are cut to whole days before subtracting, and the result is divided by
			// the interval, truncating toward zero. E.g. with a 7-day interval, a date 10 days
			// later gives 1.
			final int daysBetween = (int) ((long) d2Days - d1Days),
					days = intervalDays < 0 ? -intervalDays : intervalDays > 0 ? intervalDays : 1,
					outDays = daysBetween / days;
			return outDays;
		}
		return 0;
	}

	/** Restores date state and delegates the rest of parcel hydration to {@link RangeItem}. */
	@Override
	public void readFromParcel(Parcel inParcel) {
		super.readFromParcel(inParcel);

		// Field order must match writeToParcel: date, interval, flag, style, all after the
		// RangeItem state.
		date = ParcelUtils.readDate(inParcel);
		intervalDays = ParcelUtils.readIntValue(inParcel);
		shortDates = ParcelUtils.readFlag(inParcel);
		style = ParcelUtils.readEnumOrDefault(inParcel, style);

	}

	/** Returns the epoch offset for a global cursor position. */
	public final long offsetMillis(final int pos) {
		return toMillis(toLocalIndex(pos));
	}

	/** Serializes date state and delegates the rest of parcel output to {@link RangeItem}. */
	@Override
	public final void writeToParcel(Parcel outParcel,  int flags) {
		super.writeToParcel(outParcel, flags);

		ParcelUtils.writeDate( outParcel, date);
		ParcelUtils.writeIntValue( outParcel, intervalDays);
		ParcelUtils.writeFlag( outParcel, shortDates);
		ParcelUtils.writeEnumOrdinal( outParcel, style);
	}
}
