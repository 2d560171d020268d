/*
 * Fills the builder with one radio row per cursor row and always reports content, so ChoiceDialog
 * marks the dialog as having choices.
 */
package de.zentedor.tools.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcelable;

import app.choice.cursor.ChoiceCursor;
import app.core.events.ParcelableItem.ParcelableItemCreator;

/**
 * A choice dialog with radio buttons; the data source's current offset is checked.
 */
public final class SingleChoiceDialog extends ChoiceDialog {

	@Override
	protected final boolean buildChoices(final Context context, final AlertDialog.Builder builder, final DialogInterface.OnClickListener listener, final DialogState state) {
		final ChoiceCursor cursor = state.createChoiceAdapter(context);
		// The cursor's getPosition is passed as the checked row, and getTableName as the label
		// column name the builder reads.
		builder.setSingleChoiceItems(cursor, cursor.getPosition(), cursor.getTableName(), listener);
		return true;
	}

	/**
	 * CREATOR is the static field Android looks up to rebuild this dialog from a Parcel.
	 */
	public static final Parcelable.Creator<SingleChoiceDialog> CREATOR = new ParcelableItemCreator<SingleChoiceDialog>() {
		@Override
		protected final SingleChoiceDialog newInstance() {
			return new SingleChoiceDialog();
		}

		@Override
		public final SingleChoiceDialog[] newArray(final int size) {
			return new SingleChoiceDialog[size];
		}
	};
}
