package app.location;

import app.article.ParserDebug;
import app.util.DateTimeUtil;

import de.zentedor.tools.ui.fragment.AnimationStartListener;

import java.util.Date;

public final class TimeoutThread extends Thread {
	private final AnimationStartListener callback;
	private final long duration;
	@SuppressWarnings("synthetic-access")
	private long startTime = 0;
	private boolean running = true;

	/*
	 * Constructor for TimeoutThread. duration - The maximal time to wait for
	 * the task. callback - The interface to handle timeout.
	 */
	public TimeoutThread(long duration, AnimationStartListener callback) {
		this.duration = duration;
		this.callback = callback;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public final void run() {
		while (!isInterrupted() && this.running) {
			// A startTime of 0 means "not started yet". The wait is counted from the first loop
			// pass, not from construction.
			if (this.startTime == 0) {
				this.startTime = DateTimeUtil.toMillis(new Date());
			}
			long now = DateTimeUtil.toMillis(new Date());
			// This fires once the elapsed time reaches duration. A duration of zero or less fires
			// on the first pass.
			if (this.duration <= (now - this.startTime)) {
				AnimationStartListener tmpCallback = this.callback;
				if (tmpCallback != null) {
					tmpCallback.onValue(this);
				}
				this.running = false;
				interrupt();
			} else {
				try {
					// The elapsed time is checked every 100 ms, so the timeout can fire up to
					// about 100 ms late.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					ParserDebug.logInfo(this, e);
					// an interrupt during sleep clears the flag, so stop explicitly
					this.running = false;
				}
			}
		}
	}
}
