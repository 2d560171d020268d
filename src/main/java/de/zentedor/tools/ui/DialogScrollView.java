/*
 * Caps how tall this scroll view may grow inside an AlertDialog by subtracting the height of the
 * dialog's button bar from the height it is offered. On the first AT_MOST measure pass,
 * measureButtonsHeight takes a dialog button, finds the nearest LinearLayout above this view and
 * the child of it that holds the button, and measures that child. The resulting cap is cached in
 * maxHeight, and later passes only apply it.
 */
package de.zentedor.tools.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

//** ScrollView für Alert-Dialoge: begrenzt die Höhe in onMeasure() auf den verfügbaren Platz abzüglich der
//** Button-Leiste, so dass ausschließlich der Scrollview und nicht alles im Dialog den Platz dafür einnimmt.

final class DialogScrollView extends ScrollView {
    /**
     * Consumed and cleared by the first button lookup. setDialog must therefore come before the
     * first AT_MOST pass, or the cap is simply the first height offered.
     */
    private AlertDialog dialog = null;
    private Integer maxHeight = null;

    public DialogScrollView(Context ctx) {
        super(ctx);
    }

    /**
     * Returns null when the button, the LinearLayout ancestor or the button's container can't be
     * found.
     */
    private final Integer measureButtonsHeight(int widthMeasureSpec) {
        final Button button;

        if((button = takeDialogButton()) != null) {
            final ViewParent linearParent;

            if((linearParent = findLinearParent()) != null) {
                final View buttonView;

                if((buttonView = findButtonContainer(button, linearParent)) != null) {
                    // An UNSPECIFIED height lets the button bar report its natural height,
                    // whatever space is offered.
                    buttonView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                    return buttonView.getMeasuredHeight();
                }
            }
        }

        return null;
    }

    private final Button takeDialogButton() {
        if(dialog == null)
            return null;

        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        if(button == null)
            button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        if(button == null)
            button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);

        dialog = null;

        return button;
    }

    private final ViewParent findLinearParent() {
        ViewParent parent = getParent();

        while((parent != null) && !(parent instanceof LinearLayout)) {
            parent = parent.getParent();
        }

        return parent;
    }

    /**
     * Walks up from the button, keeping the last parent below linearParent, which is the child of
     * linearParent that contains the button. Returns null if linearParent isn't an ancestor of the
     * button.
     */
    private static final View findButtonContainer(Button button, ViewParent linearParent) {
        ViewParent parent = null;
        ViewParent current = button.getParent();

        while((current != null) && (current != linearParent)) {
            parent = current;
            current = current.getParent();
        }

        return (current == linearParent) && (parent instanceof View) ? (View)parent : null;
    }

    public final void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int specMode = MeasureSpec.getMode(heightMeasureSpec);

        if(specMode == MeasureSpec.AT_MOST) {
            final int specSize = MeasureSpec.getSize(heightMeasureSpec);

            if(maxHeight == null) {
                final Integer buttons = measureButtonsHeight(widthMeasureSpec);
                int height = specSize;

                if(buttons != null) {
                    final int size = specSize - buttons;

                    // Example: 800 px offered with 120 px of buttons caps at 680; if the buttons
                    // need 900, the cap is 1 instead of zero or a negative value.
                    height = (size <= 0 ? 1 : size);
                }

                maxHeight = height;
            }

            // Smaller specs pass through unchanged; larger ones are cut to the cap and keep the
            // AT_MOST mode.
            if(specSize > maxHeight)
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, specMode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void setLayoutParams(ViewGroup.LayoutParams params) {
        // Changes the passed params object itself, so the view sizes to its content, up to the
        // cap.
        if((params != null) && (params.height == ViewGroup.LayoutParams.MATCH_PARENT))
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        super.setLayoutParams(params);
    }
}
