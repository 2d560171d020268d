package app.ui.listeners;

import app.form.page.item.FormItem;

/**
 * Positions arrive as plain ints, and nothing here checks their range.
 */
public interface PositionListener {
    /**
     * Wird aufgerufen, wenn die Position eines FormItems geaendert wird.
     * @param formItem - FormItem, dessen Position geaendert wurde
     * @param position - neue Position des FormItems
     */
    void onPositionChanged(FormItem formItem, int position);
}
