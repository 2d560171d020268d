/*
 * Callbacks for adding and removing a Project, one method per event.
 */
package app.ui.listeners;

import app.form.page.Project;

public interface ItemListener {
    void onItemAdded(Project project);
    void onItemRemoved(Project project);
}
