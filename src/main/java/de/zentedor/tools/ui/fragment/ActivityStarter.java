/*
 * Starts an activity from a host activity with a request code and extras, which ActivityStarters
 * passes as null.
 */
package de.zentedor.tools.ui.fragment;

import android.app.Activity;

public interface ActivityStarter
{
	void start(Activity host, int requestCode, ActivityResultData extras);
}
