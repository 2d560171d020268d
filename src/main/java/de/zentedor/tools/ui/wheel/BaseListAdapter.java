package de.zentedor.tools.ui.wheel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.res.misc.IdRes;
import app.loader.file.ContentLoader;
import app.loader.file.DownloadListener;
import app.loader.file.ErrorListener;

import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.fragment.ItemClickListener;
import de.zentedor.tools.ui.fragment.ItemLongClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class BaseListAdapter.
 *
 * @param <E> the element type
 */
public abstract class BaseListAdapter<E> extends ArrayAdapter<E> implements AdapterView.OnItemClickListener, DownloadListener<String>, ErrorListener<String>, AdapterView.OnItemLongClickListener {

	/**
	 * Per-row record kept on the row view under the layout id as key. bindView compares it with
	 * the requested position and the adapter version, so a row that already shows the right data
	 * is not bound again.
	 */
	private static final class ViewHolderTag {
		
		
		private ViewHolderTag(final int position, final int version) {
			this.position = position;
			this.version = version;
		}
		
		private int getPosition() {
			return position;
		}

		private int getVersion() {
			return version;
		}

		/**
		 * Update.
		 * 
		 * @param position
		 *            the position
		 * @param version
		 *            the version
		 */
		private final void update(final int position, final int version) {
			this.position = position;
			this.version = version;
		}

		/** The position. */
		private int position = 0;

		/** The version. */
		private int version = 0;
	}

	/**
	 * Gets the header count.
	 * 
	 * @param list
	 *            the list
	 * @return the header count
	 */
	public static final int getHeaderCount(final ListView list) {
		// A null list has no header views, so positions pass through unchanged.
		if (list == null) {
			return 0;
		}
		else {
			return list.getHeaderViewsCount();
		}
	}

	/**
	 * Non null.
	 * 
	 * @param list
	 *            the list
	 * @return the list
	 */
	private static final <E> List<E> nonNullList(final List<E> list) {
		// A null list becomes a new empty list, so the ArrayAdapter always has a backing list. A
		// non-null list is used as given, not copied.
		return (list == null ? new ArrayList<E>() : list);
	}

	/**
	 * To data position.
	 * 
	 * @param listPosition
	 *            the list position
	 * @param adapterView
	 *            the adapter view
	 * @return the int
	 */
	private static final int toDataPosition(final int listPosition, final AdapterView<?> adapterView) {
		// ListView positions count its header views. With two headers, list position 5 becomes
		// data position 3. Any other AdapterView is not adjusted.
		return adjustForHeaders(listPosition, asListView(adapterView));
	}

	/** The Constant defaultItemId. */
	private static final int defaultItemId = IdRes.listItem;

	/** The context. */
	private final BaseActivity context;

	/** The layout id. */
	private final int layoutId;

	/** The item click listener. */
	private ItemClickListener<E> itemClickListener = null;

	/** The item long click listener. */
	private ItemLongClickListener<E> itemLongClickListener = null;

	/** The default height. */
	private final int defaultHeight;

	/** The downloads. */
	private List<ContentLoader<String>> downloads;

	/** The item height. */
	private int itemHeight = 0;

	/** The list view. */
	protected ListView listView;

	/** The version. */
	private int version = 0;

	/**
	 * Instantiates a new base list adapter.
	 * 
	 * @param context
	 *            the context
	 * @param layoutId
	 *            the layout id
	 * @param objects
	 *            the objects
	 */
	public BaseListAdapter(final BaseActivity context, final int layoutId, final List<E> objects) {
		this(context, layoutId, objects, 0);
	}

	/**
	 * Instantiates a new base list adapter.
	 * 
	 * @param context
	 *            the context
	 * @param layoutId
	 *            the layout id
	 * @param objects
	 *            the objects
	 * @param defaultHeight
	 *            the default height
	 */
	public BaseListAdapter(final BaseActivity context, final int layoutId, final List<E> objects, final int defaultHeight) {
		super(context, layoutId, nonNullList(objects));
		this.context = context;
		this.layoutId = layoutId;
		this.defaultHeight = defaultHeight;
	}

	/**
	 * Instantiates a new base list adapter.
	 * 
	 * @param context
	 *            the context
	 * @param layoutId
	 *            the layout id
	 * @param objects
	 *            the objects
	 * @param listView
	 *            the list view
	 */
	public BaseListAdapter(final BaseActivity context, final int layoutId, final List<E> objects, final ListView listView) {
		this(context, layoutId, objects, listView, null, 0);
	}

	/**
	 * Instantiates a new base list adapter.
	 * 
	 * @param context
	 *            the context
	 * @param layoutId
	 *            the layout id
	 * @param objects
	 *            the objects
	 * @param listView
	 *            the list view
	 * @param defaultHeight
	 *            the default height
	 */
	public BaseListAdapter(final BaseActivity context, final int layoutId, final List<E> objects, final ListView listView, final int defaultHeight) {
		this(context, layoutId, objects, listView, null, defaultHeight);
	}

	/**
	 * Instantiates a new base list adapter.
	 * 
	 * @param context
	 *            the context
	 * @param layoutId
	 *            the layout id
	 * @param objects
	 *            the objects
	 * @param listView
	 *            the list view
	 * @param defaultHeight
	 *            the default height
	 */
	public BaseListAdapter(final BaseActivity context, final int layoutId, final List<E> objects, final ListView listView, final ItemClickListener<E> itemClickListener,
			final int defaultHeight) {
		this(context, layoutId, objects, listView, itemClickListener, null, defaultHeight);
	}

	/**
	 * Instantiates a new base list adapter.
	 * 
	 * @param context
	 *            the context
	 * @param layoutId
	 *            the layout id
	 * @param objects
	 *            the objects
	 * @param listView
	 *            the list view
	 * @param defaultHeight
	 *            the default height
	 */
	public BaseListAdapter(final BaseActivity context, final int layoutId, final List<E> objects, final ListView listView,
			final ItemClickListener<E> itemClickListener, final ItemLongClickListener<E> itemLongClickListener, final int defaultHeight) {
		this(context, layoutId, objects, defaultHeight);
		// Both listeners are stored here only when a list view is given. setItemLongClickListener
		// below stores the long click listener either way.
		if (listView != null) {
			listView.setAdapter(this);
			listView.setOnItemClickListener(this);
			this.itemLongClickListener = itemLongClickListener;
			this.itemClickListener = itemClickListener;
		}
		this.listView = listView;
		// Runs after listView is assigned, so the long click listener is attached to the list
		// view, or cleared when there is none.
		setItemLongClickListener(itemLongClickListener);
	}

	/**
	 * As list view.
	 * 
	 * @param adaptorView
	 *            the adaptor view
	 * @return the list view
	 */
	private static final ListView asListView(final AdapterView<?> adaptorView) {
		if (adaptorView == null) {
			return null;
		}
		else {
			// Only a ListView has header views to subtract. Other adapter views yield null and so
			// a header count of 0.
			return (adaptorView instanceof ListView ? (ListView) adaptorView : null);
		}
	}

	/**
	 * Adjust for headers.
	 * 
	 * @param listPosition
	 *            the list position
	 * @param listView
	 *            the list view
	 * @return the int
	 */
	private static final int adjustForHeaders(final int listPosition, final ListView listView) {
		return (listPosition - getHeaderCount(listView));
	}

	/**
	 * Only a successful download leaves the pending list; a failed one stays in it.
	 */
	private final synchronized void removeDownload(final ContentLoader<String> download, final boolean failure) {
		if (!failure && downloads != null) {
			downloads.remove(download);
		}
	}

	/**
	 * Update view for download.
	 * 
	 * @param download
	 *            the download
	 * @param file
	 *            the file
	 */
	@Override
	public final void onCompleted(final ContentLoader<String> download, final File file) {
		// Counts as a failure only when no file arrived and the load came from the network or
		// reports failure. The list is refreshed in both cases.
		removeDownload(download, (file == null && (download.isFromNetwork() || download.hasFailed())));
		ViewUtils.notifyListViewAdapterChanged(listView);
	}

	/**
	 * Only completion changes the rows; errors, progress and saves are ignored.
	 */
	@Override
	public final void onError(final ContentLoader<String> download, final Exception e, final String message) {
	}

	@Override
	public final void onProgress(final ContentLoader<String> download, final long bytes, final long max) {
	}

	@Override
	public final void onSaved(final ContentLoader<String> download, final File saved) {
	}

	/**
	 * Bind view.
	 * 
	 * @param listPosition
	 *            the list position
	 * @param view
	 *            the view
	 * @param parent
	 *            the parent
	 * @param force
	 *            the force
	 * @return the view
	 */
	public final View bindView(final int listPosition, View view, final ViewGroup parent, final boolean force) {
		// First use of a row view. It is inflated without attaching, because the list view adds
		// the row itself. The first non-zero layout height becomes the height of every row that
		// holds an item.
		if (view == null) {
			view = context.getLayoutInflater().inflate(getLayoutId(), parent, false);
			onViewInflated(view);
			// Read only while still 0, so a row inflated with height 0 leaves it to a later
			// inflation.
			if (itemHeight == 0) {
				itemHeight = view.getLayoutParams().height;
			}
		}
		final ViewHolderTag tag = (ViewHolderTag) view.getTag(getLayoutId());
		// Rebinds when the row is new, was last bound to another position, force is set, or
		// bumpVersion ran since its last bind. Otherwise the view is returned untouched.
		if ((tag == null) || (tag.getPosition() != listPosition) || force || (tag.getVersion() != version)) {
			// A position outside 0 to getCount() - 1 gives a null item. That hides the row and
			// gives it defaultHeight, which is 0 unless a constructor sets it.
			final E item = ((listPosition < 0) || (listPosition >= getCount()) ? null : getItem(listPosition));
			ViewUtils.setVisible(view, (item != null));
			final ViewGroup.LayoutParams params = view.getLayoutParams();
			if (item == null) {
				if (params.height != defaultHeight) {
					params.height = defaultHeight;
				}
				// setLayoutParams runs even when the height already matched, so a layout pass is
				// still requested.
				view.setLayoutParams(params);
			}
			else {
				if (params.height != itemHeight) {
					params.height = itemHeight;
				}
				view.setLayoutParams(params);
				bindItemView(view, item, listPosition);
			}
			// The tag is created once per row view and updated in place on later binds.
			if (tag == null) {
				view.setTag(getLayoutId(), new ViewHolderTag(listPosition, version));
			}
			else {
				tag.update(listPosition, version);
			}
		}
		return view;
	}

	/**
	 * Bind item view.
	 * 
	 * @param rowView
	 *            the row view
	 */
	protected abstract void bindItemView(View rowView, E item, int listPosition);

	/**
	 * Attach listeners.
	 * 
	 * @param view
	 *            the view
	 */
	public final void attachListeners(final ListView view) {
		if (view != null) {
			// A listener is only touched when this adapter has one or the view already has one.
			// With none here, any listener already on the view is cleared.
			if (itemClickListener != null || view.getOnItemClickListener() != null) {
				view.setOnItemClickListener(itemClickListener == null ? null : this);
			}
			if (itemLongClickListener != null || view.getOnItemLongClickListener() != null) {
				view.setOnItemLongClickListener(itemLongClickListener == null ? null : this);
			}
		}
	}

	/**
	 * Bump version.
	 */
	public final void bumpVersion() {
		final int oldVersion = version;
		// Versions are only compared for equality. Wrapping from Integer.MAX_VALUE to
		// Integer.MIN_VALUE still marks every row stale on its next bind.
		final int newVersion = (oldVersion == Integer.MAX_VALUE ? Integer.MIN_VALUE : oldVersion + 1);
		version = newVersion;
	}

	/**
	 * Gets the item at.
	 * 
	 * @param position
	 *            the position
	 * @return the item at
	 */
	private final E getItemAt(final int position) {
		// Out-of-range positions, such as header or footer clicks, give null instead of throwing.
		return (position < 0 || position >= getCount() ? null : getItem(position));
	}

	/**
	 * Gets the layout id.
	 * 
	 * @return the layout id
	 */
	public final int getLayoutId() {
		return layoutId;
	}

	/**
	 * Gets the view.
	 * 
	 * @param position
	 *            the position
	 * @param view
	 *            the view
	 * @param parent
	 *            the parent
	 * @return the view
	 */
	@Override
	public final View getView(final int position, final View view, final ViewGroup parent) {
		return bindView(position, view, parent, false);
	}

	/**
	 * Called when a new view has been inflated.
	 * 
	 * @param view
	 *            the view
	 */
	protected void onViewInflated(final View view) {
	}

	/**
	 * On item click.
	 * 
	 * @param adapterView
	 *            the adapter view
	 * @param view
	 *            the view
	 * @param listPosition
	 *            the list position
	 * @param id
	 *            the id
	 */
	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view, final int listPosition, final long id) {
		// Clicks are dropped when there is no listener, no view, or no item at the position. The
		// listener gets the data position, with headers excluded.
		if (itemClickListener != null && view != null) {
			final int dataPosition = toDataPosition(listPosition, adapterView);
			final E item = getItemAt(dataPosition);
			if (item != null) {
				itemClickListener.onItemClick(this, view, dataPosition, item);
			}
		}
	}

	/**
	 * On item long click.
	 * 
	 * @param adapterView
	 *            the adapter view
	 * @param view
	 *            the view
	 * @param listPosition
	 *            the list position
	 * @param id
	 *            the id
	 * @return true, if successful
	 */
	@Override
	public boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int listPosition, final long id) {
		if (itemLongClickListener != null && view != null) {
			final int dataPosition = toDataPosition(listPosition, adapterView);
			final E item = getItemAt(dataPosition);
			if (item != null) {
				return itemLongClickListener.onItemLongClick2(this, view, dataPosition, id, item);
			}
		}
		// false tells the list view the long click was not consumed.
		return false;
	}

	/**
	 * Sets the item click listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public final void setItemClickListener(final ItemClickListener<E> listener) {
		itemClickListener = listener;
	}

	/**
	 * Sets the item long click listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public final void setItemLongClickListener(final ItemLongClickListener<E> listener) {
		itemLongClickListener = listener;
		if (listView != null) {
			// Long clicks reach this adapter only while a listener is set; null clears the list
			// view's listener.
			listView.setOnItemLongClickListener(itemLongClickListener == null ? null : this);
		}
	}
}
