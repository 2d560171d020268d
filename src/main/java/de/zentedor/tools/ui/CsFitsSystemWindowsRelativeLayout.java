/*
 * Mirrors the linear variant on WrapperRelativeLayout: a DecorationHelper read from two styled
 * attributes decides inset fitting and draws over the children, and its flags can be read or
 * replaced later. The only constructor takes an AttributeSet and applies the helper after reading.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import app.res.misc.AttrIds;
import de.zentedor.tools.ui.fragment.DecorationHelper;

public class CsFitsSystemWindowsRelativeLayout extends WrapperRelativeLayout {

	private static final int[] fitsAttrs = AttrIds.CsFitsSystemWindowsRelativeLayout;
	
	private final DecorationHelper decorationHelper = new DecorationHelper();
	
	public CsFitsSystemWindowsRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(ViewUtils.obtainStyledAttributes(context, attrs, fitsAttrs));
	}
	
	/**
	 * applyTo runs even when the attributes could not be obtained, using the helper's defaults.
	 */
	private final void applyAttributes(TypedArray arr) {
		if (arr != null) {
			try {
				decorationHelper.readAttributes(this, arr, AttrIds.CsFitsSystemWindowsRelativeLayout_fitsSystemWindowsAttributes, AttrIds.CsFitsSystemWindowsRelativeLayout_fitsSystemWindowsDecoration);
			} finally {
				arr.recycle();
			}
		}
		DecorationHelper.applyTo(decorationHelper, this);
	}
	
	@Override
	protected final void dispatchDraw(Canvas canvas) {
		// The decoration is drawn after the children, so it lies over them.
		super.dispatchDraw(canvas);
		DecorationHelper.draw(decorationHelper, canvas, this, null);
	}
	
	@Override
	protected final boolean fitSystemWindows(Rect insets) {
		// fswReturnFalseAndCallSuperOfOwner lets super process the insets but hides its result;
		// any value other than fswReturnSuperOfOwner and that one skips super entirely.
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
	
	public final int getFitsSystemWindowsAttributes() {
		return decorationHelper.getFlags();
	}
	
	public final void setFitsSystemWindowsAttributes(int value) {
		decorationHelper.setFlags(value);
	}
	
}
