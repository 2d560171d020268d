/*
 * Two callbacks, onOpened and onClosed, each given the CameraView concerned.
 */
package de.zentedor.tools.ui.fragment;

import de.zentedor.tools.ui.CameraView;

public interface CameraEvents
{
	void onOpened(CameraView cameraView);

	void onClosed(CameraView cameraView);
}
