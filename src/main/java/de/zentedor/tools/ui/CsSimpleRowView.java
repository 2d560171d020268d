/*
 * A row view whose child layout comes from getLayoutId and is configured from styled XML
 * attributes. The constructor hands the obtained attribute array to applyAttributes. That method
 * reads each index that was set into local defaults, recycles the array, and then pushes padding,
 * background, texts, colours and images onto the container and the child views it looks up by id.
 * The setters and getters afterwards work on those cached children and do nothing, or return null,
 * when the layout has no view with that id.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.res.misc.AttrIds;
import app.res.misc.DefaultRes;
import app.res.misc.IdRes;
import app.res.misc.LayoutRes;
import app.article.ParserDebug;
import app.util.StringUtils;

public class CsSimpleRowView extends LayoutContainer {

	/** The Attribute Indices. */
	protected static final int[] attributes = AttrIds.ROW_STYLEABLE;

	/**
	 * The four child fields are assigned only in applyAttributes through findView, so each is null
	 * if the inflated layout lacks the matching id.
	 */
	protected CsTextView titleView;
	protected CsTextView sublineView;
	private ImageView picView;
	private ImageView arrowView;

	/**
	 * Instantiates a new cs simple row view.
	 *
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public CsSimpleRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// applyAttributes recycles the array, so it must not be touched after this call.
		applyAttributes(obtainSetAttributes(attrs, attributes));
	}

	/**
	 * Sets the title bold.
	 *
	 * @param isBold
	 *            true, if is bold
	 */
	private final void setTitleBold(boolean isBold) {
		if (titleView != null) {
			titleView.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		}
	}

	/**
	 * Applies the attributes.
	 *
	 * @param a
	 *            the styled attributes, or null
	 */
	protected void applyAttributes(TypedArray a) {
		// Padding starts from the container's current values so sides not given in XML keep them;
		// without a container every side starts at 0.
		View container = getViewGroup();
		int padding_left = container == null ? 0 : container.getPaddingLeft();
		int padding_top = container == null ? 0 : container.getPaddingTop();
		int padding_right = container == null ? 0 : container.getPaddingRight();
		int padding_bottom = container == null ? 0 : container.getPaddingBottom();
		String title = null;
		String subline = null;
		ColorStateList titleColor = null;
		ColorStateList sublineColor = null;
		Drawable pic = null;
		Drawable arrow = null;
		Drawable background = null;
		// The title keeps the layout's typeface unless the attribute explicitly sets bold to
		// false.
		boolean titleBold = true;
		int arrowWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
		int arrowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		// This is boxed so an absent attribute (null) differs from a real colour value such as 0.
		Integer backgroundColor = null;
		boolean offsetLeft = false;
		boolean offsetTop = false;
		boolean offsetRight = false;
		boolean offsetBottom = false;

		if (a != null) {
			try {
				int n = a.getIndexCount();
				// Only the attributes actually present in the XML are visited, in whatever order
				// the array reports them.
				for (int i = 0; i < n; i++) {
					int attr = a.getIndex(i);
					if (attr == AttrIds.TITLE) {
						title = a.getString(attr);
					} else if (attr == AttrIds.SUBLINE) {
						subline = a.getString(attr);
					} else if (attr == AttrIds.TITLE_COLOR) {
						titleColor = a.getColorStateList(attr);
					} else if (attr == AttrIds.SUBLINE_COLOR) {
						sublineColor = a.getColorStateList(attr);
					} else if (attr == AttrIds.PIC) {
						pic = ViewUtils.getDrawableFromViewArray(this, a, attr);
					} else if (attr == AttrIds.ARROW) {
						arrow = ViewUtils.getDrawableFromViewArray(this, a, attr);
					} else if (attr == AttrIds.ARROW_WIDTH) {
						arrowWidth = a.getDimensionPixelSize(attr, arrowWidth);
					} else if (attr == AttrIds.ARROW_HEIGHT) {
						arrowHeight = a.getDimensionPixelSize(attr, arrowHeight);
					} else if (attr == AttrIds.BACKGROUND) {
						background = ViewUtils.getDrawableFromViewArray(this, a, attr);
					} else if (attr == AttrIds.BACKGROUND_COLOR) {
						backgroundColor = a.getColor(attr, 0);
					} else if (attr == AttrIds.PADDING_LEFT) {
						padding_left = a.getDimensionPixelSize(attr, padding_left);
						// Each flag marks a side set explicitly, so a general padding attribute
						// never overwrites it, whichever index comes first.
						offsetLeft = true;
					} else if (attr == AttrIds.PADDING_TOP) {
						padding_top = a.getDimensionPixelSize(attr, padding_top);
						offsetTop = true;
					} else if (attr == AttrIds.PADDING_RIGHT) {
						padding_right = a.getDimensionPixelSize(attr, padding_right);
						offsetRight = true;
					} else if (attr == AttrIds.PADDING_BOTTOM) {
						padding_bottom = a.getDimensionPixelSize(attr, padding_bottom);
						offsetBottom = true;
					} else if (attr == AttrIds.TITLE_BOLD) {
						titleBold = a.getBoolean(attr, titleBold);
					} else if (attr == AttrIds.PADDING) {
						// MIN_VALUE is a sentinel that leaves padding unchanged when no size
						// resolves. Example: padding=8px with paddingLeft=2px gives left 2 and the
						// other sides 8. If PADDING comes first, all four become 8 and left is
						// then set to 2. If it comes last, left is already flagged and skipped.
						int offset = a.getDimensionPixelSize(attr, Integer.MIN_VALUE);
						if (offset != Integer.MIN_VALUE) {
							if (!offsetLeft) padding_left = offset;
							if (!offsetTop) padding_top = offset;
							if (!offsetRight) padding_right = offset;
							if (!offsetBottom) padding_bottom = offset;
						}
					} else if (ParserDebug.debug) {
						ParserDebug.logInfo(this, "Unhandled Index: " + attr);
					}
				}
			} finally {
				// Recycling in finally returns the array even if a getter throws.
				a.recycle();
			}
		}

		if (container != null) {
			container.setPadding(padding_left, padding_top, padding_right, padding_bottom);
		}
		// A missing title falls back to the class's simple name rather than an empty row.
		if (title == null) title = CsSimpleRowView.class.getSimpleName();
		// Without an arrow attribute the default arrow drawable is used, so the arrow normally
		// stays visible.
		if (arrow == null) arrow = ViewUtils.getDrawableCompat(getContext(), DefaultRes.DEFAULT_ARROW);
		// Background precedence is the drawable attribute, then the colour attribute, then the
		// default background resource.
		if (background == null && backgroundColor != null) background = new ColorDrawable(backgroundColor);
		if (background == null) background = ViewUtils.getDrawableCompat(getContext(), DefaultRes.DEFAULT_BACKGROUND);
		setBackgroundDrawable(background);
		// The casts throw if a found view has another type than expected.
		titleView = (CsTextView) findView(IdRes.TITLE_ID);
		sublineView = (CsTextView) findView(IdRes.SUBLINE_ID);
		picView = (ImageView) findView(IdRes.PIC_ID);
		arrowView = (ImageView) findView(IdRes.ARROW_ID);
		ViewUtils.setViewSize(arrowView, arrowWidth, arrowHeight);
		setTitle(title);
		// setSubline also hides the subline view when the text is null or empty.
		setSubline(subline);
		if (titleView != null && titleColor != null) titleView.setTextColor(titleColor);
		// Only false is applied, because the title keeps the layout's own typeface otherwise.
		if (!titleBold) setTitleBold(false);
		if (sublineView != null && sublineColor != null) sublineView.setTextColor(sublineColor);
		if (picView != null) picView.setImageDrawable(pic);
		// The picture is shown only when a pic attribute supplied a drawable.
		ViewUtils.setVisible(picView, pic != null);
		if (arrowView != null) arrowView.setImageDrawable(arrow);
		ViewUtils.setVisible(arrowView, arrow != null);
	}

	/**
	 * Gets the arrow view.
	 *
	 * @return the arrow view
	 */
	public final ImageView getArrowView() {
		return arrowView;
	}

	@Override
	protected int getLayoutId() {
		return LayoutRes.SIMPLE_ROW;
	}

	/**
	 * Gets the pic view.
	 *
	 * @return the pic view
	 */
	public final ImageView getPicView() {
		return picView;
	}

	/**
	 * Returns the same field as getSublineView.
	 */
	public CsTextView getSublineObject() {
		return sublineView;
	}

	/**
	 * Gets the subline view.
	 *
	 * @return the subline view
	 */
	public final CsTextView getSublineView() {
		return sublineView;
	}

	/**
	 * Gets the title.
	 *
	 * @return the title
	 */
	public final String getTitle() {
		// Returns null when the layout has no title view.
		return titleView == null ? null : titleView.getTextString();
	}

	public CsTextView getTitleObject() {
		return titleView;
	}

	/**
	 * Gets the title view.
	 *
	 * @return the title view
	 */
	public final CsTextView getTitleView() {
		return titleView;
	}

	/**
	 * Sets the arrow image.
	 *
	 * @param resId
	 *            the new arrow image
	 */
	public final void setArrowImage(int resId) {
		if (arrowView != null) arrowView.setImageResource(resId);
	}

	/**
	 * Sets the image.
	 *
	 * @param resId
	 *            the new image
	 */
	public void setImage(int resId) {
		// Unlike applyAttributes, this always makes the picture view visible.
		if (picView != null) {
			picView.setImageResource(resId);
			ViewUtils.setVisible(picView, true);
		}
	}

	/**
	 * Sets the image.
	 *
	 * @param drawable
	 *            the new image
	 */
	public void setImage(Drawable drawable) {
		if (picView != null) {
			// The view is made visible even when the drawable is null.
			picView.setImageDrawable(drawable);
			ViewUtils.setVisible(picView, true);
		}
	}

	/**
	 * Sets the subline.
	 *
	 * @param text
	 *            the new subline
	 */
	public void setSubline(String text) {
		if (sublineView != null) sublineView.setValue(text);
		// Visibility is decided by the text, so null or "" hides the view after its value is set.
		ViewUtils.setVisible(sublineView, StringUtils.isNotEmpty(text));
	}

	/**
	 * Sets the subline.
	 *
	 * @param html
	 *            the new subline
	 */
	public void setSublineHtml(String html) {
		// Visibility depends on the raw HTML string being non-empty, not on the rendered text.
		if (sublineView != null) sublineView.setHtml(html);
		ViewUtils.setVisible(sublineView, StringUtils.isNotEmpty(html));
	}

	/**
	 * Sets the title.
	 *
	 * @param resourceId
	 *            the new title
	 */
	public final void setTitle(int resourceId) {
		// The resource id is resolved to a string through StringUtils before it is set.
		if (titleView != null) titleView.setValue(StringUtils.getResourceString(getContext(), resourceId));
	}

	/**
	 * Sets the title.
	 *
	 * @param text
	 *            the new title
	 */
	public final void setTitle(String text) {
		if (titleView != null) titleView.setValue(text);
	}

	/**
	 * Sets the title.
	 *
	 * @param html
	 *            the new title
	 */
	public final void setTitleHtml(String html) {
		if (titleView != null) titleView.setHtml(html);
	}
}
