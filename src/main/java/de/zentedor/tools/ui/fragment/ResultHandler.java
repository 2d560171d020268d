/*
 * Handles an activity result given as ActionData and returns a boolean.
 */
package de.zentedor.tools.ui.fragment;

import de.zentedor.tools.ui.BaseActivity;

public interface ResultHandler
{
	boolean handle(BaseActivity host, int requestCode, int resultCode, ActionData data);
}
