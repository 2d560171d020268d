/*
 * One callback; sender is typed with a wildcard, so any DialogDelegate can report through it.
 */
package de.zentedor.tools.ui;

/**
 * Receives the result with which a {@link DialogDelegate} was closed.
 */
public interface DialogResultListener {
	void onDialogResult(DialogDelegate<?> sender, DialogResult result);
}
