/*
 * Exposes CsActionList's attribute array and the position of each attribute within it, so the view
 * can read its XML attributes. The array goes to obtainStyledAttributes, and each index goes to a
 * TypedArray getter such as getInt, getBoolean, getDimensionPixelSize, getDrawable or getColor.
 * The TypedArray must then be recycled. Field names drop the csAction prefix of the XML names, so
 * CsActionList_styleType reads the csActionStyleType attribute.
 */
package app.res.ids;

import de.zentedor.dehoust.app.R;

/**
 * Styleable of CsActionList (res/values/attrs_base.xml).
 */
public final class StyleableIds
{
	/**
	 * The index constants below are positions in this array, not attribute ids, so they are valid
	 * only with a TypedArray obtained from this array.
	 */
	public static final int[] CsActionList = R.styleable.CsActionList;
	public static final int CsActionList_styleType = R.styleable.CsActionList_csActionStyleType;
	/**
	 * childCount, selectionType, selected, selectedIndices and allowEmpty describe how many
	 * children the list has and how they are selected.
	 */
	public static final int CsActionList_childCount = R.styleable.CsActionList_csActionChildCount;
	public static final int CsActionList_selectionType = R.styleable.CsActionList_csActionSelectionType;
	public static final int CsActionList_selected = R.styleable.CsActionList_csActionSelected;
	public static final int CsActionList_selectedIndices = R.styleable.CsActionList_csActionSelectedIndices;
	public static final int CsActionList_allowEmpty = R.styleable.CsActionList_csActionAllowEmpty;
	/**
	 * childPadding sits beside four one-side paddings, each read by its own index.
	 */
	public static final int CsActionList_childPadding = R.styleable.CsActionList_csActionChildPadding;
	public static final int CsActionList_childPaddingLeft = R.styleable.CsActionList_csActionChildPaddingLeft;
	public static final int CsActionList_childPaddingTop = R.styleable.CsActionList_csActionChildPaddingTop;
	public static final int CsActionList_childPaddingRight = R.styleable.CsActionList_csActionChildPaddingRight;
	public static final int CsActionList_childPaddingBottom = R.styleable.CsActionList_csActionChildPaddingBottom;
	public static final int CsActionList_textSize = R.styleable.CsActionList_csActionTextSize;
	public static final int CsActionList_stretch = R.styleable.CsActionList_csActionStretch;
	public static final int CsActionList_childs = R.styleable.CsActionList_csActionChilds;
	/**
	 * Left and right images each have a normal and a selected form, and imagesVisible is a
	 * separate switch read beside them.
	 */
	public static final int CsActionList_imageLeft = R.styleable.CsActionList_csActionImageLeft;
	public static final int CsActionList_imageLeftSelected = R.styleable.CsActionList_csActionImageLeftSelected;
	public static final int CsActionList_imageRight = R.styleable.CsActionList_csActionImageRight;
	public static final int CsActionList_imageRightSelected = R.styleable.CsActionList_csActionImageRightSelected;
	public static final int CsActionList_imagesVisible = R.styleable.CsActionList_csActionImagesVisible;
	/**
	 * Twelve background attributes follow, six unselected and six selected. In each set, middle
	 * and single are shared by both orientations, while first and last have a horizontal and a
	 * vertical form. The fields are not in a fixed order, so pick them by name.
	 */
	public static final int CsActionList_bgVerticalUnselectedLast = R.styleable.CsActionList_csActionBgVerticalUnselectedLast;
	public static final int CsActionList_bgHorizontalUnselectedFirst = R.styleable.CsActionList_csActionBgHorizontalUnselectedFirst;
	public static final int CsActionList_bgUnselectedMiddle = R.styleable.CsActionList_csActionBgUnselectedMiddle;
	public static final int CsActionList_bgHorizontalUnselectedLast = R.styleable.CsActionList_csActionBgHorizontalUnselectedLast;
	public static final int CsActionList_bgUnselectedSingle = R.styleable.CsActionList_csActionBgUnselectedSingle;
	public static final int CsActionList_bgVerticalUnselectedFirst = R.styleable.CsActionList_csActionBgVerticalUnselectedFirst;
	public static final int CsActionList_bgVerticalSelectedLast = R.styleable.CsActionList_csActionBgVerticalSelectedLast;
	public static final int CsActionList_bgHorizontalSelectedFirst = R.styleable.CsActionList_csActionBgHorizontalSelectedFirst;
	public static final int CsActionList_bgSelectedMiddle = R.styleable.CsActionList_csActionBgSelectedMiddle;
	public static final int CsActionList_bgHorizontalSelectedLast = R.styleable.CsActionList_csActionBgHorizontalSelectedLast;
	public static final int CsActionList_bgSelectedSingle = R.styleable.CsActionList_csActionBgSelectedSingle;
	public static final int CsActionList_bgVerticalSelectedFirst = R.styleable.CsActionList_csActionBgVerticalSelectedFirst;
	/**
	 * Text colour comes as a normal and a selected pair, like the images.
	 */
	public static final int CsActionList_textColor = R.styleable.CsActionList_csActionTextColor;
	public static final int CsActionList_textColorSelected = R.styleable.CsActionList_csActionTextColorSelected;
}
