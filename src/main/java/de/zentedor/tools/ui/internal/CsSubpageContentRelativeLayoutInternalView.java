/*
 * Caches the last window insets this layout received and passes them to the RelativeLayout
 * handling, skipping repeats. setChildsLoadedState applies the cached insets again when it
 * switches to loaded, so children added later still get them.
 */
package de.zentedor.tools.ui.internal;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.article.ParserDebug;

/**
 * Merkt sich die zuletzt erhaltenen Fenster-Insets und wendet sie erneut an,
 * sobald {@link #setChildsLoadedState(boolean)} das Laden der Kinder meldet.
 */
public final class CsSubpageContentRelativeLayoutInternalView extends RelativeLayout {

    private Rect insets = null;
    private boolean childsLoaded = false;

    public CsSubpageContentRelativeLayoutInternalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private final void applyInsets() {
        if (insets != null) {
            // Calls the superclass directly, so the duplicate check in the override is not entered
            // again.
            super.fitSystemWindows(insets);
        }
    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        if (ParserDebug.debug)
            ParserDebug.logDebug(this, "fitSystemWindows: " + insets);
        if (insets == null)
            return super.fitSystemWindows(null);

        if (this.insets == null)
            this.insets = new Rect(0, 0, 0, 0);

        // Identical insets are dropped here; only a change reaches applyInsets.
        boolean isOld = this.insets.equals(insets);
        if (isOld)
            return false;

        this.insets.set(insets);
        applyInsets();

        // Returning false reports the insets as not consumed, so dispatch can continue to other
        // views.
        return false;
    }

    public final void setChildsLoadedState(boolean stateChildsLoaded) {
        if (ParserDebug.debug)
            ParserDebug.logDebug(this, "stateChildsLoaded: " + stateChildsLoaded);
        // Only a switch to true applies the insets again; repeating a state or switching to false
        // changes nothing else.
        if (childsLoaded != stateChildsLoaded) {
            childsLoaded = stateChildsLoaded;
            if (childsLoaded)
                applyInsets();
        }
    }

}
