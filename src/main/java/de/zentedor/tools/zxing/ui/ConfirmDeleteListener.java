/*
 * Positive-button handler of the delete confirmation dialog. It removes the stored item through
 * the history view's manager and reloads the list with the activity and intent listener kept by
 * the long-click listener.
 */
package de.zentedor.tools.zxing.ui;

import android.content.DialogInterface;

import app.util.RequestBuilder;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final HistoryItemLongClickListener itemListener;
    final RequestBuilder item;

    ConfirmDeleteListener(final HistoryItemLongClickListener itemListener, final RequestBuilder item) {
        this.itemListener = itemListener;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The list is rebuilt only when removeEntry reports success.
        if (itemListener.historyView.createHistoryManager(itemListener.historyView.getContext()).removeEntry(itemListener.historyView.getContext(), item))
            // The entry was deleted. Also reload the list.
            itemListener.historyView.loadHistory(itemListener.activity, itemListener.intentListener);
    }

}
