/*
 * Callback that receives the activity, the closed dialog and its result.
 */
package de.zentedor.tools.ui;

public interface DialogCloseListener {
    void onDialogClosed(BaseActivity activity, DialogDelegate<?> dialog, DialogResult result);
}
