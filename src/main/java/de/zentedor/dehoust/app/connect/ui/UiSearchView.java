/*
 * Wraps a single-line EditText that fills the row. After every edit it passes the whole current
 * text to the listener, with itself as the source. The other two TextWatcher callbacks are left
 * empty because only the final text matters.
 */
package de.zentedor.dehoust.app.connect.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.settings.SourceDataListener;

/**
 * A search field: each change of its text is handed to the search listener.
 */
public final class UiSearchView extends LinearLayout implements TextWatcher {

	private final EditText editText;
	private SourceDataListener<UiSearchView, String> searchListener;

	public UiSearchView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		editText = new EditText(context);
		editText.setSingleLine(true);
		editText.setHint(android.R.string.search_go);
		editText.addTextChangedListener(this);
		addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public final void setSearchListener(final SourceDataListener<UiSearchView, String> listener) {
		this.searchListener = listener;
	}

	@Override
	public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	@Override
	public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}

	@Override
	public final void afterTextChanged(final Editable s) {
		// Edits made before a listener is set are not reported. The listener gets the full text
		// each time, e.g. "pum" then "pump", not the typed difference.
		if (searchListener != null) {
			searchListener.accept(this, s.toString());
		}
	}
}
