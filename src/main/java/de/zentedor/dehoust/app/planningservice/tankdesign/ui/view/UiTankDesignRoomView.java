package de.zentedor.dehoust.app.planningservice.tankdesign.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.article.ParserDebug;

import de.zentedor.dehoust.app.pipes.TankDesignRenderer;
import de.zentedor.dehoust.app.pipes.TankVariantManager;

/**
 * Draws nothing until setSolution() has supplied a renderer.
 */
public final class UiTankDesignRoomView extends View 
{
    // private constants
    private static final String TAG = UiTankDesignRoomView.class.getSimpleName();
	// private instance objects
	private final Bounds bounds = new Bounds();

	//The renderer to draw the plans
	private TankDesignRenderer drawer;
    
	
	
	// construction
	public UiTankDesignRoomView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
    
    
	// private class Bounds
	private static final class Bounds
	{
		// instance objects
		private final RectF rect = new RectF();
	}
	
	// Redraws the room view
	public final void update() 
	{
		ParserDebug.logDebug(TAG, "update");
		//Update the tank layout
		if (drawer != null)
		{
			//Layout the tank design
			drawer.layout(getContext());
		}
		//Redraw the room
		invalidate();
	}
	
	// Draws the room
	@Override
	protected final void onDraw(Canvas canvas)
	{
	    ParserDebug.logDebug(TAG, "draw");
		//Draw the tanks
		if (drawer != null)
		{
			//Draw the tank design
			drawer.draw(canvas);
		}
	}
	
    @Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        // One RectF is reused for the full measured size. The renderer's area is updated only if a
        // renderer already exists.
        ParserDebug.logDebug(TAG, "measure");
    	// delegate to super
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
        //Update the room bounds
        bounds.rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		//Set the tank design area
		if (drawer != null) 
		{
			//Update the tank design area
			drawer.setArea(getContext(), bounds.rect);
		}
	}
    
    public final void setSolution(TankVariantManager aSolution) 
    {
    	// A new renderer gets the last measured area, if any, and is laid out for it; otherwise it
    	// gets no area until the next onMeasure() and no layout until update().
    	// This method does not invalidate the view.
    	drawer = new TankDesignRenderer(aSolution);
    	if (!bounds.rect.isEmpty())
    	{
    		drawer.setArea(getContext(), bounds.rect);
    	}
    }
}
