/*
 * Wraps a LayoutInflater so views take the parent's layout params but are not attached to it.
 */
package de.zentedor.tools.ui.wheel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewInflater {

    private final LayoutInflater inflater;

    public ViewInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public final View inflate(ViewGroup parent, int layoutResID) {
        return this.inflater.inflate(layoutResID, parent, false);
    }

}
