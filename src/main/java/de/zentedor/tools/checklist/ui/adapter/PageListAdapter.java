/*
 * Turns a list of Page objects into list rows. Each row's page view is bound to its page and shown
 * or hidden by page.isVisible. The adapter is the click listener of every page view. A click reads
 * the page back from the view and reports its id through onPageChanged.
 */
package de.zentedor.tools.checklist.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.res.ControlTypes;
import app.res.ViewIds;
import app.ui.listeners.PageCallbacks;
import app.form.page.Page;

import de.zentedor.tools.checklist.ui.elem.CsClElemPageView;
import de.zentedor.tools.ui.ViewUtils;

import java.util.List;

/**
 * Page list display adapter
 */
public class PageListAdapter extends BaseAdapter implements View.OnClickListener {

    private static final int rowLayout = ControlTypes.pageRow;
    private final Context context;
    private final PageCallbacks listener;
    private List<Page> pages;
    /**
     * Only the row view bound most recently; each getView call overwrites it.
     */
    private CsClElemPageView pageView = null;

    public PageListAdapter(Context context, List<Page> pages, PageCallbacks listener) {
        this.pages = pages;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Page getItem(int position) {
        return pages.get(position);
    }

    /**
     * Keeps the caller's list and tells the attached list view to rebind all rows.
     */
    public final void setPages(List<Page> pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflates a row only when no recycled one is offered. A recycled row is rebound below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(rowLayout,
                    parent, false);
        }
        Page page = getItem(position);
        pageView = (CsClElemPageView) view.findViewById(ViewIds.pageView);
        pageView.setPage(page);
        // onClick takes the page from the clicked view, not from a position, so a recycled row
        // reports the page last bound to it.
        pageView.setOnClickListener(this);
        ViewUtils.setVisibleFlipped(page.isVisible(), pageView);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof CsClElemPageView) {
            Page p = ((CsClElemPageView) v).getPage();
            // A page view that was never bound has no page, so its click is ignored.
            if (p != null) {
                listener.onPageChanged(p.getPageId());
            }
        }
    }
}
