/*
 * Base for parcelable dialog fields that each own at most one Android view at a time. attach
 * records the host dialog, asks the subclass for a new view through createView and applies the
 * optional enabled state; release drops the view and hands it to onViewReleased. Parceling writes
 * a flag first and then the subclass fields through writeFields and readFields. That flag tells
 * both sides whether the full configuration block is present.
 */
package app.ui.field;

import android.content.Context;
import android.os.Parcel;
import android.view.View;

import app.article.BundleState;
import app.article.ParcelUtils;
import app.core.events.ParcelableItem;

import de.zentedor.tools.ui.FieldDialog;
import de.zentedor.tools.ui.ViewUtils;

public abstract class FormField<E extends View> implements ParcelableItem {

    /**
     * Null keeps the view's own enabled default; only a value read from a parcel is applied.
     */
    private Boolean enabled = null;
    protected E view;
    private FieldDialog host;
    
    /**
     * When true, writeToParcel marks the output as not full, so readFields skips the configuration
     * block; release resets it.
     */
    private boolean suppressed = false;
    
    public final E attach(Context context, FieldDialog dialog) {
        host = dialog;
        E e = createView(context);
        view = e;
        
        if (enabled != null)
            e.setEnabled(enabled);

        return view;
    }
    
    protected abstract E createView(Context paramContext);
    
    @Override
    public final int describeContents() {
        return 0;
    }
    
    public abstract void commitText();
    
    public abstract void applyTo(BundleState paramBundleState, String paramString);

    public boolean canFocus() {
        return view != null && view.isFocusable();
    }
    
    public boolean isFullWidth() {
        return false;
    }
    
    protected final Context getContext() {
        return ViewUtils.getViewContext(view);
    }
    
    public final E getView() {
        return view;
    }
    
    public void onViewReleased(E e) 
    {
        // Subclasses can override this method to release owned resources etc.
        // Called from release() with the view that was dropped.
    }
    
    public abstract void readValue(BundleState paramBundleState, String paramString);
    
    public void release() 
    {
        suppressed = false;
        
        E e = view;
        if (e != null)
        {
            // The field forgets the view before the callback, so getView returns null inside
            // onViewReleased.
            view = null;
            onViewReleased(e);
        }
    }
    
    public final void setSuppressed(boolean p) {
        suppressed = p;
    }

    protected void readFields(Parcel src, boolean full) {
        if (full)
            enabled = ParcelUtils.readBooleanObject(src);
    }
    
    protected void writeFields(Parcel dst, boolean full) {
        if (full)
        {
            ParcelUtils.writeBooleanObject(dst, enabled);
        }
    }
    
    @Override
    public final void readFromParcel(Parcel src) 
    {
        // The leading flag decides how much readFields consumes, which keeps reader and writer in
        // step.
        readFields(src, ParcelUtils.readFlag(src));
    }
    
    @Override
    public final void writeToParcel(Parcel dst, int flags) 
    {
        // full is the inverse of suppressed.
        boolean full = !suppressed;
        ParcelUtils.writeFlag(dst, full);
        writeFields(dst, full);   
    }

}
