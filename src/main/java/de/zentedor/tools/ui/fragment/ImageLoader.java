/*
 * Queues image downloads for an activity, runs them one at a time through a DownloadFragment, and
 * hands each downloaded file to every callback waiting on the same delivery info. A caller first
 * uses loadImageInto, which shows an existing local file; if none exists, requestImage either
 * attaches the callback to a matching queued request or enqueues a new one. processNextDownload
 * starts the head of the queue when no download is running. accept, registered as the fragment's
 * listener, removes the finished request, notifies its callbacks, clears the running flag and
 * starts the next download. The queue and the running flag are shared under the instance lock, and
 * onDestroy3 detaches the host and empties the queue.
 */
package de.zentedor.tools.ui.fragment;

import android.widget.ImageView;

import app.article.DeliveryInfo;
import app.article.FileUtils;
import app.article.ParcelItem;
import app.article.ParserDebug;
import app.load.pipeline.ThreadedLoader.ThreadedValueLoader;
import app.fragment.threaded.ResultFragment;
import app.loader.file.ContentLoader;
import app.loader.file.DownloadFlags;
import app.loader.file.FileDownloader;
import d.a.d.n.a3.filetask.FileTask.FileResultTask;
import d.a.d.n.a3.filetask.FileTask.FileResultTask.FileResult;
import app.core.events.ValueSupplier;
import app.util.CollectionUtils;
import app.util.StringUtils;
import app.settings.Callback;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class ImageLoader implements Callback<ValueSupplier<FileResult<ParcelItem>>>, LifecycleCallbacks.DestroyCallback
{

	// Becomes null in onDestroy3, after which enqueue, processNextDownload and accept no longer
	// start work or notify callbacks.
	private BaseActivity host;
	// Obtained lazily the first time processNextDownload finds a queued request.
	private DownloadFragment  downloadFragment;
	// Queue of requests; processNextDownload always starts the entry at index 0, and entries leave
	// through accept, detachCallback or onDestroy3.
	private List<PendingRequest> pendingRequests = null;
	// True from the start of a download until accept runs, so at most one download is started at a
	// time.
	private boolean              downloading     = false;

	// Called only from requestImage's synchronized block; the synchronized(this) inside
	// processNextDownload re-enters the same monitor.
	private final <E> void enqueue(ParcelItem request, ImageReadyCallback<E> callback, E item)
	{
		if (this.host != null)
		{
			// The list is created on first use with room for one entry.
			if (this.pendingRequests == null)
				this.pendingRequests = new ArrayList<>(1);
			this.pendingRequests.add(new PendingRequest(request, new CallbackEntry<>(callback, item)));
			this.processNextDownload();
		}
	}

	// Returns true when no new queue entry is needed: the host is gone, the URL already failed for
	// good (the callback is dropped and never called), or a queued request with the same delivery
	// info exists and the callback joins it. False tells the caller to enqueue.
	private final <E> boolean tryAttachCallback(String url, DeliveryInfo info, ImageReadyCallback<E> callback, E item)
	{

		DownloadFragment downloadFragment = this.downloadFragment;
		if ((this.host == null) || ((downloadFragment != null) && (downloadFragment.isUrlFailed(url))))
			return true;

		// This match uses sameAs, while accept looks up finished requests with equals on the
		// delivery info.
		if (this.pendingRequests != null)
			for (PendingRequest pendingRequest : this.pendingRequests)
				if (info.sameAs(pendingRequest.request.getInfo()))
				{
					pendingRequest.addCallback(callback, item);
					return true;
				}
		return false;
	}

	// Registers the new loader with the activity as a lifecycle listener, so its onDestroy3 can
	// detach it from the activity.
	public static final ImageLoader createFor(BaseActivity activity)
	{
		ImageLoader result = new ImageLoader();
		result.host = activity;
		activity.registerLifecycleListener(result);
		return result;
	}

	// Returns null and resets the view when the view's context has no BaseActivity, so callers
	// must handle a null loader.
	public static final ImageLoader obtainFor(ImageView view, boolean visibilityDependent)
	{
		BaseActivity activity = ViewUtils.findCompatActivity(view.getContext());
		if (activity != null)
			return activity.getSharedHelper();
		resetView(view, visibilityDependent);
		return null;
	}

	private static final void resetView(ImageView view, boolean visibilityDependent)
	{
		// hide the view, as there is no data for it.
		if (visibilityDependent)
			ViewUtils.setVisibleOrInvisible(view, false);
		// resets the currently shown image (if any).
		else
			view.setImageDrawable(null);
	}

	/**
	 * Shows the locally stored image, if there is one.
	 *
	 * @return true if the image still has to be downloaded.
	 */
	public static final <E> boolean loadImageInto(int index, ImageView view, E item, ParcelItem request, ImageProvider<? super E> resolver, boolean visibilityDependent, int requestId)
	{
		if (view == null)
			return false;
		// A missing item, resolver or request leaves the view cleared or hidden and needs no
		// download.
		if ((item == null) || (resolver == null) || (null == request))
		{
			resetView(view, visibilityDependent);
			return false;
		}

		// Looks up the local file for the request's delivery info; only a file that exists counts
		// as already loaded.
		File localFile = FileUtils.getLocationFile(view.getContext(), request.getInfo(), true);
		if ((localFile != null) && (localFile.exists()))
		{
			resolver.loadImage(index, item, view, localFile);
			// show the view, as there *is* data for it.
			if (visibilityDependent)
				ViewUtils.setVisibleOrInvisible(view, true);
			return false;
		}
		// Clears or hides the view while the image still has to be downloaded.
		resetView(view, visibilityDependent);
		// An existing key is kept. Otherwise resolver.formatLabel(index, item, requestId) becomes
		// the key, which requestImage reads as the URL and which must not be empty.
		if (!request.hasKey())
			request.setKey(resolver.formatLabel(index, item, requestId));
		return true;
	}

	// Starts the head of the queue unless a download is already running; accept calls it again
	// after each result, which drains the queue one request at a time.
	private final void processNextDownload()
	{

		boolean debug = ParserDebug.debug;
		if (debug)
			ParserDebug.logDebug(this, "requestNextDownload()");
		synchronized(this)
		{
			BaseActivity activity = this.host;
			if (null != activity)
			{
				// The head of the queue, or null when there is nothing to download.
				PendingRequest current = CollectionUtils.getOrNull(this.pendingRequests, 0);
				// check for next entry in download queue.
				if (current != null)
				{
					// get or create the fragment that runs the downloads.
					if (this.downloadFragment == null)
						this.downloadFragment = DownloadFragment.getOrCreate(activity);
					// only one download runs at a time.
					if (!this.downloading)
					{
						// Set before the download starts, so a concurrent call returns without
						// starting a second download.
						this.downloading = true;
						if (debug)
							ParserDebug.logDebug(this, "start next image download: " + current.request.getKey());
						// The request is the downloader's source and identifier; accept and
						// DownloadFragment.accept read it back through
						// result.identifier.getIdentifier().
						FileDownloader fileLoader = new FileDownloader<>(activity.getThreadSafeContext(), DownloadFlags.DEFAULT);
						fileLoader.setSource(current.request).setIdentifier(current.request);
						fileLoader.setIdentifier(current.request);
						fileLoader.setSource(current.request);
						// The downloader is wrapped in a FileResultTask and a ThreadedValueLoader
						// before it is attached to the fragment that runs it.
						this.downloadFragment.attachThread(new ThreadedValueLoader<>(new FileResultTask<>(fileLoader)));
						// Registers this loader so its accept receives the result supplier.
						this.downloadFragment.addListenerAndStart(this);
					}
					else if (debug)
						ParserDebug.logDebug(this, "thread already running");
				}
				else if (debug)
					ParserDebug.logDebug(this, "no more data in queue");
			}
		}
	}

	// The host is cleared first and outside the lock, so later calls stop early; then every queued
	// request and its callbacks are dropped.
	@Override
	public final void onDestroy3(BaseActivity activity)
	{
		// detach from the activity
		this.host = null;
		synchronized(this)
		{
			List<PendingRequest> pending = this.pendingRequests;
			if (pending != null)
				pending.clear();
		}
	}

	// Removes every entry of this callback, compared by identity, from all queued requests. A
	// request is dropped only when its last callback goes. After a removal at index 0 of [A, B],
	// the index falls to -1 and then rises to 0, so B is still checked.
	public final void detachCallback(ImageReadyCallback<?> callback)
	{
		synchronized(this)
		{
			if (this.pendingRequests != null)
			{
				if (ParserDebug.debug) ParserDebug.logDebug(this, "detachCallback: " + callback);
				for (int index = 0; index < this.pendingRequests.size(); index++)
				{
					if (this.pendingRequests.get(index).removeCallback(callback))
					{
						this.pendingRequests.remove(index);
						index--;
					}
				}
			}
		}
	}

	// Handles the result of the running download and then starts the next one, whether or not the
	// result matched a request.
	@Override
	public final void accept(ValueSupplier<FileResult<ParcelItem>> supplier)
	{
		// With an empty queue, for example after onDestroy3, the result is ignored, but the
		// running flag below is still cleared.
		if (!CollectionUtils.isNullOrEmpty(this.pendingRequests))
		{
			// A null result or one without an identifier notifies no one.
			FileResult<ParcelItem> result = supplier.get();
			ParcelItem request;
			if (result == null)
				request = null;
			else
				request = (ParcelItem) result.identifier.getIdentifier();
			if (request != null)
			{
				if (ParserDebug.debug) ParserDebug.logDebug(this, "image downloaded: " + request.getKey());
				PendingRequest pendingRequest;
				BaseActivity activity;
				// find and remove the request under the lock, the callbacks are notified outside of it.
				synchronized(this)
				{
					// Matches by equals on the delivery info and removes the request, so a request
					// is notified at most once.
					pendingRequest = PendingRequest.findRequest(this.pendingRequests, request.getInfo());
					if (null != pendingRequest)
						this.pendingRequests.remove(pendingRequest);
					activity = this.host;
				}
				// Callbacks run outside the instance lock and receive result.file as it is, which
				// can be null when the download failed.
				if (null != pendingRequest && null != activity)
					pendingRequest.notifyCallbacks(activity, result.file);
			}
		}
		// Clearing the flag under the lock lets processNextDownload start the next queued request.
		synchronized(this)
		{
			this.downloading = false;
		}
		this.processNextDownload();
	}

	// Ignores a null request, a request whose checkValid returns null, a null item or an empty
	// key. The rest are attached or enqueued under one lock, so two callers asking for the same
	// image share one request.
	public final <E> void requestImage(ParcelItem request, ImageReadyCallback<E> callback, E item)
	{
		if ((null == request) || (request.checkValid() == null) || (null == item))
			return;
		String url = request.getKey();
		if (!StringUtils.isNotEmpty(url))
			return;

		synchronized(this)
		{
			if (!this.tryAttachCallback(url, request.getInfo(), callback, item))
				this.enqueue(request, callback, item);
		}
	}

	// Adapter-side callback that loads an item's image into a view, requests a download through a
	// lazily obtained ImageLoader when no local file exists, and updates its adapter when the file
	// arrives. Subclasses supply bindItem and updateAdapter.
	public static abstract class AdapterImageLoader<CallbackType, ItemType, AdapterType> implements ImageReadyCallback<CallbackType>
	{

		private final ImageProvider<? super ItemType> resolver;

		/**
		 * Set on the first loadInto that needs a download; detach uses it to withdraw this
		 * callback.
		 */
		protected ImageLoader imageLoader = null;

		/**
		 * Null after swapAdapter releases this loader, so onFileReady ignores later results.
		 */
		private AdapterType adapter;

		protected AdapterImageLoader(ImageProvider<? super ItemType> resolver)
		{
			this.resolver = resolver;
		}

		public static final void release(AdapterImageLoader<?, ?, ?> loader)
		{
			if (null != loader)
				loader.detach();
		}

		public static final <AdapterType> void setAdapter(AdapterImageLoader<?, ?, AdapterType> loader, AdapterType adapter)
		{
			if (null != loader)
				loader.adapter = adapter;
		}

		/**
		 * Gives newAdapter to newLoader. If oldLoader is a different, non-null instance, its
		 * adapter is cleared and its callbacks are detached. Passing the same loader as both only
		 * swaps the adapter.
		 */
		public static final <ItemType, AdapterType> AdapterImageLoader<?, ItemType, AdapterType> swapAdapter(AdapterImageLoader<?, ItemType, AdapterType> newLoader, AdapterImageLoader<?, ItemType, AdapterType> oldLoader, AdapterType newAdapter)
		{
			AdapterImageLoader.setAdapter(newLoader, newAdapter);
			if ((null != oldLoader) && ((null == newLoader) || (oldLoader != newLoader)))
			{
				AdapterImageLoader.setAdapter(oldLoader, null);
				AdapterImageLoader.release(oldLoader);
			}
			return newLoader;
		}

		/**
		 * With no loader, the view is only reset; the boolean is passed on as visibilityDependent.
		 */
		public static final <ItemType> void load(AdapterImageLoader<?, ItemType, ?> loader, int index, ItemType item, ImageView view, ParcelItem request, boolean resetView, int requestId)
		{
			if (null == loader)
			{
				if (view != null)
					resetView(view, resetView);
			}
			else
				loader.loadInto(index, item, view, request, resetView, requestId);
		}

		/**
		 * Runs when a download this loader asked for completes; results that arrive while no
		 * adapter is set are dropped.
		 */
		@Override
		public final void onFileReady(BaseActivity activity, File file, CallbackType callbackItem)
		{
			AdapterType adapter = this.adapter;
			if (null != adapter)
				this.updateAdapter(adapter, activity, file, callbackItem);
		}

		protected abstract void bindItem(ImageLoader imageLoader, ParcelItem request, int index, ItemType item);

		/**
		 * Does nothing if no ImageLoader was ever obtained.
		 */
		public final void detach()
		{
			ImageLoader imageLoader = this.imageLoader;
			if (imageLoader != null)
				imageLoader.detachCallback(this);
		}

		/**
		 * Downloads only when loadImageInto reports no local file. If obtainFor returns null,
		 * imageLoader stays null and the next call tries again.
		 */
		public final void loadInto(int index, ItemType item, ImageView imageView, ParcelItem request, boolean imageVisibilityDependent, int itemId)
		{
			if (ImageLoader.loadImageInto(index, imageView, item, request, this.resolver, imageVisibilityDependent, itemId))
			{
				if (this.imageLoader == null)
					this.imageLoader = ImageLoader.obtainFor(imageView, imageVisibilityDependent);
				ImageLoader imageLoader = this.imageLoader;
				if (imageLoader != null)
					this.bindItem(imageLoader, request, index, item);
			}
		}

		protected abstract void updateAdapter(AdapterType adapter, BaseActivity activity, File file, CallbackType callbackItem);
	}

	// Pairs a callback with the item it will receive when the file is ready.
	private static final class CallbackEntry<E>
	{
		private final ImageReadyCallback<E> callback;
		private final E                     item;

		CallbackEntry(ImageReadyCallback<E> callback, E item)
		{
			this.callback = callback;
			this.item = item;
		}

		/**
		 * Uses equals on both the callback and the item to reject duplicate registrations; the
		 * item is non-null because requestImage rejects null items.
		 */
		final boolean matches(ImageReadyCallback<?> callback, Object item)
		{
			return this.callback.equals(callback) && this.item.equals(item);
		}

		/**
		 * Identity comparison, used when detaching a callback regardless of its item.
		 */
		final boolean matchesCallback(ImageReadyCallback<?> callback)
		{
			return this.callback == callback;
		}

		/**
		 * An exception from one callback is logged, so the remaining callbacks of the same request
		 * are still notified.
		 */
		final void deliver(BaseActivity activity, File file)
		{
			try
			{
				this.callback.onFileReady(activity, file, this.item);
			}
			catch(Exception e)
			{
				ParserDebug.logError(this, e, true);
			}
		}
	}

	// Receives the downloaded file, or a null file from a failed download, together with the item
	// given to requestImage.
	public interface ImageReadyCallback<E>
	{
		void onFileReady(BaseActivity activity, File file, E callbackItem);
	}

	// One queued download and the callbacks waiting for it; the callbacks list serves as its own
	// lock.
	private static final class PendingRequest
	{
		private final List<CallbackEntry<?>> callbacks = new ArrayList<>(1);
		private final ParcelItem request;

		PendingRequest(ParcelItem request, CallbackEntry<?> callback)
		{
			this.request = request;
			this.callbacks.add(callback);
		}

		/**
		 * Returns the first request whose delivery info equals info, or null for a null list or no
		 * match.
		 */
		static final PendingRequest findRequest(Iterable<PendingRequest> pendingRequests, DeliveryInfo info)
		{
			if (pendingRequests != null)
				for (PendingRequest request : pendingRequests)
					if (request.request.getInfo().equals(info))
						return request;
			return null;
		}

		private final CallbackEntry<?> findCallback(ImageReadyCallback<?> callback, Object item)
		{
			for (CallbackEntry<?> entry : this.callbacks)
				if (entry.matches(callback, item))
					return entry;
			return null;
		}

		/**
		 * Ignores a callback and item pair that is already registered.
		 */
		final <E> void addCallback(ImageReadyCallback<E> callback, E item)
		{
			synchronized(this.callbacks)
			{
				if (this.findCallback(callback, item) == null)
					this.callbacks.add(new CallbackEntry<>(callback, item));
			}
		}

		/**
		 * @return true if callbacks were removed and none is left.
		 */
		final boolean removeCallback(ImageReadyCallback<?> callback)
		{
			// With callbacks [X, Y, X], removing X leaves [Y] and returns false; with [X], the
			// list becomes empty and the method returns true.
			boolean result = false;
			synchronized(this.callbacks)
			{
				for (int index = 0; index < this.callbacks.size(); index++)
				{
					if (this.callbacks.get(index).matchesCallback(callback))
					{
						this.callbacks.remove(index);
						result = true;
						index--;
					}
				}
				if (result)
					result = this.callbacks.isEmpty();
			}
			return result;
		}

		/**
		 * Delivers in registration order while holding the callbacks lock, then clears the list.
		 */
		final void notifyCallbacks(BaseActivity activity, File file)
		{
			synchronized(this.callbacks)
			{
				for (CallbackEntry<?> entry : this.callbacks)
					entry.deliver(activity, file);
				this.callbacks.clear();
			}
		}

	}

	// Fragment found by TAG that runs the threaded download, and that remembers URLs whose
	// download failed for good so tryAttachCallback can refuse them.
	public static final class DownloadFragment extends ResultFragment<ThreadedValueLoader<FileResult<ParcelItem>>, ThreadedValueLoader<FileResult<ParcelItem>>, FileResult<ParcelItem>, DownloadFragment>
	{
		private static final String TAG = DownloadFragment.class.getName();

		/**
		 * Capped at 1000 entries, oldest first.
		 */
		private List<String> invalidUrls = null;

		private final void recordInvalidUrl(String url)
		{
			if (ParserDebug.debug)
				ParserDebug.logDebug(this, "image url is invalid: " + url);

			synchronized(this)
			{
				if (null == invalidUrls)
					invalidUrls = new ArrayList<>(1);
				// At 1000 entries, the oldest is removed before the new URL is added, so the size
				// stays at 1000.
				if (invalidUrls.size() >= 1000)
					invalidUrls.remove(0);
				invalidUrls.add(url);
			}
		}

		/**
		 * True only when there is no target file and the loader either came from the network or
		 * failed; any existing file gives false.
		 */
		public static final boolean isUnrecoverable(File targetFile, ContentLoader<?> loader)
		{
			return (targetFile == null) && ((loader.isFromNetwork()) || (loader.hasFailed()));
		}

		/**
		 * Reuses a fragment already registered under TAG and otherwise adds a new one.
		 */
		static final DownloadFragment getOrCreate(BaseActivity activity)
		{
			DownloadFragment fragment = (DownloadFragment) activity.getFragmentByTag(DownloadFragment.TAG);
			if (fragment == null)
			{
				fragment = activity.addFragmentByTag(DownloadFragment.TAG, new DownloadFragment());
				if (ParserDebug.debug)
					ParserDebug.logDebug(fragment, "creating new instance");
			}
			else if (ParserDebug.debug)
				ParserDebug.logDebug(fragment, "fragment restored");
			return fragment;
		}

		@Override
		protected final DownloadFragment getSelf()
		{
			return this;
		}

		/**
		 * Linear scan with url.equals, so url must not be null; requestImage only passes non-empty
		 * keys.
		 */
		final boolean isUrlFailed(String url)
		{
			boolean result = false;
			synchronized(this)
			{
				if (this.invalidUrls != null)
					for (String invalidUrl : this.invalidUrls)
						if (url.equals(invalidUrl))
							return true;
			}
			return result;
		}

		/**
		 * Records failed URLs first, so the URL is already marked when anything reached through
		 * super.accept runs.
		 */
		@Override
		public final void accept(ThreadedValueLoader<FileResult<ParcelItem>> loader)
		{
			FileResult<ParcelItem> result = loader.get();
			if (result != null)
			{
				if (isUnrecoverable(result.file, result.identifier))
				{
					// The identifier is the ParcelItem that processNextDownload set, and its key
					// is the URL that is recorded.
					ParcelItem request2 = (ParcelItem) result.identifier.getIdentifier();
					String   url      = request2 == null ? null : request2.getKey();
					if (StringUtils.isNotEmpty(url))
						this.recordInvalidUrl(url);
				}
			}
			super.accept(loader);
		}
	}

}
