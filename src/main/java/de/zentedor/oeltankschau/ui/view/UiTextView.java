/*
 * A form field whose view is a text view inflated from ui_text_view; tapping the text opens a web
 * subpage for the info_text string resource. It holds no answer value, so committing text and
 * writing or reading bundle state do nothing. release detaches the click listener before the
 * superclass releases the rest.
 */
package de.zentedor.oeltankschau.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.subpage.WebSubpageFragment;
import app.article.BundleState;
import app.core.events.ParcelableItem;
import app.ui.field.FormField;
import app.res.ids.FragmentLayouts;
import app.res.ids.ResourceIds;
import app.res.ids.StringResources;

import de.zentedor.tools.ui.ViewUtils;

/**
 * UiTextView.
 */
public final class UiTextView extends FormField implements View.OnClickListener
{
    /**
     * The Constant CREATOR.
     */
    public static final Parcelable.Creator<UiTextView> CREATOR = new ParcelableItem.ParcelableItemCreator<UiTextView>()
    {
        // Part of the Parcelable creator, which builds new empty instances through newInstance.
        @Override
        public final UiTextView[] newArray(int size)
        {
            return new UiTextView[size];
        }

        @Override
        protected final UiTextView newInstance()
        {
            return new UiTextView();
        }
    };

    private TextView textView = null;

    @SuppressLint("InflateParams")
    @Override
    protected final View createView(Context context)
    {
        // If the inflater service is missing, view keeps whatever it held before, and the text
        // view is only looked up when view is non-null.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null)
        {
            view = inflater.inflate(FragmentLayouts.ui_text_view, null);
        }

        if (view != null)
        {
            textView = (TextView) view.findViewById(ResourceIds.text_view);
            ViewUtils.setOnClick(this, textView);
        }
        return view;
    }

    @Override
    public final void release()
    {
        if (textView != null)
        {
            textView.setOnClickListener(null);
        }
        // Cleared after detaching, so a released field no longer matches any view in onClick.
        textView = null;
        super.release();
    }

    @Override
    public final void commitText()
    {
        // not used here..
    }

    @Override
    public final void applyTo(BundleState bundleState, String key)
    {

    }

    @Override
    public final void readValue(BundleState bundleState, String key)
    {

    }

    @Override
    public final void onClick(View v)
    {
        if (v == textView)
        {
            WebSubpageFragment.launch(getContext(), StringResources.info_text);
        }
    }
}
