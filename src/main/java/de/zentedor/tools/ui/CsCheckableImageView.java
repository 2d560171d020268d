/*
 * An ImageView that keeps its own checked flag and reports it as the Android state_checked
 * drawable state, so state-list drawables and tints can follow it. setChecked and toggle change
 * the flag and call refreshDrawableState, which leads back into onCreateDrawableState to merge in
 * the checked state.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class CsCheckableImageView
    extends ImageView
    implements Checkable
{
    /** "Aktiviert"-Status */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    /** Flag für den Aktivierungsstatus */
    private boolean checked = false;

    /**
     * Konstruktor.
     *
     * @param context Context.
     * @param attrs Attribute.
     */
    public CsCheckableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /* (non-Javadoc)
     * @see android.view.View#drawableStateChanged()
     */
    @Override
    protected void drawableStateChanged()
    {
        // Redraws after every drawable state change so the new checked look shows without waiting
        // for another invalidation.
        super.drawableStateChanged();
        invalidate();
    }

    /* (non-Javadoc)
     * @see android.widget.Checkable#isChecked()
     */
    @Override
    public boolean isChecked()
    {
        return checked;
    }

    /* (non-Javadoc)
     * @see android.widget.ImageView#onCreateDrawableState(int)
     */
    @Override
    public int[] onCreateDrawableState(int extraSpace)
    {
        // One extra slot is asked for so the single entry of CHECKED_STATE_SET fits when it is
        // merged into the array.
        final int[] result = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked())
        {
            mergeDrawableStates(result, CHECKED_STATE_SET);
        }
        return result;
    }

    /* (non-Javadoc)
     * @see android.widget.Checkable#setChecked(boolean)
     */
    @Override
    public void setChecked(boolean value)
    {
        // Equal values are ignored, so repeated calls with the same value never trigger a drawable
        // state refresh.
        if (value != checked)
        {
            checked = value;
            // change state of image view
            refreshDrawableState();
        }
    }

    /* (non-Javadoc)
     * @see android.widget.Checkable#toggle()
     */
    @Override
    public void toggle()
    {
        // Goes through setChecked so toggling also refreshes the drawable state.
        setChecked(!checked);
    }
}
