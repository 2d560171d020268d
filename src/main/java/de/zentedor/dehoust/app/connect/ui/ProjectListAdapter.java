/*
 * Shows projects in a ListView and narrows them by search text. The constructor sets this adapter
 * as the list's adapter and item click listener, then keeps a full copy of the given projects
 * while the given list itself is the one shown. Each search in accept refills the shown list from
 * the copy, lets Project.filterProjects remove what doesn't match, and notifies the list.
 */
package de.zentedor.dehoust.app.connect.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.article.ParserDebug;
import app.util.StringUtils;
import app.settings.SourceDataListener;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.question.Project;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.fragment.ItemClickListener;
import de.zentedor.tools.ui.wheel.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProjectListAdapter extends BaseListAdapter<Project> implements SourceDataListener<UiSearchView, String> {
    /**
     * Copy taken once at construction and never changed afterwards, so every search starts from
     * the complete set.
     */
    private final List<Project> allItems = new ArrayList<>();
    /**
     * The same list object that was passed to the base adapter, so clearing and refilling it
     * changes what is displayed.
     */
    private final List<Project> displayedItems;

    public ProjectListAdapter(BaseActivity activity, List<Project> projects, ListView lv, ItemClickListener<Project> itemClickListener) {
        super(activity, R.layout.row_dc_projects, projects, lv);
        setItemClickListener(itemClickListener);
        lv.setItemsCanFocus(true);
        lv.setAdapter(this);
        lv.setOnItemClickListener(this);
        displayedItems = projects;
        // With a null list the copy stays empty.
        if (projects != null) {
            allItems.addAll(projects);
        }
    }

    @Override
    public final void accept(UiSearchView source, String search) {
        // A null source leaves the displayed list unchanged.
        if (source != null) {
            displayedItems.clear();
            // Refilling before filtering means a shorter search text widens the result again
            // instead of filtering an already narrowed list.
            displayedItems.addAll(allItems);
            Project.filterProjects(displayedItems, search);
            ViewUtils.notifyArrayAdapterChanged(listView, this);
        }
    }

    @Override
    protected final void bindItemView(View view, Project item, int position) {
        TextView tvHeadline = (TextView) view.findViewById(R.id.tvRowProjectsHeadline);
        TextView tvSubline = (TextView) view.findViewById(R.id.tvRowProjectsSubline);
        // Every row's embedded search view is hidden, whatever its position.
        UiSearchView ssv = (UiSearchView) view.findViewById(R.id.rshRowProjectsSearchDummy);
        ssv.setVisibility(View.GONE);

        if (position != 0) {
            ssv.setVisibility(View.GONE);
        }
        tvHeadline.setText(item.getName());
        if (ParserDebug.debug)
            ParserDebug.logDebug(this, "update position: " + position + "; Name: " + item.getName());

        // The contact info arrives as HTML and is turned into styled text for the subline.
        CharSequence contactInfo = StringUtils.htmlToSpanned(getContext(), item.getContactInfo(getContext()));
        tvSubline.setText(contactInfo);
    }
}
