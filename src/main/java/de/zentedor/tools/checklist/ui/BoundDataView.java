/*
 * Holds one data object of type E and redraws this view's children from it. setDataAndRefresh
 * stores the object and calls the onDataSet hook, then can call refresh. refresh runs the
 * subclass's updateViews only when data is non-null, and keeps notifyEnabled false while it runs.
 */
package de.zentedor.tools.checklist.ui;

import android.content.Context;
import android.util.AttributeSet;

import app.ui.listeners.PageCallbacks;

import de.zentedor.tools.ui.InflatingRelativeLayout;

public abstract class BoundDataView<E> extends InflatingRelativeLayout {

    protected PageCallbacks subpageListener = null;
    protected E data = null;
    // false while the views are being refreshed
    protected boolean notifyEnabled = true;

    protected BoundDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onDataSet() {
    }

    public final void refresh() {
        notifyEnabled = false;
        if (data != null) {
            updateViews();
        }
        notifyEnabled = true;
    }

    protected abstract void updateViews();

    /**
     * With refresh false, onDataSet still runs but the children keep showing the old state until
     * refresh is called. Passing null data makes any later refresh skip updateViews.
     */
    public void setDataAndRefresh(E data, boolean refresh) {
        this.data = data;
        onDataSet();
        if (refresh) {
            refresh();
        }
    }

    public void setOnShowSubpageListenerListener(PageCallbacks listener) {
        this.subpageListener = listener;
    }
}
