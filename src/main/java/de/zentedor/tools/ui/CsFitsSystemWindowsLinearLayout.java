/*
 * Extends CsLinearLayout so that system-window inset fitting and extra drawing are delegated to a
 * DecorationHelper set up from two styled attributes. Each constructor reads the attributes and
 * then applies the helper to the view. Drawing and fitSystemWindows consult the helper afterwards,
 * and setFitsSystemWindowsAttributes changes its flags later.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import app.res.misc.AttrIds;
import de.zentedor.tools.ui.fragment.DecorationHelper;

public class CsFitsSystemWindowsLinearLayout extends CsLinearLayout {

	private static final int[] fitsAttrs = AttrIds.CsFitsSystemWindowsLinearLayout;
	
	private final DecorationHelper decorationHelper = new DecorationHelper();
	
	public CsFitsSystemWindowsLinearLayout(Context context) {
		super(context);
		applyAttributes(ViewUtils.obtainStyledAttributesNoSet(context, fitsAttrs));
	}

	public CsFitsSystemWindowsLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(ViewUtils.obtainStyledAttributes(context, attrs, fitsAttrs));
	}
	
	/**
	 * applyTo runs even when no attributes were obtained, so the helper is then applied with its
	 * defaults.
	 */
	private final void applyAttributes(TypedArray arr) {
		if (arr != null) {
			try {
				decorationHelper.readAttributes(this, arr, AttrIds.CsFitsSystemWindowsLinearLayout_fitsSystemWindowsAttributes, AttrIds.CsFitsSystemWindowsLinearLayout_fitsSystemWindowsDecoration);
			} finally {
				arr.recycle();
			}
		}
		DecorationHelper.applyTo(decorationHelper, this);
	}
	
	@Override
	protected final void dispatchDraw(Canvas canvas) {
		// Drawn after the children so the decoration lies over them.
		super.dispatchDraw(canvas);
		DecorationHelper.draw(decorationHelper, canvas, this, null);
	}
	
	@Override
	protected final boolean fitSystemWindows(Rect insets) {
		// The helper decides whether super also handles the insets; only fswReturnSuperOfOwner
		// returns super's result, and every other outcome returns false.
		switch (decorationHelper.fitSystemWindowsView(this, insets)) {
		case fswReturnFalseAndCallSuperOfOwner:
			super.fitSystemWindows(insets);
			return false;
		case fswReturnSuperOfOwner:
			return super.fitSystemWindows(insets);
		default:
			return false;
		}
	}
	
	public final void setFitsSystemWindowsAttributes(int value) {
		decorationHelper.setFlags(value);
	}
	
}
