/*
 * Static Android view helpers cover visibility, text, colours, dimensions, images, keyboard and
 * focus handling, adapter refresh, dialogs, toasts and WebView setup, and almost every public
 * method accepts null views or contexts by doing nothing or returning null, 0 or false.
 * HtmlStyleBuilder turns resource colours and sizes into an inline CSS header and wraps HTML
 * fragments, which loadHtml or loadContent can then hand to a WebView. setupWebView installs a
 * CallbackWebViewClient that sends every link through a LinkOpener and shows a progress dialog
 * between page start and finish. Focus clearing uses FocusState records collected in a
 * FocusSuspender: focus is pulled off text views by making them unfocusable, then their flags are
 * put back. Nothing here holds static state.
 */
package de.zentedor.tools.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import androidx.appcompat.content.res.AppCompatResources;

import app.res.misc.IdRes;
import app.res.misc.LayoutRes;
import app.article.AndroidAppUtils;
import app.article.BitmapUtils;
import app.article.FileUtils;
import app.article.ParserDebug;
import app.article.StreamUtils;
import app.util.LinkOpener;
import app.util.MathUtils;
import app.util.StringUtils;
import app.settings.WebContentType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public final class ViewUtils {

	/**
	 * Collects optional CSS values; a null field is left out of the generated style rule, so only
	 * what was set reaches the page.
	 */
	public static final class HtmlStyleBuilder {
		private String fontFamily = null;
		private Integer fontSize = null;
		private Float lineHeight = null;
		private Integer textColor = null;
		private Integer linkColor = null;
		/**
		 * Half of this value, at least 1, becomes the padding cell size in buildHtml; at 0 no
		 * padding table is written.
		 */
		private int margin = 0;

		/**
		 * Stores the resolved colour value, not the resource id, so buildHtml needs no Context
		 * later.
		 */
		public final HtmlStyleBuilder setLinkColor(Context context, int colorRes) {
			this.linkColor = Integer.valueOf(ViewUtils.getColor(context, colorRes));
			return this;
		}

		/**
		 * Divides device pixels by the display density so the CSS px value matches the requested
		 * physical size. For example, 48 px at density 3.0 gives font-size 16px. Without metrics,
		 * or at density 0, the pixel value is used unchanged. The cast truncates, so 50 px at 3.0
		 * gives 16.
		 */
		public final HtmlStyleBuilder setFontSize(Context context, int sizePx) {
			int fontSizeValue;
			DisplayMetrics displayMetrics = ViewUtils.getDisplayMetrics(context);
			float density;
			if (displayMetrics == null) {
				density = 0.0f;
			} else {
				density = displayMetrics.density;
			}
			if (density != 0.0f) {
				fontSizeValue = (int) ((((float) sizePx) / density));
			} else {
				fontSizeValue = sizePx;
			}
			this.fontSize = Integer.valueOf(fontSizeValue);
			return this;
		}

		/**
		 * Resolves the dimension to pixels first; a 0 or unknown id yields 0 px, and so font-size
		 * 0px.
		 */
		public final HtmlStyleBuilder setFontSizeRes(Context context, int dimenRes) {
			return setFontSize(context, ViewUtils.getDimensionPixels(context, dimenRes));
		}

		public final HtmlStyleBuilder setTextColor(Context context, int colorRes) {
			this.textColor = Integer.valueOf(ViewUtils.getColor(context, colorRes));
			return this;
		}

		/**
		 * Content that already contains "<html" is returned untouched, so no style is applied to
		 * full documents. Anything else, including null, is wrapped in a complete UTF-8 HTML page
		 * whose body rule carries the set font, size, line height and colour, plus an optional
		 * link colour rule.
		 */
		public final String buildHtml(String content) {
			StringBuilder stringBuilder = new StringBuilder();
			if (content == null || !content.contains("<html")) {
				stringBuilder.append("<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\" />");
				stringBuilder.append("<style type=\"text/css\">body {width: 100%; height: 0%; padding: 0; margin: 0;");
				if (this.fontFamily != null) {
					stringBuilder.append(" font-family: ");
					stringBuilder.append(this.fontFamily);
					stringBuilder.append(";");
				}
				if (this.fontSize != null) {
					stringBuilder.append(" font-size: ");
					stringBuilder.append(this.fontSize);
					stringBuilder.append("px;");
				}
				if (this.lineHeight != null) {
					stringBuilder.append(" line-height:");
					stringBuilder.append(this.lineHeight);
					stringBuilder.append(";");
				}
				if (this.textColor != null) {
					stringBuilder.append(" color:#");
					// Masking with 0xFFFFFF drops the alpha byte so only the RGB part goes into
					// the CSS colour.
					stringBuilder.append(MathUtils.toHex(this.textColor.intValue() & 16777215, 6, false));
					stringBuilder.append(";");
				}
				stringBuilder.append("}");
				if (this.linkColor != null) {
					stringBuilder.append(" a:link {color:#");
					stringBuilder.append(MathUtils.toHex(this.linkColor.intValue() & 16777215, 6, false));
					stringBuilder.append(";}");
				}
				stringBuilder.append("</style></head><body width=\"100%\">");
				// For example, margin 10 gives "5px;" and margin 1 gives "1px;" because of the
				// Math.max floor.
				String padding = this.margin == 0 ? null : MathUtils.intToString(Math.max(this.margin / 2, 1)) + "px;";
				if (padding != null) {
					// A 3x3 table with empty corner cells of the padding size frames the content
					// in the middle cell; this gives a margin on every side.
					stringBuilder.append("<table width=\"100%\">");
					stringBuilder.append("<tr style=\"height:");
					stringBuilder.append(padding);
					stringBuilder.append("\">");
					stringBuilder.append("<td style=\"width:");
					stringBuilder.append(padding);
					stringBuilder.append("\"></td>");
					stringBuilder.append("<td></td>");
					stringBuilder.append("<td style=\"width:");
					stringBuilder.append(padding);
					stringBuilder.append("\"></td>");
					stringBuilder.append("</tr><tr><td></td><td>");
					if (content != null) {
						stringBuilder.append(content);
					}
					stringBuilder.append("</td><td></td></tr>");
					stringBuilder.append("<tr style=\"height:");
					stringBuilder.append(padding);
					stringBuilder.append("\"><td></td><td></td><td></td></tr></table>");
				} else if (content != null) {
					stringBuilder.append(content);
				}
				stringBuilder.append("</body></html>");
			} else {
				stringBuilder.append(content);
			}
			return stringBuilder.toString();
		}
	}

	/**
	 * Routes every link the WebView would follow through the LinkOpener and shows a progress
	 * dialog while a page loads.
	 */
	public static class CallbackWebViewClient extends WebViewClient {

		private final LinkOpener callback;
		/**
		 * True only until the first shouldOverrideUrlLoading call; it tells the opener whether a
		 * URL is the first one handled.
		 */
		private boolean initialUrlPending = true;
		/**
		 * Set to 1 when a page starts loading and to 2 when the opener accepted a URL;
		 * onPageFinished only dismisses the dialog in state 1.
		 */
		private int loadState;
		/**
		 * Dialog created in onPageStarted and cleared in onPageFinished; only one is kept at a
		 * time.
		 */
		private ProgressDialog progressDialog;

		public CallbackWebViewClient(LinkOpener linkOpener) {
			this.callback = linkOpener;
		}

		@Override
		public final void onPageFinished(WebView webView, String url) {
			// If dismissing throws, the dialog reference is kept and the finished URL is loaded
			// again, which leads to another start and finish cycle.
			if (loadState == 1) {
				ProgressDialog currentDialog = progressDialog;
				if (currentDialog != null && currentDialog.isShowing()) {
					try {
						progressDialog.dismiss();
						progressDialog = null;
					} catch (Exception e) {
						webView.loadUrl(url);
					}
				}
			}
		}

		@Override
		public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
			super.onPageStarted(webView, url, favicon);
			loadState = 1;
			if (callback != null && callback.isEnabled()) {
				ProgressDialog currentDialog = progressDialog;
				if ((currentDialog == null || !currentDialog.isShowing()) && !isContextAlive(webView.getContext())) {
					progressDialog = ProgressDialog.show(webView.getContext(), "", "", true, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
						}
					});
				}
			}
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
			boolean firstUrl;
			firstUrl = initialUrlPending;
			initialUrlPending = false;
			if (callback != null) {

				if (callback.handleUrl(webView.getContext(), url, firstUrl)) {
					loadState = 2;
					webView.loadUrl(url);
				}
				if (callback.isSubpageShown()) {
					callback.getSubpageType().refresh();
				}

			}
			return true;
		}
	}

	/**
	 * Remembers a view's two focusability flags at construction so they can be turned off and
	 * later turned back on exactly as they were.
	 */
	private static final class FocusState {

		private final View view;
		private final boolean wasFocusable;
		private final boolean wasFocusableInTouchMode;

		private FocusState(View view) {
			this.view = view;
			this.wasFocusable = view.isFocusable();
			this.wasFocusableInTouchMode = view.isFocusableInTouchMode();
		}

		/**
		 * Only flags that were set are changed. clearFocus then makes the window move focus to
		 * another view.
		 */
		private final void disableFocus() {
			if (this.wasFocusable) {
				this.view.setFocusable(false);
			}
			if (this.wasFocusableInTouchMode) {
				this.view.setFocusableInTouchMode(false);
			}
			this.view.clearFocus();
		}

		private final boolean matches(View view) {
			return this.view == view;
		}

		/**
		 * Focus is not requested again here, so it stays wherever clearTextFocus left it.
		 */
		private final void restoreFocusState() {
			if (this.wasFocusable) {
				this.view.setFocusable(true);
			}
			if (this.wasFocusableInTouchMode) {
				this.view.setFocusableInTouchMode(true);
			}
		}
	}

	/**
	 * The list holds every view whose focus was taken away during one clearTextFocus call, in the
	 * order they were disabled.
	 */
	private static final class FocusSuspender extends ArrayList<FocusState> {

		private final void addAndDisableFocus(View view) {
			FocusState focusState = new FocusState(view);
			add(focusState);
			focusState.disableFocus();
		}

		/**
		 * Makes the focused TextView unfocusable so the window passes focus on. Each further
		 * TextView that receives focus is disabled too, until focus lands on something that is not
		 * a TextView, on nothing, or back on a view already disabled. All saved flags are then
		 * restored. If focus still sits on a TextView, the first view requests focus again and
		 * false is returned. A window with no focused TextView returns false at once.
		 */
		private static final boolean clearTextFocus(Window window) {
			int keepGoing;
			FocusSuspender focusSuspender;
			boolean removed;
			View view = window.getCurrentFocus();
			if (!(view instanceof TextView)) {
				return false;
			}
			if (ParserDebug.debug) {
				ParserDebug.logDebug(ViewUtils.class, "remove focus from EditText/TextView: " + view);
			}
			focusSuspender = new FocusSuspender();
			focusSuspender.addAndDisableFocus(view);

			// keep disabling text views until focus moves to something else or cycles back
			View nextFocus;
			boolean isTextView;
			do {
				nextFocus = window.getCurrentFocus();
				isTextView = nextFocus instanceof TextView;
				// Checking the list stops the loop when focus cycles back among the same text
				// views; without it the loop would never end.
				keepGoing = isTextView
						&& !focusSuspender.containsView(nextFocus) ? 1 : 0;

				if (keepGoing != 0) {
					focusSuspender.addAndDisableFocus(nextFocus);
				}
			} while (keepGoing != 0);

			// Null counts as success here, because null is not a TextView.
			removed = !isTextView;
			// Restoring must come after the loop, or restored views could take focus back while it
			// is still moving.
			focusSuspender.restoreFocus();

			boolean debug2 = ParserDebug.debug;
			if (removed) {
				if (debug2) {
					ParserDebug.logDebug(ViewUtils.class, "focus removed successfully: " + view + ", new focus: " + nextFocus);
				}
			} else {
				if (debug2) {
					ParserDebug.logInfo(ViewUtils.class, "focus couldn''t be removed: " + view);
				}
				view.requestFocus();
			}
			return removed;
		}

		/**
		 * Compares views by identity through FocusState.matches.
		 */
		private final boolean containsView(View view) {
			Iterator<FocusState> it = iterator();
			while (it.hasNext()) {
				if (it.next().matches(view)) {
					return true;
				}
			}
			return false;
		}

		private final void restoreFocus() {
			Iterator<FocusState> it = iterator();
			while (it.hasNext()) {
				it.next().restoreFocusState();
			}
		}
	}

	/**
	 * Returns 0 when resources or configuration are missing, so isLandscape then answers false.
	 */
	private static final int getOrientation(Context context) {
		Resources resources = AndroidAppUtils.getResources(context);
		Configuration configuration = resources == null ? null : resources.getConfiguration();
		return configuration == null ? 0 : configuration.orientation;
	}

	/**
	 * Unwraps ContextWrapper layers until an Activity is found. A wrapper whose base is itself
	 * stops the recursion, and a non-wrapper context or a null base ends with null.
	 */
	private static final Activity findActivity(Context context) {
		if (context == null) {
			return null;
		}
		if (context instanceof Activity) {
			return (Activity) context;
		}
		if (context instanceof ContextWrapper) {
			Context baseContext = ((ContextWrapper) context).getBaseContext();
			if (baseContext == context) {
				return null;
			}
			return findActivity(baseContext);
		}
		return null;
	}

	/**
	 * Returns null when the found activity is not a BaseActivity.
	 */
	public static final BaseActivity findCompatActivity(Context context) {
		Activity foundActivity = findActivity(context);
		if (foundActivity instanceof BaseActivity) {
			return (BaseActivity) foundActivity;
		}
		return null;
	}

	/**
	 * The view's old bitmap is released before decoding into the given bounds. The shadow is added
	 * after scaling, so it is not scaled away. Returns false if decoding yielded no bitmap, and
	 * then the view is cleared. With no view the stream is closed here.
	 */
	public static final boolean setImageFromStreamSized(ImageView imageView, InputStream inputStream, boolean addShadow, int width, int height) {
		if (imageView != null) {
			BitmapUtils.releaseView(imageView);
			Bitmap bitmap = BitmapUtils.decodeStreamScaled(inputStream, width, height);
			if (addShadow) {
				bitmap = BitmapUtils.addShadow(bitmap);
			}
			imageView.setImageBitmap(bitmap);
			return bitmap != null;
		}
		StreamUtils.closeQuietly(inputStream);
		return false;
	}

	/**
	 * Walks down WrapperListAdapter layers to the first de.zentedor.tools.ui.wheel.BaseListAdapter. An adapter
	 * that wraps itself stops the recursion.
	 */
	private static final void notifyCustomAdapterChanged(ListAdapter listAdapter) {
		if (listAdapter instanceof de.zentedor.tools.ui.wheel.BaseListAdapter) {
			((de.zentedor.tools.ui.wheel.BaseListAdapter) listAdapter).bumpVersion();
		} else if (listAdapter instanceof WrapperListAdapter) {
			ListAdapter wrappedAdapter = ((WrapperListAdapter) listAdapter).getWrappedAdapter();
			if (wrappedAdapter != null && wrappedAdapter != listAdapter) {
				notifyCustomAdapterChanged(wrappedAdapter);
			}
		}
	}

	/**
	 * Calls notifyDataSetChanged on the first BaseAdapter found, looking through wrapper adapters;
	 * a self-wrapping adapter stops the walk.
	 */
	private static final void notifyAdapterChanged(ListAdapter listAdapter) {
		if (listAdapter instanceof BaseAdapter) {
			((BaseAdapter) listAdapter).notifyDataSetChanged();
		} else if (listAdapter instanceof WrapperListAdapter) {
			ListAdapter wrappedAdapter = ((WrapperListAdapter) listAdapter).getWrappedAdapter();
			if (wrappedAdapter != null && wrappedAdapter != listAdapter) {
				notifyAdapterChanged(wrappedAdapter);
			}
		}
	}

	/**
	 * Any previous bitmap is released even when the view is null. A null bitmap clears the image
	 * rather than being rounded.
	 */
	public static final void setImageBitmapScaled(ImageView imageView, Bitmap bitmap, int cornerRadius, int borderSize, int borderColor) {
		BitmapUtils.releaseView(imageView);
		if (imageView != null) {
			imageView.setImageBitmap(bitmap != null ? BitmapUtils.roundBitmap(bitmap, cornerRadius, borderSize, borderColor) : null);
		}
	}

	/**
	 * Decodes, sets the rounded image and then closes the stream. An IOException from this block
	 * clears the view and returns null; otherwise the unrounded decoded bitmap is returned.
	 */
	private static final Bitmap setImageFromStreamScaled(ImageView imageView, InputStream inputStream, int width, int height, int cornerRadius, int borderSize, int borderColor) {
		Bitmap bitmap = null;
		try {
			Bitmap decoded = BitmapUtils.decodeStreamScaled(inputStream, width, height);
			setImageBitmapScaled(imageView, decoded, cornerRadius, borderSize, borderColor);
			if (inputStream != null) {
				inputStream.close();
			}
			bitmap = decoded;
		} catch (IOException e) {
			e.printStackTrace();
			imageView.setImageBitmap(null);
		}
		return bitmap;
	}

	/**
	 * Id 0 or a missing string resource gives null instead of an exception, so callers must check
	 * before show.
	 */
	private static final Toast makeToast(Context context, int resId, int duration) {
		if (resId == 0) {
			return null;
		}
		try {
			return Toast.makeText(context, resId, duration);
		} catch (Resources.NotFoundException e) {
			ParserDebug.logInfo(ViewUtils.class, e);
			return null;
		}
	}

	/**
	 * Does nothing when the visibility is already the target. If setting it throws
	 * IllegalStateException, the change is posted to the UI thread of the context's activity.
	 * Without an activity the change is dropped.
	 */
	public static final void setVisibilitySafe(View view, int visibility) {
		if (view == null) {
			return;
		}
		if (view.getVisibility() != visibility) {
			try {
				view.setVisibility(visibility);
			} catch (IllegalStateException e) {
				ParserDebug.logInfo(ViewUtils.class, e);
				final View targetView = view;
				final int targetVisibility = visibility;
				runOnUiThreadSafely(view.getContext(), new Runnable() {
					@Override
					public final void run() {
						if (ParserDebug.debug) {
							ParserDebug.logDebug(ViewUtils.class, "setVisibilityState in UI-Thread as fallback");
						}
						targetView.setVisibility(targetVisibility);
					}
				});
			}
		}
	}

	/**
	 * Adds flags with OR, so flags already set on the view stay set; 0 is skipped.
	 */
	private static final void addSystemUiFlags(View view, int flags) {
		if (view != null && flags != 0) {
			view.setSystemUiVisibility(flags | view.getSystemUiVisibility());
		}
	}

	/**
	 * Adds the rect's sides to the current padding rather than replacing it. Each call adds again,
	 * so two calls with 8 px on top give 16 px more.
	 */
	public static final void addPadding(View view, Rect rect) {
		if (view != null && rect != null) {
			view.setPadding(
					view.getPaddingLeft() + rect.left,
					view.getPaddingTop() + rect.top,
					view.getPaddingRight() + rect.right,
					view.getPaddingBottom() + rect.bottom);
		}
	}

	public static final void addWindowSystemUiFlags(Window window, int flags) {
		addSystemUiFlags(window.getDecorView(), flags);
	}

	/**
	 * Returns false when the activity has no window; otherwise the result of the focus-clearing
	 * loop.
	 */
	public static final boolean clearActivityFocus(Activity activity) {
		Window window = activity.getWindow();
		return window != null && FocusSuspender.clearTextFocus(window);
	}

	/**
	 * True only for API levels 21 to 23; the drawable helpers use this to pick AppCompat loading.
	 */
	public static final boolean isLollipopSdk() {
		int sdkInt = Build.VERSION.SDK_INT;
		return sdkInt >= 21 && sdkInt <= 23;
	}

	/**
	 * Depth-first, pre-order search; with checkSelf false the root itself is skipped, but every
	 * child is checked. Returns the first match in child order, or null for a non-group with no
	 * match.
	 */
	public static final <E extends View> E findViewOfType(View view, Class<? extends E> targetClass, boolean checkSelf) {
		if (checkSelf && targetClass.isInstance(view)) {
			return (E) view;
		}
		if (!(view instanceof ViewGroup)) {
			return null;
		}
		ViewGroup viewGroup = (ViewGroup) view;
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View result = findViewOfType(viewGroup.getChildAt(i), targetClass, true);
			if (result != null) {
				return (E) result;
			}
		}
		return null;
	}

	/**
	 * Looks for the id at each level going up. First it checks whether the parent itself has the
	 * id, then searches the subtree of each sibling, skipping the branch it came from, then
	 * repeats one level higher. Returns null at the top or when a parent is not a ViewGroup.
	 */
	public static final <E extends View> E findViewInParent(View view, int parentId) {
		if (view == null) {
			return null;
		}
		ViewParent viewParent = view.getParent();
		if (!(viewParent instanceof ViewGroup)) {
			return null;
		}
		ViewGroup parentGroup = (ViewGroup) viewParent;
		if (parentGroup.getId() == parentId) {
			return (E) parentGroup;
		}
		int childCount = parentGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parentGroup.getChildAt(i);
			if (child != view) {
				View result = child.findViewById(parentId);
				if (result != null) {
					return (E) result;
				}
			}
		}
		return findViewInParent(parentGroup, parentId);
	}

	public static final <T extends View> T findViewByIdSafe(View view, int viewId) {
		return view == null ? null : (T) view.findViewById(viewId);
	}

	public static final <E extends View> E findViewOrNull(View view, int id) {
		return view == null ? null : (E) view.findViewById(id);
	}

	/**
	 * Sets the view visible (VISIBLE) or invisible (INVISIBLE).
	 *
	 * @param view the view
	 * @param isVisible if the state should be visible
	 */
	public static final void setVisibleOrInvisible(View view, boolean isVisible) {
		if (view != null) {
			final int visibility = isVisible ? View.VISIBLE : View.INVISIBLE;
			if (view.getVisibility() != visibility) {
				view.setVisibility(visibility);
			}
		}
	}

	/**
	 * Sets all views visible (VISIBLE) or invisible (INVISIBLE).
	 *
	 * @param isVisible if the state should be visible
	 * @param views the views
	 */
	public static final void setVisibleOrInvisibleAll(boolean isVisible, View... views) {
		if (views != null) {
			for (View view : views) {
				setVisibleOrInvisible(view, isVisible);
			}
		}
	}

	/**
	 * With inputStream true the id is read as a raw stream and decoded to a BitmapDrawable;
	 * otherwise it goes through getDrawableCompat. Any exception is logged and yields null, and a
	 * stream that cannot be opened also gives null.
	 */
	public static final Drawable loadDrawable(Context context, int id, boolean inputStream) {
		Bitmap bitmap = null;
		Drawable drawable = null;

		try {
			if (inputStream) {
				final InputStream drawableStream = FileUtils.openRawStream(context, id);
				if (drawableStream != null) {
					final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
					bitmapOptions.inDither = false;
					bitmapOptions.inPurgeable = true;
					bitmapOptions.inInputShareable = true;
					// 32 KiB scratch buffer for the decoder.
					bitmapOptions.inTempStorage = new byte[32768];
					bitmap = BitmapFactory.decodeStream(drawableStream, null, bitmapOptions);
					StreamUtils.closeQuietly(drawableStream);
					drawable = new BitmapDrawable(context.getResources(), bitmap);
				}
			} else {
				drawable = getDrawableCompat(context, id);
			}
		} catch (final Exception ex) {
			ParserDebug.logInfo(ViewUtils.class, ex);
			return null;
		}

		return drawable;
	}

	/**
	 * Only the low four bits (the state part) are compared with the requested mode; the other bits
	 * (adjust and the rest) are kept. For example, current 0x15 with requested 3 becomes 0x13. If
	 * the state already matches, setSoftInputMode is not called.
	 */
	public static final void overrideSoftInputMode(Window window, int softInputMode) {
		if (window != null) {
			WindowManager.LayoutParams windowParams = window.getAttributes();
			if (windowParams != null) {
				final int currentMode = windowParams.softInputMode;
				int otherMode = currentMode & 0xFFFFFFF0;
				if ((currentMode & 15) != softInputMode) {
					if (ParserDebug.debug) {
						ParserDebug.logDebug(ViewUtils.class, "override input state: " + softInputMode);
					}
					window.setSoftInputMode(softInputMode | otherMode);
				}
			}
		}
	}

	/**
	 * Returns 0 when no metrics are available; callers that divide by this must check for it, as
	 * setFontSize does.
	 */
	public static final float getDensity(Context context) {
		final DisplayMetrics displayMetrics = getDisplayMetrics(context);
		return displayMetrics != null ? displayMetrics.density : 0.0f;
	}

	public static final int getDimensionPixels(Context context, int id) {
		return getDimensionPixelSize(context, id);
	}


	/**
	 * Decodes to the layout size, or 0 by 0 when the view has no layout params, then adds an
	 * optional shadow. Returns true only if a bitmap was produced.
	 */
	public static final boolean setImageFromFile(ImageView imageView, File bitmapFile, boolean addShadow) {
		boolean result = false;
		if (imageView != null) {
			BitmapUtils.releaseView(imageView);
			ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
			Bitmap bitmap = BitmapUtils.decodeFileScaled(bitmapFile, layoutParams != null ? layoutParams.width : 0, layoutParams != null ? layoutParams.height : 0);
			if (addShadow) {
				bitmap = BitmapUtils.addShadow(bitmap);
			}
			imageView.setImageBitmap(bitmap);
			if (bitmap != null) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Takes the target size from the layout params, 0 if none. With no view the stream is closed
	 * and false returned.
	 */
	public static final boolean setImageFromStream(ImageView imageView, InputStream inputStream, boolean addShadow) {
		if (imageView != null) {
			ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
			return setImageFromStreamSized(imageView, inputStream, addShadow, layoutParams != null ? layoutParams.width : 0, layoutParams != null ? layoutParams.height : 0);
		}
		StreamUtils.closeQuietly(inputStream);
		return false;
	}

	public static final void setImageFromStreamResized(ImageView imageView, InputStream inputStream, int cornerRadius, int borderSize, int borderColor) {
		if (imageView != null) {
			ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
			setImageFromStreamScaled(imageView, inputStream, layoutParams != null ? layoutParams.width : 0, layoutParams != null ? layoutParams.height : 0, cornerRadius, borderSize, borderColor);
		}
	}

	/**
	 * Opens the raw resource as a stream and hands it to the scaled path, which closes it.
	 */
	public static final void setImageFromRawResource(Context context, ImageView imageView, int rawResId, int cornerRadius, int borderSize, int borderColor) {
		setImageFromStreamResized(imageView, FileUtils.openRawResource(context, rawResId), cornerRadius, borderSize, borderColor);
	}

	public static final void setImageResourceSafe(ImageView imageView, int res) {
		if (imageView != null) {
			imageView.setImageResource(res);
		}
	}

	public static final void setImageDrawableSafe(ImageView imageView, Drawable drawable) {
		if (imageView != null) {
			imageView.setImageDrawable(drawable);
		}
	}

	public static final DisplayMetrics getDisplayMetrics(Context context) {
		final Resources resources = AndroidAppUtils.getResources(context);
		return resources != null ? resources.getDisplayMetrics() : null;
	}

	/**
	 * Shows the resource's bitmap inside padding, on the background colour, framed by the border
	 * colour and with a shadow under it. Colours of 0 are left out; a resource that is no bitmap is
	 * set as it is.
	 */
	public static final void setImageFromResourcePaddedShadowed(Context context, ImageView view, int resId, int backgroundColor, int borderColor, int padding) {
		// Gives up at once on a null context or view or a 0 id. A resource that cannot be decoded
		// as a bitmap is set directly through setImageResource.
		if ((context == null) || (view == null) || (resId == 0)) {
			return;
		}
		final android.graphics.Bitmap source = app.article.BitmapUtils.decodeResourceFromContext(context, resId);
		if (source == null) {
			view.setImageResource(resId);
			return;
		}
		// Negative padding is clamped to 0. For example, a 100x50 source with padding 8 gives a
		// 116x66 bitmap with the source drawn at (8, 8).
		final int pad = Math.max(padding, 0);
		final android.graphics.Bitmap result = android.graphics.Bitmap.createBitmap(source.getWidth() + 2 * pad, source.getHeight() + 2 * pad, android.graphics.Bitmap.Config.ARGB_8888);
		final android.graphics.Canvas canvas = new android.graphics.Canvas(result);
		if (backgroundColor != 0) {
			canvas.drawColor(backgroundColor);
		}
		final android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
		// Shadow radius is half the padding and the downward offset a quarter, each at least 1:
		// padding 8 gives radius 4 and offset 2.
		paint.setShadowLayer(Math.max(pad / 2f, 1f), 0f, Math.max(pad / 4f, 1f), 0x80000000);
		canvas.drawBitmap(source, pad, pad, paint);
		if (borderColor != 0) {
			final android.graphics.Paint border = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
			border.setStyle(android.graphics.Paint.Style.STROKE);
			border.setColor(borderColor);
			// The 0.5 inset puts the hairline stroke on the centre of the outermost pixels, so the
			// border is not clipped by the bitmap edge.
			canvas.drawRect(0.5f, 0.5f, result.getWidth() - 0.5f, result.getHeight() - 0.5f, border);
		}
		view.setImageBitmap(result);
	}

	/**
	 * Null for a null context or 0 id. On API 21 to 23 AppCompatResources loads the drawable; on
	 * other levels Resources.getDrawable does.
	 */
	public static final Drawable getDrawableCompat(Context context, int id) {
		Drawable drawableCompat = null;
		if (context != null && id != 0) {
			if (isLollipopSdk()) {
				return AppCompatResources.getDrawable(context, id);
			}
			Resources resources = context.getResources();
			if (resources != null) {
				drawableCompat = resources.getDrawable(id);
			}
		}
		return drawableCompat;
	}

	/**
	 * On API 21 to 23 an attribute that refers to a resource goes through getDrawableCompat; an
	 * inline value such as a colour (id 0) is still read from the array.
	 */
	public static final Drawable getDrawableFromArray(Context context, TypedArray typedArray, int index) {
		if (isLollipopSdk()) {
			final int resourceId = typedArray.getResourceId(index, 0);
			return resourceId == 0 ? typedArray.getDrawable(index) : getDrawableCompat(context, resourceId);
		} else {
			return typedArray.getDrawable(index);
		}
	}

	public static final Drawable getDrawableFromViewArray(View view, TypedArray typedArray, int index) {
		return getDrawableFromArray(view.getContext(), typedArray, index);
	}

	/**
	 * Returns 0 for id 0, for missing resources, and for any exception, such as an unknown id.
	 */
	public static final int getDimensionPixelSize(Context context, int id) {
		int size = 0;
		if (id == 0) {
			return 0;
		}
		try {
			final Resources resources = AndroidAppUtils.getResources(context);
			if (resources != null) {
				size = resources.getDimensionPixelSize(id);
			}
		} catch (Exception e) {
			// unknown resource: fall back to 0
		}
		return size;
	}

	public static final Context getViewContext(View view) {
		return view != null ? view.getContext() : null;
	}

	public static final int getColor(Context context, int resource) {
		return getColorValue(context, resource);
	}

	public static final ColorStateList getColorStateList(Context context, int res) {
		ColorStateList colorStateList = null;
		if (res != 0) {
			final Resources resources = AndroidAppUtils.getResources(context);
			if (resources != null) {
				try {
					colorStateList = resources.getColorStateList(res);
				} catch (final Resources.NotFoundException e) {
					ParserDebug.logError(ViewUtils.class, e, true);
				}
			}
		}
		return colorStateList;
	}


	/**
	 * Only views whose layout params support margins are changed; the params are set again so the
	 * change is applied.
	 */
	public static final void setMargins(View view, int left, int top, int right, int bottom) {
		ViewGroup.LayoutParams layoutParams = view == null ? null : view.getLayoutParams();
		if (layoutParams != null) {
			if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
				final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)layoutParams;
				marginLayoutParams.leftMargin = left;
				marginLayoutParams.topMargin = top;
				marginLayoutParams.rightMargin = right;
				marginLayoutParams.bottomMargin = bottom;
				view.setLayoutParams(marginLayoutParams);
			}
		}
	}

	/**
	 * Fills rect with the four margins and returns true, or zeroes rect and returns false when
	 * there are no margin params. The rect must not be null.
	 */
	public static final boolean getMargins(View view, Rect rect) {
		if (view != null) {
			view.getParent();
		}
		ViewGroup.LayoutParams layoutParams = view == null ?
				null : view.getLayoutParams();
		if (layoutParams != null) {
			if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
				rect.set(marginLayoutParams.leftMargin, marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
				return true;
			}
			rect.set(0, 0, 0, 0);
			return false;
		}
		rect.set(0, 0, 0, 0);
		return false;
	}

	/**
	 * Returns the unrounded dimension, unlike getDimensionPixelSize; 0 when the id is 0 or
	 * unknown.
	 */
	public static final float getDimension2(Context context, int id) {
		float dimension = 0.0f;
		if (context != null) {
			try {
				if (context.getResources() != null && id != 0) {
					dimension = context.getResources().getDimension(id);
				}
			} catch (Exception e) {
				// unknown resource: fall back to 0
			}
		}
		return dimension;
	}

	public static final int dpToPx(Context context, float dps) {
		return dpToPxForResources(AndroidAppUtils.getResources(context), dps);
	}

	public static final int dpToPxForView(View view, float dps) {
		return dpToPx(view == null ? null : view.getContext(), dps);
	}

	/**
	 * Without resources the dp value is only rounded. For example, 10 dp at density 1.5 gives 15
	 * px, and 10.4 dp with no resources gives 10.
	 */
	public static final int dpToPxForResources(Resources resources, float dps) {
		float value = resources != null ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, resources.getDisplayMetrics()) : dps;
		return Math.round(value);
	}

	/**
	 * Null for a null context or when no window manager or display is available.
	 */
	public static final Point getDisplaySize(Context context) {
		if (context != null) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display defaultDisplay = windowManager == null ? null : windowManager.getDefaultDisplay();
			if (defaultDisplay == null) {
				return null;
			}

			int width = defaultDisplay.getWidth();
			int height = defaultDisplay.getHeight();
			return new Point(width, height);
		}
		return null;
	}

	/**
	 * 0 for a null activity, which is the same value as an unrotated display.
	 */
	public static final int getRotation2(Activity activity) {
		return activity != null ? activity.getWindowManager().getDefaultDisplay().getRotation() : 0;
	}

	public static final TypedArray obtainStyledAttributesNoSet(Context context, int[] attributeSet) {
		return obtainStyledAttributes(context, (AttributeSet) null, attributeSet);
	}

	public static final TypedArray obtainStyledAttributes(Context context, AttributeSet attributeSet, int[] styleable) {
		return obtainStyledAttributesWithDefault(context, attributeSet, styleable, 0);
	}

	public static final TypedArray obtainStyledAttributesWithDefault(Context context, AttributeSet attributeSet, int[] styleable, int defStyleAttr) {
		return obtainStyledAttributesWithDefaults(context, attributeSet, styleable, defStyleAttr, 0);
	}

	/**
	 * Null for a null context or styleable array. Otherwise the caller owns the returned
	 * TypedArray and must recycle it.
	 */
	public static final TypedArray obtainStyledAttributesWithDefaults(Context context, AttributeSet attributeSet, int[] styleableResId, int defStyleAttr, int defStyleRes) {
		if (context == null || styleableResId == null) {
			return null;
		}
		return context.obtainStyledAttributes(attributeSet, styleableResId, defStyleAttr, defStyleRes);
	}

	public static final void runOnUiThread(Activity activity, Runnable task) {
		if (activity != null) {
			activity.runOnUiThread(task);
		}
	}

	/**
	 * Silently drops the task when the context is not backed by an activity.
	 */
	public static final void runOnUiThreadSafely(Context context, Runnable task) {
		runOnUiThread(getActivity(context), task);
	}

	/**
	 * Returns true for a non-null context that is either no activity or a finishing activity.
	 */
	public static final boolean isContextAlive(Context context) {
		// Used by CallbackWebViewClient.onPageStarted: the progress dialog is only shown when this
		// returns false.
		return context != null && (!(context instanceof Activity) || ((Activity) context).isFinishing());
	}

	public static final BaseActivity getCompatActivity(Context context) {
		return findCompatActivity(context);
	}

	public static final Activity getActivity(Context context) {
		return findActivity(context);
	}

	/**
	 * Sizes are only applied when the view already has layout params; otherwise nothing changes.
	 */
	public static final void setViewSize(View view, int width, int height) {
		if (view != null) {
			view.getParent();
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.width = width;
				layoutParams.height = height;
				view.setLayoutParams(layoutParams);
			}
		}
	}

	/**
	 * Both paths run: the custom adapter's version is bumped first, then notifyDataSetChanged is
	 * called on the BaseAdapter found through any wrappers.
	 */
	public static final void notifyListViewAdapterChanged(ListView listView) {
		if (listView != null) {
			ListAdapter adapter = listView.getAdapter();
			if (adapter != null) {
				notifyCustomAdapterChanged(adapter);
				notifyAdapterChanged(adapter);
			}
		}
	}

	public static final void notifyArrayAdapterChanged(ListView listView, ArrayAdapter<?> arrayAdapter) {
		notifyListViewAdapterChanged(listView);
	}

	/**
	 * Null when the view is null, the tag is missing, or the tag is not of the requested class.
	 */
	public static final <E> E getTypedTag(View view, int key, Class<E> cls) {
		if (view == null) {
			return null;
		}
		Object tag = view.getTag(key);
		return cls.isInstance(tag) ? (E) tag : null;
	}

	public static final void setTagValue(View view, int key, Object value) {
		if (view != null) {
			view.setTag(key, value);
		}
	}

	/**
	 * false maps to GONE, not INVISIBLE, so the view also gives up its layout space; use
	 * setVisibleOrInvisible to keep the space.
	 */
	public static final void setVisible(View view, boolean visible) {
		setVisibilitySafe(view, visible ? View.VISIBLE : View.GONE);
	}

	public static final void setVisibleFlipped(boolean visible, View view) {
		setVisible(view, visible);
	}

	public static final void setVisibleBoth(boolean visible, View view, View view2) {
		setVisible(view, visible);
		setVisible(view2, visible);
	}

	/**
	 * The first view is separate from the varargs, so a call with one view still has a non-null
	 * array.
	 */
	public static final void setVisibleAll(boolean visible, View view, View... views) {
		setVisible(view, visible);
		if (views != null) {
			for (View other : views) {
				setVisible(other, visible);
			}
		}
	}

	public static final void setEnabledSafe(View view, boolean enabled) {
		if (view != null) {
			view.setEnabled(enabled);
		}
	}

	public static final void setEnabledAll(boolean enabled, View view, View... views) {
		setEnabledSafe(view, enabled);
		if (views != null) {
			for (View other : views) {
				setEnabledSafe(other, enabled);
			}
		}
	}

	public static final void setOnClick(View.OnClickListener onClickListener, View view) {
		if (view != null) {
			view.setOnClickListener(onClickListener);
		}
	}

	public static final void setOnClickListeners(View.OnClickListener onClickListener, View[] views) {
		if (views != null) {
			for (View view : views) {
				if (view != null) {
					view.setOnClickListener(onClickListener);
				}
			}
		}
	}

	public static final void setOnClickAll(View.OnClickListener onClickListener, View view, View... views) {
		setOnClick(onClickListener, view);
		setOnClickListeners(onClickListener, views);
	}

	/**
	 * Id 0 clears the text instead of looking up a resource.
	 */
	public static final void setTextResource(TextView textView, int resId) {
		if (textView != null) {
			if (resId == 0) {
				textView.setText("");
			} else {
				textView.setText(resId);
			}
		}
	}

	/**
	 * When the HTML conversion returns null, the current text is left unchanged. Plain null text
	 * becomes an empty string.
	 */
	public static final void setHtmlText(TextView textView, String text, boolean asHtml) {
		CharSequence content = text;
		if (textView != null) {
			if (asHtml) {
				content = StringUtils.htmlToSpanned(textView.getContext(), text);
				if (content == null) {
					return;
				}
			} else if (text == null) {
				content = "";
			}
			textView.setText(content);
		}
	}

	public static final void setTextSafe(TextView textView, CharSequence charSequence) {
		if (textView != null) {
			if (charSequence == null) {
				charSequence = "";
			}
			textView.setText(charSequence);
		}
	}

	/**
	 * Null for a null view; otherwise the current text as a String.
	 */
	public static final String getTextString(TextView tv) {
		return tv == null ? null : tv.getText().toString();
	}

	public static final String getTrimmedText(TextView textView) {
		return StringUtils.nullToEmpty(getTextString(textView));
	}

	public static final void setTextColorSafe(int color, TextView textView) {
		if (textView != null) {
			textView.setTextColor(color);
		}
	}

	public static final void setTextColorArray(int color, TextView[] textViews) {
		if (textViews != null) {
			for (TextView textView : textViews) {
				if (textView != null) {
					textView.setTextColor(color);
				}
			}
		}
	}

	public static final void setTextColorAll(int color, TextView textView, TextView... textViews) {
		setTextColorSafe(color, textView);
		setTextColorArray(color, textViews);
	}


	/**
	 * The animate flag only has an effect on API 24 and later; older levels set the progress
	 * without animation.
	 */
	public static final void setProgressCompat(ProgressBar progressBar, int progress, boolean animate) {
		if (progressBar != null) {
			if (Build.VERSION.SDK_INT >= 24) {
				progressBar.setProgress(progress, animate);
			} else {
				progressBar.setProgress(progress);
			}
		}
	}


	public static final ColorStateList getColorState(Context context, int res) {
		return getColorStateList(context, res);
	}

	/**
	 * 0 for id 0 or when no resources are found; the colour is read without a theme.
	 */
	public static final int getColorValue(Context context, int res) {
		if (res == 0) {
			return 0;
		}
		Resources resources = AndroidAppUtils.getResources(context);
		return resources != null ? resources.getColor(res) : 0;
	}

	public static final boolean isVisible(View view) {
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	/**
	 * Uses the view's window token, so the view must be attached for the keyboard to be hidden.
	 * HIDE_NOT_ALWAYS leaves alone a keyboard that was forced open.
	 */
	public static final void hideSoftInput(View view) {
		if (view != null) {
			Context context = view.getContext();
			if (context != null) {
				InputMethodManager inputMethodManager = (InputMethodManager)
						context.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager != null) {
					inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

	/**
	 * The decor view shares the window token, so this works whichever view inside has focus.
	 */
	private static final void hideWindowKeyboard(Window window) {
		if (window != null) {
			hideSoftInput(window.getDecorView());
		}
	}

	/**
	 * With no focused view, hideSoftInput gets null and does nothing.
	 */
	public static final void hideKeyboard(Activity activity) {
		if (activity != null) {
			hideSoftInput(activity.getCurrentFocus());
		}
	}

	/**
	 * Hides the keyboard first; then, if asked, it also pulls focus off text views in the hosting
	 * activity so the keyboard does not come back.
	 */
	public static final void hideKeyboardAndMaybeFinish(View view, boolean clearFocus) {
		hideSoftInput(view);
		if (clearFocus) {
			Activity activity = getActivity(getViewContext(view));
			if (activity != null) {
				clearActivityFocus(activity);
			}
		}
	}

	public static final void hideDialogKeyboard(Dialog dialog) {
		if (dialog != null) {
			hideWindowKeyboard(dialog.getWindow());
		}
	}

	/**
	 * SHOW_IMPLICIT asks for the keyboard without forcing it. The view normally needs focus for
	 * the request to take effect.
	 */
	public static final void showSoftInput(View view) {
		if (view != null) {
			Context context = view.getContext();
			if (context != null) {
				InputMethodManager inputMethodManager = (InputMethodManager)
						context.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager != null) {
					inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}
	}

	public static final void setBackgroundRes(int resId, View view) {
		if (view != null) {
			view.setBackgroundResource(resId);
		}
	}

	/**
	 * Only direct children are changed; the group itself and deeper views keep their state. The
	 * group must not be null.
	 */
	public static final void setChildrenEnabled(ViewGroup viewGroup, boolean enabled) {
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childAt = viewGroup.getChildAt(i);
			if (childAt != null) {
				childAt.setEnabled(enabled);
			}
		}
	}

	/**
	 * Returns true if the configuration orientation is 2 (landscape).
	 */
	public static final boolean isLandscape(Context context) {
		return getOrientation(context) == 2;
	}

	/**
	 * The positive button reports to the caller's listener; the negative button only dismisses the
	 * dialog.
	 */
	public static final void showAlertDialog(Context context, String message, String positiveText, String negativeText, DialogInterface.OnClickListener onClickListener) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setMessage(message);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, onClickListener);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
			}
		});
		dialog.show();
	}

	public static final AlertDialog showItemsDialog(Context context, String title, DialogInterface.OnClickListener onClickListener, String... items) {
		return showItemsDialogWithTitle(context, title, null, onClickListener, items);
	}

	/**
	 * Returns null and shows nothing for a null context or item array. Empty title or subtitle
	 * strings keep the layout's text. A cancel, including a touch outside, is reported to the same
	 * listener with which set to -1. That cannot be mistaken for an item, since item positions
	 * start at 0.
	 */
	public static final AlertDialog showItemsDialogWithTitle(Context context, String title, String subtitle, final DialogInterface.OnClickListener onClickListener, String... items) {
		if (context == null || items == null) {
			return null;
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final View titleView = LayoutInflater.from(context).inflate(LayoutRes.dialogCustomTitle, null);
		TextView textView = (TextView) titleView.findViewById(IdRes.title);
		TextView textView2 = (TextView) titleView.findViewById(IdRes.subtitle);
		if (StringUtils.isNotEmpty(title) && textView != null) {
			textView.setText(title);
		}
		if (StringUtils.isNotEmpty(subtitle) && textView2 != null) {
			textView2.setText(subtitle);
		}
		builder.setCustomTitle(titleView);
		builder.setItems(items, onClickListener);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (onClickListener != null) {
					onClickListener.onClick(dialog, -1);
				}
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;

	}

	/**
	 * Empty or null HTML is ignored. The base URL lets relative links in the HTML resolve.
	 */
	public static final void loadHtml(WebView webView, String baseUrl, String html) {
		if (webView != null && StringUtils.isNotEmpty(html)) {
			webView.loadDataWithBaseURL(baseUrl, html, "text/html; charset=UTF-8", null, null);
		}
	}

	/**
	 * A null type counts as webUrl. For webUrl and webRawIdContent the uri is first checked
	 * against the raw resources. If it names one whose text can be read, that text is loaded as
	 * HTML instead. URLs are loaded only when there is no opener or the opener accepts them, and a
	 * shown subpage is then refreshed. A webRawIdContent uri without a readable resource reaches
	 * the default branch and loads nothing.
	 */
	public static final void loadContent(LinkOpener linkOpener, WebView webView, String uri, WebContentType webContentType) {
		if (webView != null && uri != null) {
			WebContentType contentType = webContentType == null ? WebContentType.webUrl : webContentType;
			if (contentType == WebContentType.webUrl || contentType == WebContentType.webRawIdContent) {
				int rawResourceIdFromUri = FileUtils.getRawResourceIdFromUri(webView.getContext(), uri);
				if (rawResourceIdFromUri != 0) {
					if (ParserDebug.debug) {
						ParserDebug.logDebug(ViewUtils.class, "load Url: " + uri);
					}
					String html = StreamUtils.readString(FileUtils.openRawResource(webView.getContext(), rawResourceIdFromUri));
					if (html != null) {
						contentType = WebContentType.webHtml;
						uri = html;
					}
				}
			}
			switch (contentType) {
				case webUrl:
				case webUrlPath:
					if (linkOpener == null || linkOpener.handleUrl(webView.getContext(), uri, true)) {
						if (ParserDebug.debug) {
							ParserDebug.logDebug(ViewUtils.class, "load Url: " + uri);
						}
						webView.loadUrl(uri);
					}
					if (linkOpener != null && linkOpener.isSubpageShown()) {
						linkOpener.getSubpageType().refresh();
					}
					break;
				case webHtml:
					loadHtml(webView, null, uri);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * A new client is made on each call, so the first-URL flag and dialog state start fresh per
	 * setup.
	 */
	public static final void setupWebView(LinkOpener linkOpener, WebView webView) {
		if (webView != null) {
			configureWebView(linkOpener, webView, new CallbackWebViewClient(linkOpener));
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public static final void configureWebView(LinkOpener linkOpener, WebView webView, WebViewClient webViewClient) {
		if (webViewClient != null) {
			webView.setWebViewClient(webViewClient);
		}
		WebSettings settings = webView.getSettings();
		if (settings != null) {
			boolean zoomEnabled = linkOpener == null || linkOpener.isKeepInApp();
			settings.setBuiltInZoomControls(zoomEnabled);
			settings.setSupportZoom(zoomEnabled);
			if (linkOpener != null && linkOpener.hasTitleResId()) {
				linkOpener.setTitleResId(linkOpener.getTitleResId());
			}
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			settings.setLoadWithOverviewMode(true);
			settings.setSaveFormData(true);
			settings.setJavaScriptEnabled(true);
			settings.setDomStorageEnabled(true);
		}
	}

	/**
	 * The toast is built inside the UI-thread task, so this can be called from any thread. A zero
	 * id or missing resource shows nothing.
	 */
	public static final void showToast(Activity activity, int resId, int duration) {
		if (activity != null && resId != 0) {
			final Activity targetActivity = activity;
			final int messageRes = resId;
			final int toastDuration = duration;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast toast = ViewUtils.makeToast(targetActivity, messageRes, toastDuration);
					if (toast != null) {
						toast.show();
					}
				}
			});
		}
	}

	/**
	 * Empty or null text shows nothing. The toast is created and shown on the UI thread.
	 */
	public static final void showToastText(Activity activity, String text, int duration) {
		if (activity != null && StringUtils.isNotEmpty(text)) {
			final int toastDuration = duration;
			final Activity targetActivity = activity;
			final String message = text;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(targetActivity, message, toastDuration).show();
				}
			});
		}
	}

}
