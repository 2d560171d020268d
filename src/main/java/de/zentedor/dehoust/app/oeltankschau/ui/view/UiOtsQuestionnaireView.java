package de.zentedor.dehoust.app.oeltankschau.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import de.zentedor.oeltankschau.ui.view.ProjectDetailView;

/**
 * Questionnaire view without a second button.
 */
@SuppressWarnings({"unused"})
public final class UiOtsQuestionnaireView extends ProjectDetailView
{
	// CONFIGURATION
	/**
	 * Defines presence of the second button.
	 * @return always <code>false</code>.
	 */
	@Override
	protected final boolean showSecondButton()
	{
		// The second button is never shown by this view, and its click handler below is empty, so
		// a click does nothing.
		return false;
	}



	// CONSTRUCTION:
	/**
	 * Instantiates the <b>UI composite</b>.
	 *
	 * @param   aContext    <i>context</i> required when initializing the <i>Android basis</i> component.
	 * @param   anAttrs     optional <i>attributes</i> attached to the UI component.
	 */
	public UiOtsQuestionnaireView(Context aContext, AttributeSet anAttrs)
	{
		// delegate super
		super(aContext, anAttrs);
	}



	// UI composite:
	/**
	 * Does nothing on a click of the second button.
	 */
	@Override
	protected final void onSecondButtonClick()
	{
	}
}
