/*
 * Shows one image in a zoom view, taken from a raw resource, a local DeliveryInfo file, a network
 * ParcelItem or a URI. The static start methods put the source into an intent bundle and launch
 * the subpage, and attach reads the bundle back, keeping only the highest-priority source found.
 * For a network item, onLoad starts a FileDownloader that reports to this class; onCompleted
 * clears the loader and passes success to onResult. onAsyncEvent fills the zoom view from
 * whichever source is set, getPermissions adds what that source needs, and interrupt aborts a
 * running download.
 */
package de.zentedor.dehoust.app.image.zoom;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;

import app.article.BundleStore;
import app.article.DeliveryInfo;
import app.article.IntentBundle;
import app.article.ParcelItem;
import app.article.PermissionUtils;
import app.loader.file.ContentLoader;
import app.loader.file.DownloadListener;
import app.loader.file.FileDownloader;
import app.util.CollectionUtils;
import app.settings.StorageLocation;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.general.ui.activity.UiSubpageActivity;
import de.zentedor.dehoust.app.qrdata.model.QrDataSet;
import de.zentedor.tools.ui.CsImageZoomView;
import de.zentedor.tools.ui.SubpageActivity;
import de.zentedor.tools.ui.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ImageZoomSubpage extends BaseSubpage implements DownloadListener<String> {
	private final static String TAG = ImageZoomSubpage.class.getSimpleName();
	private final static String IMAGE_KEY = TAG + "image";

	private int rawResourceId = 0;
	private DeliveryInfo localFile = null;
	private ParcelItem netFile = null;
	private Uri uri = null;

	private boolean mayUseExternalStorage = false;
	private FileDownloader<String> loader = null;

	/**
	 * The same value is later passed as both width and height, and it is the longer display side,
	 * e.g. 2340 for a 1080x2340 display; with no display size it falls back to Integer.MAX_VALUE.
	 */
	private static final int getMaxScreenSize(Context ctx) {
		Point s = ViewUtils.getDisplaySize(ctx);
		return (s != null) ? Math.max(s.x, s.y) : Integer.MAX_VALUE;
	}

	private final int getBackgroundColor() {
		return ViewUtils.getColor(getContext(), android.R.color.white);
	}

	public final static void startWithRawId(Context ctx, int rawResId) {
		IntentBundle args = UiSubpageActivity.createSubpageIntent(ctx);
		args.putInt(R.id.intent_extra_id_zoom_image_raw_id, rawResId);
		launch(ctx, args);
	}

	/**
	 * The external-storage flag is written only by this start method, and attach keeps it only if
	 * some image source was found.
	 */
	public final static void startWithUri(Context ctx, Uri pathToImage, boolean mayExternalStorage) {
		IntentBundle args = UiSubpageActivity.createSubpageIntent(ctx);
		args.putParcelable(R.id.intent_extra_id_zoom_image_uri_path, pathToImage);
		args.putBoolean(R.id.intent_extra_id_zoom_image_is_may_external_storage, mayExternalStorage);
		launch(ctx, args);
	}

	/**
	 * Resolves the bucket to one ParcelItem, using the longer screen side for both dimensions, and
	 * then launches it as a network file.
	 */
	public final static void startWithSource(Context ctx, QrDataSet.SortedBucket pSource) {
		int s = getMaxScreenSize(ctx);
		startWithNetFile(ctx, pSource.resolve(ctx, s, s));
	}

	private final static void launch(Context ctx, IntentBundle args) {
		UiSubpageActivity.startSubpageWithIntent(ctx, ImageZoomSubpage.class, args);
	}

	public final static void startWithNetFile(Context ctx, ParcelItem pSource) {
		IntentBundle args = UiSubpageActivity.createSubpageIntent(ctx);
		args.putParcelable(R.id.intent_extra_id_zoom_image_net_filepath, pSource);
		launch(ctx, args);
	}

	@Override
	public final void onProgress(ContentLoader<String> contentLoader, long progress, long size) {
		//do nothing
	}

	/**
	 * The loader is cleared before onResult so that a later interrupt does not abort a download
	 * that has already finished; success means a file was delivered.
	 */
	@Override
	public final void onCompleted(ContentLoader<String> source, File file) {
		loader = null;
		onResult(source, file != null);
	}

	@Override
	public final void onSaved(ContentLoader<String> contentLoader, File file) {
		//do nothing
	}

	@Override
	public final void interrupt() {
		// The null check and the reset make repeated interrupts harmless, and the download is
		// aborted before the base class interrupt runs.
		if(loader != null) {
			loader.abort();
			loader = null;
		}

		super.interrupt();
	}

	@Override
	public final void attach(SubpageActivity<?> tgt) {
		final BundleStore args = tgt.getIntentBuilder();
		boolean isLocalCache = false;
		boolean isNetFile = false;

		// The default is the current field value, which is 0 on a first attach, and 0 means no raw
		// resource.
		this.rawResourceId = args.getInt(R.id.intent_extra_id_zoom_image_raw_id, rawResourceId);

		// isLocalCache means that a source has already been found, and each later lookup runs only
		// if none has, so the priority is raw id, then local file, then network item, then URI.
		// Each lower-priority field is nulled.
		if(rawResourceId != 0) {
			localFile = null;
			isLocalCache = true;
		}else {
			localFile = (DeliveryInfo)args.getParcelable(R.id.intent_extra_id_zoom_image_locale_filepath);
			isLocalCache = (localFile != null);
		}

		if(isLocalCache) {
			netFile = null;
		}else {
			netFile = (ParcelItem)args.getParcelable(R.id.intent_extra_id_zoom_image_net_filepath);
			isLocalCache = (netFile != null);
			isNetFile = isLocalCache;
		}

		if(isLocalCache) {
			uri = null;
		}else {
			uri = (Uri)args.getParcelable(R.id.intent_extra_id_zoom_image_uri_path);
			isLocalCache = (uri != null);
		}

		// The storage flag is honoured only when a source exists; for example, a bundle holding
		// only the boolean leaves it false.
		this.mayUseExternalStorage = (isLocalCache && args.getBoolean(R.id.intent_extra_id_zoom_image_is_may_external_storage, mayUseExternalStorage));

		// isNetFile is true only when the network item was the chosen source.
		super.attachWithFlag(tgt, isNetFile);
	}

	@Override
	protected final void onAsyncEvent(int event, Object result) {
		CsImageZoomView zoomer = (CsImageZoomView)find(R.id.cs_izvSimple);
		zoomer.setBackgroundColor(getBackgroundColor());
		
		// Follows the same priority as attach; with no source at all, the view gets a null
		// drawable.
		if(rawResourceId != 0) {
			zoomer.setImageRawResource(rawResourceId);
		}else {
			DeliveryInfo f = localFile;

			if(f == null) {
				ParcelItem p = netFile;

				if(p == null) {
					Uri u = uri;

					if(u != null) {
						zoomer.setImageURI(u);
					}else {
						zoomer.setImageDrawable(null);
					}

					// Returning here skips setImageFile, because the URI case and the empty case
					// are already handled.
					return;
				}

				// A network item is displayed through the DeliveryInfo that its getInfo returns.
				f = p.getInfo();
			}

			zoomer.setImageFile(f);
		}
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.cs_lay_simple_csimage_zoom_view;
	}

	@Override
	protected final void onLoad(Object param) {
		setContentBackground(getBackgroundColor());

		// Only a network source starts a download; overwrite is disabled, and this class is the
		// listener, so the download finishes in onCompleted.
		if(netFile != null) {
			loader = new FileDownloader<String>(getContext(), null);
			loader.setOverwrite(false).setListener(this).setSource(netFile);
			loader.start();
		}
	}

	@Override
	protected final List<PermissionUtils.Permission> getPermissions(boolean excludeExtras) {
		// The list is created only when some permission is added, so a null list from super stays
		// null if nothing applies.
		List<PermissionUtils.Permission> result = super.getPermissions(excludeExtras);

		// With the extras included, the permissions come from the local file's segments, from the
		// network item's info segments and, if allowed, from the DCIM external-files location.
		if(!excludeExtras) {
			DeliveryInfo local = localFile;

			if(local != null) {
				PermissionUtils.Permission[] p = local.getSegments(true);

				if(p != null) {
					if(result == null)
						result = new ArrayList<PermissionUtils.Permission>();

					CollectionUtils.addAll(result, p, true);
				}
			}

			ParcelItem remote = netFile;

			if(remote != null) {
				PermissionUtils.Permission[] p = remote.getInfo().getSegments(true);

				if(p != null) {
					if(result == null)
						result = new ArrayList<PermissionUtils.Permission>();

					CollectionUtils.addAll(result, p, true);
				}
			}

			if(mayUseExternalStorage) {
				PermissionUtils.Permission[] p = StorageLocation.stExternalFiles_DCIM.getPermissionsFor(true);

				if(p != null) {
					if(result == null)
						result = new ArrayList<PermissionUtils.Permission>();

					CollectionUtils.addAll(result, p, true);
				}
			}
		}

		return result;
	}
}
