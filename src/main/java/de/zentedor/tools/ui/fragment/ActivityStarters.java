package de.zentedor.tools.ui.fragment;

import android.app.Activity;

/**
 * Static helpers around ActivityStarter.
 */
public final class ActivityStarters
{
	/**
	 * Starts an activity via an {@code ActivityStarter} without result data.
	 *
	 * @param starter     the {@code ActivityStarter} used to start the
	 *                    activity.
	 * @param host        the activity that attempts to start the activity.
	 * @param requestCode the request code passed on to the starter.
	 */
	public static final void start(ActivityStarter starter, Activity host, int requestCode)
	{
		// Extras are always null here, so every starter must accept missing ActivityResultData.
		starter.start(host, requestCode, null);
	}
}
