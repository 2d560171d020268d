/*
 * Only passes the context and XML attributes on to WebView, so it can be named in layout files and
 * inflated like a WebView.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Web view used in layouts (catalogue description row); it is a plain WebView.
 */
public class CsWebView extends WebView {

	public CsWebView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
}
