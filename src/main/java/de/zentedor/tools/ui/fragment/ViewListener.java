/*
 * Single callback that receives an android View through onView.
 */
package de.zentedor.tools.ui.fragment;

public interface ViewListener
{
	void onView(android.view.View view);
}
