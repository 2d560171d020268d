/*
 * A compound view that shows a text label with up to two images, one on the left and one on the
 * right, laid out from a fixed layout resource. The constructor passes the styled attributes to
 * applyAttributes, which reads them, recycles them, finds the child views by id and sets the
 * initial text, color, images and background. The public setters pass values on to those children
 * and skip any child the layout does not provide. A flag integer set through setExtraState is
 * turned into drawable state attributes, using a static cache, and merged into the view's own
 * drawable state.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.misc.AttrIds;
import app.res.misc.DrawableRes;
import app.res.misc.IdRes;
import app.res.misc.LayoutRes;
import app.res.misc.StyleableRes;
import app.article.BitFlags;
import app.util.ArrayUtils;
import app.util.MathUtils;
import app.util.StringUtils;

/**
 * View that contains a title (a text) as well as maximum one or two icons (images).
 * 
 */
public final class ImageTextView extends LayoutContainer {
  // [PRIVATE STATIC FINAL FIELDS]

  private static final String TAG = ImageTextView.class.getSimpleName();
  private static final int[] styleAttrs = StyleableRes.IMAGE_TEXT_STYLE;
  /**
   * Shared by every instance and allocated on first use in flagsToStates; slot i holds the state
   * array for the four-bit flag combination i.
   */
  private static int[][] stateCache = null;

  // [PRIVATE FIELDS]

  private TextView textView;
  private ImageView imageLeft;
  private ImageView imageRight;
  /**
   * Raw flags given to setExtraState; 0 means only the standard drawable state is reported.
   */
  private int extraState = 0;

  // [CONSTRUCTORS]

  public ImageTextView(Context context) {
    super(context);
    // applyAttributes recycles the TypedArray, so it must not be used after this call.
    applyAttributes(obtainViewAttributes(styleAttrs));
  }

  // [PRIVATE METHODS]

  private final void syncImageWidths() {
    // With only one image present, no width is equalized.
    if ((imageLeft != null) && (imageRight != null)) {
      // Measured widths come from the last measure pass, so a change shows up one pass later; for
      // example, widths 24 and 40 give both images a minimum width of 40.
      int maxWidth = MathUtils.maxInt(imageLeft.getMeasuredWidth(), imageRight.getMeasuredWidth());

      imageLeft.setMinimumWidth(maxWidth);
      imageRight.setMinimumWidth(maxWidth);
    }
  }

  // Maps the lower four flag bits to drawable state attributes, cached per flag combination.
  private final static int[] flagsToStates(int flags) {
    // Only bits 0 to 3 count, so 0x13 becomes 0x03 and 0x10 becomes 0, which returns null.
    flags = flags & 15;
    if (flags == 0)
      return null;

    if (stateCache == null) {
      stateCache = new int[16][];
    }
    int[] states = stateCache[flags];

    if (states == null) {
      // Flags 0x05 give state_first and state_last, so count is 2 and the array is [state_first,
      // state_last], in this fixed order.
      int stateFirst = BitFlags.allBitsSet(flags, 0x01) ? android.R.attr.state_first : 0;
      int stateMiddle = BitFlags.allBitsSet(flags, 0x02) ? android.R.attr.state_middle : 0;
      int stateLast = BitFlags.allBitsSet(flags, 0x04) ? android.R.attr.state_last : 0;
      int stateLayout = BitFlags.allBitsSet(flags, 0x08) ? AttrIds.attrLayout : 0;
      int count = (stateFirst != 0 ? 1 : 0) + (stateMiddle != 0 ? 1 : 0) + (stateLast != 0 ? 1 : 0) + (stateLayout != 0 ? 1 : 0);

      states = new int[count];
      if (count > 0) {
        int index = 0;

        if (stateFirst != 0)
          states[index++] = stateFirst;
        if (stateMiddle != 0)
          states[index++] = stateMiddle;
        if (stateLast != 0)
          states[index++] = stateLast;
        if (stateLayout != 0)
          states[index++] = stateLayout;
      }
      // Cached arrays are returned to every caller, so callers must not change them.
      stateCache[flags] = states;
    }
    return states;
  }

  private final void applyAttributes(TypedArray styledAttrs) {
    String text = null;
    // The color is kept as a resource id and only turned into a color value by ViewUtils.getColor
    // below.
    int textColor = android.R.color.black;
    int imageLeftId = 0;
    int imageRightId = 0;
    int background = 0;

    try {
      if (styledAttrs != null) {
        text = styledAttrs.getString(StyleableRes.TEXT_ATTR);
        textColor = styledAttrs.getResourceId(StyleableRes.TEXT_COLOR_ATTR, android.R.color.black);
        imageLeftId = styledAttrs.getResourceId(StyleableRes.IMAGE_LEFT_ATTR, 0);
        imageRightId = styledAttrs.getResourceId(StyleableRes.IMAGE_RIGHT_ATTR, 0);
        background = styledAttrs.getResourceId(StyleableRes.BACKGROUND_ATTR, 0);
      }
    } finally {
      // The recycle sits in finally, so it still runs if reading an attribute throws.
      if (styledAttrs != null)
        styledAttrs.recycle();
    }

    textView = (TextView) findView(IdRes.text_view);
    imageLeft = (ImageView) findView(IdRes.image_left);
    imageRight = (ImageView) findView(IdRes.image_right);

    // With no text attribute, the label shows the class's simple name.
    setText(text == null ? TAG : text);
    setTextColor(ViewUtils.getColor(getContext(), textColor));
    setTextStyle(Typeface.NORMAL);

    // With no image attribute, the image is cleared instead of keeping what the layout set.
    if (imageLeft != null) {
      if (imageLeftId != 0)
        imageLeft.setImageResource(imageLeftId);
      else
        imageLeft.setImageBitmap(null);
    }
    if (imageRight != null) {
      if (imageRightId != 0)
        imageRight.setImageResource(imageRightId);
      else
        imageRight.setImageBitmap(null);
    }

    // In edit mode no background is set.
    if (!isInEditMode())
      setBackgroundResource((background == 0) ? DrawableRes.DEFAULT_BACKGROUND : background);
  }

  // [PROTECTED METHODS VIEW]

  @Override
  protected final int getLayoutId() {
    return LayoutRes.IMAGE_TEXT;
  }

  @Override
  protected final int[] onCreateDrawableState(int extraSpace) {
    // With no flags, the drawable state is built exactly as a plain view would build it.
    if (extraState == 0)
      return super.onCreateDrawableState(extraSpace);

    int[] advancedState = flagsToStates(extraState);

    if (ArrayUtils.isEmpty(advancedState))
      return super.onCreateDrawableState(extraSpace);
    // The extra slots make room so that mergeDrawableStates can append the flag states to the base
    // states.
    int[] states = super.onCreateDrawableState(extraSpace + advancedState.length);

    ViewGroup.mergeDrawableStates(states, advancedState);
    return states;
  }

  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Equalizing first lets the new minimum widths take effect in this measure pass.
    syncImageWidths();
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  // [PUBLIC METHODS]

  @Override
  public final void setEnabled(boolean enabled) {
    // The change is checked before super.setEnabled, because afterwards isEnabled already returns
    // the new value; children are updated only on a real change.
    boolean changed = enabled != isEnabled();

    super.setEnabled(enabled);
    if (changed)
      ViewUtils.setEnabledAll(enabled, textView, imageLeft, imageRight);
  }

  public final void setExtraState(final int state) {
    if (extraState != state) {
      extraState = state;
      // This makes the framework call onCreateDrawableState again, so drawables pick up the new
      // flag states.
      refreshDrawableState();
    }
  }

  public final void setImageLeftBitmap(Bitmap bitmap) {
    if (imageLeft != null)
      imageLeft.setImageBitmap(bitmap);
    syncImageWidths();
  }

  public final void setImageLeftDrawable(Drawable drawable) {
    if (imageLeft != null)
      imageLeft.setImageDrawable(drawable);
    syncImageWidths();
  }

  public final void setImageLeftMatrix(Matrix matrix) {
    if (imageLeft != null)
      imageLeft.setImageMatrix(matrix);
    syncImageWidths();
  }

  public final void setImageLeftResource(int resId) {
    if (imageLeft != null)
      imageLeft.setImageResource(resId);
    syncImageWidths();
  }

  public final void setImageRightBitmap(Bitmap bitmap) {
    if (imageRight != null)
      imageRight.setImageBitmap(bitmap);
    syncImageWidths();
  }

  public final void setImageRightDrawable(Drawable drawable) {
    if (imageRight != null)
      imageRight.setImageDrawable(drawable);
    syncImageWidths();
  }

  public final void setImageRightMatrix(Matrix matrix) {
    if (imageRight != null)
      imageRight.setImageMatrix(matrix);
    syncImageWidths();
  }

  public final void setImageRightResource(int resId) {
    if (imageRight != null)
      imageRight.setImageResource(resId);
    syncImageWidths();
  }

  public final void setText(int resid) {
    if (textView != null)
      textView.setText(resid);
  }

  public final void setText(CharSequence text) {
    // A null CharSequence leaves the current text as it is, while the String overload shows an
    // empty string for null.
    if (text != null)
      textView.setText(text);
  }

  public final void setText(String text) {
    if (textView != null)
      textView.setText(StringUtils.nullToEmpty(text));
  }

  public final void setTextColor(int color) {
    if (textView != null)
      textView.setTextColor(color);
  }

  public final void setTextColor(ColorStateList colors) {
    if (textView != null)
      textView.setTextColor(colors);
  }

  public final void setTextSize(float size) {
    // TextView.setTextSize(float) reads the size as scaled pixels (sp), unlike the Px variants
    // below.
    if (textView != null)
      textView.setTextSize(size);
  }

  public final void setTextSizePx(float size) {
    if (textView != null)
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
  }

  public final void setTextSizePx(int size) {
    if (textView != null)
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
  }

  public final void setTextStyle(int style) {
    // The style is applied to the default typeface, so any custom font family on the text view is
    // replaced.
    if (textView != null)
      textView.setTypeface(Typeface.defaultFromStyle(style));
  }
}
