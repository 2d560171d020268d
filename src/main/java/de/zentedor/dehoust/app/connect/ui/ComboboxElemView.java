/*
 * Shows a spinner filled from a string list and keeps the selected position in index. It reports a
 * selection as a change only when it differs from index. setIndex updates index before it selects,
 * so the spinner's own callback for that selection matches index and stays silent.
 */
package de.zentedor.dehoust.app.connect.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A cell with a choice list; picking another entry counts as a change of the cell.
 */
public final class ComboboxElemView extends AbstractElemView implements AdapterView.OnItemSelectedListener {

	private final Spinner spinner;
	private final ArrayAdapter<String> adapter;
	/**
	 * -1 means nothing has been set; getIndex returns it until setIndex runs or the user picks an
	 * entry.
	 */
	private int index = -1;

	public ComboboxElemView(final Context context) {
		super(context);
		adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, new ArrayList<String>());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner = new Spinner(context, Spinner.MODE_DROPDOWN);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);
		addView(spinner);
	}

	public final void setSelectionList(final List<String> items) {
		// Replaces all entries; with a null list the spinner is left empty.
		adapter.clear();
		if (items != null) {
			adapter.addAll(items);
		}
		adapter.notifyDataSetChanged();
	}

	public final void setIndex(final int index) {
		this.index = index;
		// An index outside the current list, e.g. 3 with two entries, is still stored but not
		// shown, so set the list first.
		if (index >= 0 && index < adapter.getCount()) {
			spinner.setSelection(index, false);
		}
	}

	public final int getIndex() {
		return index;
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		spinner.setEnabled(enabled);
	}

	@Override
	public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
		// a selection set through setIndex is no change by the user
		if (position != index) {
			// Stored before notifying, so a listener that calls getIndex sees the new position.
			index = position;
			notifyCellChanged();
		}
	}

	@Override
	public final void onNothingSelected(final AdapterView<?> parent) {
	}
}
