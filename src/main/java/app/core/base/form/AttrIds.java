package app.core.base.form;

import de.zentedor.dehoust.app.R;

/**
 * Attributes of the checklist address view.
 */
public final class AttrIds
{
	public static final int[] ADDRESS_STYLEABLE = R.styleable.CsClElemAddressView;
	public static final int IME_NEXT_ENABLED = R.styleable.CsClElemAddressView_imeNextEnabled;
}
