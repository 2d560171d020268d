package de.zentedor.tools.zxing.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.List;

import app.article.AndroidAppUtils;
import app.article.ParserDebug;
import app.history.HistoryManager;
import app.history.HistoryManager.SortOrder;
import app.history.IntentListener;
import app.res3.AttrIds;
import app.res3.ResourceIds;
import app.util.MathUtils;
import app.util.RequestBuilder;
import app.util.StringUtils;

import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.BaseLayout;
import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.fragment.ItemClickListener;
import de.zentedor.tools.ui.wheel.BaseListAdapter;
import de.zentedor.tools.ui.wheel.MarkerListAdapter;

/**
 * A list of history entries. A tap opens an entry, or deletes it while the manager is in delete
 * mode. A confirmed long-tap delete is offered when confirmMessage is set.
 */
public final class CsZxingHistoryView extends RelativeLayout {
    private static final int[] ATTRS = AttrIds.STYLEABLE;
    /**
     * Defaults to 64. The layout attribute replaces this without a lower limit, while
     * setMaxEntries enforces at least 1.
     */
    private int maxEntries = 64;
    private IntentListener intentListener = null;
    private final ListView listView;
    /**
     * History search order type.
     */
    private SortOrder orderType = SortOrder.otDescending;
    private BaseActivity host;
    /**
     * When non-empty, show history items for deletion by long-tap with this confirmation message.
     */
    String confirmMessage = null;
    /**
     * Stays false until the first loadHistory. The setters reload only after that, because host is
     * unset before then.
     */
    private boolean initialized = false;

    public CsZxingHistoryView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Created before applyAttributes, which adds the list to this layout.
        listView = new ListView(getContext());
        applyAttributes(BaseLayout.obtainStyledAttributes(getContext(), attrs, ATTRS));
    }

    final HistoryManager createHistoryManager(final Context context) {
        final HistoryManager result = HistoryManager.getInstance(context, intentListener);
        // The size limit is pushed to the manager each time one is obtained, so a new maxEntries
        // applies from the next call on.
        result.setMaxSize(maxEntries);
        return result;
    }

    private final IntentListener createIntentListener(final Class<? extends IntentListener> listenerClass) {
        return AndroidAppUtils.getOrCreate(intentListener, listenerClass);
    }

    private final void applyAttributes(final TypedArray ta) {
        if (ta != null) {
            try {
                // Iterates only the attributes present in the XML. Unknown ones are logged only
                // when debugging is on.
                final int iCount = ta.getIndexCount();
                for (int i = 0; i < iCount; i++) {
                    final int attr = ta.getIndex(i);
                    if (attr == AttrIds.MAX_ENTRIES)
                        maxEntries = ta.getInt(attr, maxEntries);
                    else if (attr == AttrIds.ORDER_TYPE)
                        orderType = HistoryManager.SortOrder.fromValue(ta.getInt(attr, orderType.getValue()));
                    else if (attr == AttrIds.CONFIRM_MESSAGE)
                        confirmMessage = ta.getString(attr);
                    else if (ParserDebug.debug)
                        ParserDebug.logInfo(this, "Unhandled Index: " + attr);
                }
            } finally {
                // Recycled in finally, so the array is released even if reading an attribute
                // throws.
                ta.recycle();
            }
        }

        // Add the list view as part of ourselves.
        addView(listView);
        // Display the list view centered within the parent layout.
        LayoutParams layout = (LayoutParams) listView.getLayoutParams();
        // addView without parameters gives the child RelativeLayout.LayoutParams, which is what
        // makes this cast hold.
        layout.addRule(CENTER_IN_PARENT, 1);
        listView.setLayoutParams(layout);
        // Set the default divider graphic.
        listView.setDivider(ViewUtils.getDrawableCompat(getContext(), ResourceIds.iconId));
        // Fill the complete parent with the list view.
        ViewUtils.setViewSize(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Only true in the layout editor preview.
        if (isInEditMode()) {
            // Add a centered CsTextView control with the class name if we are in edit mode.
            CsTextView traceView = new CsTextView(getContext());
            traceView.setValue(CsZxingHistoryView.class.getSimpleName());
            addView(traceView);
            ViewUtils.setViewSize(traceView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layout = (LayoutParams) traceView.getLayoutParams();
            layout.addRule(CENTER_IN_PARENT, 1);
            traceView.setLayoutParams(layout);
        }
    }

    public final void loadHistory(final BaseActivity activity, final IntentListener inIntentListener) {
        // Stored before loading so that later setter calls can reload with the same host and
        // listener.
        intentListener = inIntentListener;
        host = activity;
        // Reload all items.
        final List<RequestBuilder<Integer>> items = createHistoryManager(activity).buildItems(orderType);

        // Create/update the list view.
        final MarkerListAdapter newAdapter = new MarkerListAdapter<Integer>(activity, items, listView, new ItemClickListener<RequestBuilder<Integer>>() {
            @Override
            public void onItemClick(BaseListAdapter<RequestBuilder<Integer>> adapter, View view, int which, RequestBuilder<Integer> item) {
                // Whether to open or delete is decided by the manager's state at the moment of the
                // click, not when the list was built.
                HistoryManager hm = HistoryManager.getInstance(activity, inIntentListener);
                if (!hm.isShowingDelete())
                    // Just activate the item intent.
                    createHistoryManager(activity).openItem(activity, item);
                else {
                    // Delete the entry and update the view.
                    createHistoryManager(getContext()).removeEntry(getContext(), item);
                    // Rebuilds the adapter so the removed entry disappears.
                    loadHistory(activity, inIntentListener);
                }
            }
        });
        // A null or empty message leaves long tap without a handler.
        if (StringUtils.isNotEmpty(confirmMessage))
            newAdapter.setItemLongClickListener(new HistoryItemLongClickListener(this, activity, inIntentListener));

        // From now on the setters reload the list.
        initialized = true;
    }

    public final void loadHistoryFor(final BaseActivity activity, final Class<? extends IntentListener> intentListenerClass) {
        loadHistory(activity, createIntentListener(intentListenerClass));
    }

    /**
     * Sets the intent listener for the intent name of the clicked item.
     *
     * @param inIntentListener The intent consumer to use.
     */
    public final void setIntentListener(IntentListener inIntentListener) {
        // Stored even before the first load, so that load picks it up.
        intentListener = inIntentListener;
        if (initialized)
            // Refresh the set already loaded.
            loadHistory(host, inIntentListener);
    }

    /**
     * Sets the intent listener by its class.
     *
     * @param inClass The delegator to consume the action intent.
     */
    public final void setIntentListener(final Class<? extends IntentListener> inClass) {
        setIntentListener(createIntentListener(inClass));
    }

    /**
     * Sets the maximum number of entries to be kept in the history.
     *
     * @param numEntries The maximum size. Must be above 0.
     */
    public final void setMaxEntries(int numEntries) {
        // Values below 1 are raised to 1, e.g. 0 or -5 become 1.
        maxEntries = MathUtils.maxInt(numEntries, 1);
        if (initialized)
            // Reload the list with the new setting.
            loadHistory(host, intentListener);
    }

    /**
     * Set the default search/display order to display the list.
     *
     * @param inOrderType The order. Defaults to <code>otDescending</code>;
     */
    public final void setOrderType(final SortOrder inOrderType) {
        orderType = inOrderType;
        if (initialized)
            // Reload the list with the new setting.
            loadHistory(host, intentListener);
    }

}
