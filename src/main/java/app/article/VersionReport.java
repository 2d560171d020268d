/*
 * Appends an app version line to a caller's output list, then hands the list to each listener in a
 * static list, if there is one.
 */
package app.article;

import android.content.Context;

import app.settings.SourceDataListener;

import java.util.List;

public final class VersionReport {

	/**
	 * Ergänzt die Ausgabe um die App-Version und reicht sie an alle Listener weiter.
	 */
	private static final class VersionListeners {

		private static List<VersionListeners>	listeners;

		private SourceDataListener<Context, List<String>>	writer;

		/**
		 * Synchronized on the class, so concurrent reports do not interleave their version lines
		 * and listener calls.
		 */
		private static final synchronized void broadcast(Context context, List<String> output) {
			addVersionLine(context, output);
			if (listeners != null) {
				for (VersionListeners l : listeners) {
					l.write(context, output);
				}
			}
		}

		/**
		 * An exception from one writer is logged and swallowed, so the remaining listeners still
		 * run.
		 */
		private final void write(Context context, List<String> output) {
			try {
				writer.accept(context, output);
			} catch (Exception e) {
				ParserDebug.logInfo(this, e);
			}
		}

		private static final void addVersionLine(Context context, List<String> output) {
			output.add("Version: " + AndroidAppUtils.buildLocalizedAppInfo(context, true, true, true, true));
		}
	}

	public static final void report(Context context, List<String> output) {
		VersionListeners.broadcast(context, output);
	}
}
