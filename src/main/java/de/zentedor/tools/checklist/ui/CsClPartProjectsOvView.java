/*
 * Lists the stored projects under a clickable header row that starts project creation, with a
 * toolbar whose actions return to this view. Every dialog is started with showForResult and a
 * request code from ProjectDefaults. Results return through onActivityResult, which works because
 * initContent registers this view with the host BaseActivity. That method resolves the code
 * against requestCodes and handles create, rename, the per-project actions (delete, rename, open)
 * and sort. updateViews reloads the list from ProjectStore in sortOrder and rebuilds the adapter.
 * After create, projectActionListener gets onToggled(true); after rename or open it gets
 * onToggled(false).
 */
package de.zentedor.tools.checklist.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.article.ResourceRef;
import app.res.ControlTypes;
import app.res.LayoutIds;
import app.res.StringIds2;
import app.res.ViewIds;
import app.ui.listeners.FlagListener;
import app.ui.listeners.ItemListener;
import app.ui.listeners.LifecycleListener;
import app.ui.listeners.SortOrder;
import app.ui.listeners.SyncMode;
import app.form.page.Project;
import app.form.page.ProjectManager;
import app.form.page.ProjectStore;
import app.project.xml.ProjectDefaults;
import app.util.EnumUtil;
import app.util.StringUtils;
import app.ui.field.EditTextField;
import app.ui.form.FormSection;
import app.choice.typed.ResourceOption;

import de.zentedor.tools.checklist.ui.adapter.ProjectListAdapter;
import de.zentedor.tools.checklist.ui.elem.CsClElemToolBarView;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.ButtonDialog;
import de.zentedor.tools.ui.ChoiceDialog;
import de.zentedor.tools.ui.CursorChoiceDialog;
import de.zentedor.tools.ui.DialogDelegate;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.FieldDialog;
import de.zentedor.tools.ui.SingleChoiceDialog;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.fragment.ActivityResultListener;

import java.util.List;

public final class CsClPartProjectsOvView extends DataView<List<Project>>
                                          implements View.OnClickListener,
                                                     DialogInterface.OnClickListener,
                                                     LifecycleListener,
                                                     ActivityResultListener,
                                                     ItemListener
{
  /**
   * The lookup table for ResourceRef.resolveArray; a result whose request code matches none of
   * these is ignored.
   */
  private static final ResourceRef[] requestCodes =
  { ProjectDefaults.newProjectRequest, ProjectDefaults.renameRequest, ProjectDefaults.actionsRequest, ProjectDefaults.sortRequest };

  private FlagListener projectActionListener;

  private View headerView;
  private ProjectStore projectStore;
  private ListView projectList;
  /**
   * Changed only by a sort result that differs from the current order; it is read by updateViews
   * and by the sort dialog's preselection.
   */
  private SortOrder sortOrder = SortOrder.kOrderByDate;
  private ProjectListAdapter projectAdapter;
  private AlertDialog sortDialog = null;
  private CsClElemToolBarView toolBar;
  /**
   * Chooses which ProjectListAdapter constructor updateViews uses.
   */
  private SyncMode viewType = SyncMode.pvtComplete;

  public CsClPartProjectsOvView(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);
    initContent();
  }

  /**
   * The header is added to the list before updateViews sets any adapter, which ListView requires
   * on older Android versions. Without a compatible activity, no dialog results reach
   * onActivityResult.
   */
  private final void initContent()
  {
    projectList = (ListView)findViewById(ViewIds.PROJECT_LIST);
    headerView = ViewGroup.inflate(getContext(), ControlTypes.F, null);
    projectList.addHeaderView(headerView);
    toolBar = (CsClElemToolBarView)findViewById(ViewIds.toolbar);
    toolBar.setProjectOverviewType();
    toolBar.setFooterActionListener(this);
    headerView.setOnClickListener(this);
    projectStore = ProjectStore.getInstance(getContext());
    final BaseActivity activity = ViewUtils.getCompatActivity(getContext());
    if (activity != null)
      activity.addResultListener(this);
  }

  /**
   * Pre-fills the field with the current description, with all text selected. The project's
   * directory key is stored as tag 0 so the rename result can reload that project.
   */
  private final void showEditDialog(final Project itemInstance)
  {
    final FieldDialog editDialog = new FieldDialog();
    final EditTextField editField = new EditTextField();
    editField.enableSelectAll().getText().setText(itemInstance.getDescription());

    ((FieldDialog)editDialog.addField(editField).setTitleText(StringIds2.renameTitle).setNegativeButtonText(StringIds2.renameCancel).setPositiveButtonText(StringIds2.renameOk))
      .addTag(itemInstance.getDirectoryKey());
    final Activity activity = ViewUtils.getActivity(getContext());
    if (activity != null)
      editDialog.showForResult(activity, ProjectDefaults.renameRequest, DialogResult.drPositive);
  }

  /**
   * Opens the action chooser for a project, titled with its description and tagged with its
   * directory key. The selected index comes back under actionsRequest, where 0 deletes, 1 renames
   * and 2 opens the project.
   */
  @Override
  public final void onItemAdded(final Project project)
  {
    final Activity hostActivity = ViewUtils.getActivity(getContext());
    if (hostActivity != null)
    {
      final CursorChoiceDialog projectDialog = new CursorChoiceDialog();
      final FormSection ds = new FormSection().addItem(ResourceOption.of(LayoutIds.layoutMain));

      projectDialog.getTitle().setText(project.getDescription());
      projectDialog.withDivider().useCancelButtonText().setDataSource(ds)
        .addTag(project.getDirectoryKey())
        .showForResult(hostActivity, ProjectDefaults.actionsRequest, DialogResult.drPositive);
    }
  }

  /**
   * Makes the project current, touches it and saves it, then hands it to ProjectManager. The list
   * is refreshed here only when no listener is set; otherwise the listener is told through
   * onToggled(false).
   */
  @Override
  public final void onItemRemoved(final Project item)
  {
    projectStore.setCurrent(item);
    item.touch();
    item.save(getContext());

    if (projectActionListener == null)
      updateViews();

    ProjectManager.setProject(getContext(), item);

    if (projectActionListener != null)
      projectActionListener.onToggled(false);
  }

  /**
   * A resultCode of -1 is Activity.RESULT_OK. Any other result leaves every branch without effect.
   */
  @Override
  public final void onActivityResult(final BaseActivity source, final int requestCode, final int resultCode, final Intent data)
  {
    final ResourceRef activityRequest = ResourceRef.resolveArray(getContext(), requestCode, requestCodes);
    if (activityRequest != null)
    {
      if (activityRequest == ProjectDefaults.newProjectRequest)
      {
        if (resultCode == -1)
        {
          final FieldDialog newProjectDialog = (FieldDialog)DialogDelegate.fromIntent(getContext(), data);
          if (newProjectDialog != null)
          {
            final EditTextField editField = newProjectDialog.getFieldOfType(0, EditTextField.class);
            if (editField != null)
            {
              String name = editField.getText().getText(getContext());
              // An empty name falls back to the default project name resource.
              if (StringUtils.isEmpty(name))
                name = StringUtils.getResourceString(getContext(), StringIds2.newProjectName);

              // Creates and saves the project, makes it current, and publishes it to
              // ProjectManager before notifying the listener.
              final Project project = Project.create(getContext());
              project.setDescription(name);
              projectStore.setCurrent(project);
              project.save(getContext());
              
              ProjectManager.setProject(getContext(), projectStore.getCurrent());

              if (projectActionListener != null)
                projectActionListener.onToggled(true);
            }
          }
        }
      }
      else if (activityRequest == ProjectDefaults.renameRequest)
      {
        if (resultCode == -1)
        {
          final FieldDialog editDialog = (FieldDialog)DialogDelegate.fromIntent(getContext(), data);
          if (editDialog != null)
          {
            final EditTextField editField = editDialog.getFieldOfType(0, EditTextField.class);
            if (editField != null)
            {
              final String directory = editDialog.getTag(0);
              // Renaming needs both a directory tag and a non-empty new description; if either is
              // empty nothing changes.
              if (StringUtils.isNotEmpty(directory))
              {
                final String newDescription = editField.getText().getText(getContext());
                if (StringUtils.isNotEmpty(newDescription))
                {
                  final Project project = Project.load(getContext(), directory);
                  project.setDescription(newDescription);
                  projectStore.setCurrent(project);
                  project.save(getContext());
  
                  ProjectManager.setProject(getContext(), projectStore.getCurrent());
                  if (projectActionListener != null)
                    projectActionListener.onToggled(false);
                }
              }
            }
          }
        }
      }
      else
      {
        if (activityRequest == ProjectDefaults.actionsRequest)
        {
          if (resultCode != -1)
            return;

          final ChoiceDialog deleteDialog = (ChoiceDialog)DialogDelegate.fromIntent(getContext(), data);
          if (deleteDialog == null)
            return;

          // Only delete breaks out to the updateViews call below. Rename opens another dialog and
          // returns. Open returns because onItemRemoved handles its own refresh or notification.
          switch (deleteDialog.getSelectedIndex())
          {
            case 0:
              final String directory = deleteDialog.getTag(0);
              if (!StringUtils.isNotEmpty(directory))
                return;
              projectStore.deleteProject(getContext(), directory);
              break;
            case 1:
              final String editDirectory = deleteDialog.getTag(0);
              if (StringUtils.isNotEmpty(editDirectory))
                showEditDialog(Project.load(getContext(), editDirectory));
              return;
            case 2:
              final String projectDirectory = deleteDialog.getTag(0);
              if (StringUtils.isNotEmpty(projectDirectory))
                onItemRemoved(Project.load(getContext(), projectDirectory));
              return;
            default:
              return;
          }
        }
        else
        {
          if ((activityRequest != ProjectDefaults.sortRequest) || (resultCode != -1))
            return;

          final ChoiceDialog sortDialog = (ChoiceDialog)DialogDelegate.fromIntent(getContext(), data);
          if (sortDialog == null)
            return;

          // Choosing the current order again returns early, so the list is not rebuilt.
          final SortOrder newOrder = SortOrder.fromValue(sortDialog.getSelectedIndex());
          if (sortOrder == newOrder)
            return;

          sortOrder = newOrder;
        }

        // Reached after a delete or after a sort order change.
        updateViews();
      }
    }
  }

  @Override
  protected final int getLayoutId()
  {
    return ControlTypes.N;
  }

  /**
   * Opens the sort chooser with the current order preselected through setOffset. The choice
   * returns under sortRequest.
   */
  @Override
  public final void onHide()
  {
    final Activity hostActivity = ViewUtils.getActivity(getContext());
    if (hostActivity != null)
    {
      final ButtonDialog<ChoiceDialog> sortDialog = new SingleChoiceDialog();
      final FormSection ds = new FormSection();
      ds.setOffset(sortOrder.getIndex()).addItem(SortOrder.createOptions());

      sortDialog.setTitleText(StringIds2.sortTitle).useCancelButtonText().setDataSource(ds)
        .showForResult(hostActivity, ProjectDefaults.sortRequest, DialogResult.drPositive);
    }
  }

  @Override
  public final void onReset()
  { }

  @Override
  protected final void updateViews()
  {
    // When no project is current and the list is non-empty, the first entry in the current order
    // becomes current and is published to ProjectManager.
    final List<Project> projects = projectStore.listProjects(getContext(), sortOrder);
    if (
        ( projectStore.getCurrent() == null ) 
     && ( projects != null )
     && ( projects.size() > 0 )
       )
    {
      projectStore.setCurrent(projects.get(0));
      ProjectManager.setProject(getContext(), projectStore.getCurrent());
    }

    switch (viewType)
    {
      case pvtWithoutSync:
        // A new adapter is built on every call, and its listeners are attached to the list after
        // it is set.
        projectAdapter = new ProjectListAdapter(getContext(), projects, viewType, this, projectStore);
        break;
      case pvtComplete:
      default:
        projectAdapter = new ProjectListAdapter(getContext(), projects, this, projectStore);
    }
    projectList.setAdapter(projectAdapter);
    projectAdapter.attachListeners(projectList);
  }

  public final void setStyle(SyncMode type)
  {
    this.viewType = type;
  }

  public final void refreshList()
  {
    updateViews();
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which)
  {
    if ((dialog == sortDialog) && (which != DialogInterface.BUTTON_POSITIVE))
    {
      sortOrder = EnumUtil.findByOrdinalOrDefault(SortOrder.values(), which);
      updateViews();
    }
  }

  /**
   * A header click opens a new-project dialog with one empty text field. Its result returns under
   * newProjectRequest.
   */
  @Override
  public final void onClick(final View v)
  {
    if (v == headerView)
    {
      final FieldDialog newNameDialog = new FieldDialog();

      ((FieldDialog)newNameDialog.setTitleText(StringIds2.newProjectTitle).setMessageResId(StringIds2.newProjectMessage).useCancelButtonText())
        .useOkButtonText();
      newNameDialog.addField(new EditTextField());

      final Activity activity = ViewUtils.getActivity(getContext());
      if (activity != null)
        newNameDialog.showForResult(activity, ProjectDefaults.newProjectRequest, DialogResult.drPositive);
    }
  }

  public final void setOnProjectActionFinishedListener(final FlagListener listener)
  {
    projectActionListener = listener;
  }

}
