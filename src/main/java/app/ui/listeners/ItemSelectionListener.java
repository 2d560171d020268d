/*
 * Callbacks for selecting and deselecting a FormItem, one method per event.
 */
package app.ui.listeners;

import app.form.page.item.FormItem;

public interface ItemSelectionListener {
    void onSelected(FormItem item);
    void onDeselected(FormItem item);
}
