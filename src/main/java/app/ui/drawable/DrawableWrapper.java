/*
 * Forwards Drawable calls to a held drawable so that subclasses override only what they change,
 * such as the intrinsic size. Most getters and setters pass straight through. setBounds first
 * stores the bounds on this drawable through the superclass, then hands them to the wrapped
 * drawable through the overridable applyBounds hook. Opacity, state, constant state and
 * transparent region are reported by final methods, so subclasses cannot change them.
 */
package app.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

public abstract class DrawableWrapper
    extends
    Drawable
{
    /**
     * Set once in the constructor and never checked for null, so a null drawable fails on the
     * first forwarded call.
     */
    protected final Drawable wrapped;


    protected DrawableWrapper(final Drawable wrapped)
    {
        this.wrapped = wrapped;
    }


    /**
     * Called by setBounds after this drawable's own bounds are stored; an override can pass
     * adjusted bounds to the wrapped drawable instead of the same four values.
     */
    protected void applyBounds(final int left,
                               final int top,
                               final int right,
                               final int bottom)
    {
        this.wrapped.setBounds(left, top, right, bottom);
    }


    @Override
    public void clearColorFilter()
    {
        this.wrapped.clearColorFilter();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void draw(final Canvas canvas)
    {
        this.wrapped.draw(canvas);
    }


    @Override
    public final int getChangingConfigurations()
    {
        return this.wrapped.getChangingConfigurations();
    }


    @Override
    public final ConstantState getConstantState()
    {
        return this.wrapped.getConstantState();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int getIntrinsicHeight()
    {
        return this.wrapped.getIntrinsicHeight();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int getIntrinsicWidth()
    {
        return this.wrapped.getIntrinsicWidth();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final int getOpacity()
    {
        return this.wrapped.getOpacity();
    }


    @Override
    public final int[] getState()
    {
        return this.wrapped.getState();
    }


    @Override
    public final Region getTransparentRegion()
    {
        return this.wrapped.getTransparentRegion();
    }


    @Override
    public final boolean isStateful()
    {
        return this.wrapped.isStateful();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void jumpToCurrentState()
    {
        this.wrapped.jumpToCurrentState();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void setAlpha(final int alpha)
    {
        this.wrapped.setAlpha(alpha);
    }


    @Override
    public void setBounds(final int left,
                          final int top,
                          final int right,
                          final int bottom)
    {
        // The superclass call keeps getBounds on this wrapper in step with the wrapped drawable;
        // without it this wrapper's own bounds would stay stale.
        super.setBounds(left, top, right, bottom);
        applyBounds(left, top, right, bottom);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void setChangingConfigurations(final int configs)
    {
        this.wrapped.setChangingConfigurations(configs);
    }


    @Override
    public void setColorFilter(final int color,
                               final PorterDuff.Mode mode)
    {
        this.wrapped.setColorFilter(color, mode);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void setColorFilter(final ColorFilter cf)
    {
        this.wrapped.setColorFilter(cf);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void setDither(final boolean dither)
    {
        this.wrapped.setDither(dither);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean setState(final int[] stateSet)
    {
        // Returns whether the wrapped drawable's state changed; this wrapper's own state is left
        // untouched, and getState also reads from the wrapped drawable.
        return this.wrapped.setState(stateSet);
    }
}
