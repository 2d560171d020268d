/*
 * Lists Project objects through BaseListAdapter, which gets the row layout and the list. For each
 * row it binds the project view to its project, the project store and the action listener. The
 * constructor registers the adapter as its own click and long-click listener. A tap is reported as
 * onItemRemoved and a long press as onItemAdded. The pvtWithoutSync mode hides each row's sync
 * indicator.
 */
package de.zentedor.tools.checklist.ui.adapter;

import android.content.Context;
import android.view.View;

import app.article.AndroidAppUtils;
import app.res.ControlTypes;
import app.res.ViewIds;
import app.ui.listeners.ItemListener;
import app.ui.listeners.SyncMode;
import app.form.page.Project;
import app.form.page.ProjectStore;

import de.zentedor.tools.checklist.ui.elem.CsClElemProjectView;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.fragment.ItemClickListener;
import de.zentedor.tools.ui.fragment.ItemLongClickListener;
import de.zentedor.tools.ui.wheel.BaseListAdapter;

import java.util.List;

/**
 * ProjectListAdapter: adapter for project list displays
 */
public class ProjectListAdapter extends BaseListAdapter<Project> implements ItemLongClickListener<Project>, ItemClickListener<Project> {

    private static final int rowLayout = ControlTypes.projectRow;
    private List<Project> projects;
    private final ItemListener actionListener;
    private final ProjectStore projectManager;
    private final SyncMode viewType;

    public ProjectListAdapter(Context context, List<Project> projects, ItemListener actionListener,
                              ProjectStore projectManager) {
        // Defaults to pvtComplete, which leaves each row's sync indicator as the row layout sets
        // it.
        this(context, projects, SyncMode.pvtComplete, actionListener, projectManager);
    }

    public ProjectListAdapter(Context context, List<Project> projects, SyncMode viewType,
                              ItemListener actionListener, ProjectStore projectManager) {
        // The cast throws ClassCastException unless the activity found for the context is a
        // BaseActivity.
        super((BaseActivity) AndroidAppUtils.getActivity(context), rowLayout, projects);
        // The same list goes to the base class and to this field; getCount and getItem read the
        // field.
        this.projects = projects;
        this.viewType = viewType;
        this.actionListener = actionListener;
        this.projectManager = projectManager;
        this.setItemLongClickListener(this);
        this.setItemClickListener(this);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown and getItem is never asked for one.
        return projects != null ? projects.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Project getItem(int position) {
        return projects.get(position);
    }

    @Override
    public final void onItemClick(BaseListAdapter<Project> adapter, View view, int position, Project project) {
        // Without a listener a tap does nothing.
        if (actionListener != null) {
            actionListener.onItemRemoved(project);
        }
    }

    @Override
    public final boolean onItemLongClick2(BaseListAdapter<Project> adapter, View view, int position, long id, Project project) {
        // Returns true, meaning the long press is handled, only when a listener received it.
        // Otherwise it returns false.
        if (actionListener != null) {
            actionListener.onItemAdded(project);
            return true;
        }
        return false;
    }

    @Override
    protected void bindItemView(View inflated, Project item, int position) {
        // Takes the project by position from this adapter's own list; the item argument is not
        // read.
        Project project = getItem(position);
        CsClElemProjectView view = (CsClElemProjectView) inflated.findViewById(ViewIds.projectView);
        view.bind(project, projectManager);
        view.setOnProjectActionDoneListener(actionListener);

        // viewType is fixed for the adapter's life, so every bound row, recycled or not, gets the
        // same setting. Only pvtWithoutSync changes anything.
        switch (viewType) {
            case pvtWithoutSync:
                view.setImageVisibility(false);
                break;
            case pvtComplete:
            default:
                break;
        }
    }
}
