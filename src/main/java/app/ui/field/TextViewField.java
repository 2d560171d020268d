/*
 * Display-only form field that shows a TextView with optional style, gravity and a leading
 * drawable. The visible text is the hint TextSequence and there is no separate value, so
 * commitText does nothing. Configuration is parcelled in the full block after FormField's data;
 * when the field is suppressed only the leading flag is written.
 */
package app.ui.field;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import app.article.BundleState;
import app.article.ParcelUtils;
import app.core.events.ParcelableItem;

import d.a.d.k.a0.text.TextSequence;

import de.zentedor.tools.ui.ViewUtils;

public final class TextViewField extends FormField<TextView> {

    public static final Parcelable.Creator<TextViewField> CREATOR = new ParcelableItem.ParcelableItemCreator<TextViewField>() {

        @Override
        protected final TextViewField newInstance() {
            return new TextViewField();
        }

        @Override
        public final TextViewField[] newArray(int size) {
            return new TextViewField[size];
        }
    };
    
    private TextSequence hint = null;
    private Integer textStyle = null;
    private Integer gravity = null;
    private Integer drawableRes = null;
    
    @Override
    protected final TextView createView(Context context) {
        
        TextView res = new TextView(context);
        // The hint is the visible text; a missing hint shows as empty.
        res.setText(hint == null ? "" : hint.getTrimmedText(context));
        
        if (textStyle != null)
            res.setTypeface(null, textStyle);
        if (gravity != null)
            res.setGravity(gravity);
        
        if (drawableRes != null)
        {
            Drawable drawable = ViewUtils.getDrawableCompat(context, drawableRes);
            if (drawable != null)
            {
                // From API 17 the drawable goes on the start side, so it follows right-to-left
                // layouts; older versions put it on the left.
                if (Build.VERSION.SDK_INT >= 17)
                    res.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                else
                    res.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                // The gap between drawable and text is 5dp converted to pixels for this view.
                res.setCompoundDrawablePadding(ViewUtils.dpToPxForView(res, 5f));
            }
        }
        
        return res;
    }
    
    public final TextSequence getHint() {
        if (hint == null)
            hint = new TextSequence();
        return hint;
    }

    @Override
    public final void applyTo(BundleState s, String name) {
        s.restoreViewState(name, getView());
    }

    @Override
    public final void readValue(BundleState s, String name) {
        s.saveViewState(name, getView());
    }

    @Override
    protected void readFields(Parcel src, boolean full) 
    {
        super.readFields(src, full);
        
        // Order mirrors writeFields: style, gravity, drawable, then hint.
        if (full)
        {
            this.textStyle = ParcelUtils.readIntegerNullable(src);
            this.gravity = ParcelUtils.readIntegerNullable(src);
            this.drawableRes = ParcelUtils.readIntegerNullable(src);
            this.hint = TextSequence.fromParcel(src);
        }
    }

    @Override
    public final void commitText() 
    {
    }

    @Override
    protected void writeFields(Parcel dst, boolean full) 
    {
        super.writeFields(dst, full);
        
        if (full)
        {
            ParcelUtils.writeIntegerNullable(dst, this.textStyle);
            ParcelUtils.writeIntegerNullable(dst, this.gravity);
            ParcelUtils.writeIntegerNullable(dst, this.drawableRes);
            TextSequence.toParcel(dst, this.hint);
        }
    }
    
    public final TextViewField setDrawable(int p) {
        // Zero clears the drawable, since 0 is not a valid resource id.
        drawableRes = p == 0 ? null : p;
        return this;
    }
    
    public final TextViewField setGravity(int p) {
        gravity = p;
        return this;
    }
}
