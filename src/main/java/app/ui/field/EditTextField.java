/*
 * Form field that builds an EditText from stored settings and can travel inside a Parcel. The
 * settings (hint, line limits, input type, IME options, filters, select-all) are applied when
 * FormField.attach calls createView. The entered text lives in a LocalizedText that commitText
 * fills from the view. writeFields and readFields mirror each other field by field after the base
 * class data. When the field is suppressed only the text is written, so the configuration is
 * skipped but typed content is kept. Live view state goes through BundleState in applyTo and
 * readValue.
 */
package app.ui.field;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.widget.EditText;

import app.article.BundleState;
import app.article.ParcelUtils;
import app.core.events.ParcelableItem;
import app.util.CollectionUtils;

import d.a.d.k.a0.text.LocalizedText;
import d.a.d.k.a0.text.TextSequence;

import java.util.ArrayList;
import java.util.List;

public final class EditTextField extends FormField<EditText> {
    
    /**
     * newInstance yields an unconfigured field that carries the defaults declared below.
     */
    public static final Parcelable.Creator<EditTextField> CREATOR = new ParcelableItem.ParcelableItemCreator<EditTextField>() {

        @Override
        protected final EditTextField newInstance() {
            return new EditTextField();
        }

        @Override
        public final EditTextField[] newArray(int size) {
            return new EditTextField[size];
        }
    };
    
    private TextSequence hint = null;
    private LocalizedText text = null;
    
    private boolean singleLine = true;
    /**
     * Null leaves the EditText's own default; inputType and imeOptions follow the same rule.
     */
    private Integer maxLines = null;
    
    private Integer inputType = null;
    
    /**
     * Minimum width in ems, applied on every view; 20 unless a parcel supplies another value.
     */
    private int minEms = 20;
    private boolean selectAllOnFocus = false;
    private Integer imeOptions = null;
    private List<?> filters = null;
    
    @Override
    protected final EditText createView(Context context) 
    {
        EditText res = new EditText(context);
        // A missing hint or text shows as empty rather than null.
        res.setHint(hint == null ? "" : hint.getTrimmedText(context));
        res.setText(text != null ? text.getTrimmedText(context) : "");
        
        // maxLines is applied before singleLine, and singleLine is set on every view whatever its
        // value.
        if (maxLines != null)
            res.setMaxLines(maxLines);
        
        res.setSingleLine(singleLine);
        res.setMinEms(minEms);
    
        if (imeOptions != null)
            res.setImeOptions(imeOptions);
        if (inputType != null)
            res.setInputType(inputType);
        // Filter entries are copied into an InputFilter array, so the list must hold only
        // InputFilter objects; a null or empty list leaves the view's filters unchanged.
        if (!CollectionUtils.isNullOrEmpty(filters))
        {
            InputFilter[] arr = new InputFilter[filters.size()];
            CollectionUtils.copyTo(filters, arr, 0);
            res.setFilters(arr);
        }
            
        if (selectAllOnFocus)
            res.setSelectAllOnFocus(true);
        
        return res;
    }
    
    @Override
    public final boolean isFullWidth() {
        return true;
    }
   
    public final TextSequence getHint() {
        if (hint == null)
            hint = new TextSequence();
        return hint;
    }

    public final LocalizedText getText() {
        if (text == null)
            text = new LocalizedText();
        return text;
    }

    @Override
    public final void applyTo(BundleState s, String name) {
        // Restores the EditText's saved view state from the bundle under name; readValue is the
        // saving counterpart.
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
        
        // The read order must match writeFields exactly and comes after FormField's enabled flag.
        if (full)
        {
            this.singleLine = ParcelUtils.readFlag(src);
            this.maxLines = ParcelUtils.readIntegerNullable(src);
            this.minEms = ParcelUtils.readIntValue(src);
            this.inputType = ParcelUtils.readIntegerNullable(src);
            this.selectAllOnFocus = ParcelUtils.readFlag(src);
            this.hint = TextSequence.fromParcel(src);
            this.imeOptions = ParcelUtils.readIntegerNullable(src);
            
            // Filters follow a presence flag; when the flag is false the current list is left
            // unchanged.
            if (ParcelUtils.readFlag(src))
                ParcelUtils.readParcelableCollection(src, (List) (this.filters = new ArrayList<>()));
        }

        // The text is read whether or not the full block was written.
        text = ParcelUtils.readTypedParcelable(src, LocalizedText.class);

    }

    @Override
    public final void commitText() 
    {
        EditText p = getView();
        // With no attached view nothing is committed; otherwise the view's content replaces the
        // stored text, and the LocalizedText is created if needed.
        if (p != null)
            getText().setText(p.getText().toString());
    }

    @Override
    protected void writeFields(Parcel dst, boolean full) 
    {
        super.writeFields(dst, full);
        
        if (full)
        {
            ParcelUtils.writeFlag(dst, this.singleLine);
            ParcelUtils.writeIntegerNullable(dst, this.maxLines);
            ParcelUtils.writeIntValue(dst, this.minEms);
            ParcelUtils.writeIntegerNullable(dst, this.inputType);
            ParcelUtils.writeFlag(dst, this.selectAllOnFocus);
            TextSequence.toParcel(dst, this.hint);
            ParcelUtils.writeIntegerNullable(dst, this.imeOptions);
            
            // A null list writes only a false flag; otherwise a true flag is followed by the
            // items.
            if (this.filters == null)
            {
                ParcelUtils.writeFlag(dst, false);
            }
            else
            {
                ParcelUtils.writeFlag(dst, true);
                ParcelUtils.writeParcelableItems(dst, (List) this.filters);
            }
        }
        
        // Written even when suppressed, so entered text survives a short parcel.
        ParcelUtils.writeParcelable(dst, this.text);
    }
    
    public final EditTextField setInputType(int value) {
        this.inputType = value;
        return this;
    }
    
    public final EditTextField enableSelectAll() {
        selectAllOnFocus = true;
        return this;
    }
}
