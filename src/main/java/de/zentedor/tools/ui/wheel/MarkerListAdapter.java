package de.zentedor.tools.ui.wheel;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.res.misc.DrawableRes;
import app.res.misc.IdRes;
import app.res.misc.LayoutRes;
import app.article.FileUtils;
import app.article.StreamUtils;
import app.util.DrawOptions;
import app.util.RequestBuilder;
import app.util.StringUtils;

import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.fragment.ItemClickListener;
import de.zentedor.tools.ui.fragment.MarkerStyler;

import java.io.InputStream;
import java.util.List;

/**
 * A list adapter for markers.
 * 
 * @param <Marker>
 *            the generic type
 */
@SuppressLint("ViewConstructor")
public class MarkerListAdapter<Marker> extends BaseListAdapter<RequestBuilder<Marker>> implements AdapterView.OnItemClickListener {

	/**
	 * Bind marker view including its image.
	 * 
	 * @param adapter
	 *            the adapter
	 * @param view
	 *            the view
	 * @param request
	 *            the marker request
	 * @param listPosition
	 *            the list position
	 * @param styler
	 *            the styler
	 * @param forceVisible
	 *            the force visible
	 * @param imageWidth
	 *            the image width
	 * @param imageHeight
	 *            the image height
	 */
	private static final <Marker> void bindMarker(final ArrayAdapter<?> adapter, final View view, final RequestBuilder<Marker> request, final int listPosition, final MarkerStyler<Marker> styler,
			final boolean forceVisible, final int imageWidth, final int imageHeight) {
		// Always binds the image as well.
		bindMarkerView(adapter, view, request, listPosition, styler, forceVisible, imageWidth, imageHeight, false);
	}

	/**
	 * Bind marker view.
	 * 
	 * @param adapter
	 *            the adapter
	 * @param view
	 *            the view
	 * @param request
	 *            the marker request
	 * @param listPosition
	 *            the list position
	 * @param styler
	 *            the styler
	 * @param forceVisible
	 *            the force visible
	 * @param imageWidth
	 *            the image width
	 * @param imageHeight
	 *            the image height
	 * @param skipImage
	 *            whether the image is left untouched
	 */
	public static final <Marker> void bindMarkerView(final ArrayAdapter<?> adapter, final View view, final RequestBuilder<Marker> request, final int listPosition, final MarkerStyler<Marker> styler,
			final boolean forceVisible, final int imageWidth, final int imageHeight, final boolean skipImage) {

		/** Views. */
		final ImageView imageView = (ImageView) view.findViewById(IdRes.image);
		// The row layout must contain these views; they are used below without null checks.
		final TextView mainTextView = (TextView) view.findViewById(IdRes.textMain);
		final TextView subTextView = (TextView) view.findViewById(IdRes.textSub);
		final ImageView shadowView = (ImageView) view.findViewById(IdRes.shadow);
		/** Options. */
		final DrawOptions options = request.getOptions(view.getContext());
		/** Background. */
		final int color = (styler != null ? styler.getBackgroundColor(adapter, request, listPosition) : options.getBackgroundColor());
		// A styler colour of 0 falls back to options.getBackgroundColor(), the same value used when
		// there is no styler.
		view.setBackgroundColor(color == 0 ? options.getBackgroundColor() : color);
		/** Padding. */
		view.setPadding(options.getPaddingLeft(), options.getPaddingTop(), options.getPaddingRight(), options.getPaddingBottom());
		/** Texts. */
		mainTextView.setTextColor(styler != null ? styler.getTextColor(adapter, request, listPosition) : options.getTextColor());
		subTextView.setTextColor(styler != null ? styler.getSubTextColor(adapter, request, listPosition) : options.getSecondaryColor());
		final String mainText = request.getName();
		final String subText = request.getLabel();
		// The shadow view shows the icon only when isMemoryCache() is true and the icon resource
		// is non-zero.
		boolean markerIconVisible = request.isMemoryCache();
		final int iconRes = (styler != null ? styler.getIconResource(adapter, request, listPosition) : DrawableRes.markerIcon);
		ViewUtils.setHtmlText(mainTextView, mainText, options.isMainTextHtml());
		ViewUtils.setHtmlText(subTextView, subText, options.isSubTextHtml());
		setTextStyle(mainTextView, options.isMainTextBold(), options.isMainTextItalic());
		setTextStyle(subTextView, options.isSubTextBold(), options.isSubTextItalic());
		// Empty text hides its view.
		ViewUtils.setVisible(mainTextView, StringUtils.isNotEmpty(mainText));
		ViewUtils.setVisible(subTextView, StringUtils.isNotEmpty(subText));
		// With iconRes 0 the previous image stays set, but the view is hidden below.
		if (iconRes != 0) {
			shadowView.setImageResource(iconRes);
		}
		ViewUtils.setVisible(shadowView, (markerIconVisible && (iconRes != 0)));
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// A width or height of 0 takes the value from the options. The size is written only when
		// it differs and at least one side is positive, so 0 and 0 keep the layout's own size.
		final int w = (imageWidth == 0 ? options.getImageWidth() : imageWidth);
		final int h = (imageHeight == 0 ? options.getImageHeight() : imageHeight);
		if ((params.width != w || params.height != h) && (w > 0 || h > 0)) {
			params.width = w;
			params.height = h;
			imageView.setLayoutParams(params);
		}
		/** Image. */
		if (!skipImage) {
			final int size = request.getSize();
			// A size of 0 means the image comes from the request's stream. Any other size is used
			// as a drawable resource id below.
			InputStream inputStream = (size == 0 ? request.openStream(adapter.getContext()) : null);
			final boolean hasImage = (size != 0 || inputStream != null);
			/** image view. */
			if (forceVisible || options.isForceVisible()) {
				ViewUtils.setVisible(imageView, hasImage);
			}
			else {
				ViewUtils.setVisibleOrInvisible(imageView, hasImage);
			}
			if (inputStream != null) {
				// The styler gets the first chance; returning false falls back to the built-in
				// loading.
				if (styler == null || !styler.loadStream(adapter, imageView, inputStream, request, listPosition)) {
					if (options.isShadowed()) {
						ViewUtils.setImageFromStreamResized(imageView, inputStream, options.getCornerRadius(), options.getBorderSize(), options.getBorderColor());
					}
					else {
						ViewUtils.setImageFromStream(imageView, inputStream, false);
					}
				}
			}
			else if (size != 0) {
				final boolean keepAspect = request.isKeepAspect();
				if (styler == null || !styler.loadResource(adapter, imageView, size, keepAspect, request, listPosition)) {
					final boolean shadowed = options.isShadowed();
					// Keep-aspect draws the resource padded and shadowed, or streams it raw.
					// Otherwise a shadowed bitmap drawable is scaled, and anything else, including
					// non-bitmap drawables, is set as a plain resource.
					if (keepAspect) {
						if (shadowed) {
							final int backgroundId = options.getCornerRadius();
							final int borderId = options.getBorderSize();
							ViewUtils.setImageFromResourcePaddedShadowed(adapter.getContext(), imageView, size, backgroundId, borderId, options.getBorderColor());
						}
						else {
							inputStream = FileUtils.openRawResource(view.getContext(), size);
							ViewUtils.setImageFromStream(imageView, inputStream, false);
							// Closes the raw resource stream opened just above.
							StreamUtils.closeQuietly(inputStream);
						}
					}
					else {
						if (shadowed) {
							final Drawable drawable = ViewUtils.getDrawableCompat(view.getContext(), size);
							if (drawable != null && drawable instanceof BitmapDrawable) {
								ViewUtils.setImageBitmapScaled(imageView, ((BitmapDrawable) drawable).getBitmap(), options.getCornerRadius(), options.getBorderSize(), options.getBorderColor());
							}
							else {
								imageView.setImageResource(size);
							}
						}
						else {
							imageView.setImageResource(size);
						}
					}
				}
			}
		}
	}

	/**
	 * Set a composite text style for a TextView.
	 * 
	 * @param mainTextView
	 *            the main text view
	 * @param bold
	 *            the bold
	 * @param italic
	 *            the italic
	 */
	private static final void setTextStyle(final TextView mainTextView, final boolean bold, final boolean italic) {
		if (mainTextView != null) {
			// Both flags give BOLD_ITALIC. A null family keeps the default font in that style.
			final int style = (bold && italic ? Typeface.BOLD_ITALIC : bold ? Typeface.BOLD : italic ? Typeface.ITALIC : Typeface.NORMAL);
			mainTextView.setTypeface(null, style);
		}
	}

	/**
	 * Instantiates a new marker list adapter.
	 * 
	 * @param context
	 *            the context
	 * @param markers
	 *            the markers
	 * @param listView
	 *            the list view
	 * @param itemClickListener
	 *            the item click listener
	 */
	public MarkerListAdapter(final BaseActivity context, final List<? extends RequestBuilder<Marker>> markers, final ListView listView, final ItemClickListener<RequestBuilder<Marker>> itemClickListener) {
		// Defaults: no styler, and markerHeight 0, so rows without an item collapse to height 0.
		// forceVisible is true, and image sizes come from the options.
		this(context, markers, listView, itemClickListener, null, 0, true, 0, 0);
	}

	/**
	 * Instantiates a new marker list adapter.
	 * 
	 * @param context
	 *            the context
	 * @param markers
	 *            the markers
	 * @param listView
	 *            the list view
	 * @param itemClickListener
	 *            the item click listener
	 * @param styler
	 *            the styler
	 * @param markerHeight
	 *            the marker height
	 * @param forceVisible
	 *            the force visible
	 * @param imageWidth
	 *            the image width
	 * @param imageHeight
	 *            the image height
	 */
	public MarkerListAdapter(final BaseActivity context, final List<? extends RequestBuilder<Marker>> markers, final ListView listView,
			final ItemClickListener<RequestBuilder<Marker>> itemClickListener, final MarkerStyler<Marker> styler, final int markerHeight,
			final boolean forceVisible, final int imageWidth, final int imageHeight) {

		// The list is cast, not copied; the adapter works on the caller's list.
		super(context, markerLayoutId, (List<RequestBuilder<Marker>>) markers, listView, itemClickListener, markerHeight);
		this.styler = styler;
		this.forceVisible = forceVisible;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	/** The forced visible. */
	private final boolean forceVisible;

	/** The image width. */
	private final int imageWidth;

	/** The image height. */
	private final int imageHeight;

	/** The marker layout id. */
	private static final int markerLayoutId = LayoutRes.markerItem;

	private final MarkerStyler<Marker> styler;

	/**
	 * Bind item view.
	 * 
	 * @param view
	 *            the view
	 */
	@Override
	protected void bindItemView(final View view, final RequestBuilder<Marker> marker, final int listPosition) {
		bindMarker(this, view, marker, listPosition, styler, forceVisible, imageWidth, imageHeight);
	}
}
