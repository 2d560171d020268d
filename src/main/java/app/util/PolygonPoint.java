/*
 * Stores x at index 0 and y at index 1 of one two-element array, which set writes and the getters
 * read.
 */
package app.util;

/**
 * One corner of a {@link Polygon}. The coordinates live in one array, so a Matrix can map them in
 * place.
 */
public final class PolygonPoint {

	final float[] xy = new float[2];

	PolygonPoint(final float x, final float y) {
		set(x, y);
	}

	final void set(final float x, final float y) {
		this.xy[0] = x;
		this.xy[1] = y;
	}

	public final float getX() {
		return this.xy[0];
	}

	public final float getY() {
		return this.xy[1];
	}

}
