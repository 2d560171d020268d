/*
 * Starts an activity that runs a PDF export on a background thread and hands the result back to
 * whoever launched it. A caller fills a Builder and calls requestPermissionFor or
 * requestPermissionThenStart. Once the permissions named by the delivery settings are granted,
 * launchDialog puts the plain values into the intent and keeps the listener and file callback in
 * static fields. The started activity reads the values back in restoreObject and runs a
 * PdfExportThread with itself as listener. It then relays provideRenderer and onPdfExported to the
 * stored listener and finishes. Because the two references are static, each launch replaces the
 * ones from the launch before.
 */
package de.zentedor.tools.pdf.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import app.article.BundleStore;
import app.article.DeliveryInfo;
import app.article.IntentBundle;
import app.article.PermissionUtils;
import app.article.ResourceRef;
import app.core.events.ToolKind;
import app.res2.LayoutIds;
import app.res2.StyleIds;
import app.report.element.ReportWriter;
import app.report.pdf.PdfExportThread;
import app.report.style.PdfExportListener;
import app.settings.StorageLocation;
import app.settings.ValueCallback;

import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.EmptyHooksFragment;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.systembar.SystemBarTint;

import java.io.File;

/**
 * The activity is both the export thread's listener and a relay to the caller's own
 * PdfExportListener.
 */
public final class CsPdfReportDownloadDlg extends EmptyHooksFragment implements PdfExportListener
{
    /**
     * Collects the launch options, and each setter returns the builder for chaining; options that
     * are never set stay null and are passed on as null by launchDialog.
     */
    public static final class Builder
    {
        private DeliveryInfo settings = null;                       // Storage options
        private PdfExportListener listener = null;                  // Where to send results
        private ValueCallback<File> callback = null;                // Return file to callback
        private ToolKind appType = null;                            // App type
        private String projectName = null;                          // Project name
        private String additionalPostValue = null;                  // Additional POST-Data

        public final CsPdfReportDownloadDlg.Builder setAppType(ToolKind value)
        {
            this.appType = value;
            return this;
        }

        public final CsPdfReportDownloadDlg.Builder setCallback(ValueCallback<File> value)
        {
            this.callback = value;
            return this;
        }

        public final CsPdfReportDownloadDlg.Builder setSettings(DeliveryInfo value)
        {
            this.settings = value;
            return this;
        }

        public final CsPdfReportDownloadDlg.Builder setProjectName(String value)
        {
            this.projectName = value;
            return this;
        }

        public final CsPdfReportDownloadDlg.Builder setListener(PdfExportListener value)
        {
            this.listener = value;
            return this;
        }

        private final String getAdditionalPostValue()
        {
            return this.additionalPostValue;
        }

        private final ToolKind getAppType()
        {
            return this.appType;
        }

        private final ValueCallback<File> getCallback()
        {
            return this.callback;
        }

        /**
         * With createIfNull false this returns the stored settings or null; with true it first
         * creates and keeps an empty DeliveryInfo, so later calls return that same object.
         */
        private final DeliveryInfo getOrCreateSettings(boolean createIfNull)
        {
            if (createIfNull)
            {
                if (this.settings == null)
                {
                    this.settings = new DeliveryInfo();
                }
            }
            return this.settings;
        }

        private final String getProjectName()
        {
            return this.projectName;
        }

        private final PdfExportListener getListener()
        {
            return this.listener;
        }
    }

    /**
     * Static so the started activity can reach the caller's listener; launchDialog sets it, and it
     * is cleared when a launch gets a null activity or builder, and again in finishInternal.
     */
    private static PdfExportListener resultListener = null;                         // Renderer, listener
    /**
     * Set by launchDialog and cleared only when a launch gets a null activity or builder;
     * finishInternal leaves it as it is.
     */
    private static ValueCallback<File> fileCallback = null;                         // File callback
    /**
     * Kept so finishInternal can interrupt the export if the activity finishes while it is still
     * running.
     */
    private PdfExportThread downloadTask = null;                                    // Download thread

    private static final void launchDialog(BaseActivity activity, CsPdfReportDownloadDlg.Builder builder)
    {
        if (builder != null)
        {
            // Passing false leaves a builder without settings unchanged, so kind, subFolder and
            // fileName all become null.
            DeliveryInfo settings = builder.getOrCreateSettings(false);
            StorageLocation kind = settings != null ? settings.getKind() : null;
            // The settings' title is sent as the subfolder and its subtitle as the file name.
            String subFolder = settings != null ? settings.getTitle() : null;
            String fileName = settings != null ? settings.getSubtitle() : null;
            // Static hand-off: provideRenderer and onPdfExported in the started activity read
            // these fields, and a later launch overwrites them.
            CsPdfReportDownloadDlg.resultListener = builder.getListener();
            CsPdfReportDownloadDlg.fileCallback = builder.getCallback();

            // Send arguments
            IntentBundle helper = new IntentBundle(activity, CsPdfReportDownloadDlg.class);
            helper.putString("projectName", builder.getProjectName());
            // Enums travel as ints and are turned back by StorageLocation.fromId and
            // ToolKind.fromCode in restoreObject, so the keys here must match the ones read there.
            helper.putInt("storage", StorageLocation.idOf(kind));
            helper.putString("subFolder", subFolder);
            helper.putString("fileName", fileName);
            helper.putInt("appType", ToolKind.codeOf(builder.getAppType()));
            helper.putString("additionalPostValue", builder.getAdditionalPostValue());
            // Every launch uses request code 0.
            BaseActivity.startActivityForResultBuilder(activity, 0, helper);
        }
        else
        {
            CsPdfReportDownloadDlg.resultListener = null;
            CsPdfReportDownloadDlg.fileCallback = null;
        }
    }

    /**
     * The permission list is the settings' segments, or null when the builder has no settings;
     * with a null activity or builder nothing is requested and the static references are dropped.
     */
    public static final void requestPermissionThenStart(BaseActivity activity, CsPdfReportDownloadDlg.Builder builder, int requestCode)
    {
        if (activity != null && builder != null)
        {
            // The callback launches the activity only when allGranted is true; after any denial it
            // shows the denied permissions and starts nothing.
            activity.requestPermissionsWithArray(requestCode, (activity2, reqCode, permissions, grantResults, allGranted, canShowRationale) ->
            {
                if (allGranted)
                {
                    launchDialog(activity2, builder);
                }
                else
                {
                    PermissionUtils.showDeniedResults(activity2, permissions, grantResults);
                }
            }, builder.getOrCreateSettings(false) != null ? builder.getOrCreateSettings(false).getSegments(false) : null);
        }
        else
        {
            CsPdfReportDownloadDlg.resultListener = null;
            CsPdfReportDownloadDlg.fileCallback = null;
        }
    }

    public static final void requestPermissionFor(BaseActivity activity, CsPdfReportDownloadDlg.Builder builder, ResourceRef ref)
    {
        // The permission request code is resolved from ref against the activity before the request
        // is made.
        requestPermissionThenStart(activity, builder, ResourceRef.getValueOrZero(ref, activity));
    }

    @Override
    protected final SystemBarTint createSystemBarConfig()
    {
        return SystemBarTint.createDefault();
    }

    /**
     * Called by the export thread when it ends; a null file means failure. On failure a toast is
     * shown, the listener is still told, the callback is skipped, and the activity finishes in
     * both cases. The listener receives this activity as context, not the context the thread
     * passed in.
     */
    @Override // PdfExportListener
    public final void onPdfExported(PdfExportThread owner, Context context, String destPath, File file)
    {
        if (file == null)
        {
            ViewUtils.showToast(this, StyleIds.downloadFailed, Toast.LENGTH_LONG);
        }
        if (CsPdfReportDownloadDlg.resultListener != null)
        {   
            CsPdfReportDownloadDlg.resultListener.onPdfExported(owner, this, destPath, file);
        }
        if (CsPdfReportDownloadDlg.fileCallback != null)
        {
            if (file != null)
            {
                CsPdfReportDownloadDlg.fileCallback.accept(file);
            }
        }
        this.finish();
    }

    @Override
    protected final void restoreObject(Bundle savedInstanceState, Object reference, int parameter)
    {
        // The layout is set before the thread starts, so it is on screen while the export runs.
        this.setContentView(LayoutIds.pdfReportDownloadDlg);

        // Get current settings from intent
        BundleStore helper = this.getIntentBuilder();
        String projectName = helper.getStringOrDefault("projectName", null);
        // Missing extras fall back to 0 for storage and appType and to null for the strings.
        StorageLocation location = StorageLocation.fromId(helper.getInt("storage", 0));
        String subFolder = helper.getStringOrDefault("subFolder", null);
        String fileName = helper.getStringOrDefault("fileName", null);
        ToolKind appType = ToolKind.fromCode(helper.getInt("appType", 0));
        String additionalPostValue = helper.getStringOrDefault("additionalPostValue", null);

        // Start download
        this.downloadTask = new PdfExportThread(this, projectName, this, location, subFolder, fileName, appType, additionalPostValue);
        this.downloadTask.start();
    }

    @Override // PdfExportListener
    public final ReportWriter provideRenderer(PdfExportThread owner, Context context, String fileName)
    {
        // Returns null when no listener is stored, for example after finishInternal has cleared
        // it.
        if (CsPdfReportDownloadDlg.resultListener != null)
        {
            return CsPdfReportDownloadDlg.resultListener.provideRenderer(owner, context, fileName);
        }
        return null;
    }

    @Override
    protected final void finishInternal()
    {
        // Clearing first means any callback arriving during shutdown finds no listener; interrupt
        // only asks the thread to stop and does not wait for it.
        CsPdfReportDownloadDlg.resultListener = null;
        if (this.downloadTask != null)
        {
            this.downloadTask.interrupt();
        }
        super.finishInternal();
    }
}
