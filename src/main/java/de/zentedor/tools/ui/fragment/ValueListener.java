/*
 * Generic callback that receives a single value of type E through onValue.
 */
package de.zentedor.tools.ui.fragment;

public interface ValueListener <E>
{
	void onValue(E value);
}
