/*
 * Builds an alert dialog that shows an optional message above a scrollable vertical stack of form
 * fields, and carries both through parcels and argument bundles. Callers chain addField and the
 * message setters; buildDialog then turns the message into the builder's text and attaches each
 * field's view, and onShown focuses the first focusable field and raises the keyboard. The fields
 * list is shared state for every later hook. Its order fixes the bundle keys used by
 * onPutArguments and onRestoreArguments, and readState must read the list in the same layout that
 * writeState wrote.
 */
package de.zentedor.tools.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.article.BundleState;
import app.article.AndroidAppUtils;
import app.article.ParcelUtils;
import app.article.ParserDebug;
import app.core.events.ParcelableItem;
import app.ui.field.FormField;
import d.a.d.k.a0.text.TextSequence;
import app.util.CollectionUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FieldDialog extends ButtonDialog<FieldDialog> {
    /**
     * The creator's newInstance yields an empty dialog, whose message and fields come only from
     * readState afterwards.
     */
    public static final Parcelable.Creator<FieldDialog> CREATOR = new ParcelableItem.ParcelableItemCreator<FieldDialog>() {
        @Override
        public final FieldDialog[] newArray(int size) {
            return (new FieldDialog[size]);
        }

        @Override
        protected final FieldDialog newInstance() {
            return (new FieldDialog());
        }
    };

    private TextSequence messageConfig = null;
    private boolean messageAsHtml = false;
    private List<FormField<?>> fields = null;

    /**
     * A field counts as active only when it has a view, that view is enabled, and the field itself
     * reports it can take focus. A null view short-circuits before canFocus is asked.
     */
    private static final boolean isFieldActive(FormField<?> field, View focusedView) {
        return ((focusedView != null) && (focusedView.isEnabled()) && field.canFocus());
    }

    @Override
    protected final void readState(Parcel source, boolean fragment) {
        super.readState(source, fragment);

        if (fragment) {
            this.messageConfig = TextSequence.fromParcel(source);
            this.messageAsHtml = ParcelUtils.readFlag(source);
        }

        this.fields = ParcelUtils.readParcelableArrayList(source);
    }

    @Override
    protected final void onShown(boolean restored) {
        if (this.fields != null) {
            final int count = this.fields.size();
            boolean focusSet = false;

            // The loop stops at the first active field. With fields A (disabled) and B (enabled
            // and focusable), only B gets focus and the keyboard.
            for (int index = 0; (!focusSet) && (index < count); ++index) {
                final FormField<?> field = this.fields.get(index);
                final View focusedView = field.getView();

                if (isFieldActive(field, focusedView)) {
                    final AlertDialog dialog = getDialogInstance();

                    if (dialog != null) {
                        if (ParserDebug.debug) {
                            ParserDebug.logDebug(this, "force show keyboard as soft input state visible");
                        }

                        final Window window = dialog.getWindow();

                        // A fresh show forces the keyboard visible. After a restore the soft input
                        // state is left unchanged and focus is not requested again, so the
                        // restored focus stays where it was.
                        if (!restored) {
                            ViewUtils.overrideSoftInputMode(window, WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        } else {
                            ViewUtils.overrideSoftInputMode(window, WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
                        }
                    }

                    if (!restored) {
                        focusedView.requestFocus();
                        ViewUtils.showSoftInput(focusedView);
                    }

                    focusSet = true;
                }
            }
        }
    }

    @Override
    protected final void writeState(Parcel dest, boolean fragment) {
        super.writeState(dest, fragment);

        if (fragment) {
            TextSequence.toParcel(dest, this.messageConfig);
            ParcelUtils.writeFlag(dest, this.messageAsHtml);
        }

        ParcelUtils.writeParcelableCollectionAlt(dest, this.fields);
    }

    @Override
    protected final AlertDialog buildDialog(Context context, AlertDialog.Builder builder, AtomicBoolean categoryCreated) {
        if (this.messageConfig != null) {
            final String message = this.messageConfig.getTrimmedText(context);

            if (this.messageAsHtml) {
                builder.setMessage(StringUtils.htmlToSpanned(context, message));
            } else {
                builder.setMessage(message);
            }

            // Once true, categoryCreated stays true; a message that trims to empty does not set
            // it.
            categoryCreated.set(categoryCreated.get() || StringUtils.isNotEmpty(message));
        }

        // The dialog is created before the field view is set, so the scroll view can hold a
        // reference to it.
        final AlertDialog dialog = builder.create();

        // the fields are added to a custom view that gets a reference to the dialog
        if ((this.fields != null) && (this.fields.size() > 0)) {
            // ensure some padding on the layout
            DialogScrollView scrollView = new DialogScrollView(context);
            LinearLayout fieldContainer = new LinearLayout(context);

            fieldContainer.setOrientation(LinearLayout.VERTICAL);

            final Rect padding = new Rect(fieldContainer.getPaddingLeft(), fieldContainer.getPaddingTop(),
                    fieldContainer.getPaddingRight(), fieldContainer.getPaddingBottom());
            // 16dp is applied to the left, top and right only where the container has no padding
            // of its own; the bottom padding is kept as it is.
            final float minimumVerticalSpace = 16.0f;

            // a default padding of 16dp on the left, top and right borders
            if (padding.left == 0) {
                padding.left = ViewUtils.dpToPx(context, minimumVerticalSpace);
            }

            if (padding.top == 0) {
                padding.top = ViewUtils.dpToPx(context, minimumVerticalSpace);
            }

            if (padding.right == 0) {
                padding.right = ViewUtils.dpToPx(context, minimumVerticalSpace);
            }

            fieldContainer.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            scrollView.addView(fieldContainer);
            scrollView.setDialog(dialog);

            dialog.setView(scrollView);

            // match the parent's width and wrap the content's height
            ViewUtils.setViewSize(fieldContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ViewUtils.setViewSize(scrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // add each field's created UI representation to the layout
            for (FormField<?> field : this.fields) {
                // Each field builds its own view and receives this dialog; the views are stacked
                // in list order.
                fieldContainer.addView(field.attach(context, this));
            }
        }

        return (dialog);
    }

    /**
     * Creates the list lazily. The same field may be added twice, and the dialog is returned for
     * chaining.
     */
    public final FieldDialog addField(FormField<?> field) {
        if (this.fields == null) {
            this.fields = new ArrayList<FormField<?>>();
        }

        this.fields.add(field);

        return (this);
    }

    public final FormField<?> getField(int index) {
        return (CollectionUtils.getOrNull(this.fields, index));
    }

    @SuppressWarnings("unchecked")
    public final <E extends FormField<?>> E getFieldOfType(int index, Class<E> type) {
        return ((E) AndroidAppUtils.cast(getField(index), type));
    }

    @Override
    protected final Activity getActivity(AlertDialog dialog) {
        return (dialog.getOwnerActivity());
    }

    public final TextSequence ensureMessageConfig() {
        if (this.messageConfig == null) {
            this.messageConfig = new TextSequence();
        }

        return (this.messageConfig);
    }

    @Override
    protected final void onShowDialog(Context context, AlertDialog dialog) {
        // Skips calling show on a dialog that is already on screen.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public final FieldDialog setMessageResId(int resourceId) {
        ensureMessageConfig().setResource(resourceId);

        return (this);
    }

    /**
     * Replaces the whole config, unlike setMessageResId and setMessageText, which edit the
     * existing one through ensureMessageConfig. Passing null removes the message from the next
     * built dialog.
     */
    public final FieldDialog setMessageConfig(TextSequence config) {
        this.messageConfig = config;

        return (this);
    }

    public final FieldDialog setMessageText(String text) {
        ensureMessageConfig().setText(text);

        return (this);
    }

    @Override
    protected final void onHiddenChanged(boolean toHidden) {
        if (this.fields != null) {
            for (FormField<?> field : this.fields) {
                // Every field follows the dialog's hidden state, so fields are suppressed while it
                // is hidden and released from that when it shows again.
                field.setSuppressed(toHidden);
            }
        }
    }

    @Override
    protected final void reset() {
        if (this.fields != null) {
            for (FormField<?> field : this.fields) {
                // Each field is released before the parent resets its own state.
                field.release();
            }
        }

        super.reset();
    }

    @Override
    protected final void onPutArguments(BundleState outState, String argumentKey) {
        if (this.fields != null) {
            final int count = this.fields.size();

            for (int index = 0; index < count; ++index) {
                final FormField<?> field = this.fields.get(index);

                // Keys are the argument key plus the field's position, so "input" and index 2 give
                // "input2". onRestoreArguments reads with the same scheme, so values only return
                // to the right field if the list order is unchanged.
                field.applyTo(outState, argumentKey + index);
            }
        }
    }

    @Override
    protected final void onFinish(DialogResult result) {
        if (this.fields != null) {
            for (FormField<?> field : this.fields) {
                // Every field commits its text whatever the dialog result is.
                field.commitText();
            }
        }
    }

    @Override
    protected final void onRestoreArguments(BundleState bundleState, String argumentKey) {
        if (this.fields != null) {
            final int count = this.fields.size();

            for (int index = 0; index < count; ++index) {
                final FormField<?> field = this.fields.get(index);

                field.readValue(bundleState, argumentKey + index);
            }
        }
    }
}
