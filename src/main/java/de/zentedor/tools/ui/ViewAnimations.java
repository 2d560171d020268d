/*
 * Provides shortcuts for activity transitions, plus animations that change a view's layout height.
 * The create/build chain turns a direction, duration, delay and optional start and end heights
 * into an ExpandAnimation or a CollapseAnimation. Both share BaseHeightAnimation, which sets the
 * layout height on each frame, can pin the heights of visible children while it runs, and puts the
 * view's original layout height back on the last frame. Integer.MIN_VALUE as the target means the
 * height is measured, by measureExpandedHeight for expansion or from the current measured height
 * for collapse. HeightAnimation is a separate linear animation driven by a start height and a
 * delta.
 */
package de.zentedor.tools.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import app.res.misc.AnimRes;

import java.util.ArrayList;

public final class ViewAnimations {
	
	/**
	 * Each transition helper ignores a null activity and applies the enter/exit animation pair
	 * named after it.
	 */
	public static final void applyOpenTransition(final Activity host) {
		if (host != null) host.overridePendingTransition(AnimRes.OPEN_ENTER, AnimRes.OPEN_EXIT);
	}
	public static final void applyCloseTransition(final Activity host) {
		if (host != null) host.overridePendingTransition(AnimRes.CLOSE_ENTER, AnimRes.CLOSE_EXIT);
	}
	public static final void applyModalTransition(final Activity host) {
		if (host != null) host.overridePendingTransition(AnimRes.MODAL_ENTER, AnimRes.MODAL_EXIT);
	}
	public static final void applyPushTransition(final Activity host) {
		if (host != null) host.overridePendingTransition(AnimRes.PUSH_ENTER, AnimRes.PUSH_EXIT);
	}
	
	public static final Animation createHeightAnimation(final boolean expansion, final long duration, final View v, final boolean withChildren) {
		return createDelayedHeightAnimation(expansion, duration, v, withChildren, 0);
	}
	/**
	 * Starts from 0 with a measured target (Integer.MIN_VALUE).
	 */
	public static final Animation createDelayedHeightAnimation(final boolean expansion, final long duration, final View v, final boolean withChildren, final long delay) {
		return createSizedHeightAnimation(expansion, duration, v, withChildren, delay, 0, Integer.MIN_VALUE);
	}
	/**
	 * A collapse created through this method hides the view when it ends.
	 */
	public static final Animation createSizedHeightAnimation(final boolean expansion, final long duration, final View v, final boolean withChildren, final long delay, final int from, final int to) {
		return buildHeightAnimation(expansion, duration, v, withChildren, delay, from, to, true);
	}
	public static final Animation buildHeightAnimation(final boolean expansion, final long duration, final View v, final boolean withChildren, final long delay, final int from, final int to, final boolean gone) {
		Animation baseAnim=null;
		// The view's layout height before the animation, which may be WRAP_CONTENT or
		// MATCH_PARENT, is applied on the last frame, so the view ends in its original layout mode
		// rather than at a fixed pixel size.
		final int finalHeight=v.getLayoutParams().height;
		if (delay > 0) {
			// with a start delay the target height is only measured on the first frame
			BaseHeightAnimation.SizeProvider sizes=new BaseHeightAnimation.SizeProvider() {
				@Override public final BaseHeightAnimation.Size resolveSize(View v) {
					ViewGroup.LayoutParams params=v.getLayoutParams();
					int startHeight=params.height;
					// ExpandAnimation has already set the height to from. For the measurement the
					// original height is put back briefly, then restored before returning.
					if (expansion && (to == Integer.MIN_VALUE)) params.height=finalHeight;
					int resultHeight = ((to == Integer.MIN_VALUE) ? (expansion ? (measureExpandedHeight(v)) : ((v.getMeasuredHeight()))) : (to));
					params.height=startHeight;
					return new BaseHeightAnimation.Size(from, resultHeight, finalHeight);
				}
			};
			if (expansion) baseAnim=new ExpandAnimation(v, sizes, from, withChildren);
			else baseAnim=new CollapseAnimation(v, sizes, gone, withChildren);
		} else {
			// Without a delay the target is measured now, before any height has changed.
			int toHeight=(to==Integer.MIN_VALUE)?((expansion?measureExpandedHeight(v):v.getMeasuredHeight())):(to);
			if (expansion) baseAnim=new ExpandAnimation(v, from, toHeight, finalHeight, withChildren);
			else baseAnim=new CollapseAnimation(v, from, toHeight, finalHeight, gone, withChildren);
		}
		baseAnim.setStartOffset(delay);
		baseAnim.setDuration(duration);
		return baseAnim;
	}
	/**
	 * No delay, a start height of 0 and a measured target; a collapse hides the view at the end.
	 */
	public static final void startHeightAnimation(final boolean expansion, final long duration, final View v, final boolean withChildren, final Animation.AnimationListener listener) {
		Animation anim=createHeightAnimation(expansion, duration, v, withChildren);
		anim.setAnimationListener(listener);
		anim.start();
		v.startAnimation(anim);
	}
	
	/**
	 * Measures the height v would take if visible. It forces v visible, re-measures an ancestor so
	 * that v is measured in context, then restores v's previous visibility.
	 */
	public static final int measureExpandedHeight(final View v) {
		int vis=v.getVisibility();
		ViewUtils.setVisible(v, true);
		ViewParent parent=v.getParent();
		View measureView=v;
		ViewGroup.LayoutParams mParams;
		boolean useParams=false;
		// walk up to the first ancestor whose height is not wrap_content
		while ((!useParams) && (parent != null)) {
			ViewParent nextParent=parent.getParent();
			if (parent instanceof View) {
				measureView=(View)parent;
				mParams=measureView.getLayoutParams();
				useParams=((mParams != null) && (mParams.height != ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			parent=nextParent;
		}
		int widthSpec;
		int heightSpec;
		// If every View ancestor wraps its height, the topmost one reached (or v itself when it
		// has no View ancestor) is measured without constraints. Otherwise the ancestor that was
		// found is measured exactly at its current measured size, so v gets the width of the real
		// layout.
		if (!useParams) {
			widthSpec=View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			heightSpec=View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		} else {
			widthSpec=View.MeasureSpec.makeMeasureSpec(measureView.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
			heightSpec=View.MeasureSpec.makeMeasureSpec(measureView.getMeasuredHeight(), View.MeasureSpec.EXACTLY);
		}
		measureView.measure(widthSpec, heightSpec);
		// v's height comes from the ancestor's measure pass, not from measuring v alone.
		int measuredHeight=v.getMeasuredHeight();
		ViewUtils.setVisibilitySafe(v, vis);
		return measuredHeight;
	}
	
	private abstract static class BaseHeightAnimation extends Animation {
		/**
		 * Heights for one run: from and delta feed the per-frame formula and finalHeight is
		 * applied on the last frame; to is used only to compute delta.
		 */
		static final class Size {
			private final int from;
			private final int to;
			private final int delta;
			private final int finalHeight;
			private Size(final int from, final int to, final int finalHeight) {
				super();
				this.from=from;
				this.to=to;
				this.delta=(this.to-this.from);
				this.finalHeight=finalHeight;
			}
		}//Size
		static interface SizeProvider {
			public Size resolveSize(final View target);
		}//SizeProvider
		/**
		 * Saves a child's layout height and pins it to the child's measured height, so the child
		 * keeps its size while the parent's height changes. A child without params saves 0 and is
		 * not pinned.
		 */
		private static final class ChildState {
			private final View view;
			private final int savedHeight;
			private ChildState(final View v) {
				super();
				this.view=v;
				ViewGroup.LayoutParams params=v.getLayoutParams();
				if (params == null) savedHeight=0;
				else {
					savedHeight=params.height;
					params.height=v.getMeasuredHeight();
				}
			}
			private final View getView() {
				return view;
			}
			private final void restoreHeight() {
				ViewGroup.LayoutParams params=view.getLayoutParams();
				if (params != null) params.height=savedHeight;
			}
		}//ChildState
		private static final class ChildList extends ArrayList<ChildState> {
			private boolean attached=false;
			private final ViewGroup parent;
			private ChildList(final ViewGroup parent) {
				super();
				this.parent=parent;
			}
			private final void addChild(final View v) {
				ChildState newChild=new ChildState(v);
				add(newChild);
			}
			private final void attachChildren() {
				// The flag stops a list that the constructor already filled from being filled
				// again on the first frame; only visible children are captured.
				if (!attached) {
					attached=true;
					View child;
					for (int i=0; i < parent.getChildCount(); i++) {
						child=parent.getChildAt(i);
						if (ViewUtils.isVisible(child)) addChild(child);
					}
				}
			}
			private final ChildState findChildState(final View view) {
				ChildState result=null;
				if (view != null) {
					for (ChildState state : this) {
						if (state.getView() == view) {
							result=state;
							break;
						}
					}
				}
				return result;
			}
			/**
			 * Saved heights are restored only for views that are still children; clear() drops the
			 * states of removed children without restoring them.
			 */
			private final void restoreChildren() {
				ChildState state;
				for (int i=0; i < parent.getChildCount(); i++) {
					state=findChildState(parent.getChildAt(i));
					if (state != null) {
						state.restoreHeight();
						remove(state);
					}
				}
				clear();
			}
		}//ChildList
		
		protected final View view;
		private Size size=null;
		private SizeProvider sizeProvider=null;
		private ChildList childList;
		
		private boolean firstFrame=true;
		private AnimationListener listener=null;
		
		/**
		 * With known sizes, children are pinned at construction. With a provider, pinning waits
		 * for the first frame, when the size is also resolved.
		 */
		protected BaseHeightAnimation(final View v, final Size size, final Integer initialHeight, final boolean withChildren) {
			super();
			this.view=v;
			this.size=size;
			this.childList=createChildList(v, withChildren);
			if (this.childList != null) childList.attachChildren();
			applyStartHeight(initialHeight);
		}
		protected BaseHeightAnimation(final View v, final SizeProvider provider, final Integer initialHeight, final boolean withChildren) {
			super();
			this.view=v;
			this.sizeProvider=provider;
			this.childList=createChildList(v, withChildren);
			applyStartHeight(initialHeight);
		}
		
		private static final ChildList createChildList(final View view, final boolean withChildren) {
			return (withChildren && (view instanceof ViewGroup)) ? (new ChildList((ViewGroup)view)) : (null);
		}
		/**
		 * A start height (expansion) is applied at once, while null (collapse) keeps the current
		 * height. In both cases the view is made visible immediately.
		 */
		private final void applyStartHeight(final Integer initialHeight) {
			if (initialHeight != null) {
				view.getLayoutParams().height=initialHeight.intValue();
				ViewUtils.setVisible(view, true);
				view.requestLayout();
			} else ViewUtils.setVisible(view, true);
		}
		@Override protected final void applyTransformation(final float interpolatedTime, final Transformation t) {
			// First-frame work runs once: children are pinned and the provider is asked for the
			// size, after which the provider is released.
			if (firstFrame) {
				firstFrame=false;
				if (childList != null) childList.attachChildren();
				if ((size == null) && (sizeProvider != null)) {
					size=sizeProvider.resolveSize(view);
					sizeProvider=null;
				}
			}
			final boolean finish=(interpolatedTime == 1f);
			if (size != null) {
				int height;
				ViewGroup.LayoutParams params=view.getLayoutParams();
				// Example: an expansion from 0 to 200 gives 0+200*0.25=50 at t 0.25; on the last
				// frame the height becomes finalHeight, for instance WRAP_CONTENT.
				if (finish) height=size.finalHeight;
				else {
					int base=size.from;
					float value=interpolateHeight(size.delta, interpolatedTime);
					height=base+(int)(value);
				}
				params.height=height;
			}
			// Layout is requested on every frame, even when no size was resolved.
			view.requestLayout();
			if (finish) {
				if (childList != null) childList.restoreChildren();
				onFinished();
			}
			// The Animation superclass never receives the listener because setAnimationListener is
			// overridden. These calls and the one in start() are its only callbacks, and each
			// non-final frame is reported as a repeat.
			if (listener != null) {
				if (finish) listener.onAnimationEnd(this);
				else listener.onAnimationRepeat(this);
			}
		}
		
		protected abstract float interpolateHeight(final int time, final float factor);
		protected abstract void onFinished();
		
		@Override public final boolean willChangeBounds() {
			return true;
		}
		@Override public final void setAnimationListener(final AnimationListener listener) {
			this.listener=listener;
		}
		@Override public final void start() {
			if (listener != null) listener.onAnimationStart(this);
			super.start();
		}
		
	}//BaseHeightAnimation
	private static final class ExpandAnimation extends BaseHeightAnimation {
		private ExpandAnimation(final View v, final int from, final int to, final int finalHeight, final boolean withChildren) {
			super(v, (new Size(from, to, finalHeight)), Integer.valueOf(from), withChildren);
		}
		private ExpandAnimation(final View v, final SizeProvider sizeProvider, final int from, final boolean withChildren) {
			super(v, sizeProvider, Integer.valueOf(from), withChildren);
		}
		@Override protected final float interpolateHeight(final int delta, final float factor) {
			return delta*factor;
		}
		@Override protected final void onFinished() {
		}
	}//ExpandAnimation
	private static final class CollapseAnimation extends BaseHeightAnimation {
		private final boolean hideWhenDone;
		private CollapseAnimation(final View v, final int from, final int to, final int finalHeight, final boolean hideWhenDone, final boolean withChildren) {
			super(v, (new Size(from, to, finalHeight)), null, withChildren);
			this.hideWhenDone=hideWhenDone;
		}
		private CollapseAnimation(final View v, final SizeProvider sizeProvider, final boolean hideWhenDone, final boolean withChildren) {
			super(v, sizeProvider, null, withChildren);
			this.hideWhenDone=hideWhenDone;
		}
		@Override protected final float interpolateHeight(final int delta, final float factor) {
			// The formula is reversed: with from 0 and a measured to of 200, t 0.25 gives
			// 0+200*0.75=150, so the height shrinks toward from.
			return delta*(1f-factor);
		}
		@Override protected final void onFinished() {
			if (hideWhenDone) ViewUtils.setVisible(view, false);
		}
	}//CollapseAnimation
	
	/**
	 * Changes the height linearly as startHeight + heightDelta * t. Example: 100 and -60 give 70
	 * at t 0.5 and 40 at the end. If the view's params were WRAP_CONTENT at construction, the last
	 * frame switches back to WRAP_CONTENT instead of keeping 40.
	 */
	public static final class HeightAnimation extends Animation {
		private boolean wrapContent;
		private final int startHeight;
		private int heightDelta;
		private final View view;
		public HeightAnimation(final View v, final int startHeight, final int heightDelta) {
			super();
			this.view=v;
			this.startHeight=startHeight;
			this.heightDelta=heightDelta;
			ViewGroup.LayoutParams params=v.getLayoutParams();
			this.wrapContent=((params != null) && (params.height == ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		@Override protected final void applyTransformation(final float interpolatedTime, final Transformation t) {
			view.getLayoutParams().height=(int)(startHeight+heightDelta*interpolatedTime);
			if ((interpolatedTime >= 1f) && wrapContent) {
				view.getLayoutParams().height=ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			view.requestLayout();
		}
		@Override public final boolean willChangeBounds() {
			return true;
		}
		
		/**
		 * Keeps the computed pixel height after the last frame even if the view started as
		 * WRAP_CONTENT; returns this so calls can be chained.
		 */
		public final HeightAnimation useFixedHeight() {
			this.wrapContent=false;
			return this;
		}
		
	}//HeightAnimation
	
}//ViewAnimations
