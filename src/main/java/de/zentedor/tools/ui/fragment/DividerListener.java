/*
 * Single callback that receives a DividerOwner through onDividerOwner.
 */
package de.zentedor.tools.ui.fragment;

public interface DividerListener
{
	void onDividerOwner(DividerOwner divider);
}
