/*
 * Arranges up to three children: an optional header and footer, each docked to one side by a
 * gravity attribute, and a content view that is centered in the space they leave. The constructor
 * parses attributes, creates the children through abstract factory methods, and marks the layout
 * ready. From then on, any view added from outside is forwarded into the content view rather than
 * kept here. Measuring and layout both handle the header first and then the footer, each taking
 * its extent out of the space left for the next child. The side facing a docked view is removed
 * from the content view's overlay flags unless the overlay style attribute sets them directly.
 */
package de.zentedor.tools.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import app.res.misc.AttrIds;
import app.article.ParserDebug;
import app.fragment.threaded.ResultFragment.ActivityFragment;

/**
 * Special layout with a content view and optional header and footer views.
 * Child views added after construction are passed on to the content view.
 * @param <HeaderView> class of the header view (if any)
 * @param <FooterView> class of the footer view (if any)
 * @param <ContentView> class of the content view
 */
public abstract class HeaderFooterLayout<HeaderView extends View, FooterView extends View, ContentView extends LoadingOverlayLayout>
		extends BaseLayout<ViewGroup.LayoutParams> {

	
	/**
	 * Read in the constructor after BaseLayout has consumed its own attributes.
	 */
	private final static int[] attrs2 = AttrIds.HEADER_FOOTER_ATTRS;
													
	
	// Gravity values: 1 and 4 place the view left, 16 right, 32 bottom, any other value top
	private HeaderView header = null;
	/**
	 * Value 2 matches none of the side or bottom cases, so the header docks at the top by default.
	 */
	private int headerGravity = 2;
	
	private FooterView footer = null;
	/**
	 * Value 32 docks the footer at the bottom by default.
	 */
	private int footerGravity = 32;
	
	private ContentView content = null;
	/**
	 * False while the constructor adds the header, content and footer, so those calls stay in this
	 * layout; once true, every addView is forwarded to content.
	 */
	private boolean ready = false;
	

	/**
	 * The create methods run from this constructor, which runs before any subclass field
	 * initializers, so those factories must not rely on subclass fields.
	 */
	protected HeaderFooterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray myAttrs = obtainStyledAttributes(context, attrs, attrs2);
		readAttributes(myAttrs);
	}
	
	
	protected abstract ContentView createContentView(Context context);
	protected abstract HeaderView createHeaderView(Context context);
	protected abstract FooterView createFooterView(Context context);
	
	/**
	 * Gives the header's extent along its docking axis: its width for side gravities and its
	 * height otherwise, while the other axis uses MATCH_PARENT.
	 */
	protected int getHeaderSize(Context context) {
		return LayoutParams.WRAP_CONTENT;
	}
	
	protected int getFooterSize(Context context) {
		return LayoutParams.WRAP_CONTENT;
	}
	
	
	/**
	 * Relies on content having been created in the constructor; the loading itself is done by the
	 * content view.
	 */
	public final <ResultData> void loadContent(
			ActivityFragment<?, ?, ResultData, ?> fragment,
			LoadingOverlayLayout.LoadingResultCallback<ResultData> callback) {
		content.loadData(fragment, callback);
	}
	
	/**
	 * Every addView overload applies the same rule: once ready, a non-null view other than content
	 * goes into content; otherwise it is added here.
	 */
	@Override
	public final void addView(View child) {
		if (isContentChild(child))
			content.addView(child);
		else
			super.addView(child);
	}

	@Override
	public final void addView(View child, int index) {
		if (isContentChild(child))
			content.addView(child, index);
		else
			super.addView(child, index);
	}

	@Override
	public final void addView(View child, int width, int height) {
		if (isContentChild(child))
			content.addView(child, width, height);
		else
			super.addView(child, width, height);
	}

	@Override
	public final void addView(View child, int index, LayoutParams params) {
		if (isContentChild(child))
			content.addView(child, index, params);
		else
			super.addView(child, index, params);
	}

	@Override
	public final void addView(View child, LayoutParams params) {
		if (isContentChild(child))
			content.addView(child, params);
		else
			super.addView(child, params);
	}






	/**
	 * Children are created in the order header, content, footer, which is also their child order
	 * here. A content style of 0 means no theme wrapper, and an overlay style of -1 means it is
	 * derived from the docking sides.
	 */
	private final void readAttributes(TypedArray typedArray) {
		int contentStyle = 0;
		int overlayStyle = -1;
		
		boolean loading = false;
		
		if (typedArray != null) {
			try {
				int len = typedArray.getIndexCount();
				for (int i = 0; i < len; i++) {
					int idx = typedArray.getIndex(i);
					if (idx == AttrIds.HEADER_GRAVITY) {
						headerGravity = typedArray.getInt(idx, headerGravity);
					} else if (idx == AttrIds.FOOTER_GRAVITY) {
						footerGravity = typedArray.getInt(idx, footerGravity);
					} else if (idx == AttrIds.CONTENT_STYLE) {
						contentStyle = typedArray.getResourceId(idx, contentStyle);
					} else if (idx == AttrIds.LOADING) {
						loading = typedArray.getBoolean(idx, loading);
					} else if (idx == AttrIds.OVERLAY_STYLE) {
						overlayStyle = typedArray.getInt(idx, overlayStyle);
					} else if (ParserDebug.debug) {
						ParserDebug.logInfo(this, "Unhandled Index: " + idx);
					}
				}
			} finally {
				typedArray.recycle();
			}
		}
		
		Context context = getContext();
		ready = false;

		// Create header view
		header = createHeaderView(context);
		if (header != null)
			addWithGravity(header, headerGravity, getHeaderSize(context));
		
		// Create content view
		content = createContentView(contentStyle == 0 ? context : new ContextThemeWrapper(context, contentStyle));
		// Goes to this layout itself because ready is still false at this point.
		addView(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		// Create footer view
		footer = createFooterView(context);
		if (footer != null)
			addWithGravity(footer, footerGravity, getFooterSize(context));
		
		// Set overlay view style, starting from all four sides
		if (overlayStyle == -1)
			overlayStyle = clearGravityFlags(clearGravityFlags(15, header, headerGravity), footer, footerGravity);
		// A result of 0 means no overlay style is set on content at all.
		if (overlayStyle != 0)
			content.setOverlayStyle(overlayStyle, false);
		
		ready = true;
		
		// Set loading state for design 
		if (loading && this.isInEditMode()) {
			content.setLoading(true);
		}
	}
	
	
	/**
	 * The content != child check keeps content from being forwarded into itself.
	 */
	private final boolean isContentChild(View child) {
		return ready && content != null && child != null && content != child;
	}
	
	@SuppressLint("SwitchIntDef")
	private final void addWithGravity(View view, int gravity, int size) {
		// Gravities 1, 4 and 16 dock to a side, so size becomes the width; any other value docks
		// to top or bottom, so size becomes the height.
		switch (gravity) {
		case 1:
		case 4:
		case 16:
			addView(view, size, LayoutParams.MATCH_PARENT);
			break;
		default:
			addView(view, LayoutParams.MATCH_PARENT, size);
			break;
		}
	}
	
	// Overlay flags: 1 left, 2 top, 4 right, 8 bottom
	private static final int clearGravityFlags(int flags, View view, int gravity) {
		// A missing view leaves the flags unchanged, so that side of content stays flagged.
		if (view != null) {
			switch (gravity) {
			case 1:
			case 4:
				flags &= ~1;
				break;
			case 16:
				flags &= ~4;
				break;
			case 32:
				flags &= ~8;
				break;
			default:
				flags &= ~2;
				break;
			}
		}
		return flags;
	}


	@Override
	protected final ViewGroup.LayoutParams newDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected final ViewGroup.LayoutParams newLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected final ViewGroup.LayoutParams copyLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	
	@Override
	protected final boolean isValidLayoutParams(ViewGroup.LayoutParams params) {
		// Any params are accepted, because checkLayoutParams has already rejected null.
		return true;
	}
	
	@SuppressLint("SwitchIntDef")
	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		// The bounds start as the padded area, and each docked view shrinks them from the side it
		// takes.
		int bounds_left = getPaddingLeft();
		int bounds_top = getPaddingTop();
		int bounds_right = getMeasuredWidth() - getPaddingRight();
		int bounds_bottom = getMeasuredHeight() - getPaddingBottom();
		if (isVisible(header)) {
			int width = header.getMeasuredWidth();
			int height = header.getMeasuredHeight();
			switch (headerGravity) {
			case 1:
			case 4:
			case 16:
				// Centers vertically in the remaining bounds: top 0, bottom 100 and height 40 give
				// (100 - 40) / 2 + 0 = 30.
				int top = (Math.max(bounds_bottom - bounds_top, 0) - height) / 2 + bounds_top;
				if (headerGravity == 16) {
					header.layout(bounds_right - width, top, bounds_right, top + height);
					bounds_right -= width;
				} else {
					header.layout(bounds_left, top, bounds_left + width, top + height);
					bounds_left += width;
				}
				break;
			default:
				int left = (Math.max(bounds_right - bounds_left, 0) - width) / 2 + bounds_left;
				if (headerGravity == 32) {
					header.layout(left, bounds_bottom - height, left + width, bounds_bottom);
					bounds_bottom -= height;
				} else {
					header.layout(left, bounds_top, left + width, bounds_top + height);
					bounds_top += height;
				}
				break;
			}
		}
		
		// The footer is placed inside the bounds the header left, so the header always claims its
		// edge first.
		if (isVisible(footer)) {
			int width = footer.getMeasuredWidth();
			int height = footer.getMeasuredHeight();
			switch (footerGravity) {
			case 1:
			case 4:
			case 16:
				int top = (Math.max(bounds_bottom - bounds_top, 0) - height) / 2 + bounds_top;
				if (footerGravity == 16) {
					footer.layout(bounds_right - width, top, bounds_right, top + height);
					bounds_right -= width;
				} else {
					footer.layout(bounds_left, top, bounds_left + width, top + height);
					bounds_left += width;
				}
				break;
			default:
				int left = (Math.max(bounds_right - bounds_left, 0) - width) / 2 + bounds_left;
				if (footerGravity == 32) {
					footer.layout(left, bounds_bottom - height, left + width, bounds_bottom);
					bounds_bottom -= height;
				} else {
					footer.layout(left, bounds_top, left + width, bounds_top + height);
					bounds_top += height;
				}
				break;
			}
		}
		
		if (isVisible(content)) {
			int width = content.getMeasuredWidth();
			int height = content.getMeasuredHeight();
			// The available span is clamped at 0, but a wider content still gets a negative offset
			// and spills over both edges equally: a span of 100 with width 140 gives x =
			// bounds_left - 20.
			int x = bounds_left + (Math.max(bounds_right - bounds_left, 0) - width) / 2;
			int y = bounds_top + (Math.max(bounds_bottom - bounds_top, 0) - height) / 2;
			content.layout(x, y, x + width, y + height);
		}
	}
	

	@SuppressLint("SwitchIntDef")
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		int used_width = 0;
		int used_height = 0;
		int child_width_spec_mode = MeasureSpec.getMode(widthMeasureSpec);
		int child_height_spec_mode = MeasureSpec.getMode(heightMeasureSpec);
		// For UNSPECIFIED the size is 0, but the mode is passed on, so children are measured
		// without a limit.
		int max_child_width = (child_width_spec_mode == MeasureSpec.AT_MOST || child_width_spec_mode == MeasureSpec.EXACTLY) ?
				Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getHorizontalPadding(this)) : 0;
		int max_child_height = (child_height_spec_mode == MeasureSpec.AT_MOST || child_height_spec_mode == MeasureSpec.EXACTLY) ?
				Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - getVerticalPadding(this)) : 0;
		if (isVisible(header)) {
			measureChild2(header, MeasureSpec.makeMeasureSpec(max_child_width, child_width_spec_mode), MeasureSpec.makeMeasureSpec(max_child_height, child_height_spec_mode));
			int w = header.getMeasuredWidth();
			int h = header.getMeasuredHeight();
			switch (headerGravity) {
			case 1:
			case 4:
			case 16:
				width += w;
				used_width += w;
				height = Math.max(height, h);
				// Later children get only the width the header left. Example: an EXACTLY 400 spec
				// with 10 padding per side gives 380; a left header 50 wide leaves 330.
				max_child_width = Math.max(0, max_child_width - w);
				break;
			default:
				width = Math.max(width, w);
				// Stacked docked views add their heights, while width keeps the widest of them.
				height += h;
				used_height += h;
				max_child_height = Math.max(0, max_child_height - h);
				break;
			}
		}
		
		if (isVisible(footer)) {
			measureChild2(footer, MeasureSpec.makeMeasureSpec(max_child_width, child_width_spec_mode), MeasureSpec.makeMeasureSpec(max_child_height, child_height_spec_mode));
			int w = footer.getMeasuredWidth();
			int h = footer.getMeasuredHeight();
			switch (footerGravity) {
			case 1:
			case 4:
			case 16:
				width += w;
				used_width += w;
				height = Math.max(height, h);
				max_child_width = Math.max(0, max_child_width - w);
				break;
			default:
				width = Math.max(width, w);
				height += h;
				used_height += h;
				max_child_height = Math.max(0, max_child_height - h);
				break;
			}
		}
		
		if (isVisible(content)) {
			measureChild2(content, MeasureSpec.makeMeasureSpec(max_child_width, child_width_spec_mode), MeasureSpec.makeMeasureSpec(max_child_height, child_height_spec_mode));
			// Content is added to the extent used by header and footer, then combined with max.
			width = Math.max(width, used_width + content.getMeasuredWidth());
			// Example: a top header of 40 and a bottom footer of 60 give used_height 100; content
			// measured at 300 gives max(100, 400) = 400.
			height = Math.max(height, used_height + content.getMeasuredHeight());
		}
		
		
		// Padding is added back after the children were measured without it, then clamped by the
		// original specs and the suggested minimum.
		width += getHorizontalPadding(this);
		height += getVerticalPadding(this);
		setMeasuredSize(widthMeasureSpec, width, heightMeasureSpec, height);
	}
	

	/**
	 * Delegates to content, which is always created in the constructor.
	 */
	public final void setLoading(boolean loading) {
		content.setLoading(loading);
	}
	
	
	
	public final ContentView getContentView() {
		return content;
	}
	
	public final HeaderView getHeaderView() {
		return header;
	}
	
	public final FooterView getFooterView() {
		return footer;
	}
}
