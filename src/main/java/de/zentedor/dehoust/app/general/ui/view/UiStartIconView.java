/*
 * Icon tile with a description, inflated from cview_start_icon. It reads a small-text flag, a
 * drawable and a description from styled attributes, then applies them to the child views. In the
 * layout editor preview, a missing description shows the class's simple name and a missing image
 * leaves the layout's own image in place.
 */
package de.zentedor.dehoust.app.general.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.StringUtils;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.attrs.AttributeIds;
import de.zentedor.tools.ui.LayoutContainer;
import de.zentedor.tools.ui.ViewUtils;

public final class UiStartIconView extends LayoutContainer {

	private static final int[] styleableAttrs = AttributeIds.startIconViewAttrs;
	
	private TextView descriptionView = null;
	private ImageView iconView = null;
	
	public UiStartIconView(final Context context, final AttributeSet set) {
		super(context, set);
        // The array is recycled inside readAttributes and must not be used afterwards.
        final TypedArray attrsets = obtainSetAttributes(set, styleableAttrs);
        readAttributes(attrsets);
	}
	
	private final void readAttributes(final TypedArray styleableInfo) {
		descriptionView = (TextView) findView(R.id.tvViewStartIconDescription);
		iconView = (ImageView) findView(R.id.ivViewStartIcon);
		String name = null;
		Drawable image = null;
		boolean smallText = false;
		if(styleableInfo != null){
        	try{        	
	            // attribute indices: 0 = small text, 1 = image, 2 = description
	            name = styleableInfo.getString(2);
	            image = styleableInfo.getDrawable(1);
	            smallText = styleableInfo.getBoolean(0, false);
        	}finally{
        		styleableInfo.recycle();
        	}
        }
		if(smallText && (descriptionView != null)){
			// The small-text option sets the size in pixels from the cs_dim_textsize_normal
			// dimension.
			descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getDimensionPixels(getContext(), R.dimen.cs_dim_textsize_normal));
		}
		// Example: with no description, edit mode shows "UiStartIconView", while at run time
		// setTitle turns null into an empty string.
		setTitle((name == null) && isInEditMode() ? UiStartIconView.class.getSimpleName() : name);
		// At run time a null image still calls setIcon, which clears the icon; in edit mode a null
		// image is skipped.
		if((image != null) || (!isInEditMode())){
			setIcon(image);
		}
	}
		
    private final void setIcon(final Drawable image) {
		if(iconView != null){
    		iconView.setImageDrawable(image);
    	}
    }
    
    private final void setTitle(final String description) {
        if (descriptionView != null){
        	descriptionView.setText(StringUtils.nullToEmpty(description));
        }
    }
    
    @Override
    protected final boolean shouldDispatchToChildren() {
        return false;
    }
    
    @Override
	protected final int getLayoutId() {
		return R.layout.cview_start_icon;
	}
}
