/*
 * Sets up a sub-page layout with a UiHeaderView header, a LoadingOverlayLayout as the content area
 * and no footer. The base HeaderFooterLayout gets each part from the factory methods below.
 */
package de.zentedor.dehoust.app.general.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import de.zentedor.tools.ui.HeaderFooterLayout;
import de.zentedor.tools.ui.LoadingOverlayLayout;

/**
 * Layout für SubPage
 * 
 */
public final class UiSubpageLayout extends
        HeaderFooterLayout<UiHeaderView, View, LoadingOverlayLayout> {

    /**
     * Instanzieren
     * 
     * @param context
     *            context
     * @param attrs
     *            attrs
     */
    public UiSubpageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final LoadingOverlayLayout createContentView(Context context) {
        return new LoadingOverlayLayout(context);
    }

    @Override
    protected final View createFooterView(Context context) {
        // Returning null means the sub-page has no footer view.
        return null;
    }

    @Override
    protected final UiHeaderView createHeaderView(Context context) {
        UiHeaderView headerView =  new UiHeaderView(context);
        // Passes a fixed flag mask to the header's system-window fitting setup.
        headerView.setFitsSystemWindowsAttributes(0x07);
        return headerView;
    }
}
