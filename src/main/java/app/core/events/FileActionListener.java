package app.core.events;

import de.zentedor.tools.ui.BaseActivity;
import java.io.File;

/**
 * The listener interface for receiving fileAction events.
 */
public interface FileActionListener
{
    /**
     * Called when a file action should be performed
     *
     * @param activityProvider the activity to run on
     * @param id the id
     * @param multiSelect allow multi-select
     * @param selectedFile the selected file
     */
    void onFileAction(final BaseActivity activityProvider,
                      final int id,
                      final boolean multiSelect,
                      final File selectedFile);
}
