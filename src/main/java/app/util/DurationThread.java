/*
 * Runs a polling loop on its own thread that calls a listener each time a set interval has passed.
 * It can stop after the first call or after a maximum total time. Settings come from the Builder.
 * The loop ends when the thread is interrupted or the synchronized running flag is cleared, and
 * afterwards the finish listener, if set, is called on this thread.
 */
package app.util;

import app.article.ParserDebug;
import app.core.events.ThreadListener;
import app.core.events.ValueListener;
import de.zentedor.tools.ui.fragment.AnimationStartListener;

import java.util.Date;

public final class DurationThread extends ListenerThread {

	private final Builder config;
	private boolean running = true;
	private final long sleepInterval;

	public DurationThread(final long interval, final long maxDuration, final AnimationStartListener listener) {
		this(new Builder(interval).setMaxDuration(maxDuration).setListener(listener));
	}

	/**
	 * A duration of zero or less also falls back to the 100 ms poll. Longer durations are checked
	 * only once per poll, so a callback can arrive up to roughly one poll late.
	 */
	public DurationThread(final Builder builder) {
		this.config = builder;
		final long duration = builder.getDuration();
		// poll with the duration itself when it is shorter than 100 ms, otherwise every 100 ms
		this.sleepInterval = duration >= 1L && duration < 100L ? duration : 100L;
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "init DurationThread with duration: " + builder.getDuration() + "ms, with maxDuration: " + builder.getMaxDuration() + "ms");
		}
	}

	private final synchronized boolean isRunning() {
		return running;
	}

	private final synchronized void setRunning(final boolean run) {
		this.running = run;
	}

	@Override
	public final void run() {

		final long maxDuration = config.getMaxDuration();
		final long duration = config.getDuration();
		final AnimationStartListener listener = config.getListener();

		final long startmillis = DateTimeUtil.toMillis(new Date());
		// With isStartNow true, the first callback comes one full duration after start. Otherwise
		// the reference time is moved back one duration, so the first pass already fires.
		long millis = config.isStartNow() ? startmillis : (startmillis - duration);
		while (!isInterrupted() && isRunning()) {
			final long currentMillis = DateTimeUtil.toMillis(new Date());
			// A maxDuration of 0 or less means no limit. Reaching the limit only stops the loop
			// for the next check, so the interval test below still runs once and can fire a last
			// callback.
			if (maxDuration > 0L && maxDuration < (currentMillis - startmillis)) {
				if (ParserDebug.debug) {
					ParserDebug.logDebug(this, "Max. Duration achieved: " + maxDuration + " ms");
				}
				interrupt();
			}
			// The listener runs on this worker thread, and the next interval is timed from when it
			// returns, so a slow listener stretches the period.
			if (duration <= (currentMillis - millis)) {
				if (listener != null) {
					listener.onValue(this);
				}
				if (ParserDebug.debug) {
					ParserDebug.logDebug(this, "Duration achieved: " + duration + " ms");
				}
				millis = DateTimeUtil.toMillis(new Date());

				// A one-shot thread stops after its first callback and then runs the finish
				// listener.
				if (config.isOnce()) {
					setRunning(false);
				}
			} else {
				if (!isInterrupted()) {
					try {
						Thread.sleep(sleepInterval);
					} catch (InterruptedException e) {
						ParserDebug.logError(this, e, true);
					}
				}
			}
		}
		final ValueListener finishListener = config.getFinishListener();
		if (finishListener != null) {
			finishListener.onEvent(this);
		}
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "end");
		}
	}

	@Override
	public final synchronized void start() {
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "start()");
		}
		setRunning(true);
		super.start();
	}

	@Override
	public final void interrupt() {
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "interrupt()");
		}
		// The flag is cleared before the interrupt, so the loop condition turns false even when
		// the sleep catches the interrupt and the thread's interrupt status is cleared.
		setRunning(false);
		super.interrupt();
	}

	/**
	 * maxDuration defaults to 0 (no limit), startNow to true and once to false.
	 */
	public static final class Builder {

		private final long duration;
		private long maxDuration = 0;
		private boolean startNow = true;
		private boolean once = false;
		private AnimationStartListener listener = null;
		private ThreadListener finishListener = null;

		public Builder(final long duration) {
			this.duration = duration;
		}

		final long getDuration() {
			return duration;
		}

		final long getMaxDuration() {
			return maxDuration;
		}

		final AnimationStartListener getListener() {
			return listener;
		}

		final ThreadListener getFinishListener() {
			return finishListener;
		}

		final boolean isOnce() {
			return once;
		}

		public final Builder setMaxDuration(final long duration) {
			this.maxDuration = duration;
			return this;
		}

		public final Builder setListener(final AnimationStartListener listener) {
			this.listener = listener;
			return this;
		}

		final boolean isStartNow() {
			return startNow;
		}
	}
}
