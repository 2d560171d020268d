/*
 * Holds one data object of type E and redraws this layout's children from it, like BoundDataView.
 * setData here always refreshes after the onDataSet hook. The class also stores a ViewBinder and a
 * PageCallbacks listener for subclasses to use. refresh calls updateViews only for non-null data,
 * with notifyEnabled false during the call.
 */
package de.zentedor.tools.checklist.ui;

import android.content.Context;
import android.util.AttributeSet;

import app.ui.listeners.PageCallbacks;
import app.ui.listeners.ViewBinder;
import app.ui.form.FormElement;

import de.zentedor.tools.ui.LayoutContainer;

public abstract class DataView<E> extends LayoutContainer {

    protected PageCallbacks subpageListener = null;
    protected ViewBinder wheelListener;
    protected E data = null;
    // false while the views are being refreshed
    protected boolean notifyEnabled = true;

    protected DataView(Context context, AttributeSet attrs) {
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
     * Empty by default, so a subclass that never overrides it ignores changes to form elements
     * reported by position.
     */
    public void onItemChanged(int pos, FormElement value) {

    }

    /**
     * Unlike BoundDataView there is no way to skip the refresh: onDataSet runs first, then
     * refresh, which does nothing visible when data is null.
     */
    public void setData(E data) {
        this.data = data;
        onDataSet();
        refresh();
    }

    public void setOnShowSubpageListenerListener(PageCallbacks listener) {
        this.subpageListener = listener;
    }

    public void setOnShowWheelListener(ViewBinder listener) {
        this.wheelListener = listener;
    }
}
