/*
 * Cursor base for string-only data: subclasses supply getString, getCount, getPosition, seek and
 * the column names, while every other typed getter answers with a fixed default. Because getType
 * always reports a string and isNull is always false, generic readers fall through to getString
 * for every column. AbstractCursor's copyStringToBuffer then needs getString to return non-null
 * values.
 */
package app.database.cursor;

import android.database.Cursor;
import android.os.Build;

/**
 * A Cursor-implementation where numeric data getters automatically
 * return a value of {@code 0}, {@link #getBlob(int)} returns {@code null},
 * every column reports the string type and {@link #isNull(int)} returns always false.
 *
 */
public abstract class DefaultValueCursor extends AbstractCursor {

    @Override
    public final byte[] getBlob(final int columnIndex) {
        return null;
    }

    @Override
    public final double getDouble(final int columnIndex) {
        return 0;
    }

    @Override
    public final float getFloat(final int columnIndex) {
        return 0;
    }

    @Override
    public final int getInt(final int columnIndex) {
        return 0;
    }

    @Override
    public final long getLong(final int columnIndex) {
        return 0;
    }

    @Override
    public final short getShort(final int columnIndex) {
        return 0;
    }

    @Override
    public final int getType(final int columnIndex) {
        final int sdkVersion = Build.VERSION.SDK_INT;
        return Cursor.FIELD_TYPE_STRING;
    }

    @Override
    public final boolean isNull(final int columnIndex) {
        return false;
    }
}
