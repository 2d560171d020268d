/*
 * Two callbacks, each handed the CameraView whose button was clicked, so one listener can serve
 * several views.
 */
package de.zentedor.tools.ui.fragment;

import de.zentedor.tools.ui.CameraView;

/**
 * Receives the clicks on a CameraView's two buttons.
 */
public interface CameraViewListener
{
	void onPrimaryClick(CameraView view);

	void onSecondaryClick(CameraView view);
}
