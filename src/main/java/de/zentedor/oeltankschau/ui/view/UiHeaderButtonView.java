/*
 * Inflates ui_header_button_view and registers this view as the header layout's click listener.
 * onClick is empty, so header taps are taken up with no further action.
 */
package de.zentedor.oeltankschau.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.res.ids.FragmentLayouts;
import app.res.ids.ResourceIds;

import de.zentedor.tools.ui.LayoutContainer;

/**
 * Anzeigen des Headers.
 */
public class UiHeaderButtonView extends LayoutContainer implements View.OnClickListener
{
    public RelativeLayout header = null;

    public UiHeaderButtonView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        initContent();
    }

    private void initContent()
    {
        header = (RelativeLayout) findViewById(ResourceIds.header);
        // Setting a listener also makes the header clickable, even though onClick does nothing.
        header.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId()
    {
        return FragmentLayouts.ui_header_button_view;
    }

    @Override
    public void onClick(View v)
    {
    }
}
