package de.zentedor.tools.ui.wheel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.res.misc.IdRes;
import app.article.ParcelItem;
import app.article.ParserDebug;
import app.util.CollectionUtils;

import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.fragment.ImageLoader;
import de.zentedor.tools.ui.fragment.ImageProvider;
import de.zentedor.tools.ui.fragment.AdapterPaddingProvider;
import de.zentedor.tools.ui.fragment.SwipeTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class HeaderFooterAdapter.
 *
 * @param <T>
 *            the generic type
 */
public abstract class HeaderFooterAdapter<T> extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> implements SwipeTarget.SwipeListener {

	/**
	 * Holds one header or footer view inside a new FrameLayout. All headers and footers share view
	 * type Integer.MIN_VALUE, so a recycled holder may receive a different header or footer.
	 */
	private static final class ContainerViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

		ContainerViewHolder(final Context context) {
			super(new FrameLayout(context));
		}

		final void attachContent(final View contentView) {
			// Skips parents that are not views, to find the view that currently holds contentView.
			ViewParent newParent = contentView.getParent();
			while (newParent != null && !(newParent instanceof View)) {
				newParent = newParent.getParent();
			}
			final View holderView = this.itemView;
			// When the content already sits in this frame, nothing changes. Otherwise the frame
			// drops its old content, and the view first leaves its old parent, since addView
			// throws for a child that still has a parent.
			if (newParent != holderView) {
				final FrameLayout layout = (FrameLayout) holderView;
				layout.removeAllViews();
				if (newParent instanceof ViewGroup) {
					((ViewGroup) newParent).removeView(contentView);
				}
				layout.addView(contentView);
			}
		}
	}

	/**
	 * The Class SimpleViewHolder.
	 */
	public static final class SimpleViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

		/**
		 * Instantiates a new simple view holder.
		 * 
		 * @param view
		 *            the view
		 */
		public SimpleViewHolder(final View view) {
			super(view);
		}
	}

	/**
	 * The Class TypedViewHolder.
	 * 
	 * @param <T>
	 *            the generic type
	 * @param <Adapter>
	 *            the generic type
	 */
	public static abstract class TypedViewHolder<T, Adapter extends HeaderFooterAdapter<T>> extends BindableViewHolder<T, T, Adapter> {

		protected TypedViewHolder(final Adapter adapter, final Class<T> itemClass, final View itemView) {
			super(adapter, itemClass, itemView);
		}
	}

	/**
	 * The Class BindableViewHolder.
	 * 
	 * @param <T>
	 *            the generic type
	 * @param <Adapter>
	 *            the generic type
	 */
	public static abstract class BindableViewHolder<T, S extends T, Adapter extends HeaderFooterAdapter<T>> extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

		/**
		 * Instantiates a new bindable view holder.
		 * 
		 * @param adapter
		 *            the adapter
		 * @param itemClass
		 *            the item class
		 * @param itemView
		 *            the item view
		 */
		protected BindableViewHolder(final Adapter adapter, final Class<S> itemClass, final View itemView) {
			super(itemView);
			this.adapter = adapter;
			this.itemClass = itemClass;
		}

		/** The adapter. */
		protected final Adapter adapter;

		/** The item class. */
		private final Class<S> itemClass;

		/**
		 * Items of another class are skipped silently, so bindTyped only sees instances of
		 * itemClass.
		 */
		private final void bindItem(final int listPosition, final Object item) {
			final S castItem = castItem(item);
			if (castItem != null) {
				bindTyped(listPosition, castItem);
			}
		}

		/**
		 * Bind typed.
		 * 
		 * @param listPosition
		 *            the list position
		 * @param item
		 *            the item
		 */
		protected abstract void bindTyped(final int listPosition, final S item);

		@SuppressWarnings("unchecked")
		private final S castItem(final Object item) {
			return (itemClass.isInstance(item) ? (S) item : null);
		}

		/**
		 * Find view.
		 * 
		 * @param viewId
		 *            the view id
		 * @return the v
		 */
		protected final <E extends View> E findView(final int viewId) {
			return itemView.findViewById(viewId);
		}

		/**
		 * Gets the context.
		 * 
		 * @return the context
		 */
		protected final Context getContext() {
			return itemView.getContext();
		}

		protected final S getItem() {
			// The getAdapterPosition() result is taken as a list position: getItemAt subtracts the header count
			// before the lookup. An item of another class gives null.
			final Object anyItem = adapter.getItemAt(getAdapterPosition());
			return (anyItem == null ? null : castItem(anyItem));
		}

		/**
		 * Gets the index.
		 * 
		 * @return the index
		 */
		protected final int getItemIndex() {
			// Uses the same header offset as getItem, subtracted from the getAdapterPosition() result.
			return ((HeaderFooterAdapter<?>) adapter).toItemIndex(getAdapterPosition());
		}

		/**
		 * Load image.
		 * 
		 * @param listPosition
		 *            the list position
		 * @param item
		 *            the item
		 * @param imageView
		 *            the image view
		 * @param cache
		 *            the cache
		 * @param force
		 *            the force
		 */
		protected final void loadImage(final int listPosition, final S item, final ImageView imageView, final ParcelItem cache, final boolean force) {
			loadImageSized(listPosition, item, imageView, cache, force, -1);
		}

		/**
		 * Load image sized.
		 * 
		 * @param listPosition
		 *            the list position
		 * @param item
		 *            the item
		 * @param imageView
		 *            the image view
		 * @param cache
		 *            the cache
		 * @param force
		 *            the force
		 * @param length
		 *            the length
		 */
		protected final void loadImageSized(final int listPosition, final S item, final ImageView imageView, final ParcelItem cache, final boolean force, final int length) {
			((HeaderFooterAdapter<T>) adapter).loadImage(listPosition, item, imageView, cache, force, length);
		}
	}

	/**
	 * The Class PositionBinder.
	 * 
	 * @param <ItemType>
	 *            the generic type
	 */
	public static final class PositionBinder<ItemType> extends ImageLoader.AdapterImageLoader<Integer, ItemType, HeaderFooterAdapter<ItemType>> {

		public PositionBinder(final ImageProvider<? super ItemType> delegate) {
			super(delegate);
		}

		@Override
		protected final void bindItem(final ImageLoader loader, final ParcelItem cache, final int listPosition, final ItemType item) {
			loader.requestImage(cache, this, listPosition);
		}

		@Override
		protected void updateAdapter(final HeaderFooterAdapter<ItemType> adapter, final BaseActivity context, final File file, final Integer position) {
			// Posted to the UI thread. notifyItemAt adds the header count, so position has to be
			// an item index, the kind onBindViewHolder passes to bindItem.
			ViewUtils.runOnUiThread(context, () -> adapter.notifyItemAt(position.intValue()));
		}
	}

	private static final int tagKey = IdRes.itemIndex;

	protected static final <E> E getViewTag(final View view, final int key, final Class<E> type) {
		return ViewUtils.getTypedTag(view, key, type);
	}

	/**
	 * Always writes under tagKey. getItemForView reads the value back as an item index, with no
	 * header offset.
	 */
	protected static final void setViewTag(final View view, final int value) {
		ViewUtils.setTagValue(view, tagKey, value);
	}

	/** The footer count. */
	private int footerCount = 0;

	/** The footers. */
	private List<View> footers = null;

	/** The header count. */
	private int headerCount = 0;

	/** The headers. */
	private List<View> headers = null;

	/** The view factory. */
	private ViewInflater viewFactory = null;

	/** The binder. */
	private ImageLoader.AdapterImageLoader<?, T, HeaderFooterAdapter<T>> binder = null;

	/** The pending removals. */
	private List<Integer> pendingRemovals = null;

	/**
	 * Footer offset.
	 * 
	 * @param sourceCount
	 *            the source count
	 * @param position
	 *            the position
	 * @return the int
	 */
	private final int footerOffset(final int sourceCount, final int position) {
		// Rows are ordered headers, then items, then footers. With 2 headers and 5 items, position
		// 7 gives footer offset 0 and position 6 gives -1, an item.
		return position - sourceCount - getDataItemCount();
	}

	/**
	 * Checks if is footer position.
	 * 
	 * @param sourceCount
	 *            the source count
	 * @param position
	 *            the position
	 * @return true, if is footer position
	 */
	private final boolean isFooterPosition(final int sourceCount, final int position) {
		return (footerOffset(sourceCount, position) >= 0 ? true : false);
	}

	/**
	 * Converts a list position to an item index by skipping the headers.
	 * 
	 * @param listPosition
	 *            the list position
	 * @return the item index
	 */
	private final int toItemIndex(final int listPosition) {
		return listPosition - getTouchSlop();
	}

	/**
	 * Gets the item at.
	 * 
	 * @param listPosition
	 *            the list position
	 * @return the item at
	 */
	public final T getItemAt(final int listPosition) {
		return getItem(toItemIndex(listPosition));
	}

	protected final T getItemForView(final View view) {
		final Integer index = getViewTag(view, tagKey, Integer.class);
		// An untagged view gives null.
		return (index == null ? null : getItem(index.intValue()));
	}

	/**
	 * Index of.
	 * 
	 * @param item
	 *            the item
	 * @return the int
	 */
	protected abstract int indexOf(final T item, final int start);

	/**
	 * Load image.
	 * 
	 * @param listPosition
	 *            the list position
	 * @param item
	 *            the item
	 * @param imageView
	 *            the image view
	 * @param cache
	 *            the cache
	 * @param force
	 *            the force
	 * @param length
	 *            the length
	 */
	private final void loadImage(final int listPosition, final T item, final ImageView imageView, final ParcelItem cache, final boolean force, final int length) {
		ImageLoader.AdapterImageLoader.load(binder, listPosition, item, imageView, cache, force, length);
	}

	/**
	 * Must not return Integer.MIN_VALUE. That type makes onCreateViewHolder build a ContainerViewHolder instead
	 * of calling onCreateItemViewHolder.
	 */
	protected int getItemTypeFor(final int position) {
		// default: all items are the same type
		return Integer.MIN_VALUE + 1;
	}

	/**
	 * Notify changed.
	 * 
	 * @param item
	 *            the item
	 */
	public final void notifyChanged(final T item) {
		notifyMatching(item, false);
	}

	/**
	 * Notify matching.
	 * 
	 * @param item
	 *            the item
	 * @param firstOnly
	 *            the first only
	 */
	public final void notifyMatching(final T item, final boolean firstOnly) {
		Integer sourceCount = null;
		int start = 0;
		while (true) {
			// Each search resumes one past the last match, so duplicates are each passed to r; no
			// match passes nothing. The header count is read once, on the first match, and added
			// because indexOf returns item indices: with 3 headers, a match at 4 passes 7.
			final int position = indexOf(item, start);
			if (position < 0) {
				break;
			}
			else {
				if (sourceCount == null) {
					sourceCount = Integer.valueOf(getTouchSlop());
				}
				start = position + 1;
				notifyItemChanged(sourceCount.intValue() + position);
				if (firstOnly) {
					break;
				}
			}
		}
	}

	/**
	 * Notify item at.
	 * 
	 * @param listPosition
	 *            the list position
	 */
	public final void notifyItemAt(final int listPosition) {
		// The argument is an item index: with 3 headers, index 0 passes 3 to r.
		notifyItemChanged(listPosition + getTouchSlop());
	}

	protected abstract int getDataItemCount();

	protected abstract T getItem(int index);

	protected abstract androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateItemViewHolder(final ViewInflater viewFactory, final ViewGroup parent, final int viewType);

	protected final HeaderFooterAdapter<T> withBinder(final ImageLoader.AdapterImageLoader<?, T, HeaderFooterAdapter<T>> binder) {
		this.binder = ImageLoader.AdapterImageLoader.swapAdapter(binder, this.binder, this);
		return this;
	}

	@Override
	public final boolean onSwipeStart(final View target, final boolean notify) {
		// Removes a header. The count is recomputed from the list so that getItemCount() and the position
		// math stay in step. Returns true only when the view was among the headers.
		if (target == null || headers == null || !headers.remove(target)) {
			return false;
		}
		else {
			headerCount = CollectionUtils.sizeOrZero(headers);
			if (notify) {
				notifyDataSetChanged();
			}
			return true;
		}
	}

	@Override
	public final boolean onSwipeMove(final View target, final int index, final boolean add) {
		// Adds a footer at index, or at the end when index is negative. An index past the list
		// size throws from List.add. r is not involved; q() runs only when add is set.
		if (target != null) {
			if (footers == null) {
				footers = new ArrayList<>();
			}
			if (index < 0) {
				footers.add(target);
			}
			else {
				footers.add(index, target);
			}
			footerCount = CollectionUtils.sizeOrZero(footers);
			if (add) {
				notifyDataSetChanged();
			}
			return true;
		}
		return false;
	}

	@Override
	public final boolean onSwipeEnd(final View target, final int index, final boolean add) {
		// Same as onSwipeMove, but for the header list.
		if (target != null) {
			if (headers == null) {
				headers = new ArrayList<>();
			}
			if (index < 0) {
				headers.add(target);
			}
			else {
				headers.add(index, target);
			}
			headerCount = CollectionUtils.sizeOrZero(headers);
			if (add) {
				notifyDataSetChanged();
			}
			return true;
		}
		return false;
	}

	@Override
	public final int getTouchSlop() {
		// The header count, which every position conversion here subtracts.
		return headerCount;
	}

	@Override
	public final boolean onSwipeCancel(final View target, final boolean notify) {
		// Removes a footer; returns false when the view is not among the footers.
		if (target == null || footers == null || !footers.remove(target)) {
			return false;
		}
		else {
			footerCount = CollectionUtils.sizeOrZero(footers);
			if (notify) {
				notifyDataSetChanged();
			}
			return true;
		}
	}

	@Override
	public final int getEdgeSize() {
		// The footer count.
		return footerCount;
	}

	@Override
	public final int getItemCount() {
		// Total rows: 2 headers, 5 items and 1 footer give 8.
		return getTouchSlop() + getDataItemCount() + getEdgeSize();
	}

	@Override
	public final int getItemViewType(final int position) {
		final int sourceCount = getTouchSlop();
		// Headers and footers share type Integer.MIN_VALUE. Items ask getItemTypeFor with their
		// item index, so position 2 with 2 headers asks for index 0.
		if (position < sourceCount || isFooterPosition(sourceCount, position)) {
			return Integer.MIN_VALUE;
		}
		else {
			return getItemTypeFor(position - sourceCount);
		}
	}

	@Override
	public final void onBindViewHolder(final androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder, final int position) {
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "onBindViewHolder: " + viewHolder + ", position: " + position);
		}
		View view;
		if (viewHolder instanceof ContainerViewHolder) {
			final int sourceCount = getTouchSlop();
			// Positions in the item range give a negative footer offset and no view, so a
			// container bound there stays as it was.
			if (position < sourceCount) {
				view = CollectionUtils.getOrNull(headers, position);
			}
			else {
				final int index = footerOffset(sourceCount, position);
				view = (index < 0 ? null : CollectionUtils.getOrNull(footers, index));
			}
			if (view != null) {
				((ContainerViewHolder) viewHolder).attachContent(view);
			}
		}
		else if (viewHolder instanceof BindableViewHolder) {
			// bindItem receives the item index, not the list position, and bindTyped sees the same
			// value. A null item leaves the holder unbound.
			final int index = position - getTouchSlop();
			final T item = getItem(index);
			if (item != null) {
				((BindableViewHolder<T, ?, ?>) viewHolder).bindItem(index, item);
			}
		}
	}

	@Override
	public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "onCreateViewHolder: " + parent + ", viewType: " + viewType);
		}
		androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder;
		// Header and footer rows always get a container holder.
		if (viewType == Integer.MIN_VALUE) {
			viewHolder = new ContainerViewHolder(parent.getContext());
		}
		else {
			final Context context = parent.getContext();
			// The inflater is built once, from the first parent's context, and then reused.
			if (viewFactory == null) {
				final LayoutInflater inflater = LayoutInflater.from(context);
				if (inflater != null) {
					viewFactory = new ViewInflater(inflater);
				}
			}
			final ViewInflater factory = viewFactory;
			// With no inflater, or when onCreateItemViewHolder returns null, a container holder is
			// used, so this never returns null.
			viewHolder = (factory == null ? new ContainerViewHolder(context) : onCreateItemViewHolder(factory, parent, viewType));
			if (viewHolder == null) {
				viewHolder = new ContainerViewHolder(context);
			}
		}
		if (parent instanceof AdapterPaddingProvider) {
			// The padding is added to every new holder, containers included.
			ViewUtils.addPadding(viewHolder.itemView, ((AdapterPaddingProvider) parent).getAdapterChildPadding());
		}
		return viewHolder;
	}

	/**
	 * On detached from recycler view.
	 * 
	 * @param recyclerView
	 *            the recycler view
	 */
	@Override
	public final void onDetachedFromRecyclerView(final androidx.recyclerview.widget.RecyclerView recyclerView) {
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "onDetachedFromRecyclerView" + recyclerView);
		}
		// The image binder is released before the detach is passed on to the superclass.
		ImageLoader.AdapterImageLoader.release(binder);
		super.onDetachedFromRecyclerView(recyclerView);
	}
}
