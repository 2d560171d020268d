/*
 * Single callback that takes the view that drew, so one listener can serve several views.
 */
package de.zentedor.tools.ui.fragment;

import android.view.View;

/**
 * Told when a view has drawn its content for the first time.
 */
public interface OnDrawReadyListener
{
	void onDrawReady(View view);
}
