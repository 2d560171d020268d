/*
 * View that draws an optional foreground drawable over its normal content, placed by a gravity
 * value within either the full view bounds or the padded area. The constructor reads the gravity,
 * the drawable and the bounds mode from styled attributes. Layout, size and drawable changes only
 * set a dirty flag; draw recomputes the bounds lazily when the flag is set, then paints after
 * super.draw. State, hotspot and jump-to-state events are forwarded so a stateful foreground
 * follows presses.
 */
package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.f0;

import c.a.a.b.i;

public class c_2 extends f0 {
    private Drawable q;
    private final Rect r_2 = new Rect();
    private final Rect s = new Rect();
    /**
     * Gravity used to place the foreground; it starts at 119 unless the attribute overrides it.
     */
    private int t = 119;
    /**
     * True places the foreground over the whole view, false inside the padding.
     */
    protected boolean u = true;
    /**
     * Set whenever the foreground bounds must be recomputed; only draw clears it.
     */
    boolean v = false;

    public c_2(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public c_2(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        TypedArray attributes = e.h(context, attributeSet, i.P, defStyleAttr, 0);
        this.t = attributes.getInt(i.R, this.t);
        Drawable drawable = attributes.getDrawable(i.Q);
        if (drawable != null) {
            setForeground(drawable);
        }
        this.u = attributes.getBoolean(i.S, true);
        attributes.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Drawable drawable = this.q;
        if (drawable != null) {
            if (this.v) {
                this.v = false;
                Rect container = this.r_2;
                Rect outBounds = this.s;
                int width = getRight() - getLeft();
                int height = getBottom() - getTop();
                if (this.u) {
                    container.set(0, 0, width, height);
                } else {
                    container.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
                }
                // Example: a 200 by 100 view with 10 padding on every side and u false gives the
                // container (10,10,190,90); Gravity.apply then fits the drawable's intrinsic size
                // into it according to t and writes the result into s.
                Gravity.apply(this.t, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), container, outBounds);
                drawable.setBounds(outBounds);
            }
            drawable.draw(canvas);
        }
    }

    @Override
    @TargetApi(21)
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        Drawable drawable = this.q;
        if (drawable != null) {
            drawable.setHotspot(x, y);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable drawable = this.q;
        if (drawable != null && drawable.isStateful()) {
            this.q.setState(getDrawableState());
        }
    }

    @Override
    public Drawable getForeground() {
        return this.q;
    }

    @Override
    public int getForegroundGravity() {
        return this.t;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        Drawable drawable = this.q;
        if (drawable != null) {
            drawable.jumpToCurrentState();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // ORing keeps a pending recompute from an earlier change, and layout never clears the
        // flag.
        this.v = changed | this.v;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.v = true;
    }

    @Override
    public void setForeground(Drawable drawable) {
        Drawable previous = this.q;
        if (previous != drawable) {
            if (previous != null) {
                // Detaching the old drawable's callback and unscheduling it stops it from
                // invalidating or animating this view after replacement.
                previous.setCallback(null);
                unscheduleDrawable(this.q);
            }
            this.q = drawable;
            this.v = true;
            if (drawable != null) {
                // A view flagged to skip drawing would never call draw, so the flag is turned off
                // while a foreground exists and back on when it is removed.
                setWillNotDraw(false);
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    drawable.setState(getDrawableState());
                }
                int gravity = this.t;
                if (gravity == 119) {
                    Rect rect = new Rect();
                    drawable.getPadding(rect);
                }
            } else {
                setWillNotDraw(true);
            }
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void setForegroundGravity(int gravity) {
        if (this.t != gravity) {
            // Adds 8388611 when no bits of mask 8388615 are set and 48 when no bits of 112 are
            // set, so the stored value has bits in both groups; a value equal to the current one
            // skips this step.
            if ((8388615 & gravity) == 0) {
                gravity |= 8388611;
            }
            if ((gravity & 112) == 0) {
                gravity |= 48;
            }
            this.t = gravity;
            if (gravity == 119) {
                Drawable drawable = this.q;
                if (drawable != null) {
                    Rect rect = new Rect();
                    drawable.getPadding(rect);
                }
            }
            requestLayout();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable drawable) {
        // Claiming the foreground here lets its invalidation and scheduling callbacks act on this
        // view.
        return super.verifyDrawable(drawable) || drawable == this.q;
    }
}
