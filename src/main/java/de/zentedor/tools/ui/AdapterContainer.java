/*
 * Holds extra views declared inside it and hands them to the adapter that ListRecyclerView ends up
 * using. It shows nothing itself: it measures to zero and neither lays out nor draws. Children
 * given to addView are only recorded in extraViews together with their layout params.
 * attachAdapter decides which adapter the list gets: a SwipeListener adapter receives the views
 * directly, and any other adapter is wrapped in a WrapperAdapter that receives them. Changing the
 * stored adapter first takes every view back from the old listener through detachViews, then gives
 * them to the new one through attachViews, routed by each view's ContainerLayoutParams.type.
 */
package de.zentedor.tools.ui;

import static app.article.ParserDebug.debug;
import static app.article.ParserDebug.logInfo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.AdapterDataObserver;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.res.misc.AttrIds;
import app.article.AndroidAppUtils;
import app.util.CollectionUtils;
import de.zentedor.tools.ui.fragment.SwipeTarget.SwipeListener;
import de.zentedor.tools.ui.wheel.HeaderFooterAdapter;
import de.zentedor.tools.ui.wheel.ViewInflater;

import java.util.ArrayList;
import java.util.List;

public final class AdapterContainer extends ViewGroup {
    /**
     * Layout params carrying a type that tells attachViews and detachViews how to route a view;
     * Content is used whenever no type is known.
     */
    public static final class ContainerLayoutParams extends ViewGroup.LayoutParams {
        public static final int Content = 0;
        public static final int Header = 1;
        public static final int Footer = 2;
        public static final int Background = 3;

        private static final int[] styleAttributes = AttrIds.adapterContainerLayoutAttrs;

        /**
         * One of Content, Header, Footer or Background; both switches route any other value like
         * Content.
         */
        public int type;

        public ContainerLayoutParams(int width, int height) {
            super(width, height);

            this.type = Content;
        }

        /**
         * Used during inflation. Only the type attribute is read, and type stays Content when the
         * attributes can't be obtained or don't set it.
         */
        public ContainerLayoutParams(Context ctx, AttributeSet attrs) {
            super(ctx, attrs);

            int type = Content;
            final TypedArray array;

            if ((array = ViewUtils.obtainStyledAttributes(ctx, attrs, styleAttributes)) != null) {
                try {
                    final int count = array.getIndexCount();

                    for (int i = 0; i < count; i++) {
                        final int index = array.getIndex(i);

                        if (index == AttrIds.adapterContainerLayoutType) {
                            type = array.getInt(index, type);
                        } else if (debug) {
                            logInfo(this, "Unhandled Index: " + index);
                        }
                    }
                } finally {
                    array.recycle();
                }
            }

            this.type = type;
        }

        /**
         * Copies the size from any params, but takes the type only from another
         * ContainerLayoutParams.
         */
        public ContainerLayoutParams(ViewGroup.LayoutParams source) {
            super(source);

            if (source instanceof ContainerLayoutParams)
                this.type = ((ContainerLayoutParams) source).type;
            else
                this.type = Content;
        }
    }

    /**
     * Lets a plain adapter be used through HeaderFooterAdapter: the data item count and view
     * holders are delegated to the wrapped adapter, and its change events are re-sent through the
     * observer below.
     */
    private static final class WrapperAdapter extends HeaderFooterAdapter<Object> {
        // Forwards changes of the wrapped adapter, shifted behind the leading items
        private final class WrapperDataObserver extends AdapterDataObserver {
            @Override
            public final void onChanged() {
                WrapperAdapter.this.notifyDataSetChanged();
            }

            @Override
            public final void onItemRangeChanged(int positionStart, int itemCount) {
                // getTouchSlop serves as the offset for every forwarded position; an offset of 2
                // turns a change at wrapped position 3 into position 5.
                final int offset = WrapperAdapter.this.getTouchSlop();

                WrapperAdapter.this.notifyItemRangeChanged(offset + positionStart, itemCount);
            }

            @Override
            public final void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                final int offset = WrapperAdapter.this.getTouchSlop();

                WrapperAdapter.this.notifyItemRangeChanged(offset + positionStart, itemCount, payload);
            }

            @Override
            public final void onItemRangeInserted(int positionStart, int itemCount) {
                final int offset = WrapperAdapter.this.getTouchSlop();

                WrapperAdapter.this.notifyItemRangeInserted(offset + positionStart, itemCount);
            }

            @Override
            public final void onItemRangeRemoved(int positionStart, int itemCount) {
                final int offset = WrapperAdapter.this.getTouchSlop();

                WrapperAdapter.this.notifyItemRangeRemoved(offset + positionStart, itemCount);
            }

            @Override
            public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // notifyItemMoved moves one item only, so a move of several items falls back to a
                // full refresh.
                if (itemCount != 1) {
                    WrapperAdapter.this.notifyDataSetChanged();
                    return;
                }

                final int offset = WrapperAdapter.this.getTouchSlop();

                WrapperAdapter.this.notifyItemMoved(offset + fromPosition, offset + toPosition);
            }
        }

        /**
         * A single observer instance, so swapAdapter can unregister this same object from the old
         * adapter.
         */
        private final WrapperDataObserver observer = new WrapperDataObserver();
        /**
         * May be null; the wrapper then reports zero data items and creates no view holders.
         */
        private Adapter<?> adapter;

        @Override
        protected final ViewHolder onCreateItemViewHolder(ViewInflater inflater, ViewGroup parent, int viewType) {
            final Adapter<?> ref = adapter;

            return (ref == null) ? null : ref.createViewHolder(parent, viewType);
        }

        @Override
        protected final int getDataItemCount() {
            final Adapter<?> ref = adapter;

            return (ref == null) ? 0 : ref.getItemCount();
        }

        /**
         * Items aren't resolved through the wrapper: every index gives null and every lookup gives
         * -1.
         */
        @Override
        protected final Object getItem(int index) {
            return null;
        }

        @Override
        protected final int indexOf(Object item, int hint) {
            return -1;
        }

        /**
         * Moves the observer from the old adapter to the new one, so only the current adapter's
         * changes are forwarded. Passing the same adapter does nothing. Returns this, so a new
         * wrapper can be created and filled in one expression.
         */
        final WrapperAdapter swapAdapter(Adapter<?> newAdapter, boolean notify) {
            final Adapter<?> oldAdapter;

            if ((oldAdapter = adapter) != newAdapter) {
                if (oldAdapter != null)
                    oldAdapter.unregisterAdapterDataObserver(observer);

                if (newAdapter != null)
                    newAdapter.registerAdapterDataObserver(observer);

                adapter = newAdapter;

                if(notify)
                    notifyDataSetChanged();
            }

            return this;
        }
    }

    private static final int[] styleAttributes = AttrIds.adapterContainerAttrs;

    /**
     * ListRecyclerView calls this on every adapter change, and it returns the adapter the list
     * should really use. The cases run in order. With no container or no extra views, newAdapter
     * comes back unchanged. A SwipeListener adapter is used as it is and receives the views. A
     * null adapter gives null unless keepEmpty is set. Otherwise the old wrapper is reused with
     * its inner adapter swapped, or a new wrapper is made, and the wrapper receives the views.
     */
    public static final Adapter<?> attachAdapter(AdapterContainer container, Adapter<?> oldAdapter, Adapter<?> newAdapter) {
        if (container == null)
            return newAdapter;

        if (container.extraViews.size() <= 0)
            return newAdapter;

        if (newAdapter instanceof SwipeListener) {
            SwipeListener listener = (SwipeListener) newAdapter;

            if(oldAdapter != newAdapter)
                container.setNewStoredAdapter(listener);

            return newAdapter;
        }

        // Returning here leaves the stored adapter and its views as they were.
        if ((newAdapter == null) && !container.keepEmpty) {
            return null;
        }

        WrapperAdapter wrapped;

        if (oldAdapter instanceof WrapperAdapter) {
            wrapped = AndroidAppUtils.uncheckedCast(oldAdapter);

            // Reusing the wrapper keeps the list's adapter object unchanged, so the wrapper's full
            // refresh updates the items instead of a new adapter being set.
            wrapped.swapAdapter(newAdapter, newAdapter != wrapped.adapter);
        } else {
            wrapped = new WrapperAdapter().swapAdapter(newAdapter, false);
        }

        container.setNewStoredAdapter(wrapped);

        return wrapped;
    }

    /**
     * Hands each recorded view to the listener according to its type. Header goes to onSwipeEnd
     * and Background to onSwipeMove, both with -1. Content goes to onSwipeEnd and Footer to
     * onSwipeMove, each with its own running index that advances only when the call returns true.
     * Example: Content A, Footer F and Content B, all accepted, get 0, 0 and 1.
     */
    private static final void attachViews(SwipeListener listener, List<Pair<View, ViewGroup.LayoutParams>> list) {
        int swipeStarts = 0;
        int swipeEnds = 0;

        for (Pair<View, ViewGroup.LayoutParams> pair : list) {
            final View view;

            if ((view = pair.first) != null) {
                final LayoutParams params = pair.second;
                final int type;

                if (params instanceof ContainerLayoutParams)
                    type = ((ContainerLayoutParams) params).type;
                else
                    type = ContainerLayoutParams.Content;

                switch (type) {
                    case ContainerLayoutParams.Header: {
                        listener.onSwipeEnd(view, -1, false);

                        continue;
                    }

                    case ContainerLayoutParams.Footer: {
                        if (listener.onSwipeMove(view, swipeEnds, false))
                            swipeEnds++;

                        continue;
                    }

                    case ContainerLayoutParams.Background: {
                        listener.onSwipeMove(view, -1, false);

                        continue;
                    }

                    case ContainerLayoutParams.Content:
                    default: {
                        if (listener.onSwipeEnd(view, swipeStarts, false))
                            swipeStarts++;

                        continue;
                    }
                }
            }
        }
    }

    /**
     * Mirrors attachViews: views that went to onSwipeMove now go to onSwipeCancel, and those that
     * went to onSwipeEnd now go to onSwipeStart.
     */
    private static final void detachViews(SwipeListener listener, List<Pair<View, ViewGroup.LayoutParams>> list) {
        for (Pair<View, ViewGroup.LayoutParams> pair : list) {
            final View view;

            if ((view = pair.first) != null) {
                final LayoutParams params = pair.second;
                final int type;

                if (params instanceof ContainerLayoutParams)
                    type = ((ContainerLayoutParams) params).type;
                else
                    type = ContainerLayoutParams.Content;

                switch (type) {
                    case ContainerLayoutParams.Footer:
                    case ContainerLayoutParams.Background: {
                        listener.onSwipeCancel(view, false);

                        continue;
                    }

                    case ContainerLayoutParams.Header:
                    case ContainerLayoutParams.Content:
                    default: {
                        listener.onSwipeStart(view, false);

                        continue;
                    }
                }
            }
        }
    }

    /**
     * When false, attachAdapter returns null for a null adapter instead of an empty wrapper.
     */
    private boolean keepEmpty;
    /**
     * Views with their params, in addView order; they are never added as real children of this
     * group.
     */
    private List<Pair<View, ViewGroup.LayoutParams>> extraViews = new ArrayList<>();
    /**
     * The listener that currently holds the extra views: either a SwipeListener adapter or a
     * WrapperAdapter.
     */
    private SwipeListener storedAdapter;

    /**
     * Takes the views back from the old listener before giving them to the new one, so they are
     * never with two listeners at once; passing null only takes them back.
     */
    private final void setNewStoredAdapter(SwipeListener newListener) {
        final SwipeListener oldListener;

        if((oldListener = this.storedAdapter) != newListener) {
            if(oldListener != null)
                detachViews(oldListener, extraViews);

            this.storedAdapter = newListener;

            if(newListener != null)
                attachViews(newListener, extraViews);
        }
    }

    /**
     * Records the child instead of adding it to the view hierarchy. A negative index, or any index
     * other than 0 that CollectionUtils.inRange rejects, appends the child; 0 always inserts at
     * the front, even into an empty list. Null children are ignored.
     */
    @Override
    public final void addView(View child, int index, LayoutParams params) {
        if(child != null) {
            final Pair<View, LayoutParams> pair = new Pair<>(child, params);

            if ( (index < 0) || (index != 0) && !CollectionUtils.inRange(extraViews, index) )
                extraViews.add(pair);
            else
                extraViews.add(index, pair);

            if(params != null)
                child.setLayoutParams(params);
        }
    }

    @Override
    protected final boolean checkLayoutParams(LayoutParams params) {
        return params instanceof ContainerLayoutParams;
    }

    @Override
    protected final LayoutParams generateDefaultLayoutParams() {
        return new ContainerLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public final LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Lets children declared in XML carry their type attribute.
        return new ContainerLayoutParams(getContext(), attrs);
    }

    @Override
    protected final LayoutParams generateLayoutParams(LayoutParams p) {
        return new ContainerLayoutParams(p);
    }

    @Override
    protected final void onDraw(Canvas canvas) {}

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {}

    /**
     * Always zero-sized, so the container takes no room in its parent.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    protected AdapterContainer() {
        super(null);
    }

    public AdapterContainer(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }
}
