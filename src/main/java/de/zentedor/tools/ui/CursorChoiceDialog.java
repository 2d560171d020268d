/*
 * Shows a single-choice list backed by a cursor adapter and can draw dividers between its rows.
 * buildChoices records the adapter's position before the dialog exists, and onDialogCreated2 uses
 * that position once. The divider flag goes through writeState and readState so it survives
 * recreation.
 */
package de.zentedor.tools.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ListView;

import app.article.ParcelUtils;
import app.core.events.ParcelableItem.ParcelableItemCreator;
import app.choice.cursor.ChoiceCursor;

public final class CursorChoiceDialog extends ChoiceDialog {
    /**
     * Set by withDivider and saved only in the added-data part of the parcel state.
     */
    private boolean showDivider = false;
    /**
     * -1 means no position is pending. buildChoices fills it, and it is cleared after the first
     * onDialogCreated2 or by reset.
     */
    private int selectedItem = -1;

    @Override
    protected final void readState(final Parcel in, final boolean addedData) {
        super.readState(in, addedData);
        if (addedData) {
            // Must mirror writeState: the flag is read only when the added data was written too.
            this.showDivider = ParcelUtils.readFlag(in);
        }
    }

    @Override
    protected final void writeState(final Parcel dest, final boolean addedData) {
        super.writeState(dest, addedData);
        if (addedData) {
            ParcelUtils.writeFlag(dest, this.showDivider);
        }
    }

    @Override
    protected final void onDialogCreated2(final AlertDialog dialog) {
        super.onDialogCreated2(dialog);
        if (this.selectedItem >= 0) {
            final ListView list = dialog.getListView();
            if (list != null) {
                final int lastItem = list.getSelectedItemPosition();
                // Scrolls only when the list's own selected position differs from the recorded one
                // and is not the top row. Either way the recorded value is dropped next, so later
                // dialog creations skip this block.
                if (this.selectedItem != lastItem && lastItem != 0) {
                    list.smoothScrollToPosition(lastItem);
                }
            }
            this.selectedItem = -1;
        }
        if (this.showDivider) {
            final ListView listView = dialog.getListView();
            if (listView != null) {
                // A fixed color at one pixel high replaces the list's default divider.
                listView.setDivider(new ColorDrawable(-7829368));
                listView.setDividerHeight(1);
            }
        }
    }

    @Override
    protected final boolean buildChoices(final Context context, final AlertDialog.Builder builder, final DialogInterface.OnClickListener listener, final ChoiceDialog.DialogState state) {
        ChoiceCursor adapter = state.createChoiceAdapter(context);
        this.selectedItem = adapter.getPosition();
        builder.setCursor(adapter, listener, adapter.getTableName());
        return true;
    }

    public static final Parcelable.Creator<CursorChoiceDialog> CREATOR = new ParcelableItemCreator<CursorChoiceDialog>() {
        @Override
        protected final CursorChoiceDialog newInstance() {
            return new CursorChoiceDialog();
        }

        @Override
        public final CursorChoiceDialog[] newArray(final int size) {
            return new CursorChoiceDialog[size];
        }
    };

    public final CursorChoiceDialog withDivider() {
        this.showDivider = true;
        return this;
    }

    @Override
    protected final void reset() {
        this.selectedItem = -1;
        super.reset();
    }
}
