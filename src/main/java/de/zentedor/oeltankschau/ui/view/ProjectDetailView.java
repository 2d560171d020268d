/*
 * Shows one oil tank project's questionnaire as a page list, with a status header above it, a
 * footer with a PDF button and an optional second button, and a tool bar showing a risk score out
 * of 100. updateViews reloads the questionnaire from ProjectManager into data and passes its pages
 * to the adapter. Subclasses decide whether the second button shows and what it does. The PDF
 * button either shares the existing report directly or first starts the download dialog with this
 * view as export listener, then shares through a callback. getPdfFileName, getPdfFile and
 * downloadPdfReport must agree on location, folder and name so the shared file matches the
 * dialog's target.
 */
package de.zentedor.oeltankschau.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.checklist.helper.ChecklistHelper;
import app.checklist.helper.RiskScoreCalculator;
import app.checklist.helper.TankReportBuilder;
import app.ids.ComponentIds;
import app.subpage.ProjectsOverviewScreen;
import app.article.AndroidAppUtils;
import app.article.DeliveryInfo;
import app.article.FileUtils;
import app.article.ParserDebug;
import app.core.events.ToolKind;
import app.ui.listeners.FrameAttachable;
import app.ui.listeners.LifecycleListener;
import app.form.page.ProjectManager;
import app.form.page.Questionnaire;
import app.form.question.TextQuestion;
import app.report.element.ReportWriter;
import app.report.pdf.PdfExportThread;
import app.report.style.PdfExportListener;
import app.util.IntentLauncher;
import app.util.StringUtils;
import app.settings.StorageLocation;
import app.settings.ValueCallback;
import app.res.ids.ColorIds;
import app.core.res.ids.DrawableIds;
import app.res.ids.FragmentLayouts;
import app.res.ids.ResourceIds;
import app.res.ids.StringResources;

import de.zentedor.tools.checklist.ui.BoundDataView;
import de.zentedor.tools.checklist.ui.adapter.PageListAdapter;
import de.zentedor.tools.checklist.ui.elem.CsClElemToolBarView;
import de.zentedor.tools.checklist.ui.elem.StatusHeaderView;
import de.zentedor.tools.pdf.ui.CsPdfReportDownloadDlg;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.ui.ViewUtils;

import java.io.File;

/**
 * Verantwortlich für Detail Projekt.
 */
public abstract class ProjectDetailView extends BoundDataView<Questionnaire> implements View.OnClickListener, LifecycleListener, PdfExportListener, FrameAttachable
{
    /**
     * Created on the first updateViews call and reused on later calls.
     */
    private PageListAdapter adapter;
    private CsClElemToolBarView toolBar = null;
    private ListView listView = null;
    private StatusHeaderView headerItem = null;
    /**
     * Visible only while ChecklistHelper.isUrgent reports the data as urgent; checked in initViews
     * and again on each updateViews.
     */
    private LinearLayout statusLayout;
    private CsButton pdfButton;
    /**
     * Hidden together with its surrounding area when the subclass's showSecondButton returns
     * false.
     */
    private CsButton secondButton;

    protected ProjectDetailView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    /**
     * Builds "Oeltankschau_<contact>_<title>.pdf" from the first part of the primary contact
     * answer and the project title; for example, first part "North" and title "Tank 1" give
     * "Oeltankschau_North_Tank 1.pdf". A null title is replaced by the default project name
     * string. The primary contact question must be a TextQuestion, or the cast fails.
     */
    private final String getPdfFileName()
    {
        String answer = StringUtils.nullToEmpty(((TextQuestion) data.findQuestion(ComponentIds.primaryContact)).getFirstPart());

        String pdfFileName = "Oeltankschau_" + answer + "_" + data.getTitle() + ".pdf";
        if (data.getTitle() == null)
        {
            pdfFileName = "Oeltankschau_" + answer + "_" + StringUtils.getResourceString(getContext(), StringResources.default_project_name) + ".pdf";
        }
        return pdfFileName;
    }

    /**
     * Looks up the tool bar and list view by id, then builds the header and footer and adds them
     * to the list.
     */
    private final void initViews()
    {
        toolBar = (CsClElemToolBarView) findViewById(ResourceIds.tool_bar);
        listView = (ListView) findViewById(ResourceIds.list_view);

        headerItem = new StatusHeaderView(getContext());
        View frame = RelativeLayout.inflate(getContext(), FragmentLayouts.project_detail_footer, null);

        statusLayout = (LinearLayout) frame.findViewById(ResourceIds.status_layout);

        pdfButton = ((CsButton) frame.findViewById(ResourceIds.pdf_button));
        secondButton = ((CsButton) frame.findViewById(ResourceIds.second_button));

        // Both footer buttons report to onClick, which tells them apart by identity.
        ViewUtils.setOnClickAll(this, pdfButton, secondButton);

        if (!showSecondButton())
        {
            View bottomView = frame.findViewById(ResourceIds.second_button_area);
            ViewUtils.setVisibleBoth(false, secondButton, bottomView);
        }

        // Header and footer go in here, and the adapter is only set later by updateViews.
        listView.addHeaderView(headerItem);
        listView.addFooterView(frame);

        ViewUtils.setVisible(statusLayout, ChecklistHelper.isUrgent(data));

        headerItem.setTitleWithColor(StringUtils.getResourceString(getContext(), StringResources.header_title), ColorIds.primary);

        headerItem.setLeftIcon(DrawableIds.header_left_icon, 0);
        headerItem.setRightIcon(DrawableIds.header_right_icon, ColorIds.primary);
        // Header taps reach onClick and open the projects overview.
        headerItem.setOnClickListener(this);

        toolBar.setBackgroundColor(getResources().getColor(ColorIds.primary));
        toolBar.setTextColor(ColorIds.tool_bar_text);
        toolBar.setTextResources(0, 0, 0);
        // The risk score is shown as text and as progress against a maximum of 100; refreshToolBar
        // repeats these steps to update them later.
        toolBar.setMpText(RiskScoreCalculator.calculateScore(ProjectManager.getQuestionnaire(getContext()), Boolean.TRUE), 100, null);
        toolBar.setProgress(RiskScoreCalculator.calculateScore(ProjectManager.getQuestionnaire(getContext()), Boolean.TRUE), 100);
        toolBar.setQuestionnaireType();
        // This view receives the tool bar's footer action and malus callbacks.
        toolBar.setFooterActionListener(this);
        toolBar.setOnAddMalusViewListener(this);
        toolBar.setMalusVisible(true);
    }

    /**
     * Shares the file from getPdfFile. Part 5 of the primary, secondary and tertiary contact
     * questions forms the recipient list, the share_subject string is the subject and the share
     * text question's display value is the body.
     */
    private final void sharePdf()
    {
        String[] addresses = {((Questionnaire) data).findQuestion(ComponentIds.primaryContact).getPart(5), ((Questionnaire) data).findQuestion(ComponentIds.secondaryContact).getPart(5),
                ((Questionnaire) data).findQuestion(ComponentIds.tertiaryContact).getPart(5)};

        IntentLauncher.sharePdfFile(getContext(), getPdfFile(),
                "",
                StringUtils.getResourceString(getContext(), StringResources.share_subject), addresses, ((Questionnaire) data).findQuestion(ComponentIds.shareText).getDisplayValue());
    }

    /**
     * Left empty; after a PDF button tap, the callback passed to downloadPdfReport continues the
     * work.
     */
    @Override
    public void onPdfExported(PdfExportThread thread, Context context, String requestedAppTitle, File file)
    {

    }

    @Override
    protected int getLayoutId()
    {
        return FragmentLayouts.project_detail_view;
    }

    /**
     * Uses the same "pdfreport" folder, storage location and file name that downloadPdfReport
     * gives the dialog, so the shared file matches the dialog's target.
     */
    public File getPdfFile()
    {
        return FileUtils.getStorageFile(getContext(), "pdfreport", getPdfFileName(), true, StorageLocation.stExternalSd_AppFolder);
    }

    @Override
    public void onHide()
    {

    }

    /**
     * Builds the report content from the current questionnaire when the export asks for a
     * renderer.
     */
    @Override
    public ReportWriter provideRenderer(PdfExportThread thread, Context context, String requestedAppTitle)
    {
        return TankReportBuilder.buildReport(context, data);
    }

    @Override
    public void attach(FrameLayout statusView)
    {
        statusView.setOnClickListener(this);
    }

    /**
     * Called when the second footer button is tapped.
     */
    protected abstract void onSecondButtonClick();

    /**
     * Read once in initViews; false hides the second button and its area.
     */
    protected abstract boolean showSecondButton();

    @Override
    public void onClick(View view)
    {
        if (view == pdfButton)
        {
            // Ist der Bericht nicht mehr aktuell, muss er erneut erzeugt werden.
            if (data.isEdited())
            {
                // Vorhandenen Bericht senden.
                sharePdf();
            } else
            {
                // zunächst downloaden, dann versenden
                ValueCallback<File> callback = new ValueCallback<File>()
                {
                    // The flag update and the share are posted with runOnUiThread so they run on
                    // the UI thread whichever thread delivers the file; if no activity is found,
                    // nothing is done.
                    @Override
                    public void accept(File file)
                    {
                        final Activity activity = AndroidAppUtils.getActivity(getContext());
                        if (activity != null)
                        {
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Sets the edited flag to true through
                                    // setProjectIsPdfUpToDate, so the next tap takes the direct
                                    // share branch.
                                    setProjectIsPdfUpToDate(true);
                                    sharePdf();
                                }
                            });
                        }
                    }
                };


                // The activity is cast to BaseActivity, so this path needs the view to be hosted
                // in one.
                downloadPdfReport((BaseActivity) AndroidAppUtils.getActivity(getContext()), callback);
            }

        } else if (view == secondButton)
        {
            onSecondButtonClick();
        } else if (view == headerItem)
        {
            ProjectsOverviewScreen.launch(getContext());
        } else if (view instanceof FrameLayout)
        {
            ChecklistHelper.shareScore(ProjectManager.getQuestionnaire(getContext()), getContext());
        }
    }

    @Override
    protected void updateViews()
    {
        // data is replaced from ProjectManager on every call and may become null, in which case
        // only the header title is set.
        data = ProjectManager.getQuestionnaire(getContext());

        if (data != null)
        {
            ((Questionnaire) data).setFirstPageAnswer(StringUtils.getStringResource(getContext(), StringResources.project_prefix) + " " + data.getTitle());

            // The first call creates and sets the adapter; later calls give the new page list to
            // the same adapter.
            if (listView.getAdapter() == null)
            {
                adapter = new PageListAdapter(getContext(), ((Questionnaire) data).getPages(), subpageListener);
                listView.setAdapter(adapter);
            } else
            {
                adapter.setPages(((Questionnaire) data).getPages());
                headerItem.setTitleWithColor(StringUtils.getResourceString(getContext(), StringResources.header_title), ColorIds.primary);
            }
        } else
        {
            headerItem.setTitleWithColor(StringUtils.getResourceString(getContext(), StringResources.header_title), ColorIds.primary);
        }

        // Re-evaluated on every update so the status area follows the current questionnaire.
        ViewUtils.setVisible(statusLayout, ChecklistHelper.isUrgent(data));
    }

    @Override
    public void onReset()
    {
        // Shares the score of the questionnaire currently held in data, without reloading it.
        ChecklistHelper.shareScore(data, getContext());
    }

    /**
     * Writes the value into the questionnaire's edited flag, which onClick reads to choose between
     * sharing directly and downloading first; logs it when parser debugging is on.
     */
    public final void setProjectIsPdfUpToDate(boolean uptodate)
    {
        if (ParserDebug.debug)
        {
            ParserDebug.logDebug(this, "projectIsPdfUpToDate = " + uptodate);
        }

        data.setEdited(uptodate);
    }

    /**
     * PDF-Report herunterladen.
     *
     * @param activity activity.
     * @param dataCallback wird nach dem Download mit der Datei aufgerufen.
     */
    public final void downloadPdfReport(BaseActivity activity, ValueCallback<File> dataCallback)
    {
        ToolKind toolKind = ToolKind.atOeltankschau;

        // Same location, folder and name as getPdfFile, so the later share finds this file.
        DeliveryInfo downloadInfo = new DeliveryInfo();
        downloadInfo.update(StorageLocation.stExternalSd_AppFolder, "pdfreport", getPdfFileName());

        CsPdfReportDownloadDlg.Builder builder = new CsPdfReportDownloadDlg.Builder();
        builder.setAppType(toolKind);
        builder.setSettings(downloadInfo);
        builder.setProjectName("OeltankschauAndroid");
        // With this view as export listener, provideRenderer supplies the report content.
        builder.setListener(this);
        builder.setCallback(dataCallback);
        CsPdfReportDownloadDlg.requestPermissionThenStart(activity, builder, 0);
    }

    /**
     * Recomputes the risk score of the questionnaire held by ProjectManager and updates the text
     * and progress, both out of 100.
     */
    public void refreshToolBar()
    {
        toolBar.setMpText(RiskScoreCalculator.calculateScore(ProjectManager.getQuestionnaire(getContext()), Boolean.TRUE), 100, null);
        toolBar.setProgress(RiskScoreCalculator.calculateScore(ProjectManager.getQuestionnaire(getContext()), Boolean.TRUE), 100);
        toolBar.setMalusVisible(true);
    }
}
