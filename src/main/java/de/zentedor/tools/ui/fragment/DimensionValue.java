/*
 * Holds a dimension attribute from a TypedArray either as a fraction or as pixels, and resolves it
 * against a scale.
 */
package de.zentedor.tools.ui.fragment;

public final class DimensionValue
{
	private Integer pixels = null;
	private Float fraction = null;

	public final int resolve(int scale, int defaultValue)
	{
		// A fraction takes precedence over pixels. Example: fraction 0.25 with scale 200 gives 50;
		// with neither set, defaultValue is returned.
		if (fraction != null)
			return Math.round(scale * fraction);
		else if (pixels != null)
			return pixels;
		else
			return defaultValue;
	}

	public final void read(android.content.res.TypedArray arr, int index, boolean isFraction)
	{
		// TypedArray.getType exists only from API 21, so older devices use the try-catch path
		// below.
		if ((isFraction == false) && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP))
		{
			if (arr. getType(index) == android.util.TypedValue.TYPE_FRACTION)
				fraction = arr. getFraction(index, 1, 1, 0);
			else
				pixels = arr. getDimensionPixelSize(index, 0);

			return;
		}

		float result;
		try
		{
			// Base and pbase of 1 keep the raw fraction; a value that cannot be read as a fraction
			// throws here and falls back to pixels.
			result = arr. getFraction(index, 1, 1, 0);
			fraction = result;
		}
		catch (Exception x)
		{
			fraction = null;
			pixels = arr. getDimensionPixelSize(index, 0);
		}
	}

	public final String toString()
	{
		if (fraction != null)
			return (Float. toString(fraction) + '%');
		else if (pixels != null)
			return (Integer. toString(pixels) + "px");
		else
			return "0px";
	}
}
