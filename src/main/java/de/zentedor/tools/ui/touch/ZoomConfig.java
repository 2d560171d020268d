package de.zentedor.tools.ui.touch;

import android.widget.ImageView;

/**
 * A simple object class that store current image configuration in terms of zoom values and
 * scaletype.
 */
public final class ZoomConfig {

	/**
	 * All fields are final and set only by the constructor. No ordering of min, mid and max is
	 * checked here.
	 */
	protected final float minScale;
	protected final float maxScale;
	protected final float midScale;
	protected final ImageView.ScaleType scaleType;

	protected ZoomConfig(final float inMinScale, final float inMaxScale, final float inMidScale, final ImageView.ScaleType inScaleType) {
		this.minScale = inMinScale;
		this.maxScale = inMaxScale;
		this.midScale = inMidScale;
		this.scaleType = inScaleType;
	}

}
