/*
 * Groups one-method callbacks for the activity lifecycle steps, each receiving the BaseActivity. A
 * listener implements only the steps it needs, as ImageLoader does with DestroyCallback.
 */
package de.zentedor.tools.ui.fragment;

import de.zentedor.tools.ui.BaseActivity;

public interface LifecycleCallbacks
{

	public interface CreateCallback extends LifecycleCallbacks
	{
		void onCreate(BaseActivity activity);
	}

	public interface StartCallback extends LifecycleCallbacks
	{
		void onStart(BaseActivity activity);
	}

	public interface ResumeCallback extends LifecycleCallbacks
	{
		void onResume4(BaseActivity activity);
	}

	public interface PauseCallback extends LifecycleCallbacks
	{
		void onPause4(BaseActivity activity);
	}

	public interface StopCallback extends LifecycleCallbacks
	{
		void onStop2(BaseActivity activity);
	}

	public interface DestroyCallback extends LifecycleCallbacks
	{
		void onDestroy3(BaseActivity activity);
	}

}
