/*
 * Row view for one Project. bind fills in the name, the two dates and the sync color. It
 * highlights the background when the project's directory key matches the store's current project,
 * ignoring case. Only the icon is a click target, and its click reports the bound project through
 * onItemAdded. Most setters check their child view for null.
 */
package de.zentedor.tools.checklist.ui.elem;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.ControlTypes;
import app.res.StringIds;
import app.res.ViewIds;
import app.ui.listeners.ItemListener;
import app.form.page.Project;
import app.form.page.ProjectStore;

import de.zentedor.tools.ui.LayoutContainer;
import de.zentedor.tools.ui.ViewUtils;

/**
 * CsClElemProjectView: project row in a project list view, supports onclick actions
 */
public final class CsClElemProjectView extends LayoutContainer implements View.OnClickListener {

    private Project project = null;
    private TextView nameView = null;
    private TextView creationDateView = null;
    private TextView editDateView = null;
    private RelativeLayout background = null;
    private TextView syncView = null;
    private ImageView iconView = null;
    private ItemListener actionListener = null;

    @Override
    protected final int getLayoutId() {
        return ControlTypes.projectView;
    }

    public CsClElemProjectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs, 0);
    }

    private final void initViews(AttributeSet attrs, int style) {
        background = findView(ViewIds.projectBackground);
        nameView = findView(ViewIds.projectName);
        creationDateView = findView(ViewIds.projectCreationDate);
        editDateView = findView(ViewIds.projectEditDate);
        syncView = findView(ViewIds.projectSync);
        iconView = findView(ViewIds.projectIcon);
        // The icon is the only view given this listener; onClick checks the view as well.
        ViewUtils.setOnClick(this, iconView);
        iconView.setColorFilter(ViewUtils.getColor(getContext(), android.R.color.black));
    }

    public final void bind(Project p, ProjectStore manager) {
        this.project = p;
        setName(p.getDescription());
        setCreationDate(p.getCreatedText());
        setEditDate(p.getModifiedText());
        setSync(p.isReady());

        Project current = manager.getCurrent();
        // The comparison ignores case. With no current project nothing is highlighted. A null
        // directory key on the current project would throw NullPointerException here.
        boolean isCurrent = current != null && current.getDirectoryKey().equalsIgnoreCase(p.getDirectoryKey());
        // Non-current rows are set to transparent explicitly, so a recycled row loses a highlight
        // from an earlier project.
        ViewUtils.setBackgroundRes(isCurrent ? StringIds.colorCurrentProject : android.R.color.transparent, background);
    }

    @Override
    public final void onClick(View v) {
        // project is null until bind runs, so clicks before binding are ignored.
        if (v == iconView && project != null && actionListener != null) {
            actionListener.onItemAdded( project);
        }
    }

    public final void setCreationDate(String date) {
        if (creationDateView != null) {
            creationDateView.setText(date);
        }
    }

    public final void setEditDate(String date) {
        if (editDateView != null) {
            editDateView.setText(date);
        }
    }

    /**
     * Changes the bound project's directory, which the current-project match in bind compares the
     * next time it runs. Before any bind it does nothing.
     */
    public final void setGuid(String guid) {
        if (project != null) {
            project.setDirectory(guid);
        }
    }

    public final void setImageVisibility(boolean b) {
        // GONE removes the sync text from the layout instead of just hiding it.
        syncView.setVisibility(b ? TextView.VISIBLE : TextView.GONE);
    }

    public final void setName(String name) {
        if (nameView != null) {
            nameView.setText(name);
        }
    }

    public final void setOnProjectActionDoneListener(ItemListener listener) {
        this.actionListener = listener;
    }

    public final void setSync(boolean b) {
        if (syncView != null) {
            // isReady true maps to red and false to green.
            int color = b ? Color.RED : Color.GREEN;
            syncView.setTextColor(color);
        }
    }
}
