/*
 * Holds the styleable array of the string view and the index of its labelVisible attribute within
 * it.
 */
package app.shared.tools.checklist;

import de.zentedor.dehoust.app.R;

/**
 * Attributes of the checklist string view.
 */
public final class StyleableIds
{
	public static final int[] stringView = R.styleable.CsClElemStringView;
	public static final int stringViewLabelVisible = R.styleable.CsClElemStringView_labelVisible;
}
