/*
 * Marker interface whose nested interfaces each add one lifecycle callback that takes the
 * BaseActivity. An adapter implements only the phases it needs, and because each one extends
 * LifecycleAdapter, a single instanceof check finds every such adapter.
 */
package de.zentedor.tools.ui.fragment;

import de.zentedor.tools.ui.BaseActivity;

/**
 * An adapter that wants the activity lifecycle: a ListRecyclerView passes each phase on to its
 * adapter when the adapter implements the matching nested interface.
 */
public interface LifecycleAdapter
{
	interface DestroyAdapter extends LifecycleAdapter
	{
		void onDestroy(BaseActivity activity);
	}

	interface FinishAdapter extends LifecycleAdapter
	{
		void onFinish(BaseActivity activity);
	}

	interface PauseAdapter extends LifecycleAdapter
	{
		void onPause(BaseActivity activity);
	}

	interface ResumeAdapter extends LifecycleAdapter
	{
		void onResume(BaseActivity activity);
	}

	interface StopAdapter extends LifecycleAdapter
	{
		void onStop(BaseActivity activity);
	}
}
