/*
 * Builds a row or column of ImageTextView buttons that works as a segmented selector with single
 * or multiple selection. The constructor reads XML attributes into fields, then rebuildButtons
 * recreates every button from them, clamps the stored selection and calls updateButton.
 * updateButton picks each background from orientation, position and selected state. The live
 * selected state of each button is kept in a view tag, which isButtonSelected, getMultiSelected
 * and setButtonSelected read and write; selectedIndices only seeds those tags on a rebuild. Clicks
 * pass through onClick, which applies the selection rules and then tells the ActionListener.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.res.ids.ColorIds;
import app.res.ids.DimenIds;
import app.res.ids.DrawableIds;
import app.res.ids.StyleableIds;
import app.article.ResourceValueSource;
import app.util.ArrayUtils;
import app.util.MathUtils;
import app.util.StringUtils;
import app.settings.NumericValue;

import de.zentedor.tools.ui.fragment.StyleType;

/**
 * The view is its own click listener: every button it creates gets this instance through
 * setOnClickListener.
 */
public final class CsActionList extends LinearLayout implements View.OnClickListener
{
    /**
     * Shared zero-length array; stored in imageIndices, it means that no button shows side images.
     */
    public static final int[] EMPTY_SELECTION = new int[0];

    /**
     * Modes are stored and parsed as their ordinals, so stSingle is 0 and stMulti is 1.
     */
    public enum SelectionType
    {   
        stSingle,       // Single selection mode : One at a time
        stMulti;        // Multiple selection mode

        // Convert to/from numeric selection type
        private final int getValue()
        {
            return this.ordinal();
        }

        /**
         * Searches linearly for a matching ordinal, so 1 gives stMulti, while 0 or any unknown
         * value such as 5 or -1 gives stSingle.
         */
        public static final SelectionType fromValue(int value)
        {
            int idx = 0;
            boolean found = false;
            SelectionType[] results = SelectionType.values();
            while (!found && (idx < results.length))
            {
                if (value == results[idx].getValue())
                {
                    found = true;
                }
                else
                {
                    idx++;
                }
            }
            return found ? results[idx] : SelectionType.stSingle; // Default type
        }
    }

    public interface ActionListener
    {
        /**
         * Called after every button click, refused or not; selected is the state after the click
         * and selectionChanged is false when the click changed nothing.
         */
        void onItemClicked(CsActionList owner, int index, boolean selected, boolean selectionChanged);
    }

    /**
     * Replaced as a whole on each rebuild; a button's position in this array is the index used by
     * every selection method.
     */
    private ImageTextView[] buttons = null;                         // Buttons
    private ResourceValueSource childSource = null;                 // Child text source
    /**
     * Used only when childSource is null; the constructor keeps it at least 1, and setChilds sets
     * it to 0.
     */
    private int childCount = 3;                                     // Number of child options
    private ActionListener actionListener = null;                   // Clicked items to actionListener
    private CsActionList.SelectionType selectionType = SelectionType.stSingle;  // Selection type
    /**
     * When false, single mode refuses to deselect, multi mode refuses to deselect the last
     * selected button, and a rebuild turns an empty selection into {0}.
     */
    private boolean allowEmpty = false;                             // Allow empty selection
    private boolean stretch = false;                                // If true, elements are stretched
    /**
     * -1 keeps the button's own text size; any other value is a pixel size applied with
     * setTextSizePx.
     */
    private float textSize = -1.0f;                                 // Default font size
    /**
     * Paddings are pixel values set from the DimenIds defaults and then overridden by attributes;
     * they are cast to int when applied to each button.
     */
    private float paddingLeft = 0.0f;                              
    private float paddingTop = 0.0f;                               
    private float paddingRight = 0.0f;                             
    private float paddingBottom = 0.0f;
    private int imageLeftResource = 0;                              // Left image resource
    private int imageRightResource = 0;                             // Right image resource
    private int imageLeftSelectedResource = 0;                      // Left  image resource, selected
    private int imageRightSelectedResource = 0;                     // Right image resource, selected
    /**
     * null shows side images on every button, an empty array on none, and otherwise only on the
     * listed indices.
     */
    private int[] imageIndices = null;                              // Indices of buttons for which images should be shown
    private StyleType styleType = StyleType.style1;                 // Selection look&feel
    /**
     * Twelve background drawable ids that updateButton chooses by orientation, position (first,
     * middle, last, or single when there is one button) and selection; the middle and single ids
     * serve both orientations.
     */
    private int bgVerticalUnselectedLast = 0;                       // Vertical, not selected, last element
    private int bgHorizontalUnselectedFirst = 0;                    // Horizontal, not selected, first element
    private int bgUnselectedMiddle = 0;                             // Vertical/Horizontal, not selected, middle element
    private int bgHorizontalUnselectedLast = 0;                     // Horizontal, not selected, last element
    private int bgUnselectedSingle = 0;                             // Vertical/Horizontal, not selected, single element
    private int bgVerticalUnselectedFirst = 0;                      // Vertical, not selected, first element
    private int bgVerticalSelectedLast = 0;                         // Vertical, selected, last element
    private int bgHorizontalSelectedFirst = 0;                      // Horizontal, selected, first element
    private int bgSelectedMiddle = 0;                               // Vertical/Horizontal, selected, middle element
    private int bgHorizontalSelectedLast = 0;                       // Horizontal, selected, last element
    private int bgSelectedSingle = 0;                               // Vertical/Horizontal, selected, single element
    private int bgVerticalSelectedFirst = 0;                        // Vertical, selected, first element
    /**
     * Color resource ids: the normal one is read as a ColorStateList, the selected one as a plain
     * color.
     */
    private int textColorNormal = 0;                                // Normal text color
    private int textColorSelected = 0;                              // Selected text color

    /**
     * Selection applied when buttons are rebuilt. Clicks and setButtonSelected change only button
     * tags, so any rebuild restores this array's selection. Entries of -1 or count match no
     * button.
     */
    private int[] selectedIndices = null;                           // Selected buttons

    /**
     * View.setTag(int, Object) needs a resource id as key, so a drawable id serves as the key for
     * the selected flag.
     */
    private static final int tagKey = DrawableIds.actionVerticalSelectedLast1;

    /**
     * The selected flag lives on the button itself, and isButtonSelected reads it back through
     * getBooleanValue; a null button is ignored.
     */
    private static final void setButtonSelectedTag(ImageTextView button, boolean value)
    {
        if (button != null)
        {
            button.setTag(CsActionList.tagKey, new NumericValue(value));
        }
    }

    /**
     * Order matters here. Padding defaults come before the attributes so that side attributes can
     * override them. applyStyleDefaults runs before the background attributes, which use the style
     * values as their fallbacks.
     */
    public CsActionList(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Defaults
        this.initPaddingDefaults();

        // Load attributes
        TypedArray a = ViewUtils.obtainStyledAttributesWithDefaults(this.getContext(), attrs, StyleableIds.CsActionList, 0, 0);
        if (a != null)
        {
            try
            {
                this.styleType = StyleType.fromOrdinal(a.getInt(StyleableIds.CsActionList_styleType, 0));
                this.setStyleType(this.styleType);
                this.applyStyleDefaults();

                // Count of children
                this.childCount = MathUtils.maxInt(a.getInt(StyleableIds.CsActionList_childCount, this.childCount), 1);

                // Selection type
                this.selectionType = CsActionList.SelectionType.fromValue(a.getInt(StyleableIds.CsActionList_selectionType, 0));
                // -1 means the selected attribute is absent.
                int selection = a.getInt(StyleableIds.CsActionList_selected, -1);

                // Optional array of strings for selected indices
                String[] selectedIntegers = StringUtils.splitNullSafe(a.getString(StyleableIds.CsActionList_selectedIndices), ",");
                this.allowEmpty = a.getBoolean(StyleableIds.CsActionList_allowEmpty, false);
                switch (this.selectionType)
                {
                    case stMulti:

                        // Single selection
                        if ((selectedIntegers.length == 0) && (selection >= 0))
                        {
                            this.selectedIndices = new int[]
                                {
                                    selection
                                };
                        }
                        else
                        {
                            this.selectedIndices = ArrayUtils.parseInts(selectedIntegers);
                        }
                        break;

                    default:
                        // Single mode ignores the list and keeps one entry. A missing selection
                        // (-1) becomes 0 unless allowEmpty is set, in which case {-1} selects
                        // nothing.
                        this.selectedIndices = new int[]
                            {
                                // Correct wrong selection ?
                                ((selection < 0) && !this.allowEmpty) ? 0 : selection
                            };
                        break;
                }

                // Padding
                float padding = a.getDimension(StyleableIds.CsActionList_childPadding, -1);
                if (padding != -1)
                {
                    this.paddingLeft = padding;
                    this.paddingTop = padding;
                    this.paddingRight = padding;
                    this.paddingBottom = padding;
                }
                else
                {
                    float value = a.getDimension(StyleableIds.CsActionList_childPaddingLeft, -1);
                    if (value != -1)
                    {
                        this.paddingLeft = value;
                    }
                    value = a.getDimension(StyleableIds.CsActionList_childPaddingTop, -1);
                    if (value != -1)
                    {
                        this.paddingTop = value;
                    }
                    value = a.getDimension(StyleableIds.CsActionList_childPaddingRight, -1);
                    if (value != -1)
                    {
                        this.paddingRight = value;
                    }
                    value = a.getDimension(StyleableIds.CsActionList_childPaddingBottom, -1);
                    if (value != -1)
                    {
                        this.paddingBottom = value;
                    }
                }

                // Font size
                this.textSize = a.getDimension(StyleableIds.CsActionList_textSize, -1);

                // Stretch buttons
                this.stretch = a.getBoolean(StyleableIds.CsActionList_stretch, false);

                // Children text
                String[] strs = StringUtils.getStringArrayResource(this.getContext(), a.getResourceId(StyleableIds.CsActionList_childs, 0));
                if (strs == null)
                {
                    CharSequence[] items = a.getTextArray(StyleableIds.CsActionList_childs);
                    if (items != null)
                    {
                        String[] values = ArrayUtils.toStrings(items);
                        int count = MathUtils.maxInt(this.childCount, values.length);
                        strs = new String[count];
                        for (int idx = 0; idx < count; idx++)
                        {
                            strs[idx] = ArrayUtils.stringAtOrDefault(values, idx, "Text " + (idx + 1));
                        }
                    }
                }
                // With no texts childSource stays null, and getCount falls back to childCount.
                if (strs != null)
                {
                    this.childSource = new ResourceValueSource().setStrings(strs);
                }

                // Left/Right image
                this.imageLeftResource = a.getResourceId(StyleableIds.CsActionList_imageLeft, 0);
                // Each selected image defaults to its normal image when its own attribute is
                // absent.
                this.imageLeftSelectedResource = a.getResourceId(StyleableIds.CsActionList_imageLeftSelected, this.imageLeftResource);
                this.imageRightResource = a.getResourceId(StyleableIds.CsActionList_imageRight, 0);
                this.imageRightSelectedResource = a.getResourceId(StyleableIds.CsActionList_imageRightSelected, this.imageRightResource);
                // The literal NONE hides images on all buttons, and a list such as "0,2" limits
                // them to those indices; without the attribute imageIndices stays null and every
                // button shows images.
                String imageResources = a.getString(StyleableIds.CsActionList_imagesVisible);
                if (imageResources != null)
                {
                    if (!imageResources.equals("NONE"))
                    {
                        this.imageIndices = ArrayUtils.parseInts(StringUtils.splitNullSafe(imageResources, ","));
                    }
                    else
                    {
                        this.imageIndices = CsActionList.EMPTY_SELECTION;
                    }
                }

                // In the layout editor both these reads and applyStyleDefaults are skipped, so
                // every background id stays 0.
                if (!this.isInEditMode())
	            {
	                // Drawables for selected / normal states
	                this.bgVerticalUnselectedLast = a.getResourceId(StyleableIds.CsActionList_bgVerticalUnselectedLast, this.bgVerticalUnselectedLast);
	                this.bgHorizontalUnselectedFirst = a.getResourceId(StyleableIds.CsActionList_bgHorizontalUnselectedFirst, this.bgHorizontalUnselectedFirst);
	                this.bgUnselectedMiddle = a.getResourceId(StyleableIds.CsActionList_bgUnselectedMiddle, this.bgUnselectedMiddle);
	                this.bgHorizontalUnselectedLast = a.getResourceId(StyleableIds.CsActionList_bgHorizontalUnselectedLast, this.bgHorizontalUnselectedLast);
	                this.bgUnselectedSingle = a.getResourceId(StyleableIds.CsActionList_bgUnselectedSingle, this.bgUnselectedSingle);
	                this.bgVerticalUnselectedFirst = a.getResourceId(StyleableIds.CsActionList_bgVerticalUnselectedFirst, this.bgVerticalUnselectedFirst);
	                this.bgVerticalSelectedLast = a.getResourceId(StyleableIds.CsActionList_bgVerticalSelectedLast, this.bgVerticalSelectedLast);
	                this.bgHorizontalSelectedFirst = a.getResourceId(StyleableIds.CsActionList_bgHorizontalSelectedFirst, this.bgHorizontalSelectedFirst);
	                this.bgSelectedMiddle = a.getResourceId(StyleableIds.CsActionList_bgSelectedMiddle, this.bgSelectedMiddle);
	                this.bgHorizontalSelectedLast = a.getResourceId(StyleableIds.CsActionList_bgHorizontalSelectedLast, this.bgHorizontalSelectedLast);
	                this.bgSelectedSingle = a.getResourceId(StyleableIds.CsActionList_bgSelectedSingle, this.bgSelectedSingle);
	                this.bgVerticalSelectedFirst = a.getResourceId(StyleableIds.CsActionList_bgVerticalSelectedFirst, this.bgVerticalSelectedFirst);
	            }
	            // Font color
	            this.textColorNormal = a.getResourceId(StyleableIds.CsActionList_textColor, this.textColorNormal);
	            this.textColorSelected = a.getResourceId(StyleableIds.CsActionList_textColorSelected, this.textColorSelected);
            }
            finally
            {
            	// Recycled in finally, so the TypedArray is released even if reading an attribute
            	// throws.
            	a.recycle();
            }
        }
        else
        {
            // Without a TypedArray the default style1 gets the "1" drawable set.
            this.setStyleType(this.styleType);
            this.applyStyleDefaults();
        }
        // The first build of the buttons; until here buttons is null.
        this.refreshButtons();
    }

    // Refresh all buttons
    private final void refreshButtons()
    {
        this.rebuildButtons();
    }

    // Application of style defaults for selected / normal states
    private final void applyStyleDefaults()
    {
        if (!this.isInEditMode())
        {
            switch (this.styleType)
            {
                case style2: 
                {
                    this.bgVerticalUnselectedLast = DrawableIds.actionVerticalUnselectedLast2;
                    this.bgHorizontalUnselectedFirst = DrawableIds.actionHorizontalUnselectedFirst2;
                    this.bgUnselectedMiddle = DrawableIds.actionUnselectedMiddle2;
                    this.bgHorizontalUnselectedLast = DrawableIds.actionHorizontalUnselectedLast2;
                    this.bgUnselectedSingle = DrawableIds.actionUnselectedSingle2;
                    this.bgVerticalUnselectedFirst = DrawableIds.actionVerticalUnselectedFirst2;
                    this.bgVerticalSelectedLast = DrawableIds.actionVerticalSelectedLast2;
                    this.bgHorizontalSelectedFirst = DrawableIds.actionHorizontalSelectedFirst2;
                    this.bgSelectedMiddle = DrawableIds.actionSelectedMiddle2;
                    this.bgHorizontalSelectedLast = DrawableIds.actionHorizontalSelectedLast2;
                    this.bgSelectedSingle = DrawableIds.actionSelectedSingle2;
                    this.bgVerticalSelectedFirst = DrawableIds.actionVerticalSelectedFirst2;

                    this.textColorNormal = ColorIds.actionText2;
                    break;
                }
                default: 
                {
                    this.bgVerticalUnselectedLast = DrawableIds.actionVerticalUnselectedLast1;
                    this.bgHorizontalUnselectedFirst = DrawableIds.actionHorizontalUnselectedFirst1;
                    this.bgUnselectedMiddle = DrawableIds.actionUnselectedMiddle1;
                    this.bgHorizontalUnselectedLast = DrawableIds.actionHorizontalUnselectedLast1;
                    this.bgUnselectedSingle = DrawableIds.actionUnselectedSingle1;
                    this.bgVerticalUnselectedFirst = DrawableIds.actionVerticalUnselectedFirst1;
                    this.bgVerticalSelectedLast = DrawableIds.actionVerticalSelectedLast1;
                    this.bgHorizontalSelectedFirst = DrawableIds.actionHorizontalSelectedFirst1;
                    this.bgSelectedMiddle = DrawableIds.actionSelectedMiddle1;
                    this.bgHorizontalSelectedLast = DrawableIds.actionHorizontalSelectedLast1;
                    this.bgSelectedSingle = DrawableIds.actionSelectedSingle1;
                    this.bgVerticalSelectedFirst = DrawableIds.actionVerticalSelectedFirst1;

                    this.textColorNormal = ColorIds.actionText1;
                    break;
                }
            }
            this.textColorSelected = android.R.color.white;
        }
    }

    private final boolean isButtonSelected(int index)
    {
        // Returns false for an index outside buttons or for a button without the tag.
        if (ArrayUtils.isValidIndex(this.buttons, index))
        {
            NumericValue selected = (NumericValue)this.buttons[index].getTag(CsActionList.tagKey);
            return selected != null ? selected.getBooleanValue() : false;
        }
        return false;
    }

    // Rebuild buttons
    private final void rebuildButtons()
    {
        // Remove all buttons ..
        this.removeAllViews();

        // .. and recreate with current data
        int count = this.getCount();
        if (this.selectedIndices != null)
        {
            for (int idx = 0; idx < this.selectedIndices.length; idx++)
            {
                // Clamps in place, including an array handed to setSelected(int[]). With 3
                // buttons, 7 becomes 3 and -5 becomes -1, and neither matches a button.
                this.selectedIndices[idx] = MathUtils.clampInt(this.selectedIndices[idx], -1, count);
            }
        }

        // Check if current selection is valid
        if ((this.selectedIndices == null) || (this.selectedIndices.length == 0) && !this.allowEmpty)
        {
            this.selectedIndices = new int[]
                {
                    0
                };
        }

        // Prepare buttons
        this.buttons = new ImageTextView[count];
        Context context = this.getContext();
        for (int idx = 0; idx < count; idx++)
        {
            // Allocate view
            this.buttons[idx] = new ImageTextView(context);

            // Set font size
            if (this.textSize != -1.0f)
            {
                this.buttons[idx].setTextSizePx(this.textSize);
            }

            // Set listener
            this.buttons[idx].setOnClickListener(this);

            // Set padding
            this.buttons[idx].setPadding((int)this.paddingLeft, (int)this.paddingTop, (int)this.paddingRight, (int)this.paddingBottom);

            // Set status
            this.buttons[idx].setEnabled(this.isEnabled());

            // Get name from source
            String name;
            if (this.childSource != null)
            {
                name = this.childSource.resolve(context, idx);
                // A source text that resolves to null falls back to the zero-based index, such as
                // "2"; without a source the labels are one-based, "Button 3" or "Btn 3" by
                // orientation.
                if (name == null)
                {
                    name = "" + idx;
                }
            }
            else
            {
                name = (this.getOrientation() == LinearLayout.VERTICAL ? "Button " : "Btn ") + (idx + 1);
            }
            this.buttons[idx].setText(name);

            // Force refresh: Update appearance of this button
            this.updateButton(idx, ArrayUtils.indexOf(this.selectedIndices, idx) >= 0);

            // Add button
            super.addView(this.buttons[idx]);

            // Set auto size for organized buttons
            if (this.getOrientation() == LinearLayout.VERTICAL)
            {
                ViewUtils.setViewSize(this.buttons[idx], LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            else
            {
                ViewUtils.setViewSize(this.buttons[idx], LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }

            // Set weight of all buttons to 1.0 if stretch mode 
            if (this.stretch)
            {
                // LayoutParams here resolves to LinearLayout.LayoutParams. Stretch sets
                // MATCH_PARENT along the layout's orientation and weight 1 on every button.
                LayoutParams params = (LayoutParams)this.buttons[idx].getLayoutParams();
                if (params != null)
                {
                    if (this.getOrientation() == LinearLayout.VERTICAL)
                    {
                        params.height = LayoutParams.MATCH_PARENT;
                    }
                    else
                    {
                        params.width = LayoutParams.MATCH_PARENT;
                    }
                    params.weight = 1.0f;
                }
            }
        }
    }

    private final void initPaddingDefaults()
    {
        // Left and right share the horizontal dimension, top and bottom the vertical one.
        this.paddingLeft = ViewUtils.getDimension2(this.getContext(), DimenIds.actionPaddingHorizontal); // Dimensions
        this.paddingTop = ViewUtils.getDimension2(this.getContext(), DimenIds.actionPaddingVertical);
        this.paddingRight = ViewUtils.getDimension2(this.getContext(), DimenIds.actionPaddingHorizontal);
        this.paddingBottom = ViewUtils.getDimension2(this.getContext(), DimenIds.actionPaddingVertical);
    }

    // Return count of child buttons
    private final int getCount()
    {
        // A set source always decides the count, so childCount matters only without one.
        return this.childSource != null ? this.childSource.count(this.getContext()) : this.childCount;
    }

    // Update button appearance
    private final void updateButton(int index, boolean selected)
    {
        if (ArrayUtils.isValidIndex(this.buttons, index))
        {
            // Update tag
            CsActionList.setButtonSelectedTag(this.buttons[index], selected);

            // Get current button count
            int count = ArrayUtils.sizeOf(this.buttons);

            // Get proper background
            int background;
            if (this.getOrientation() == LinearLayout.VERTICAL)
            {
                // Example, vertical with 3 buttons: selected index 0 gets bgVerticalSelectedFirst,
                // index 1 bgSelectedMiddle and index 2 bgVerticalSelectedLast; with a single
                // button it gets bgSelectedSingle.
                background = selected ? ((count > 1) ? ((index == 0) ? this.bgVerticalSelectedFirst : ((index == this.buttons.length - 1) ? this.bgVerticalSelectedLast : this.bgSelectedMiddle)) : this.bgSelectedSingle) : ((count > 1) ? ((index == 0) ? this.bgVerticalUnselectedFirst : ((index == this.buttons.length - 1) ? this.bgVerticalUnselectedLast : this.bgUnselectedMiddle)) : this.bgUnselectedSingle);
            }
            else
            {
                // Horizontal follows the same pattern with the horizontal first and last ids;
                // middle and single are shared with vertical.
                background = selected ? ((count > 1) ? ((index == 0) ? this.bgHorizontalSelectedFirst : ((index == this.buttons.length - 1) ? this.bgHorizontalSelectedLast : this.bgSelectedMiddle)) : this.bgSelectedSingle) : ((count > 1) ? ((index == 0) ? this.bgHorizontalUnselectedFirst : ((index == this.buttons.length - 1) ? this.bgHorizontalUnselectedLast : this.bgUnselectedMiddle)) : this.bgUnselectedSingle);
            }

            // Change background
            this.buttons[index].setBackgroundResource(background);

            // Check image for current resource
            boolean showImages = (this.imageIndices == null) || (ArrayUtils.indexOf(this.imageIndices, index) >= 0);

            // Refresh button
            Context context = this.getContext();

            // Check for text color
            if (!selected)
            {
                ColorStateList stateList = ViewUtils.getColorState(context, this.textColorNormal);
                if (stateList != null)
                {
                    this.buttons[index].setTextColor(stateList);
                }
            }
            else if (context != null)
            {
                this.buttons[index].setTextColor(ViewUtils.getColorValue(this.getContext(), this.textColorSelected));
            }

            // Set images
            if (showImages)
            {
                this.buttons[index].setImageLeftResource(!selected ? this.imageLeftResource : this.imageLeftSelectedResource);
                this.buttons[index].setImageRightResource(!selected ? this.imageRightResource : this.imageRightSelectedResource);
            }
            else
            {
                this.buttons[index].setImageLeftBitmap(null);
                this.buttons[index].setImageLeftBitmap(null);
            }
        }
    }

    /**
     * Nothing can be added through this overload; all children come from rebuildButtons.
     */
    @Override // LinearLayout
    public final void addView(View child)
	{}

    /**
     * Acts only when the requested state differs from the current one (the XOR). In multi mode
     * selecting is always allowed, while deselecting needs allowEmpty or another selected button:
     * with only {1} selected and allowEmpty false, deselecting 1 is refused. In single mode
     * selecting first clears the current selection, and deselecting needs allowEmpty.
     */
    public final void setButtonSelected(int index, boolean selected)
    {
        if (this.selectionType == CsActionList.SelectionType.stMulti)
        {
            // Can't unselect all items
            if (this.isButtonSelected(index) ^ selected)
            {
                if (selected || this.allowEmpty || (this.getMultiSelected().length > 1))
                {
                    this.updateButton(index, selected);
                }
            }
        }
        else
        {
            // Can't change if not multi-select
            if (this.isButtonSelected(index) ^ selected)
            {
                if (selected || this.allowEmpty)
                {
                    // Deselect previous selection
                    if (selected)
                    {
                        // getSelected gives -1 when nothing is selected, and updateButton ignores
                        // it.
                        this.updateButton(this.getSelected(), false);
                    }

                    // Select new item
                    this.updateButton(index, selected);
                }
            }
        }
    }

    public final ActionListener getActionListener()
    {
        return this.actionListener;
    }

    public final int getChildPaddingBottom()
    {
        return (int)this.paddingBottom;
    }

    public final int getChildPaddingLeft()
    {
        return (int)this.paddingLeft;
    }

    public final int getChildPaddingRight()
    {
        return (int)this.paddingRight;
    }

    public final int getChildPaddingTop()
    {
        return (int)this.paddingTop;
    }

    // Return selected items
    public final int[] getMultiSelected()
    {
        if (this.buttons != null)
        {
            // Get count
            int count = 0;
            for (int idx = 0; idx < this.buttons.length; idx++)
            {
                if (this.isButtonSelected(idx))
                {
                    count++;
                }
            }

            // Get indices
            int[] indices = new int[count];
            int pos = 0;
            for (int idx = 0; idx < this.buttons.length; idx++)
            {
                if (this.isButtonSelected(idx))
                {
                    indices[pos] = idx;
                    pos++;
                }
            }
            return indices;
        }
        return new int[]
            {};
    }

    // Return single item
    public final int getSelected()
    {
        // The lowest selected index, or -1 when none is selected.
        int[] mult = this.getMultiSelected();
        return (mult.length > 0) ? mult[0] : -1;
    }

    public final CsActionList.SelectionType getSelectionType()
    {
        return this.selectionType;
    }

    public final StyleType getStyleType()
    {
        return this.styleType;
    }

    @Override // View.OnClickListener
    public void onClick(View view)
    {
        if (this.buttons != null)
        {
            boolean found = false;
            int idx = 0;
            while (!found && (idx < this.buttons.length))
            {
                if (view == this.buttons[idx])
                {
                    boolean wasSelected = this.isButtonSelected(idx);
                    this.setButtonSelected(idx, !wasSelected);
                    boolean selected = this.isButtonSelected(idx);

                    // Something changed ?
                    if (this.actionListener != null)
                    {
                        this.actionListener.onItemClicked(this, idx, selected, wasSelected != selected);
                    }
                    found = true;
                }
                else
                {
                    idx++;
                }
            }
        }
    }

    public final void setActionListener(ActionListener listener)
    {
        this.actionListener = listener;
    }

    public final void setChilds(int resId)
    {
        this.setChilds(new ResourceValueSource().setResId(resId));
    }

    public final void setChilds(ResourceValueSource source)
    {
        // All setChilds forms end here: the source replaces any texts and all buttons are rebuilt.
        // childCount 0 means a null source gives no buttons.
        this.childSource = source;
        this.childCount = 0;
        this.rebuildButtons();
    }

    public final void setChilds(int[] items)
    {
        this.setChilds(new ResourceValueSource().setIntIds(items));
    }

    public final void setChilds(String[] items)
    {
        this.setChilds(new ResourceValueSource().setStrings(items));
    }

    @Override // View
    public final void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        if (this.buttons != null)
        {
            for (ImageTextView button : this.buttons)
            {
                button.setEnabled(enabled);
            }
        }
    }

    /**
     * The value goes into the selected image only while that is 0. After setImageLeftResource(A)
     * with no selected image both are A, and a later setImageLeftResource(B) leaves the selected
     * image at A.
     */
    public final void setImageLeftResource(int value)
    {
        this.imageLeftResource = value;
        if (this.imageLeftSelectedResource == 0)
        {
            this.imageLeftSelectedResource = value;
        }
        this.rebuildButtons();
    }

    public final void setImageLeftSelectedResource(int value)
    {
        this.imageLeftSelectedResource = value;
        this.rebuildButtons();
    }

    /**
     * Mirrors setImageLeftResource for the right image, with the same one-time copy into the
     * selected image.
     */
    public final void setImageRightResource(int value)
    {
        this.imageRightResource = value;
        if (this.imageRightSelectedResource == 0)
        {
            this.imageRightSelectedResource = value;
        }
        this.rebuildButtons();
    }

    public final void setImageRightSelectedResource(int value)
    {
        this.imageRightSelectedResource = value;
        this.rebuildButtons();
    }

    // Set visible images
    public final void setImagesVisible(int... value)
    {
        // Rebuilds unless old and new are both null or both empty. For example, {} to {} does
        // nothing, while {} to {1} or null to {} rebuilds. The array is stored as given.
        if (this.imageIndices == null ? value != null : value == null || this.imageIndices.length != 0 || value.length != 0)
        {
            this.imageIndices = value;
            this.rebuildButtons();
        }
    }

    /**
     * Under the setButtonSelected rules, single mode moves the selection here and multi mode adds
     * to it.
     */
    public final void setSelected(int index)
    {
        this.setButtonSelected(index, true);
    }

    public final void setSelected(int[] indices)
    {
        // null becomes an empty array with allowEmpty and {0} otherwise; the rebuild then clamps
        // the array in place and replaces every button's live state.
        this.selectedIndices = indices != null ? indices : (this.allowEmpty ? new int[0] : new int[]
            {
                0
            });
        this.rebuildButtons();
    }

    // Set selection type and update current selection
    public final void setSelectionType(CsActionList.SelectionType value)
    {
        // Remember current selection
        this.selectionType = value;
        int[] indices = this.getMultiSelected();
        for (int idx = 0; idx < indices.length; idx++)
        {
            this.setButtonSelected(indices[idx], true);
        }
    }

    // Change style type
    public final void setStyleType(StyleType value)
    {
        this.styleType = (value != null) ? value : StyleType.style1;
    }
}
