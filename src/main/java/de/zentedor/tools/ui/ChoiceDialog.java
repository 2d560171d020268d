/*
 * Shows a FormSection's choices through a subclass's buildChoices and records which one was
 * tapped. buildDialog wraps the section in a DialogState and hands the subclass a listener that
 * stores the tapped index and finishes the dialog. It marks content as present only when the
 * subclass reports choices. selectedIndex and the section survive a Parcel round trip through
 * writeState and readState, and the index alone also travels through argument bundles.
 */
package de.zentedor.tools.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;

import app.article.BundleState;
import app.article.ParcelUtils;
import app.choice.cursor.ChoiceCursor;
import app.ui.form.FormSection;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A button dialog that lists the choices of a FormSection. A tap on a choice stores its index and
 * closes the dialog with drPositive, so the dialog travels back with the chosen index.
 */
public abstract class ChoiceDialog extends ButtonDialog<ChoiceDialog> {

	/**
	 * The choices a dialog is built from.
	 */
	protected static final class DialogState {
		/**
		 * Kept private; subclasses reach the section only through createChoiceAdapter.
		 */
		private final FormSection source;

		DialogState(final FormSection source) {
			this.source = source;
		}

		/**
		 * Builds a new ChoiceCursor on every call, so each caller gets its own cursor object.
		 */
		public final ChoiceCursor createChoiceAdapter(final Context context) {
			return new ChoiceCursor(context, source);
		}
	}

	private FormSection dataSource = null;
	/**
	 * -1 means no choice yet; the click listener overwrites it with the tapped position.
	 */
	private int selectedIndex = -1;

	/**
	 * Adds the choices to the builder; each choice must call listener with its index.
	 *
	 * @return true if choices were added
	 */
	protected abstract boolean buildChoices(Context context, AlertDialog.Builder builder, DialogInterface.OnClickListener listener, DialogState state);

	/**
	 * Called once the dialog is shown, so its list view exists.
	 */
	protected void onDialogCreated2(final AlertDialog dialog) {
	}

	public final ChoiceDialog setDataSource(final FormSection source) {
		this.dataSource = source;
		return this;
	}

	/**
	 * @return the index of the chosen item, -1 while none was chosen
	 */
	public final int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	protected void readState(final Parcel in, final boolean restore) {
		super.readState(in, restore);
		// Fields are read in the same order writeState writes them: the index, then a presence
		// flag, then the section only when the flag is set.
		selectedIndex = ParcelUtils.readIntValue(in);
		dataSource = ParcelUtils.readFlag(in) ? FormSection.readSection(in) : null;
	}

	@Override
	protected void writeState(final Parcel out, final boolean store) {
		super.writeState(out, store);
		ParcelUtils.writeIntValue(out, selectedIndex);
		ParcelUtils.writeFlag(out, dataSource != null);
		if (dataSource != null) {
			FormSection.writeSection(out, dataSource);
		}
	}

	@Override
	protected final AlertDialog buildDialog(final Context context, final AlertDialog.Builder builder, final AtomicBoolean contentChecker) {
		// Without a data source the builder is created bare and contentChecker stays as it was.
		if (dataSource != null) {
			dataSource.initItems(context);
			final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					selectedIndex = which;
					// The index is stored before dismissing and finishing, so whatever reacts to
					// drPositive already sees it in getSelectedIndex.
					handleDismissed();
					dialog.dismiss();
					finish(DialogResult.drPositive);
				}
			};
			if (buildChoices(context, builder, listener, new DialogState(dataSource))) {
				contentChecker.set(true);
			}
		}
		return builder.create();
	}

	@Override
	protected final Activity getActivity(final AlertDialog dialog) {
		return dialog.getOwnerActivity();
	}

	@Override
	protected final void onShowDialog(final Context context, final AlertDialog dialog) {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	protected final void onShown(final boolean restoring) {
		// getDialogInstance can return null, and then onDialogCreated2 is not called.
		final AlertDialog dialog = getDialogInstance();
		if (dialog != null) {
			onDialogCreated2(dialog);
		}
	}

	@Override
	protected final void onFinish(final DialogResult result) {
	}

	@Override
	protected final void onHiddenChanged(final boolean hidden) {
	}

	@Override
	protected final void onPutArguments(final BundleState arguments, final String key) {
		arguments.putInt(key, selectedIndex);
	}

	@Override
	protected final void onRestoreArguments(final BundleState arguments, final String key) {
		// When the key is absent, the current index is kept as the default.
		selectedIndex = arguments.getInt(key, selectedIndex);
	}
}
