package app.core.events;

import de.zentedor.tools.ui.BaseActivity;

/**
 * The listener interface for receiving arrayAction events.
 */
public interface ArrayActionListener
{
    /**
     * Called when an array action should be performed
     *
     * @param activityProvider
     *        the activity to run on
     * @param id
     *        the id
     * @param items
     *        the items to show
     * @param selectedIndices
     *        the selected indices (if any)
     * @param multiSelect
     *        allow multi-select
     * @param saveSelection
     *        save the selection
     */
    void onArrayAction(final BaseActivity activityProvider,
                       final int id,
                       final String[] items,
                       final int[] selectedIndices,
                       final boolean multiSelect,
                       final boolean saveSelection);
}
