/*
 * Long-press handler for history items. CsZxingHistoryView.loadHistory installs it only when a
 * confirmation message is set. It keeps the view, activity and intent listener in package-visible
 * fields so that ConfirmDeleteListener can delete the item and reload the list.
 */
package de.zentedor.tools.zxing.ui;

import android.content.DialogInterface;
import android.view.View;

import app.history.IntentListener;
import app.res3.StringIds;
import app.util.RequestBuilder;
import app.util.StringUtils;

import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.fragment.ItemLongClickListener;
import de.zentedor.tools.ui.wheel.BaseListAdapter;

class HistoryItemLongClickListener implements ItemLongClickListener<RequestBuilder<Integer>> {
    final CsZxingHistoryView historyView;
    final BaseActivity activity;
    final IntentListener intentListener;

    HistoryItemLongClickListener(final CsZxingHistoryView historyView, final BaseActivity inActivity, final IntentListener inIntentListener) {
        this.historyView = historyView;
        activity = inActivity;
        intentListener = inIntentListener;
    }

    @Override
    public boolean onItemLongClick2(BaseListAdapter<RequestBuilder<Integer>> adapter, View view, int which, long id, RequestBuilder<Integer> item) {
        // The dialog listener gets both this object and the pressed item, so the deletion happens
        // only after the user confirms.
        final DialogInterface.OnClickListener PositiveClick = new ConfirmDeleteListener(this, item);
        // The dialog shows the view's confirmMessage together with two strings from resources.
        ViewUtils.showAlertDialog(historyView.getContext(), historyView.confirmMessage, StringUtils.getResourceString(historyView.getContext(), StringIds.titleResId), StringUtils.getResourceString(historyView.getContext(), StringIds.messageResId), PositiveClick);
        return true;
    }

}
