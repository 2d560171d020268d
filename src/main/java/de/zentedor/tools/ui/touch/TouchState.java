package de.zentedor.tools.ui.touch;

/**
 * The different states of touch events while the image is being displayed.
 */
public enum TouchState {
	/**
	 * MatrixTouchListener handles finger movement only in stNone, stDrag and stFling.
	 */
	stNone, stDrag, stZoom, stFling, stAnimateZoom
}
