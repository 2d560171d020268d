/*
 * Base for saved view state that accepts a null super state by substituting
 * AbsSavedState.EMPTY_STATE, which the AbsSavedState constructor needs because it rejects null.
 */
package de.zentedor.tools.ui.fragment;

public abstract class BaseSavedState extends androidx.customview.view.AbsSavedState implements android.os.Parcelable
{
	protected BaseSavedState(android.os.Parcel source, ClassLoader loader)
	{
		super(source, loader);
	}

	protected BaseSavedState(android.os.Parcelable superState)
	{
		super((superState == null) ? androidx.customview.view.AbsSavedState. EMPTY_STATE : superState);
	}

	public void writeToParcel(android.os.Parcel out, int flags)
	{
		super. writeToParcel(out, flags);
	}
}
