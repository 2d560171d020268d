/*
 * Base for a pipe: holds a polygon for its shapes, a length and a pipe type that the constructor
 * passes through PipeType.findEnum before storing it.
 */
package de.zentedor.dehoust.app.base;

import app.util.Polygon;

import de.zentedor.dehoust.app.pipe.PipeType;

public abstract class Pipe {

	// ===========================================================

	// ===========================================================
	// Properties

	protected final Polygon shapes = new Polygon();
	//
	protected float length = -1.0f;
	protected final PipeType pipeSpec;

	// ===========================================================

	// ===========================================================
	// Constructors

	protected Pipe(PipeType pipeType) {
		this.pipeSpec = PipeType.findEnum(pipeType);
	}

	// ===========================================================

}
