/*
 * Holds the zoom and pan state of a touch image. suppMatrix is the live matrix that touch code
 * translates, and update copies its values into baseMatrix as a snapshot. matrixValues is one
 * nine-float buffer shared by every Matrix-to-array copy. readFromParcel reads back the same
 * sequence that writeToParcel writes: three floats, two ints, the matrix values and a flag byte.
 */
package de.zentedor.tools.ui.touch;

import android.graphics.Matrix;
import android.os.Parcel;

/**
 * The main matrix object, that handle all the changes.
 */
public final class MatrixState {

	protected final Matrix suppMatrix = new Matrix();
	protected Matrix baseMatrix = new Matrix();
	protected float[] matrixValues = new float[9];
	protected float scale = 0.0f;
	protected float prevScale = 0.0f;
	protected float pendingScale = 0.0f;
	protected float prevOffsetX = 0.0f;
	protected float prevOffsetY = 0.0f;
	protected int imageWidth = 0;
	protected int imageHeight = 0;
	protected int viewWidth = 0;
	protected int viewHeight = 0;
	protected boolean changed = false;

	public final Matrix getSuppMatrix() {
		return suppMatrix;
	}

	public final void readFromParcel(final Parcel parcel) {
		this.scale = parcel.readFloat();
		this.prevOffsetX = parcel.readFloat();
		this.prevOffsetY = parcel.readFloat();
		this.viewWidth = parcel.readInt();
		this.viewHeight = parcel.readInt();
		// readFloatArray fills the existing nine-element buffer, so the parcel's array must have
		// that length; the values go into baseMatrix, not suppMatrix.
		parcel.readFloatArray(matrixValues);
		baseMatrix.setValues(matrixValues);
		this.changed = (parcel.readByte() != 0);
	}

	public final void update() {
		// Skips the snapshot while imageWidth or imageHeight still holds its default of 0.
		if (suppMatrix != null && imageHeight != 0 && imageWidth != 0) {
			suppMatrix.getValues(matrixValues);
			baseMatrix.setValues(matrixValues);
			prevOffsetY = pendingScale;
			prevOffsetX = prevScale;
			viewHeight = imageHeight;
			viewWidth = imageWidth;
		}
	}

	public final void writeToParcel(final Parcel dest, final int flags) {
		dest.writeFloat(scale);
		dest.writeFloat(prevScale);
		dest.writeFloat(pendingScale);
		dest.writeInt(imageWidth);
		dest.writeInt(imageHeight);
		suppMatrix.getValues(matrixValues);
		dest.writeFloatArray(matrixValues);
		dest.writeByte(changed ? (byte) 1 : (byte) 0);
	}

	public final void copyFrom(final MatrixState matrixState) {
		this.scale = matrixState.scale;
		this.prevOffsetX = matrixState.prevOffsetX;
		this.prevOffsetY = matrixState.prevOffsetY;
		this.viewWidth = matrixState.viewWidth;
		this.viewHeight = matrixState.viewHeight;
		// The array and baseMatrix are shared by reference, so a later update on either object
		// changes both.
		this.matrixValues = matrixState.matrixValues;
		this.baseMatrix = matrixState.baseMatrix;
		this.changed = matrixState.changed;
	}

}
