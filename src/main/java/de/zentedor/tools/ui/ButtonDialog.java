/*
 * Builds an AlertDialog-based dialog with an optional title and up to three standard buttons
 * (positive, negative, neutral), and saves and restores that setup through a Parcel. Callers
 * configure it fluently; each setter returns the subclass type, and the button and title getters
 * create their holders on first use. When the dialog is built, the title and each button with
 * non-empty text are applied to the builder before the subclass's buildDialog adds its own
 * content. A button click dismisses the dialog and reports that button's DialogResult to finish.
 */
package de.zentedor.tools.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;

import app.shared.core.Strings;
import app.article.ParcelUtils;
import app.util.StringUtils;
import d.a.d.k.a0.text.TextSequence;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * a dialog that provides standard buttons
 * <br/>the predefined texts are localized by resources
 * <p>{@link #finish(DialogResult)} is called with one of {@link DialogResult#drPositive},
 *		{@link DialogResult#drNegative} or {@link DialogResult#drNeutral}.
 *		buttons with empty texts will not be shown
 */
public abstract class ButtonDialog<ExtensionType extends ButtonDialog<?>> extends DialogDelegate<AlertDialog>
{
	/**
	 * Defaults to true, so the user can cancel the dialog unless setCancelable(false) or
	 * makeNotCancelable is called.
	 */
	private boolean cancelable = true;
	private TextSequence title = null;
	private PositiveButton positiveButton = null;
	private NegativeButton negativeButton = null;
	private NeutralButton neutralButton = null;
	private DialogListener dismissListener = null;

	/**
	 * Must read fields in exactly the order writeState writes them: cancelable, title, then
	 * positive, negative and neutral, each preceded by a presence flag.
	 */
	@Override
	protected void readState(Parcel in, boolean restore)
	{
		super.readState(in, restore);
		if (restore) {
			cancelable = ParcelUtils.readFlag(in);
			title = TextSequence.fromParcel(in);
			// A false flag means no button of this kind was stored, so the field is reset to null
			// rather than left with an earlier instance.
			if (ParcelUtils.readFlag(in)) {
				positiveButton = new PositiveButton(this);
				positiveButton.readState(in);
			} else
				positiveButton = null;
			if (ParcelUtils.readFlag(in)) {
				negativeButton = new NegativeButton(this);
				negativeButton.readState(in);
			} else
				negativeButton = null;
			if (ParcelUtils.readFlag(in)) {
				neutralButton = new NeutralButton(this);
				neutralButton.readState(in);
			} else
				neutralButton = null;
		}
	}

	@Override
	protected void writeState(Parcel out, boolean store)
	{
		super.writeState(out, store);
		// Each button is written as a flag followed by its label only when it exists, which
		// matches the flag checks in readState.
		if (store) {
			ParcelUtils.writeFlag(out, cancelable);
			TextSequence.toParcel(out, title);
			ButtonSpec.writeButton(out, positiveButton);
			ButtonSpec.writeButton(out, negativeButton);
			ButtonSpec.writeButton(out, neutralButton);
		}
	}

	// Dialog + Interface ///////////////////////////////////////////////////////

	/**
	 * called by {@link #createDialog(Context, AtomicBoolean)} after adding the predefined values
	 * @param contentChecker checker for content for the dialog. return true if content exists
	 */
	protected abstract AlertDialog buildDialog(Context context, AlertDialog.Builder builder,
			AtomicBoolean contentChecker);

	///// Dialog //////////////////////////

	@Override
	protected final AlertDialog createDialog(Context context, AtomicBoolean contentChecker)
	{
		// Cleared first so the result reflects only this build: true when the title text or at
		// least one button text is non-empty.
		contentChecker.set(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(cancelable);

		// Titel vorab setzen
		if (title != null) {
			String str = title.getTrimmedText(context);
			builder.setTitle(str);
			// Any trimmed title that is not empty counts as content; a title that trims to empty
			// does not.
			contentChecker.set(contentChecker.get() || StringUtils.isNotEmpty(str));
		}

		// Buttons vorab setzen
		if (negativeButton != null)
			contentChecker.set(negativeButton.applyIfSet(context, builder)
					|| contentChecker.get());
		if (positiveButton != null)
			contentChecker.set(positiveButton.applyIfSet(context, builder)
					|| contentChecker.get());
		if (neutralButton != null)
			contentChecker.set(neutralButton.applyIfSet(context, builder)
					|| contentChecker.get());

		// The subclass receives the builder with title and buttons already set and may mark
		// further content through contentChecker.
		AlertDialog result = buildDialog(context, builder, contentChecker);

		// Dismiss-Listener
		if (dismissListener == null)
			dismissListener = new DialogListener(this, result);

		return result;
	}

	/**
	 * liefert (lazy loads) den Button-Text
	 */
	public final TextSequence getNegativeButton()
	{
		if (negativeButton == null)
			negativeButton = new NegativeButton(this);
		return negativeButton.getLabel();
	}

	/**
	 * liefert (lazy loads) den Button-Text
	 */
	public final TextSequence getNeutralButton()
	{
		if (neutralButton == null)
			neutralButton = new NeutralButton(this);
		return neutralButton.getLabel();
	}

	/**
	 * liefert (lazy loads) den Button-Text
	 */
	public final TextSequence getPositiveButton()
	{
		if (positiveButton == null)
			positiveButton = new PositiveButton(this);
		return positiveButton.getLabel();
	}

	/**
	 * liefert (lazy loads) den Text
	 */
	public final TextSequence getTitle()
	{
		if (title == null)
			title = new TextSequence();
		return title;
	}

	/**
	 * final, so subclasses cannot change the keyboard hiding on every newly created dialog.
	 */
	@Override
	protected final void onDialogCreated(AlertDialog dialog)
	{
		ViewUtils.hideDialogKeyboard(dialog);
	}

	@Override
	protected void onDeferredResult(AlertDialog dialog)
	{
		super.onDeferredResult(dialog);
		// The listeners are cleared before dialog.dismiss() and the field is nulled.
		if (dismissListener != null) {
			dismissListener.clearListeners(dialog);
			dismissListener = null;
		}
		dialog.dismiss();
	}

	/**
	 * erzeugt den Abbrechen-Button
	 */
	@SuppressWarnings("unchecked")
	public final ExtensionType useCancelButtonText()
	{
		return (ExtensionType)setNegativeButtonText(Strings.cancel);
	}

	/**
	 * erzeugt den Abbrechen-Button (setzt den Text)
	 */
	@SuppressWarnings("unchecked")
	public final ExtensionType setNegativeButtonText(int id)
	{
		getNegativeButton().addResource(id);
		return (ExtensionType)this;
	}

	@SuppressWarnings("unchecked")
	public final ExtensionType setNeutralButtonText(int id)
	{
		getNeutralButton().addResource(id);
		return (ExtensionType)this;
	}

	/**
	 * erzeugt den OK-Button
	 */
	@SuppressWarnings("unchecked")
	public final ExtensionType useOkButtonText()
	{
		return (ExtensionType)setPositiveButtonText(Strings.ok);
	}

	/**
	 * erzeugt den OK-Button (setzt den Text)
	 */
	@SuppressWarnings("unchecked")
	public final ExtensionType setPositiveButtonText(int id)
	{
		getPositiveButton().addResource(id);
		return (ExtensionType)this;
	}

	/**
	 * darf der User den Dialog abbrechen?
	 */
	@SuppressWarnings("unchecked")
	public ExtensionType setCancelable(boolean newState)
	{
		cancelable = newState;
		return (ExtensionType)this;
	}

	/**
	 * der User darf den Dialog nicht abbrechen
	 */
	@SuppressWarnings("unchecked")
	public ExtensionType makeNotCancelable()
	{
		cancelable = false;
		return (ExtensionType)this;
	}

	/**
	 * erzeugt den Fenstertitel
	 */
	@SuppressWarnings("unchecked")
	public final ExtensionType setTitleText(int id)
	{
		getTitle().addResource(id);
		return (ExtensionType)this;
	}

	// Callbacks ////////////////////////////////////////////////////////////////////////////////

	private static abstract class ButtonSpec
			implements DialogInterface.OnClickListener
	{
		private final ButtonDialog<?> owner;
		private final TextSequence label = new TextSequence();
		private final DialogResult result;

		ButtonSpec(ButtonDialog<?> owner, DialogResult defaultResult)
		{
			super();
			this.owner = owner;
			result = defaultResult;
		}

	// Parcelable ////////////////////////////////////////////////////////////////////////

		public static final void writeButton(Parcel out, ButtonSpec button)
		{
			if (button == null)
				ParcelUtils.writeFlag(out, false);
			else {
				ParcelUtils.writeFlag(out, true);
				button.writeState(out);
			}
		}

		final TextSequence getLabel()
		{
			return label;
		}

		public final void readState(Parcel in)
		{
			label.readFromParcel(in);
		}

		/**
		 * Returns false without touching the builder when the trimmed label is empty, so buttons
		 * with blank text are never shown.
		 */
		final boolean applyIfSet(Context context, AlertDialog.Builder to)
		{
			String text = label.getTrimmedText(context);
			if (StringUtils.isNotEmpty(text)) {
				addButton(to, this, text);
				return true;
			}
			return false;
		}

		abstract void addButton(AlertDialog.Builder to, DialogInterface.OnClickListener listener, String text);

		public final void writeState(Parcel out)
		{
			label.writeToParcel(out, 0);
		}

		// Events ////////////////////////

		@Override
		public final void onClick(DialogInterface dialog, int which)
		{
			owner.handleDismissed();
			dialog.dismiss();
			owner.finish(result);
		}
	}

	// NegativeButton ///////////////////////////////////////////////////////////

	private static final class NegativeButton
			extends ButtonSpec
	{
		NegativeButton(ButtonDialog<?> owner)
		{
			super(owner, DialogResult.drNegative);
		}

		@Override
		void addButton(AlertDialog.Builder to, DialogInterface.OnClickListener listener, String text)
		{
			to.setNegativeButton(text, listener);
		}
	}

	// NeutralButton ///////////////////////////////////////////////////////////

	private static final class NeutralButton
			extends ButtonSpec
	{
		NeutralButton(ButtonDialog<?> owner)
		{
			super(owner, DialogResult.drNeutral);
		}

		@Override
		void addButton(AlertDialog.Builder to, DialogInterface.OnClickListener listener, String text)
		{
			to.setNeutralButton(text, listener);
		}
	}

	// PositiveButton ///////////////////////////////////////////////////////////

	private static final class PositiveButton
			extends ButtonSpec
	{
		PositiveButton(ButtonDialog<?> owner)
		{
			super(owner, DialogResult.drPositive);
		}

		@Override
		void addButton(AlertDialog.Builder to, DialogInterface.OnClickListener listener, String text)
		{
			to.setPositiveButton(text, listener);
		}
	}
}
