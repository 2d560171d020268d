/*
 * Implements Cursor navigation and bookkeeping on top of getCount, getPosition and an abstract
 * seek, so subclasses only track a row index and return column values. Every move method funnels
 * into moveToPosition. It accepts positions from -1 (before first) to getCount() (after last) and
 * calls seek only when the target differs from the current one. Closing just sets a flag that
 * requery clears, and extras are held in a field.
 */
package app.database.cursor;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import app.util.ArrayUtils;
import app.util.StringUtils;

/**
 * Base Cursor implementation that leaves moving to a position to subclasses.
 *
 * Note that this class does not support {@link #getNotificationUri()},
 * {@link #respond(Bundle)}, {@link #registerContentObserver(ContentObserver)} and
 * {@link #registerDataSetObserver(DataSetObserver)}.
 *
 */
public abstract class AbstractCursor implements Cursor {

    private boolean closed = false;
    private Bundle extras = null;

    @Override
    public final void close() {
        closed = true;
    }

    @Override
    public final void copyStringToBuffer(final int columnIndex, final CharArrayBuffer buffer) {
        char[] data = getString(columnIndex).toCharArray();
        int size = data.length;
        if (buffer.data.length < size) {
            buffer.data = new char[size];
        }

        if (size > 0) {
            System.arraycopy(data, 0, buffer.data, 0, size);
        }
        buffer.sizeCopied = size;
    }

    @Override
    public final void deactivate() { }

    @Override
    public final int getColumnCount() {
        return ArrayUtils.sizeOf(getColumnNames());
    }

    @Override
    public final int getColumnIndex(String columnName) {
        return StringUtils.indexOfInArray(getColumnNames(), columnName, false);
    }

    @Override
    public final int getColumnIndexOrThrow(String columnName) {
        return getColumnIndex(columnName);
    }

    @Override
    public final String getColumnName(int columnIndex) {
        return ArrayUtils.getOrNull(getColumnNames(), columnIndex);
    }

    @Override
    public final Bundle getExtras() {
        // Never null: callers get Bundle.EMPTY until setExtras stores a bundle, and
        // setExtras(null) brings that back.
        return (extras == null) ? Bundle.EMPTY : extras;
    }

    @Override
    public final Uri getNotificationUri() {
        return null;
    }

    @Override
    public final boolean getWantsAllOnMoveCalls() {
        return false;
    }

    @Override
    public final boolean isAfterLast() {
        // With count 10, position 10 and beyond count as after last.
        return getPosition() >= getCount();
    }

    @Override
    public final boolean isBeforeFirst() {
        return getPosition() < 0;
    }

    @Override
    public final boolean isClosed() {
        return closed;
    }

    @Override
    public final boolean isFirst() {
        return getPosition() == 0;
    }

    @Override
    public final boolean isLast() {
        return getPosition() == (getCount() - 1);
    }

    /**
     * Adds offset to the current position, clamps targets outside -1..count to the nearest end,
     * and lets moveToPosition do the move.
     */
    @Override
    public final boolean move(int offset) {
        if (offset == 0) {
            return true;
        }

        int pos = getPosition();
        // clamp instead of overflowing
        if (offset > 0 && Integer.MAX_VALUE - offset < pos) {
            // E.g. position 5 with offset Integer.MAX_VALUE would wrap negative; it becomes
            // MAX_VALUE instead and is pulled back to count below.
            pos = Integer.MAX_VALUE;
        } else {
            pos += offset;
        }

        // Targets before the start land on -1 and report failure.
        if (pos < -1) {
            moveToPosition(-1);
            return false;
        }

        int count = getCount();
        // E.g. count 10, position 3 and offset 20 give 23, so the cursor moves to 10 (after last)
        // and returns false.
        if (pos > count) {
            moveToPosition(count);
            return false;
        }

        return moveToPosition(pos);
    }

    @Override
    public final boolean moveToFirst() {
        // An empty cursor is left where it is.
        if (getCount() <= 0) {
            return false;
        }
        else {
            return moveToPosition(0);
        }
    }

    @Override
    public final boolean moveToLast() {
        int count = getCount();
        if (count <= 0) {
            return false;
        }
        else {
            return moveToPosition(count - 1);
        }
    }

    @Override
    public final boolean moveToNext() {
        // At the after-last position the target count+1 is rejected by moveToPosition, so the
        // cursor stays put.
        return moveToPosition(getPosition() + 1);
    }

    @Override
    public final boolean moveToPosition(final int position) {
        // No seek when already there; the result only says whether that position is a real row.
        if (position == getPosition()) {
            return position >= 0 && position < getCount();
        }

        // Unlike move, out-of-range targets are rejected without moving.
        if (position < -1 || position > getCount()) {
            return false;
        }

        seek(position);
        // seek may receive -1 or count, which are valid cursor positions but not rows, so these
        // return false.
        return position >= 0 && position < getCount();
    }

    @Override
    public final boolean moveToPrevious() {
        return moveToPosition(getPosition() - 1);
    }

    @Override
    public final void registerContentObserver(ContentObserver observer) {
        /* Not implemented */
    }

    @Override
    public final void registerDataSetObserver(DataSetObserver observer) {
        /* Not implemented */
    }

    @Override
    public final boolean requery() {
        // Only reopens the closed flag; no data is reloaded.
        closed = false;
        return true;
    }

    @Override
    public final Bundle respond(Bundle extras) {
        // Hands back the given bundle unchanged.
        return extras; /* not implemented */
    }

    @Override
    public final void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public final void setNotificationUri(ContentResolver cr, Uri uri) {
        /* Not implemented */
    }

    @Override
    public final void unregisterContentObserver(ContentObserver observer) {
        /* Not implemented */
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer) {
        /* Not implemented */
    }

    /**
     * Subclasses set their position to newPosition; from moveToPosition it is always within
     * -1..getCount() and differs from the current position.
     */
    protected abstract void seek(final int newPosition);
}
