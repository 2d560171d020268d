/*
 * Edits one Date through wheel columns (FormSection) built from that date, and rebuilds the date
 * from the column positions after each change. prepare calls buildItems once to lay out the
 * columns for the chosen mode: date only, or an optional date column followed by hour, minute,
 * second and AM/PM columns. afterChange calls computeDate, which must read the columns back in
 * that same order. The flags and steps set before prepare decide the layout, and
 * readState/writeState carry them, with the date, across a Parcel.
 */
package app.ui.form;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.article.ParcelUtils;
import app.article.ParserDebug;
import app.choice.typed.DateOption;
import app.choice.typed.IntRangeOption;
import app.choice.typed.StringListOption;
import d.a.d.k.a0.range.RangeItem;
import app.settings.HourFormat;
import app.settings.NumericValue;
import app.util.CollectionUtils;
import app.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class DateTimeField extends FormElement {

	private static final class DateTimeCreator extends ParcelableItemCreator<DateTimeField> {
		@Override
		public DateTimeField[] newArray(int size) {
			return new DateTimeField[size];
		}
		@Override
		protected DateTimeField newInstance() {
			return new DateTimeField();
		}
	}

	/**
	 * Android looks up this static CREATOR field by name when it recreates the element from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<DateTimeField> CREATOR = new DateTimeCreator();

	private Date date = new Date();
	/**
	 * When false, computeDate subtracts DateTimeUtil.getCurrentOffsetMillis(true) from the built
	 * time, and buildItems splits the date using the same flag.
	 */
	private boolean localTime = false;
	private boolean showDate = true;
	private Date minDate = null;
	private boolean showTime = true;
	private int minuteStep = 1;
	private int secondStep = 0;
	/**
	 * hfDevice is replaced by a fixed 12- or 24-hour choice the first time usesAmPm runs.
	 */
	private HourFormat timeFormat = HourFormat.hfDevice;
	/**
	 * Stays null until prepare or getItems runs; buildItems fills it only while it is still null.
	 */
	private List<FormSection> items = null;

	private final void computeDate() {
		// With no columns, or with both date and time hidden, result stays null and setDate turns
		// it into the current time.
		Date result = null;
		if(items != null) {
			if(!showTime) {
				if(showDate) {
					Calendar calendar = Calendar.getInstance();
					calendar.clear();
					// Calendar counts days from 1, while the day column offset starts at 0; the
					// month offset goes straight into the zero-based Calendar.MONTH.
					calendar.set(Calendar.DAY_OF_MONTH, items.get(0).getOffset() + 1);
					calendar.set(Calendar.MONTH, items.get(1).getOffset());
					calendar.set(Calendar.YEAR, items.get(2).getOffset());
					result = calendar.getTime();
				}
			}
			else {
				long result_ms = 0;
				int delta_ms = 0;
				// i is the index of the next unread column, and each column that is consumed
				// advances it, so later columns stay aligned with the order buildItems used.
				int i = 0;
				if(showDate) {
					FormSection section = CollectionUtils.getOrNull(items, i);
					if(section != null) {
						i += 1;
						int offset = section.getOffset();
						RangeItem item = section.findItem(offset);
						if(item instanceof DateOption) {
							DateOption dateOption = (DateOption)item;
							long date_offset = dateOption.offsetMillis(offset);
							// Cuts the value to a whole day: an offset of 3 days plus 5000 ms
							// becomes exactly 259200000.
							result_ms = date_offset - (date_offset % 86400000L);
						}
					}
				}
				boolean format12Hour = timeFormat == HourFormat.hfAmPm;
				FormSection section = CollectionUtils.getOrNull(items, i);
				if(section != null) {
					i += 1;
					// delta_ms counts hours here; it becomes milliseconds only in the final sum.
					delta_ms += section.getOffset();
				}
				int minuteCount = minuteCount();
				int minutes = 0;
				if(minuteCount > 0) {
					section = CollectionUtils.getOrNull(items, i);
					if(section != null) {
						i += 1;
						int offset = section.getOffset();
						RangeItem item = section.findItem(offset);
						if(item instanceof IntRangeOption) {
							IntRangeOption range = (IntRangeOption)item;
							minutes = range.valueAt(offset);
						}
					}
				}
				int seconds = 0;
				int secondCount = secondCount();
				if(secondCount > 0) {
					section = CollectionUtils.getOrNull(items, i);
					if(section != null) {
						i += 1;
						int offset = section.getOffset();
						RangeItem item = section.findItem(offset);
						if(item instanceof IntRangeOption) {
							IntRangeOption range = (IntRangeOption)item;
							seconds = range.valueAt(offset);
						}
					}
				}
				if(format12Hour) {
					section = CollectionUtils.getOrNull(items, i);
					if(section != null) {
						// The AM/PM column comes last; offset 1 means PM and adds 12 hours.
						if(section.getOffset() > 0)
							delta_ms += 12;
					}
				}
				// Example: hour offset 9, minute value 30, seconds 0 and PM give delta_ms 21, so
				// 21*3600000 + 30*60000 = 77400000 ms after the day start.
				result_ms += (seconds * 1000) + (minutes * 1000 * 60) + (delta_ms * 60 * 60 * 1000);
				if(!localTime)
					result_ms -= DateTimeUtil.getCurrentOffsetMillis(true);
				result = new Date(result_ms);
			}
		}
		setDate(result);
	}

	private final int minuteCount() {
		// Negative steps clamp to 0, and the modulo turns 60 into 0 so the column is dropped; 75
		// becomes 15.
		return Math.max(minuteStep, 0) % 60;
	}

	private final int secondCount() {
		return Math.max(secondStep, 0) % 60;
	}

	private final void buildItems(Context context) {
		// Runs only once, so a getItems call before prepare leaves an empty list here, and then no
		// columns are built.
		if(items == null) {
			items = new ArrayList<FormSection>();

			NumericValue year = new NumericValue();
			NumericValue month = new NumericValue();
			NumericValue day = new NumericValue();
			NumericValue hour = new NumericValue();
			NumericValue minute = new NumericValue();
			NumericValue second = new NumericValue();
			// Splits the current date into its fields using the localTime flag; hour, minute and
			// second seed the wheel offsets below.
			DateTimeUtil.setCalendarFields(localTime, date, year, month, day, hour, minute, second, null);

			if(showTime) {
				if(showDate) {
					FormSection section = new FormSection();
					items.add(section);
					DateOption dates = DateOption.of(minDate, 1, localTime, Integer.MAX_VALUE);
					section.addItem(dates).setOffset(dates.daysBetween(date)).markFixed().setVersion(2);
				}

				boolean format_12h = usesAmPm(context);

				FormSection section = new FormSection();
				items.add(section);
				// In 12-hour mode, hour 13 gives offset 1, and hours 0 and 12 give offset 0, which
				// is the position of the first range added below.
				int hh = (hour.getIntValue() % 24);
				if(format_12h) {
					hh %= 12;
					section.addItem(IntRangeOption.of(12, 1, 1)).addItem(IntRangeOption.of(1, 1, 11));
				}
				else {
					section.addItem(IntRangeOption.of(0, 1, 24));
				}
				section.setOffset(hh).markFixed();

				int minuteInterval = minuteCount();
				if(minuteInterval > 0) {
					section = new FormSection();
					items.add(section);
					int minutes = minute.getIntValue();
					int residualMinutes = minutes % minuteInterval;
					// Rounds up to the next step and clamps to the last one: step 15 at minute 50
					// gives 3, plus 1 for the remainder, then min(4, 3) = 3.
					int stepIndex = (minutes / minuteInterval) + ((residualMinutes > 0) ? 1 : 0);
					stepIndex = Math.min(stepIndex, (60 / minuteInterval) - 1);
					section.addItem(IntRangeOption.of(0, minuteInterval, 60 / minuteInterval)).setOffset(stepIndex).markFixed();
				}

				int secondInterval = secondCount();
				if(secondInterval > 0) {
					section = new FormSection();
					items.add(section);
					int seconds = second.getIntValue();
					int residualSeconds = seconds % secondInterval;
					// Rounds up like the minute column: step 20 at second 25 gives 1 plus 1 = 2.
					int stepIndex = (seconds / secondInterval) + ((residualSeconds > 0) ? 1 : 0);
					section.addItem(IntRangeOption.of(0, secondInterval, 60 / secondInterval)).setOffset(stepIndex).markFixed();
				}

				if(format_12h) {
					section = new FormSection();
					String[] captions = new String[] { DateTimeUtil.getAmPmString(false), DateTimeUtil.getAmPmString(true) };
					// Offset 1 selects the getAmPmString(true) caption for hours 12 to 23; unlike
					// the other columns, this one is not marked fixed.
					int ampm = ((hour.getIntValue() % 24) >= 12) ? 1 : 0;
					section.addItem(StringListOption.ofArray(captions)).setOffset(ampm);
					items.add(section);
				}
			}
			else {
				if(showDate) {
					FormSection section = new FormSection();
					section.addItem(IntRangeOption.ofRange(0, 1, Integer.MAX_VALUE, false)).setOffset(year.getIntValue()).markFixed();
					FormSection section2 = new FormSection();
					section2.addItem(IntRangeOption.ofRange(1, 1, 12, false)).setOffset(month.getIntValue()).markFixed();
					FormSection section3 = new FormSection();
					section3.addItem(IntRangeOption.ofRange(1, 1, 31, false)).setOffset(day.getIntValue() - 1).markFixed();
					// day, month, year: the order computeDate reads them back in
					items.add(section3);
					items.add(section2);
					items.add(section);
				}
			}
		}
	}

	private final boolean usesAmPm(Context context) {
		// Resolves hfDevice against the device setting once and stores the result, so computeDate
		// and writeState see the resolved format afterwards.
		if(timeFormat == HourFormat.hfDevice)
			timeFormat = DateTimeUtil.is12HourFormat(context) ? HourFormat.hfAmPm : HourFormat.hf24Hours;
		return timeFormat == HourFormat.hfAmPm;
	}

	public final Date getDate() {
		return date;
	}

	public final DateTimeField setDate(Date date) {
		this.date = (date != null) ? date : new Date();
		return this;
	}

	public final DateTimeField setShowDate(boolean showDate) {
		this.showDate = showDate;
		return this;
	}

	public final DateTimeField setShowTime(boolean showTime) {
		this.showTime = showTime;
		return this;
	}

	@Override
	public final List<FormSection> getItems() {
		// Creates an empty list on demand; see buildItems for why calling this before prepare
		// matters.
		if(items == null)
			items = new ArrayList<FormSection>();
		return items;
	}

	/*! @cond SUPER_INTERNAL */

	@Override
	protected final List<FormSection> getItemsInternal() {
		return items;
	}

	@Override
	public final void prepare(Context context) {
		super.prepare(context);
		buildItems(context);
	}

	@Override
	protected final void afterChange() {
		super.afterChange();
		// Recomputes date from the current column offsets after each change, including the call
		// made from setEditable.
		computeDate();
		if(ParserDebug.debug)
			ParserDebug.logDebug(this, "saved date: " + date);
	}

	@Override
	protected final void readState(Parcel reader, boolean editable) {
		super.readState(reader, editable);
		// The date is always in the parcel; the layout settings follow only when editable, in
		// exactly the order writeState writes them.
		date = ParcelUtils.readDateOrNow(reader);
		if(editable) {
			localTime = ParcelUtils.readFlag(reader);
			showDate = ParcelUtils.readFlag(reader);
			minDate = ParcelUtils.readDate(reader);
			showTime = ParcelUtils.readFlag(reader);
			minuteStep = ParcelUtils.readIntValue(reader);
			secondStep = ParcelUtils.readIntValue(reader);
			timeFormat = ParcelUtils.readEnumOrDefault(reader, timeFormat);
		}
	}

	@Override
	protected final void writeState(Parcel writer, boolean editable) {
		super.writeState(writer, editable);
		ParcelUtils.writeDate(writer, date);
		if(editable) {
			ParcelUtils.writeFlag(writer, localTime);
			ParcelUtils.writeFlag(writer, showDate);
			ParcelUtils.writeDate(writer, minDate);
			ParcelUtils.writeFlag(writer, showTime);
			ParcelUtils.writeIntValue(writer, minuteStep);
			ParcelUtils.writeIntValue(writer, secondStep);
			// Once usesAmPm has run, this writes the resolved format, so a reader gets hfAmPm or
			// hf24Hours rather than hfDevice.
			ParcelUtils.writeEnumOrdinal(writer, timeFormat);
		}
	}

	/*! @endcond */

}
