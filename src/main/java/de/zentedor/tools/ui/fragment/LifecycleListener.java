/*
 * Nested interfaces each pair LifecycleListener with one callback type from LifecycleCallbacks, so
 * a listener can be typed by the single callback it implements.
 */
package de.zentedor.tools.ui.fragment;

public interface LifecycleListener extends LifecycleCallbacks
{
	public interface CreateListener extends LifecycleListener, LifecycleCallbacks. CreateCallback
	{
	}

	public interface ResumeListener extends LifecycleListener, LifecycleCallbacks. ResumeCallback
	{
	}

	public interface PauseListener extends LifecycleListener, LifecycleCallbacks. PauseCallback
	{
	}

	public interface StopListener extends LifecycleListener, LifecycleCallbacks. StopCallback
	{
	}

	public interface DestroyListener extends LifecycleListener, LifecycleCallbacks. DestroyCallback
	{
	}
}
