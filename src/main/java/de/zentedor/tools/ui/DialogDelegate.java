package de.zentedor.tools.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ContextThemeWrapper;

import app.res.misc.StyleIds;
import app.article.BundleState;
import app.article.BundleStore;
import app.article.IntentBundle;
import app.article.ParcelUtils;
import app.article.ParserDebug;
import app.article.ResourceRef;
import app.core.events.ParcelableItem;
import app.util.CollectionUtils;
import de.zentedor.tools.ui.fragment.ActionData;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Über das {@link DialogDelegate} wird ein Dialog erstellt und angezeigt. Seine Einstellungen können über ein
 * {@link Parcel} gespeichert und wiederhergestellt werden; das Ergebnis wird über einen
 * {@link DialogResultListener} gemeldet.
 */
public abstract class DialogDelegate<DialogType> implements ParcelableItem {

    /**
     * Runtime state only. writeState never stores it, so a delegate read from a Parcel starts with
     * a fresh state.
     */
    private static final class DialogState<DialogType> {
        /** wird bei {@link #initDialog(Context, boolean)} gesetzt, damit der Dialog nur einmal erstellt wird */
        private boolean initialized = false;

        /** das Ziel zur Rückgabe des Ergebnisses */
        private DialogResultListener listener = null;

        /** der erstellte Dialog */
        private DialogType dialog = null;

        /** wird bei {@link #handleShown()} auf false gesetzt */
        private boolean firstShow = true;

        /** wird bei {@link #handleDismissed()} auf true gesetzt */
        private boolean finished = false;

        /** wird bei {@link #initDialog(Context, boolean)} gesetzt und an {@link #onShown(boolean)} übergeben */
        private boolean restoring = false;
    }

    /** der Laufzeit-Status des angezeigten Dialogs */
    private DialogState<DialogType> state;

    /** die Ergebnisse, bei denen der Dialog in {@link #attachOrDetach(ActionData, DialogResult)} mitgegeben wird */
    private EnumSet<DialogResult> options;
    /** wird bei {@link #finishWithDefault()} als Ergebnis verwendet */
    private DialogResult defaultResult = DialogResult.drCancel;

    private boolean hidden = false;

    /** Ermöglicht dem Dialog die Identifikation über ein oder mehrere Tags. */
    private List<String> tags = null;
    /** steuert, ob beim Anzeigen und Schließen des Dialogs die Callbacks aufgerufen werden */
    private boolean autoDismiss = true;

    /** bestimmt, welches Theme in {@link #showDialog(Context, DialogResultListener)} verwendet wird */
    private boolean useDefaultTheme = true;

    /** wird bei {@link #notifyListener(BaseActivity, DialogResult)} aufgerufen */
    private DialogCloseListener resultListener = null;

    /** Enthält die über {@link #getArguments()} angelegten Parameter  */
    private BundleState arguments = null;

    /**
     * The dialog is cleared before the callback, so onDeferredResult runs at most once per dialog,
     * even if this is reached again.
     */
    private final void fireDeferredResult() {
        DialogType t = state == null ? null : state.dialog;
        if (t != null) {
            state.dialog = null;
            onDeferredResult(t);
        }
    }

    /**
     * With no options, every result detaches the delegate from the result data.
     */
    private final boolean hasOption(DialogResult m) {
        return  this.options == null ? false : this.options.contains(m);
    }

    /**
     * liest den Dialog aus dem Eintrag "dialog" des {@link Intent}s
     */
    public static final <Sub extends DialogDelegate<?>> Sub fromIntent(Context context, Intent intent)
    {
        if (intent == null)
            return null;
        // Without a context, the arguments keep their class loader unrestored.
        DialogDelegate dialog = (DialogDelegate) ActionData.fromIntent(context, intent).getParcelable("dialog");
        if (context != null && dialog != null)
            dialog.attachContext(context);
        return (Sub) dialog;
    }

    /**
     * liest den Dialog aus dem Eintrag "dialog" der {@link ActionData}
     */
    public static final <Sub extends DialogDelegate<?>> Sub restoreFrom(Context context, ActionData state)
    {
        if (state == null)
            return null;
        DialogDelegate dialog = (DialogDelegate) state.getParcelable("dialog");
        if (dialog != null)
            dialog.attachContext(context);
        return (Sub) dialog;
    }

    /**
     * Erstellt den Dialog.
     */
    protected abstract DialogType createDialog(Context context, AtomicBoolean modal);

    protected abstract Activity getActivity(DialogType dialog);

    /**
     * zeigt den erstellten Dialog an.
     */
    protected abstract void onShowDialog(Context context, DialogType Dialog);

    /**
     * @param restoring der in {@link #initDialog(Context, boolean)} übergebene Wert
     */
    protected abstract void onShown(boolean restoring);

    /**
     * wird mit dem noch gehaltenen Dialog aufgerufen, wenn dieser freigegeben wird
     */
    protected void onDeferredResult(DialogType dialog) {}

    /**
     * wird gerufen, wenn der Dialog über {@link #finish(DialogResult)} beendet wird.
     */
    protected abstract void onFinish(DialogResult result);

    /**
     * wird beim Schließen des Dialogs in {@link #handleDismissed()} aufgerufen.
     */
    protected abstract void onDialogCreated(DialogType dialog);

    /**
     * wird bei {@link #setHiddenState(boolean)} aufgerufen
     */
    protected abstract void onHiddenChanged(boolean hidden);

    protected abstract void onPutArguments(BundleState arguments, String key);

    protected abstract void onRestoreArguments(BundleState arguments, String key);

    /**
     * Hands a held dialog to onDeferredResult before the state is dropped.
     */
    protected void reset() {
        fireDeferredResult();
        state = null;
    }

    protected void notifyListener(BaseActivity activity, DialogResult mode) {
        if (resultListener != null)
            resultListener.onDialogClosed(activity, this, mode);
    }

    /**
     * Creates the state lazily. Even after reset, the next access gets a new, uninitialised state.
     */
    private final DialogState<DialogType> ensureState() {
        return state == null ? state = new DialogState<>() : state;
    }

    /**
     * legt den Dialog unter dem Eintrag "dialog" im übergebenen {@link IntentBundle} ab
     */
    final void attachTo(IntentBundle intent) {
       intent.putParcelable("dialog", this);
    }

    final void attachOrDetach(ActionData data, DialogResult result)
    {
        // The delegate is kept in the result data only for results listed in options.
        if (hasOption(result))
            data.putParcelable("dialog", this);
        else
            data.removeKey("dialog");
    }

    public final DialogDelegate<DialogType> disableDefaultTheme() {
        useDefaultTheme = false;
        return this;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /** fügt für den Dialog den Tag hinzu. */
    public final DialogDelegate<DialogType> addTag(String tag)
    {
        if (tags == null)
          tags = new ArrayList<>();
        tags.add(tag);
        return this;
    }

    /** beendet den Dialog mit dem Standard-Ergebnis */
    final void finishWithDefault() {
        finish(defaultResult);
    }

    public final void showForResult(Activity activity, int id, DialogResult result, DialogResult... results) {
        showForResult(activity, id, EnumSet.of(result, results));
    }

    public final void showForResult(Activity activity, int id, EnumSet<DialogResult> options) {
        // These options decide which results carry the delegate back in attachOrDetach.
        this.options = options;
        DialogHost.showDialogInActivity(activity, id, this);
    }

    public final void showForResult(Activity activity, ResourceRef ref, DialogResult result, DialogResult... results) {
        showForResult(activity, ref.getValue(activity), result, results);
    }

    public final void showForResult(Activity activity, ResourceRef ref, EnumSet<DialogResult> options) {
        showForResult(activity, ref.getValue(activity), options);
    }

    public final void show(Context context) {
        // No options, so this delegate never travels back with a result.
        options = null;
        DialogHost.showDialogInContext(context, this);
    }

    public final void showDialog(Context context, DialogResultListener listener) {
        showDialog(context, useDefaultTheme ? StyleIds.defaultDialogTheme : StyleIds.alternateDialogTheme, listener);
    }

    /** erstellt den Dialog im angegebenen Theme (0 = ohne eigenes Theme) und zeigt ihn an,
     * solange die zugehörige {@link Activity} nicht beendet wird */
    final void showDialog(Context context, int theme, DialogResultListener listener) {
        DialogState<DialogType> ds = ensureState();
        ds.listener = listener;
        // Theme 0 uses the context unchanged.
        initDialog(theme == 0 ? context : new ContextThemeWrapper(context, theme), false);
        if (ds.dialog != null) {
            // Without a live activity the dialog is not shown. The listener set above still
            // receives the default result.
            Activity activity = ViewUtils.getActivity(context);
            if (activity != null && !activity.isFinishing())
                onShowDialog(context, ds.dialog);
            else
                finishWithDefault();
        }
    }

    /**
     * Order matters. The dialog is released last, so onFinish, handleDismissed and the listener
     * can still reach it.
     */
    final void finish(DialogResult result) {
        if (ParserDebug.debug)
            ParserDebug.logDebug(this, "showResult: " + result.name());
        onFinish(result);
        // Runs only once per state, so a later onDismiss from the platform does nothing more.
        handleDismissed();
        DialogState<DialogType> ds = ensureState();
        if (ds.listener != null)
            ds.listener.onDialogResult(this, result);
        fireDeferredResult();
    }

    public final BundleState getArguments() {
        if (arguments == null)
            arguments = new BundleState(new Bundle());
        return arguments;
    }

    public final String getTag(int index) {
        return CollectionUtils.getOrDefault(tags, index, null);
    }

    final DialogType getDialogInstance()
    {
        return ensureState().dialog;
    }

    protected final void handleShown()
    {
        DialogState<DialogType> ds = ensureState();
        // Only the first show reports onShown, and only when autoDismiss is set.
        if (ds.firstShow) {
            ds.firstShow = false;
            if (autoDismiss) {
                onShown(ds.restoring);
            }
        }
    }

    final void handleDismissed()
    {
        DialogState<DialogType> ds = ensureState();
        // The finished flag makes this run once, whether it is reached from finish or from
        // onDismiss.
        if (!ds.finished) {
            ds.finished = true;
            if (autoDismiss && ds.dialog != null) {
                onDialogCreated(ds.dialog);
                ViewUtils.hideKeyboard(getActivity(ds.dialog));
            }
        }
    }

    /** erstellt den Dialog einmalig über {@link #createDialog(Context, AtomicBoolean)} */
    final void initDialog(Context context, boolean restoring) {
        DialogState<DialogType> ds = ensureState();
        // Runs only once per state. Calling it again neither recreates the dialog nor changes
        // restoring.
        if (!ds.initialized) {
            ds.restoring = restoring;
            ds.initialized = true;
            AtomicBoolean modal = new AtomicBoolean(false);
            ds.dialog = createDialog(context, modal);
            // For a non-modal dialog the deferred result fires at once and clears the dialog, so
            // showDialog only shows dialogs that createDialog marked modal.
            if (!modal.get())
                fireDeferredResult();
        }
    }

    final void attachContext(Context context)
    {
        // The arguments' class loader is set to the context before anything is read from them.
        BundleStore arguments = this.arguments;
        if (arguments != null)
            arguments.restoreClassLoader(context);
    }

    final boolean usesDefaultTheme() {
        return useDefaultTheme;
    }

    /** verbindet die Ereignisse eines {@link Dialog}s mit dem {@link DialogDelegate} */
    protected static final class DialogListener implements DialogInterface.OnCancelListener, DialogInterface.OnShowListener,
            DialogInterface.OnDismissListener {
        /** wird in {@link #handleDismissed()}/ {@link #handleShown()} verwendet */
        private final DialogDelegate<?> owner;

        /**
         * Undoes the registration made in the constructor.
         */
        final void clearListeners(Dialog dialog) {
            dialog.setOnCancelListener(null);
            dialog.setOnShowListener(null);
            dialog.setOnDismissListener(null);
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            // Cancelling finishes with the default result, and this includes handleDismissed, so
            // the onDismiss that follows does nothing more.
            owner.finishWithDefault();
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            if (dialog != null) {
                owner.handleDismissed();
            }
        }

        @Override
        public final void onShow(DialogInterface dialog) {
            if (dialog != null) {
                owner.handleShown();
            }
        }

        /**
         * Registers itself for cancel, show and dismiss on the given dialog.
         */
        DialogListener(DialogDelegate<?> owner, Dialog dialog) {
            this.owner = owner;
            // --- hinzufügen ---
            dialog.setOnCancelListener(this);
            dialog.setOnShowListener(this);
            dialog.setOnDismissListener(this);
        }
    }

    @Override
    public final void readFromParcel(Parcel in) {
        // The leading flag tells whether the full state was written.
        readState(in, ParcelUtils.readFlag(in));
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // A hidden delegate writes only its tags and arguments.
        boolean full =  !hidden;
        ParcelUtils.writeFlag(dest, full);
       writeState(dest, full);
    }

    protected void readState(Parcel in, boolean full)
    {
        // Fields must be read in exactly the order writeState writes them. Without full state they
        // keep their current values.
        if (full)
        {
            defaultResult = ParcelUtils.readEnumOrDefault(in, defaultResult);
            options = ParcelUtils.readEnumSetFromParcel(in, DialogResult.class);
            autoDismiss = ParcelUtils.readFlag(in);
            useDefaultTheme = ParcelUtils.readFlag(in);
            resultListener = (DialogCloseListener) ParcelUtils.readNamedParcelable(in);
        }
        // Tags and arguments are always present, whatever the flag says.
        tags = ParcelUtils.readStringArrayList(in);
        Bundle arguments = ParcelUtils.readTypedParcelable(in, Bundle.class);
        this.arguments = arguments == null ? null : new BundleState(arguments);
    }

    protected void writeState(Parcel dest, boolean full)
    {
        if (full)
        {
            ParcelUtils.writeEnumOrdinal(dest, defaultResult);
            ParcelUtils.writeEnumSet(dest, options);
            ParcelUtils.writeFlag(dest, autoDismiss);
            ParcelUtils.writeFlag(dest, useDefaultTheme);
            // A non-null resultListener must implement Parcelable, or this cast throws.
            ParcelUtils.writeNullableParcelable(dest, (Parcelable) resultListener);
        }
        ParcelUtils.writeStringList(dest, tags);
        // The arguments are stored as a plain Bundle and wrapped again in readState.
        ParcelUtils.writeParcelable(dest, arguments == null ? null : arguments.getBundle2());
    }

    final void setHiddenState(boolean hidden) {
        this.hidden = hidden;
        onHiddenChanged(hidden);
    }

    /** setzt, ob beim Anzeigen und Schließen des Dialogs die Callbacks aufgerufen werden */
    public final DialogDelegate<DialogType> setAutoDismiss(boolean dismissOnCloseKeyPad) {
        // Controls both the onShown and onDialogCreated callbacks and the keyboard hiding on
        // dismiss.
        this.autoDismiss = dismissOnCloseKeyPad;
        return this;
    }
}
