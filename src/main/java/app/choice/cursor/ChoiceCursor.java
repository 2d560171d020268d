package app.choice.cursor;

import android.content.Context;

import app.article.AndroidAppUtils;
import app.database.cursor.DefaultValueCursor;
import app.ui.form.FormSection;
import app.util.MathUtils;

/**
 * Choice cursor backed by a {@link FormSection} and exposed as a single text column.
 */
public final class ChoiceCursor extends DefaultValueCursor {

	private Context context = null;
	private final FormSection source;
	private final int groupSize, count;
	private int position;

	/** Builds a cursor over the configured source section. */
	public ChoiceCursor(final Context context, final FormSection source) {
		this.source = source;
		this.context = context;
		
		if (source == null) {
			groupSize = 0;
			position = 0;
			count = 0;
		} else {
			source.initItems(context);
			groupSize = source.getTotalSize();
			// A fixed section reports Integer.MAX_VALUE rows; getString folds any position back
			// into the section through wrapPosition.
			count = source.isFixed() ? Integer.MAX_VALUE : groupSize;
			final int offset = source.getOffset();
			
			if (source.isFixed()) {
				// Starts near the middle of that range, rounded down to a multiple of groupSize,
				// so the wrapped index equals offset. E.g. groupSize 10: 1073741823 mod 10 is 3,
				// so position is 1073741820 + offset.
				position = 1073741823 - MathUtils.safeModulo(1073741823, groupSize) + offset;
			} else {
				position = offset;
			}
		}
	}

	/** Wraps a cursor position into the current section size. */
	private final int wrapPosition(final int pos) {
		return MathUtils.safeModulo(pos, groupSize);
	}

	/** Supplies the single exposed column name. */
	private static final String[] columnNames = new String[] {
			AndroidAppUtils.getClassName(ChoiceCursor.class)};

	/** Updates the in-memory cursor position used for wrapped lookups. */
	@Override
	protected final void seek(final int pos) {
		position = pos;
	}

	/** Returns the name of the single exposed column. */
	public final String getTableName() {
		return columnNames[0];
	}

	/** Returns the synthetic column names exposed by this cursor. */
	@Override
	public final String[] getColumnNames() {
		return columnNames;
	}

	/** Returns the cursor count derived from the configured section. */
	@Override
	public final int getCount() {
		return count;
	}

	/** Returns the current logical cursor position. */
	@Override
	public final int getPosition() {
		return position;
	}

	/** Resolves the option text for the single supported choice column. */
	@Override
	public final String getString(final int colidx) {
		// Only column 0 exists; other columns and a null section give an empty string.
		if (colidx != 0 || source == null) return "";

		final int pos = wrapPosition(position);
		return source.findItem(pos).describe(context, pos);
	}
}
