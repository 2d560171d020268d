/*
 * Shows the strings of a set as tappable text rows. The constructor copies the set into an array,
 * so later changes to the set do not reach the list. Tapping a row's container reports its string
 * through onChanged with false. Rows whose string is empty are hidden.
 */
package de.zentedor.tools.checklist.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.res.ControlTypes;
import app.res.ViewIds;
import app.ui.listeners.ValueChangeListener;
import app.util.ArrayUtils;
import app.util.StringUtils;

import de.zentedor.tools.ui.ViewUtils;

import java.util.Set;

/**
 * StringListAdapter: adapter for string array values
 */
public class StringListAdapter extends BaseAdapter implements ListAdapter {

    private static final int rowLayout = ControlTypes.stringRow;
    private final Context context;
    private String[] items;
    private final ValueChangeListener listener;

    public StringListAdapter(Context context, Set<String> s, ValueChangeListener listener) {
        this.context = context;
        // Row order is the set's iteration order at construction.
        this.items = s.toArray(new String[s.size()]);
        this.listener = listener;
    }

    @Override
    public String getItem(int position) {
         return ArrayUtils.stringAt(items, position);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(rowLayout, parent, false);
        }
        LinearLayout ll = (LinearLayout) view.findViewById(ViewIds.stringRowContainer);
        TextView textView = (TextView) view.findViewById(ViewIds.stringRowText);
        final String item = getItem(position);
        textView.setText(item);
        // A new listener is attached on every bind and captures this row's string, so a recycled
        // row reports the string it now shows.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChanged(item, false);
            }
        });
        // Hidden rows still count in getCount. They only stop being visible.
        ViewUtils.setVisibleFlipped(StringUtils.isNotEmpty(item), view);
        return view;
    }
}
