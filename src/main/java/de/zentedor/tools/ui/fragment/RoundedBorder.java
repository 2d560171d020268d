package de.zentedor.tools.ui.fragment;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

import de.zentedor.tools.ui.ViewUtils;

/**
 * Draws an optional stroked border and clips the view's content to the shape inside it.
 */
@SuppressWarnings({"unused", "WeakerAccess", "SpellCheckingInspection"})
public final class RoundedBorder
{

	// -1 means a circle, 0 or below means square corners, and a positive value is the corner
	// radius in pixels.
	private int cornerRadius = 0;
	private int borderWidth = 0;
	private ColorStateList borderColor = null;

	// The bounds, path and paint are cached and reused on every draw to avoid allocating while
	// drawing.
	private RectF bounds = null;
	private Path clipPath = null;
	private Paint strokePaint = null;

	private static final void addCircleToPath(RectF bounds, Path path)
	{
		// The circle fits the shorter side and is centred, so a 100x60 rect gives radius 30.
		path.addCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height())/2f, Path.Direction.CW);
	}

	private static final void addRoundRectToPath(RectF bounds, Path path, int cornerRadius)
	{
		path.addRoundRect(bounds, (float) cornerRadius, (float) cornerRadius, Path.Direction.CW);
	}

	private final void applyBorderPadding(View view)
	{
		if (!this.hasNoBorder())
			view.setPadding(view.getPaddingLeft()+borderWidth, view.getPaddingTop()+borderWidth, view.getPaddingRight()+borderWidth, view.getPaddingBottom()+borderWidth);
	}

	// Returns null when none of the three attributes is set, or when they resolve to no corner, no
	// width and no color.
	public static final RoundedBorder fromTypedArray(TypedArray typed, int cornerIndex, int borderWidthIndex, int borderColorIndex)
	{
		// check if there is a value for any of the properties
		boolean result = typed.hasValue(cornerIndex) || typed.hasValue(borderWidthIndex) || typed.hasValue(borderColorIndex);
		if (result)
		{
			int cornerSize = 0;
			try
			{
				cornerSize = typed.getDimensionPixelSize(cornerIndex, 0);
			}
			// the corner size may also be the integer -1, which stands for a circle
			catch (Exception e)
			{
				// Only -1 is accepted as an integer. Any other value rethrows the original
				// dimension error.
				cornerSize = typed.getInt(cornerIndex, 0);
				if (cornerSize != -1)
					throw e;
			}
			int            borderSize  = typed.getDimensionPixelSize(borderWidthIndex, 0);
			ColorStateList borderColor = typed.getColorStateList(borderColorIndex);
			result = (cornerSize != 0) || (borderSize > 0) || (borderColor != null);
			if (result)
			{
				RoundedBorder result2 = new RoundedBorder();
				result2.cornerRadius = cornerSize;
				result2.borderWidth = borderSize;
				result2.borderColor = borderColor;
				return result2;
			}
		}
		return null;
	}

	public static final void applyTo(RoundedBorder border, View view)
	{
		if (null != border)
		{
			// setBorder fills in a missing half. A width without a color gets color 0, and a color
			// without a width gets 1dp.
			border.setBorder(view, border.borderWidth, border.borderColor);
			border.applyBorderPadding(view);
			// A view flagged as not drawing skips onDraw, and then the border would never appear.
			view.setWillNotDraw(false);
		}
	}

	private final boolean hasNoBorder()
	{
		return (this.borderWidth <= 0) || (this.borderColor == null);
	}

	private final Paint getStrokePaint()
	{
		if (this.strokePaint == null)
			this.strokePaint = new Paint();
		return this.strokePaint;
	}

	private final Path getClipPath()
	{
		// The path is reset on reuse so that shapes from an earlier draw don't pile up.
		if (this.clipPath==null)
			this.clipPath = new Path();
		else
			this.clipPath.reset();
		return this.clipPath;
	}

	private final RectF getBounds(View view)
	{
		if (this.bounds == null)
			this.bounds = new RectF(0F, 0F, 0F, 0F);
		// Recomputed on every draw in local coordinates, since the view size can change between
		// draws.
		this.bounds.set(0F, 0F, view.getWidth(), view.getHeight());
		return this.bounds;
	}

	/**
	 * Draws the border onto the given canvas and clips the canvas to the area inside the border.
	 *
	 * @param canvas Canvas to draw the appropriate border onto.
	 */
	@SuppressWarnings("SuspiciousNameCombination")
	private final void drawBorder(View view, Canvas canvas)
	{
		RectF bounds = null;
		if ((this.borderWidth > 0) && (null != this.borderColor))
		{
			Paint paint = this.getStrokePaint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.BUTT);
			paint.setStrokeWidth(this.borderWidth);
			paint.setColor(this.borderColor.getColorForState(view.getDrawableState(), 0));

			bounds = this.getBounds(view);

			// inset the bounds by half the border width to correctly position stroke
			float halfBorderWidthFloat  = (float) this.borderWidth / 2f;
			// this correctly handles odd border widths
			float halfBorderWidthFloat2 = (float) this.borderWidth - halfBorderWidthFloat;
			if (this.cornerRadius == -1)
			{
				Path clipOutside = this.getClipPath();
				// The stroke is centred on the path. With a 4px border in a 100px view, the path
				// sits at 2 and the stroke covers 0 to 4.
				insetRect(bounds, halfBorderWidthFloat2);
				addCircleToPath(bounds, clipOutside);
				canvas.drawPath(clipOutside, paint);

				// shrink the bounds to the inner edge of the border
				insetRect(bounds, halfBorderWidthFloat);

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
				{
					clipOutside.reset();
					addCircleToPath(bounds, clipOutside);
					canvas.clipPath(clipOutside);
				}
				else
				{
					float size = Math.min(bounds.width(), bounds.height())/2f;
					insetRect(bounds, size);
				}
			}
			else if (this.cornerRadius <= 0)
			{
				insetRect(bounds, halfBorderWidthFloat2);
				canvas.drawRect(bounds, paint);

				// shrink the bounds to the inner edge of the border
				insetRect(bounds, halfBorderWidthFloat);
				canvas.clipRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
				// This returns early because the content clip has already been applied.
				return;
			}
			else
			{
				Path clipOutside = this.getClipPath();

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
				{
					// make the stroke twice as wide as the desired border with half of it being drawn outside
					paint.setStrokeWidth(this.borderWidth*2f);

					// inset the bounds by the full border width
					insetRect(bounds, this.borderWidth);

					addRoundRectToPath(bounds, clipOutside, this.cornerRadius);

					// exclude the inside of the path, so only the outer half of the stroke is drawn
					canvas.save();
					canvas.clipPath(clipOutside, Region.Op.DIFFERENCE);

					// draw the stroke
					canvas.drawPath(clipOutside, paint);
					canvas.restore();

					// clip the content to the rounded path
					canvas.clipPath(clipOutside);
				}
				else
				{
					insetRect(bounds, halfBorderWidthFloat2);
					addRoundRectToPath(bounds, clipOutside, this.cornerRadius);
					canvas.drawPath(clipOutside, paint);

					// shrink the bounds to the inner edge of the border
					insetRect(bounds, halfBorderWidthFloat);
					// Insetting by the radius keeps the later rectangular clip clear of the
					// rounded corners.
					insetRect(bounds, (float) cornerRadius);
				}
			}
		}
		else
		{
			if (this.cornerRadius == -1)
			{
				Path clipInside = this.getClipPath();
				bounds = this.getBounds(view);

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
				{
					addCircleToPath(bounds, clipInside);
					canvas.clipPath(clipInside);
				}
				else
				{
					float halfSize = Math.min(bounds.width(), bounds.height())/2f;
					insetRect(bounds, halfSize);
				}
			}
			else if (this.cornerRadius > 0)
			{
				Path clipInside = this.getClipPath();
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
				{
					bounds = this.getBounds(view);
					addRoundRectToPath(bounds, clipInside, this.cornerRadius);
					canvas.clipPath(clipInside);
				}
				else
				{
					// no rounded clipping before Jelly Bean
					return;
				}
			}
			else
			{
				// Nothing to draw
				return;
			}
		}

		// Only the pre-Jelly Bean branches reach this point with a plain rect. Newer versions have
		// already clipped to a path.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
		{
			canvas.clipRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
		}
	}

	public final static void draw(RoundedBorder border, View view, Canvas canvas)
	{
		if ((null != border) && (null != canvas))
		{
			border.drawBorder(view, canvas);
		}
	}

	/**
	 * Insets rectangle by inset amount specified on all sides.
	 *
	 * @param rect  Rectangle to inset.
	 * @param inset Value of inset.
	 */
	private static void insetRect(RectF rect, float inset)
	{
		rect.left += inset;
		rect.top += inset;
		rect.right -= inset;
		rect.bottom -= inset;

		// Clamped so that an oversized inset gives an empty rect, not an inverted one. A 10px
		// width inset by 8 gives left 8 and right 8.
		if (rect.right < rect.left)
		{
			rect.right = rect.left;
		}

		if (rect.bottom < rect.top)
		{
			rect.bottom = rect.top;
		}
	}

	/**
	 * Set the border's attributes
	 *
	 * @param borderWidth Width of the border in pixels.
	 * @param borderColor Color of the border.
	 */
	private final void setBorder(View view, int borderWidth, ColorStateList borderColor)
	{
		if (borderWidth > 0)
		{
			this.borderWidth = borderWidth;
			// Color 0 is fully transparent, so a width given without a color is drawn invisibly
			// but still pads the view.
			if (borderColor == null)
				borderColor = ColorStateList.valueOf(0);
		}
		else
		{
			if (borderColor == null)
			{
				this.borderWidth = 0;
				this.borderColor = null;
				return;
			}
			else
			{
				// A color given without a width falls back to a 1dp border.
				this.borderWidth = ViewUtils.dpToPx(view.getContext(), 1F);
			}
		}
		this.borderColor = borderColor;
	}

	/**
	 * Sets the desired corner radius for the view's corners.
	 *
	 * @param cornerRadius Radius to set for the corner radius.
	 */
	public final void setCornerRadius(View view, int cornerRadius, boolean invalidate)
	{
		this.cornerRadius = cornerRadius;
		// Without invalidate, the new radius applies only on the next draw.
		if (invalidate)
			view.invalidate();
	}
}
