/*
 * Runs one ListenerThread for a retained fragment and replays its outcome to UI listeners.
 * initThread installs a thread, start2 starts it once the fragment is added, and the thread
 * reports back through register, which marks the run finished; a later start2 then notifies
 * listeners again instead of restarting. Attach and activity callbacks retry a start that was
 * asked for before the fragment was added, detaching only drops the listeners, and finishing the
 * activity also clears the result and interrupts the thread. All shared state is guarded by the
 * fragment's own lock.
 */
package app.fragment.threaded;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.article.ParserDebug;
import app.core.events.ThreadRegistrar;
import app.fragment.retained.RetainedFragment;
import app.util.ListenerThread;

import java.util.ArrayList;
import java.util.List;

public abstract class ThreadedFragment<ThreadType extends ListenerThread, UiListener> extends RetainedFragment implements ThreadRegistrar {

	private ThreadType thread = null;
	private State state = State.tsInitialised;
	private List<UiListener> listeners = null;
	/**
	 * started records that start2 was called; attached records whether the fragment was added at
	 * that moment, so a start made too early is retried on attach.
	 */
	private boolean started = false, attached = false;
	private Object retained = null;

	public ThreadedFragment() {
		super();
	}

	protected abstract Runnable createRunnable(UiListener listener);

	protected abstract void resetResult();

	protected abstract void onThreadReady(ThreadType thread);


	protected enum State {
		tsInitialised, tsRunning, tsFinished
		;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		startWhenAttached();
	}

	@Override
	protected final void onActivityFinish() {
		reset();
		synchronized (this) {
			resetResult();
		}
		interruptThread();
		retained = null;
	}

	public synchronized void addListener(UiListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<UiListener>();
		}
		// Duplicates are ignored so one listener is not notified twice.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public final void addListenerAndStart(UiListener listener) {
		addListener(listener);
		start2();
	}

	protected final synchronized boolean isStarted() {
		return started;
	}

	protected final synchronized List<UiListener> getListeners() {
		return isStarted() ? listeners : null;
	}

	protected final synchronized ThreadType getThread() {
		return thread;
	}

	public ThreadedFragment<ThreadType, UiListener> withThread(ThreadType t) {
		initThread(t);
		return this;
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		startWhenAttached();
	}

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		startWhenAttached();
	}

	@Override
	public final void onDetach() {
		reset();
		super.onDetach();
	}

	protected synchronized void initThread(ThreadType thread) {
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "initThread");
		}
		// A replaced thread is detached and interrupted; the field is switched first, so a later
		// report from the old thread through register no longer matches and is ignored.
		if (this.thread != null) {
			ThreadType old = this.thread;
			this.thread = thread;
			old.removeListener(this);
			onUnregisterThread(old);
			old.interrupt();
		}
		else {
			this.thread = thread;
		}
		state = State.tsInitialised;
		resetResult();
		onThreadReady(this.thread);
	}

	private final synchronized void startWhenAttached() {
		// Only a start asked for while the fragment was not yet added is retried here.
		if (started && !attached) {
			start2();
		}
	}

	private final synchronized void unregisterThread(boolean interrupt) {
		boolean debug = ParserDebug.debug;
		if (debug) {
			ParserDebug.logDebug(this, "unregisterThread");
		}
		ThreadType old = thread;
		if (old != null) {
			state = State.tsFinished;
			thread = null;
			// When called from register the thread's listener entry is kept; interruptThread
			// passes false and removes it.
			if (!interrupt) {
				old.removeListener(this);
			}
			onUnregisterThread(old);
		}
		if (debug) {
			ParserDebug.logDebug(this, "unregisterThread ends");
		}
	}

	protected void onUnregisterThread(ThreadType thread) {
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "onUnregisterThread: " + thread);
		}
	}

	protected final synchronized void interruptThread() {
		ThreadType thread = this.thread;
		if (thread != null) {
			if (ParserDebug.debug) {
				ParserDebug.logDebug(this, "interrupt");
			}
			unregisterThread(false);
			thread.interrupt();
		}
	}

	public final synchronized void start2() {
		boolean debug = ParserDebug.debug;
		if (debug) {
			ParserDebug.logDebug(this, "start");
		}
		started = true;
		attached = isAdded();
		if (attached) {
			// Only the first start2 after initThread starts the thread; while it runs, further
			// calls do nothing.
			if (state == State.tsInitialised) {
				state = State.tsRunning;
				if (thread != null) {
					if (debug)
						ParserDebug.logDebug(this, "start thread");
					thread.addListener(this);
					thread.start();
				}
			}
			else if (state == State.tsFinished) {
				if (debug) {
					ParserDebug.logDebug(this, "thread already started. notify listeners");
				}
				// Each listener gets its own new thread running the Runnable from createRunnable;
				// a null Runnable is skipped.
				if (listeners != null && !listeners.isEmpty()) {
					for (UiListener listener : listeners) {
						Runnable r = createRunnable(listener);
						if (r != null) {
							new Thread(r).start();
						}
					}
				}
			}
			else if (debug) {
				ParserDebug.logDebug(this, "thread is running");
			}
		}
		else {
			if (debug) {
				ParserDebug.logWarn(this, "Fragment is not added yet.");
			}
		}
	}

	// Called when the given thread was interrupted.
	@Override
	public final void register(Thread what) {
		// Reports from a thread that has since been replaced or dropped are ignored.
		if (what == thread) {
			if (ParserDebug.debug) {
				ParserDebug.logDebug(this, "onThreadInterrupted");
			}
			unregisterThread(true);
		}
	}

	protected synchronized void reset() {
		// The thread and stored result survive a reset, so a later start2 can continue or replay
		// them.
		started = false;
		attached = false;
		if (listeners != null) {
			listeners.clear();
			listeners = null;
		}
	}

}
