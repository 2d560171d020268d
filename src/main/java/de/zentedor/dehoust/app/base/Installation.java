/*
 * Holds the state of one installation: its variant, layout, rail and outline polygons, pipes and
 * bounds. There is only a constructor here; fixed, selected and placement are set once, while
 * variant, mirrored and the geometry fields stay mutable.
 */
package de.zentedor.dehoust.app.base;

import android.graphics.RectF;

import app.util.Polygon;

import de.zentedor.dehoust.app.pipes.PipeLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class Installation<TVariant extends ProductVariant, TPipe extends Pipe> {

	// ===========================================================

	// ===========================================================
	// Properties

	protected final PipeLayout placement;
	protected TVariant variant;
	/**
	 * The rail and pipe lists are created empty and final, so they are filled in place rather than
	 * replaced.
	 */
	protected final List<Polygon> upperRails = new ArrayList<Polygon>();
	protected final List<Polygon> lowerRails = new ArrayList<Polygon>();
	protected final List<TPipe> pipes = new ArrayList<TPipe>();
	protected final boolean fixed;
	protected boolean mirrored;
	protected final boolean selected;
	//
	protected Polygon upperOutline = new Polygon();
	protected Polygon lowerOutline = new Polygon();
	protected boolean flipped = false;
	protected float pipeSpacing = 0.0f;
	protected float baseHeight = 0.0f;
	protected RectF bounds = new RectF();

	// ===========================================================

	// ===========================================================
	// Constructors

	protected Installation(TVariant variant, boolean fixed, boolean mirrored, boolean selected, PipeLayout placement) {
		this.placement = placement;
		this.variant = variant;
		this.fixed = fixed;
		this.mirrored = mirrored;
		this.selected = selected;
	}

	// ===========================================================

}
