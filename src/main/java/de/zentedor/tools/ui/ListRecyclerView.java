/*
 * Base list view that adds XML-configured behaviour to RecyclerView: hiding itself while its
 * adapter is empty, a decoration drawn over the children, child padding offered to adapters, and
 * extra views taken from an AdapterContainer. Every adapter set on it passes through
 * AdapterContainer.attachAdapter, which may wrap it. The container is looked up by id on the first
 * measure, and adapterDirty makes that measure rewrap an adapter set earlier. Depending on which
 * lifecycle and result interfaces the adapter implements, onAdapterChanged registers this view
 * with the hosting BaseActivity, whose callbacks are then passed on to the adapter.
 */
package de.zentedor.tools.ui;

import static app.article.ParserDebug.debug;
import static app.article.ParserDebug.logDebug;
import static app.article.ParserDebug.logInfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.res.misc.AttrIds;
import app.article.AndroidAppUtils;
import app.article.NullChecks;
import app.util.MathUtils;
import de.zentedor.tools.ui.fragment.ActionData;
import de.zentedor.tools.ui.fragment.DecorationHelper;
import de.zentedor.tools.ui.fragment.AdapterPaddingProvider;
import de.zentedor.tools.ui.fragment.LifecycleAdapter;
import de.zentedor.tools.ui.fragment.LifecycleAdapter.DestroyAdapter;
import de.zentedor.tools.ui.fragment.LifecycleAdapter.FinishAdapter;
import de.zentedor.tools.ui.fragment.LifecycleAdapter.PauseAdapter;
import de.zentedor.tools.ui.fragment.LifecycleAdapter.ResumeAdapter;
import de.zentedor.tools.ui.fragment.LifecycleAdapter.StopAdapter;
import de.zentedor.tools.ui.fragment.LifecycleCallbacks.CreateCallback;
import de.zentedor.tools.ui.fragment.LifecycleCallbacks.DestroyCallback;
import de.zentedor.tools.ui.fragment.LifecycleCallbacks.PauseCallback;
import de.zentedor.tools.ui.fragment.LifecycleCallbacks.ResumeCallback;
import de.zentedor.tools.ui.fragment.LifecycleCallbacks.StopCallback;
import de.zentedor.tools.ui.fragment.ResultCallback;
import de.zentedor.tools.ui.fragment.ResultHandler;

public abstract class ListRecyclerView extends RecyclerView implements ResumeCallback, StopCallback, PauseCallback, CreateCallback, DestroyCallback, ResultHandler, AdapterPaddingProvider {
    private static final int[] styleAttributes = AttrIds.listRecyclerViewAttrs;

    /**
     * Set from XML; makes onAdapterChanged hide the list while its adapter is null or has no
     * items.
     */
    private boolean hideWhenEmpty = false;
    private DecorationHelper decorator = null;
    /**
     * True while this view is registered with the activity as lifecycle listener; kept in step
     * with whether the adapter is a LifecycleAdapter.
     */
    private boolean modalRegistered = false;
    /**
     * True while this view is added as view listener; kept in step with whether the adapter is a
     * ResultCallback.
     */
    private boolean listRegistered = false;
    /**
     * Id of the AdapterContainer to look up; reset to 0 after one lookup, whether or not it finds
     * anything.
     */
    private int placeholderId = 0;
    private AdapterContainer containerView = null;
    private boolean adapterDirty = true; // Force initial usage
    /**
     * Visibility to restore once the adapter has items again; null until a visibility is requested
     * or an empty adapter hides the list.
     */
    private Integer savedVisibility = null;
    private Rect childPadding;

    protected ListRecyclerView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

        readAttributes( ViewUtils.obtainStyledAttributes(ctx, attrs, styleAttributes) );
    }

    /**
     * The array may be null; then only the decorator step at the end runs.
     */
    private final void readAttributes(TypedArray array) {
        if(array != null) {
            Integer left = null,
                    top = null,
                    right = null,
                    bottom = null;
            int padding = 0;

            try {
                final int count = array.getIndexCount();
                boolean firstDeco = true;

                for(int i=0; i < count; i++) {
                    final int index = array.getIndex(i);

                    if(index == AttrIds.listRecyclerViewHideWhenEmpty) {
                        hideWhenEmpty = array.getBoolean(index, hideWhenEmpty);
                    }
                    else if(index == AttrIds.listRecyclerViewDecorationFirst || index == AttrIds.listRecyclerViewDecorationSecond) {
                        // Either decoration attribute builds the decorator from both at once, so
                        // the second one met is skipped.
                        if(firstDeco) {
                            firstDeco = false;
                            decorator = DecorationHelper.fromAttributes(this, array, AttrIds.listRecyclerViewDecorationFirst, AttrIds.listRecyclerViewDecorationSecond);
                        }
                    }
                    else if(index == AttrIds.listRecyclerViewAdapterContainer) {
                        placeholderId = array.getResourceId(index, placeholderId);
                    }
                    else if(index == AttrIds.listRecyclerViewChildPadding) {
                        padding = array.getDimensionPixelSize(index, padding);
                    }
                    else if(index == AttrIds.listRecyclerViewChildPaddingLeft) {
                        left = array.getDimensionPixelSize(index, left != null ? left.intValue() : 0);
                    }
                    else if(index == AttrIds.listRecyclerViewChildPaddingTop) {
                        top = array.getDimensionPixelSize(index, top != null ? top.intValue() : 0);
                    }
                    else if(index == AttrIds.listRecyclerViewChildPaddingRight) {
                        right = array.getDimensionPixelSize(index, right != null ? right.intValue() : 0);
                    }
                    else if(index == AttrIds.listRecyclerViewChildPaddingBottom) {
                        bottom = array.getDimensionPixelSize(index, bottom != null ? bottom.intValue() : 0);
                    }
                    else if(debug) {
                        logInfo(this, "Unhandled Index: " + index);
                    }
                }
            }
            finally {
                // Recycled only after DecorationHelper.fromAttributes has read from it.
                array.recycle();
            }

            // A general child padding is combined, through unboxOrInt, with each side that was
            // read on its own.
            if(padding != 0){
                left = MathUtils.unboxOrInt(left, padding);
                top = MathUtils.unboxOrInt(top, padding);
                right = MathUtils.unboxOrInt(right, padding);
                bottom = MathUtils.unboxOrInt(bottom, padding);
            }

            // childPadding is built only when anyNotNullOf4 accepts the sides; otherwise it stays
            // null and getAdapterChildPadding returns null.
            if(NullChecks.anyNotNullOf4(left, top, right, bottom)) {
                childPadding = new Rect(
                        MathUtils.unboxOrInt(left,  padding),
                        MathUtils.unboxOrInt(top, padding),
                        MathUtils.unboxOrInt(right, padding),
                        MathUtils.unboxOrInt(bottom, padding)
                );
            }
        }

        DecorationHelper.applyTo(decorator, this);
    }

    /**
     * With no container found yet, attachAdapter returns the adapter unchanged.
     */
    private final Adapter wrapAdapter(Adapter oldAdapter, Adapter newAdapter) {
        return AdapterContainer.attachAdapter(containerView, oldAdapter, newAdapter);
    }

    /**
     * Runs after the list's adapter object has changed. A new inner adapter swapped into a reused
     * wrapper doesn't count, since the list keeps the same wrapper. doneDestroy records that the
     * activity lookup has already been done, even if it found nothing, so later steps reuse
     * activity instead of searching again.
     */
    protected void onAdapterChanged(Adapter oldAdapter, Adapter newAdapter) {
        BaseActivity activity = null;

        boolean doneDestroy;

        // An outgoing DestroyAdapter is told onDestroy only while this view is registered for
        // lifecycle callbacks.
        if (modalRegistered && (oldAdapter != newAdapter) && oldAdapter instanceof DestroyAdapter) {
            if ((activity = ViewUtils.findCompatActivity(getContext())) != null) {
                if (debug) {
                    logDebug(this, "inform adapter onDestroy(): " + AndroidAppUtils.getObjectClassName(oldAdapter));
                }

                ((DestroyAdapter)oldAdapter).onDestroy(activity);
            }

            doneDestroy = true;
        }
        else {
            doneDestroy = false;
        }

        if(hideWhenEmpty){
            final boolean empty = newAdapter == null || newAdapter.getItemCount() == 0;

            if(empty) {
                // Only the first hide records the visibility, so repeated empty adapters don't
                // replace it with GONE. super.setVisibility is used so the override below doesn't
                // overwrite the saved value. Example: a VISIBLE list given an empty adapter
                // becomes GONE, and an adapter with items then restores VISIBLE.
                int visibility = getVisibility();

                if(savedVisibility == null)
                    savedVisibility = visibility;

                if(visibility != GONE)
                    super.setVisibility(GONE);
            }
            else if(savedVisibility != null && getVisibility() != savedVisibility)
                super.setVisibility(savedVisibility);
        }

        if(newAdapter instanceof LifecycleAdapter) {
            if(!modalRegistered) {
                if(!doneDestroy) {
                    activity = ViewUtils.findCompatActivity(getContext());

                    doneDestroy = true;
                }

                // The flag changes only when an activity was found, so a failed lookup is retried
                // on the next adapter change.
                if(activity != null) {
                    modalRegistered = true;

                    activity.registerLifecycleListener(this);
                }
            }
        }
        else {
            if(modalRegistered) {
                if(!doneDestroy) {
                    activity = ViewUtils.findCompatActivity(getContext());

                    doneDestroy = true;
                }

                if(activity != null) {
                    modalRegistered = false;

                    activity.removeLifecycleListener(this);
                }
            }
        }

        if(newAdapter instanceof ResultCallback) {
            if(!listRegistered) {
                if(!doneDestroy) {
                    activity = ViewUtils.findCompatActivity(getContext());
                }

                if(activity != null) {
                    listRegistered = true;

                    activity.addViewListener(this);
                }
            }
        }
        else {
            if(listRegistered) {
                if(!doneDestroy)
                    activity = ViewUtils.findCompatActivity(getContext());

                if(activity != null) {
                    listRegistered = false;

                    activity.removeViewListener(this);
                }
            }
        }
    }

    /**
     * This and the activity callbacks below act only on the adapter currently set on the list,
     * which may be the wrapper from attachAdapter, and only when it implements the interface
     * checked.
     */
    @Override
    public final void onResume4(BaseActivity activity) {
        final Adapter<?> adapter = getAdapter();

        if(adapter instanceof PauseAdapter) {
            if(debug) {
                logDebug(this, "inform adapter onPause(): " + AndroidAppUtils.getObjectClassName(adapter));
            }

            ((PauseAdapter)adapter).onPause(activity);
        }
    }

    @Override
    public final void onDestroy3(BaseActivity activity) {
        final Adapter<?> adapter = getAdapter();

        if(adapter instanceof DestroyAdapter) {
            if(debug) {
                logDebug(this, "inform adapter onDestroy(): " + AndroidAppUtils.getObjectClassName(adapter));
            }

            ((DestroyAdapter)adapter).onDestroy(activity);
        }
    }

    /**
     * Returns the adapter's own result, or false when the adapter is not a ResultCallback.
     */
    @Override
    public final boolean handle(BaseActivity activity, int requestCode, final int resultCode, ActionData data) {
        final Adapter<?> adapter = getAdapter();

        if(adapter instanceof ResultCallback) {
            if(debug) {
                logDebug(this, "inform adapter onModalClosed(): " + AndroidAppUtils.getObjectClassName(adapter));
            }

            final ResultCallback modalAdapter = (ResultCallback)adapter;

            return modalAdapter.handle(activity, requestCode, resultCode, data);
        }

        return false;
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        // The decoration is drawn after the children, so it lies over them.
        super.dispatchDraw(canvas);

        DecorationHelper.draw(decorator, canvas, this, null);
    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        // The decorator's answer chooses between returning super's result, calling super but
        // returning false, and returning false without calling super.
        final DecorationHelper.FitsSystemWindowsResult result = DecorationHelper.fitSystemWindowsFor(decorator, this, insets);

        switch(result) {
            case fswReturnSuperOfOwner:{
                return super.fitSystemWindows(insets);
            }

            case fswReturnFalseAndCallSuperOfOwner: {
                super.fitSystemWindows(insets);

                return false;
            }
        }

        return false;
    }

    @Override
    public Rect getAdapterChildPadding() {
        return childPadding;
    }

    @Override
    public final void onPause4(BaseActivity activity) {
        final Adapter<?> adapter = getAdapter();

        if(adapter instanceof StopAdapter) {
            if(debug) {
                logDebug(this, "inform adapter onStop(): " + AndroidAppUtils.getObjectClassName(adapter));
            }

            ((StopAdapter)adapter).onStop(activity);
        }
    }

    @Override
    public final void onCreate(BaseActivity activity) {
        final Adapter<?> adapter = getAdapter();

        if(adapter instanceof FinishAdapter) {
            if(debug) {
                logDebug(this, "inform adapter finish(): " + AndroidAppUtils.getObjectClassName(adapter));
            }

            ((FinishAdapter)adapter).onFinish(activity);
        }
    }

    @Override
    public final void onStop2(BaseActivity activity) {
        final Adapter<?> adapter = getAdapter();

        if(adapter instanceof ResumeAdapter) {
            if(debug) {
                logDebug(this, "inform adapter onResume(): " + AndroidAppUtils.getObjectClassName(adapter));
            }

            ((ResumeAdapter)adapter).onResume(activity);
        }
    }

    /**
     * The container lookup waits for measuring instead of the constructor, where the view has no
     * parent yet to search from.
     */
    @Override
    @SuppressLint("DrawAllocation")
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(placeholderId != 0) {
            final int id = placeholderId;
            final View view;

            // Cleared before the lookup so it runs at most once, even when nothing is found.
            placeholderId = 0;

            if((view = ViewUtils.findViewInParent(this, id)) instanceof AdapterContainer)
                containerView = AndroidAppUtils.uncheckedCast(view);
        }

        // Rewraps an adapter that was set before the container was known; with null as the old
        // adapter, attachAdapter never reuses a wrapper.
        if(adapterDirty) {
            adapterDirty = false;

            if(containerView != null) {
                final Adapter oldAdapter, newAdapter;
                final Adapter adapter = oldAdapter = getAdapter();
                final Adapter wrapped = newAdapter = wrapAdapter(null, adapter);

                // Only a real replacement swaps the adapter, recycling the existing views, and
                // runs onAdapterChanged.
                if(wrapped != adapter) {
                    super.swapAdapter(newAdapter, true);
                    onAdapterChanged(oldAdapter, newAdapter);
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * wrapped may be null, newAdapter itself or a wrapper; when the wrapper is reused, the list's
     * adapter stays the same, so neither adapterDirty nor onAdapterChanged is triggered.
     */
    @Override
    public final void setAdapter(Adapter newAdapter) {
        final Adapter oldAdapter = getAdapter();
        Adapter wrapped = wrapAdapter(oldAdapter, newAdapter); // might be null

        if(oldAdapter != wrapped)
            adapterDirty = true; // Reset for next onMeasure()

        super.setAdapter(wrapped);

        if(oldAdapter != wrapped)
            onAdapterChanged(oldAdapter, wrapped);
    }

    /**
     * Any visibility requested from outside becomes the one restored after an empty adapter has
     * hidden the list.
     */
    @Override
    public void setVisibility(int visibility) {
        savedVisibility = visibility;

        super.setVisibility(visibility);
    }
}
