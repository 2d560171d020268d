/*
 * Runs a download flow for file items. A transparent flow activity checks storage permissions and
 * skips the download when every target file already exists. Otherwise it can ask for confirmation,
 * then launches a progress activity that runs a batch file task and hands the first existing
 * downloaded file to the configured completion action. DownloadOptions is the parcelable
 * configuration passed under CONFIG_KEY to both activities, and TYPES_KEY carries the permission
 * set between steps. ProgressState is held in a fragment found by TASK_KEY, records the latest
 * counts under its own lock and forwards progress to DownloadProgressDialog, whose TaskState
 * mirrors those counts for the views.
 */
package de.zentedor.tools.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.res.misc.IdRes;
import app.res.misc.LayoutRes;
import app.res.misc.TextRes;
import app.article.ActivityDocument;
import app.article.BundleState;
import app.article.BundleStore;
import app.article.CameraUtils;
import app.article.AndroidAppUtils;
import app.article.FileUtils;
import app.article.FirstSecondPair;
import app.article.IntentBundle;
import app.article.ParcelItem;
import app.article.ParcelUtils;
import app.article.PermissionUtils.Permission;
import app.loader.file.DownloadFlags;
import d.a.d.n.a3.progress.ProgressListener.StepListener;
import d.a.d.n.a3.filetask.FileTask.BatchFileTask;
import d.a.d.n.a3.filetask.FileTask.FileTaskSpec;
import app.core.events.Factory.ConstantFactory;
import app.load.pipeline.LoaderStage.GenericLoaderStage.LoaderAdapter;
import app.load.pipeline.ThreadedLoader;
import app.fragment.retained.DataFragment;
import app.util.IntentLauncher;
import app.util.ListenerThread;
import app.util.MathUtils;
import app.util.StringUtils;
import d.a.d.k.a0.text.TextSequence;
import app.settings.Callback;
import app.settings.SourceDataCallback;
import app.settings.StorageLocation;
import de.zentedor.tools.ui.fragment.ActivityResultData;
import de.zentedor.tools.ui.fragment.ActivityStarter;
import de.zentedor.tools.ui.fragment.PermissionHelper;
import de.zentedor.tools.ui.fragment.ActionData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Steps that check the needed permissions, download files with progress and hand the first existing
 * file to an optional completion action ({@link DeleteAction}, {@link ClearAction}).
 */
public final class FileTransferDialogs {

    /**
     * Prefix built from the class name. The single-letter suffixes keep CONFIG_KEY and TYPES_KEY
     * distinct when both sit in one bundle.
     */
    private static final String TAG = AndroidAppUtils.getClassName(FileTransferDialogs.class);
    private static final String CONFIG_KEY = TAG + "b";
    private static final String TYPES_KEY = TAG + "p";

    /**
     * Loader group that runs one BatchFileTask and supplies itself as the reader listener, so the
     * task's progress calls land in onDetailedProgress here. They are then forwarded to whichever
     * thread listener is attached. The getters and the update share this object's monitor, so a
     * reader on another thread sees step, done and total from the same callback.
     */
    public static final class ProgressState
            extends ThreadedLoader.ThreadedLoaderGroup<ArrayList<FirstSecondPair<Boolean, Pair<ParcelItem, File>>>, StepListener<Object>, StepListener<? super ProgressState>,
                    BatchFileTask<ListenerThread, Object>, ProgressState>
            implements StepListener<Object> {
        private int step = 0;
        private long bytesDone = 0L;
        private long bytesTotal = 0L;

        public final synchronized long getBytesDone() {
            return this.bytesDone;
        }

        public final synchronized int getStep() {
            return this.step;
        }

        public final synchronized long getBytesTotal() {
            return this.bytesTotal;
        }

        @Override
        protected final ProgressState getSelf() {
            return this;
        }

        @Override
        protected final StepListener<Object> getReaderListener() {
            return this;
        }

        @Override
        public final void onDetailedProgress(final Object source, final int step, final int stepCount, final long done, final long total) {
            // The lock covers only the three assignments. Forwarding happens outside it, so the
            // listener's work does not hold the monitor the getters need. The listener receives
            // this group as its source, not the task.
            synchronized (this) {
                this.step = step;
                this.bytesDone = done;
                this.bytesTotal = total;
            }
            final StepListener listener = (StepListener) this.getThreadListener();
            if (listener != null) {
                listener.onDetailedProgress(this, step, stepCount, done, total);
            }
        }
    }

    /**
     * Progress screen that starts a ProgressState or reattaches to one. It shows byte progress,
     * and an overall bar when there are several steps. On completion it runs the completion action
     * and finishes with a result.
     */
    public static final class DownloadProgressDialog extends CsReflectedActivity.DefaultReflectedItem implements StepListener<Object>, Callback<ProgressState> {
        private static final String TAG = AndroidAppUtils.getClassName(DownloadProgressDialog.class);
        private static final String STATE_KEY = TAG + "s";
        private static final String TASK_KEY = TAG + "d";
        /**
         * View-side copy of the counts. It is updated by copyFrom on reattach and by the runnable
         * posted from onDetailedProgress, and saved under STATE_KEY.
         */
        private TaskState state;
        private ProgressBar totalBar;
        private ProgressBar stepBar;
        private TextView percentText;
        private TextView sizeText;
        private TextView stepText;
        private View progressContainer;
        /**
         * Set once the completion action has run, which lets canExit return true regardless of the
         * base class.
         */
        private boolean finished = false;

        /**
         * Refreshes only the groups named by the flags. The step bar and step text are touched
         * only when there are several steps, matching the container that onCreate2 hides
         * otherwise. Bars take values on the 0..1000 scale that TaskState produces.
         */
        private final void updateViews(TaskState state, boolean steps, boolean bytes) {
            if (steps && state.hasMultipleSteps()) {
                ViewUtils.setProgressCompat(this.stepBar, state.getOverallPercent(), false);
                ViewUtils.setTextSafe(this.stepText, state.getStepText());
            }
            if (bytes) {
                ViewUtils.setProgressCompat(this.totalBar, state.getBytesPercent(), false);
                ViewUtils.setTextSafe(this.percentText, state.getBytesText());
                ViewUtils.setTextSafe(this.sizeText, state.getTotalText());
            }
        }

        /**
         * Builds launch arguments for the progress activity. A null types set is left out, so
         * onCreate2 then finds no set and requests no permissions.
         */
        private static final IntentBundle newArguments(final Context context, final DownloadOptions config, final EnumSet<Permission> types) {
            IntentBundle args = CsReflectedActivity.SimpleActivity.OsLowTransparent.createIntent(context, DownloadProgressDialog.class);
            args.putParcelable(CONFIG_KEY, config);
            if (types != null) {
                args.putEnumSet(TYPES_KEY, types);
            }
            return args;
        }

        @Override
        protected final boolean canExit() {
            return this.finished || super.canExit();
        }

        @Override
        protected final void onCreate2(final ActivityDocument doc) {
            super.onCreate2(doc);
            final IntentBundle args = this.getLaunchParams();
            final EnumSet<Permission> readPermissions = args.getEnumSet(TYPES_KEY, Permission.class);

            if (readPermissions != null) {
                PermissionHelper.requestAll(this.getContext(), readPermissions);
            }

            this.setContentLayout(LayoutRes.downloadProgress);
            final TextView label = this.lookupView(IdRes.title);
            this.totalBar = this.findViewChecked(IdRes.totalProgress);
            this.percentText = this.findViewChecked(IdRes.percentText);
            this.sizeText = this.findViewChecked(IdRes.sizeText);
            this.progressContainer = this.findViewChecked(IdRes.stepContainer);
            this.stepBar = ActivityDelegate.findChildChecked(this.progressContainer, IdRes.stepProgress);
            this.stepText = ActivityDelegate.findChildChecked(this.progressContainer, IdRes.stepText);
            // A saved TaskState wins over the launch config, so counts shown before recreation are
            // kept. config is read here only when no saved state exists, and the task setup below
            // reuses it.
            TaskState state = doc == null ? null : doc.getParcelable(STATE_KEY);
            DownloadOptions config = null;
            if (state == null) {
                state = new TaskState(config = args.getRequiredParcelable(CONFIG_KEY));
            }
            this.state = state;
            // 1000 matches the per-mille scale of TaskState.percent: 250 of 1000 bytes fills a
            // quarter of the bar.
            this.totalBar.setMax(1000);
            ViewUtils.setTextResource(label, state.mode);
            final boolean multi = state.hasMultipleSteps();
            ViewUtils.setVisible(this.progressContainer, multi);
            if (multi) {
                this.stepBar.setMax(1000);
            }
            // A ProgressState found under TASK_KEY means a task already runs from before
            // recreation. Its current counts are copied into state through notifyListener instead
            // of starting a second task.
            ProgressState progress = doc == null ? null : (ProgressState) doc.getEntryByName(TASK_KEY);
            if (progress != null) {
                progress.notifyListener(new Callback<ProgressState>() {
                    @Override
                    public final void accept(final ProgressState source) {
                        DownloadProgressDialog.this.state.copyFrom(source);
                    }
                });
            }
            else {
                List<FileTaskSpec> groups;
                if (config == null) {
                    config = args.getRequiredParcelable(CONFIG_KEY);
                }
                // A missing group list becomes an empty one. The list is wrapped in a
                // ConstantFactory so the loader is given this same list, and multiSelect is passed
                // on to the batch task.
                if ((groups = config.sourceGroups) == null) {
                    groups = new ArrayList<>();
                }
                final BatchFileTask<ListenerThread, Object> task = new BatchFileTask<ListenerThread, Object>(new LoaderAdapter<List<FileTaskSpec>>(new ConstantFactory<List<FileTaskSpec>>(groups)), getThreadSafeContext(), config.multiSelect).withOffset(100L).getDerivative();
                if (config.startPaused) {
                    task.getDerivative();
                }
                if (config.forceDownload) {
                    task.resetResult();
                }
                // Registered under TASK_KEY, which is where the lookup above finds it after
                // recreation.
                progress = this.getFragmentByTag(TASK_KEY, new ProgressState().addReader(task));
            }
            // Views are filled before the listeners are added, so the restored or zero counts
            // appear before any callback arrives.
            this.updateViews(state, true, true);
            progress.addProgressListener(this);
            progress.addListener(this);
            progress.start2();
        }

        @Override
        protected final void onResume3() {
            super.onResume3();
            // Keeps the screen on only between resume and pause, while the progress is visible.
            CameraUtils.setKeepScreenOn(this.getActivity(), true);
        }

        @Override
        protected final void onSaveState(final BundleState state) {
            super.onSaveState(state);
            state.putParcelable(STATE_KEY, this.state);
        }

        @Override
        protected final void onPause3() {
            CameraUtils.setKeepScreenOn(this.getActivity(), false);
            super.onPause3();
        }

        /**
         * Parcelable snapshot of what the progress screen shows. Mode, completion action and step
         * count come fixed from DownloadOptions; the current step and byte counts change.
         */
        public static final class TaskState implements Parcelable {
            public static final Parcelable.Creator<TaskState> CREATOR = new Parcelable.Creator<TaskState>() {
                @Override
                public final TaskState createFromParcel(final Parcel source) {
                    return new TaskState(source);
                }

                @Override
                public final TaskState[] newArray(final int size) {
                    return new TaskState[size];
                }
            };
            private final int mode;
            private final SourceDataCallback<Context, File> fileSource;
            private final int stepCount;
            private int currentStep;
            private long bytesDone;
            private long bytesTotal;

            /**
             * Reads fields in exactly the order writeToParcel writes them: mode, file source, step
             * count, current step, bytes done, bytes total.
             */
            @SuppressWarnings("unchecked")
            private TaskState(final Parcel source) {
                this.mode = ParcelUtils.readIntValue(source);
                this.fileSource = (SourceDataCallback<Context, File>) ParcelUtils.readNamedParcelable(source);
                this.stepCount = ParcelUtils.readIntValue(source);
                this.currentStep = ParcelUtils.readIntValue(source);
                this.bytesDone = ParcelUtils.readLongValue(source);
                this.bytesTotal = ParcelUtils.readLongValue(source);
            }

            TaskState(final DownloadOptions config) {
                // mode takes the options' themeId, which onCreate2 uses as the title text
                // resource. stepCount takes requiredCount as computed in setGroups.
                this.mode = config.themeId;
                this.fileSource = config.completionAction;
                this.stepCount = config.requiredCount;
                this.currentStep = 0;
                this.bytesDone = 0;
                this.bytesTotal = 0;
            }

            /**
             * Converts bytes to megabytes and switches to gigabytes from 1024 MB on; negative
             * sizes show as zero. Example: 1572864 bytes give 1.5 megabytes, while 3221225472
             * bytes give 3072 megabytes, which are divided again to 3 gigabytes.
             */
            private static final String formatSize(final long size) {
                double megaBytes = 0;
                if (size >= 0) {
                    megaBytes = Math.max(0, size / 1024.0) / 1024;
                }
                return megaBytes < 1024.0 ?
                        StringUtils.formatDouble(megaBytes, 1) + " MB" :
                        StringUtils.formatDouble(megaBytes / 1024.0, 1) + " GB";
            }

            /**
             * Returns per-mille progress in 0..1000. A negative total, or no bytes done yet, gives
             * 0. Done at or past total gives 1000, which also covers a total of 0 once any byte is
             * done. Otherwise it returns the rounded ratio: 250 of 1000 gives 250, and 1 of 3
             * gives 333.
             */
            static final int percent(final long done, final long total) {
                if (total < 0 || done <= 0) {
                    return 0;
                }
                if (done >= total) {
                    return 1000;
                }
                return MathUtils.clampInt((int)Math.round(1000 * MathUtils.safeDivide(done * 1.0, total)), 0, 1000);
            }

            /**
             * Spreads the steps evenly over 0..1000 and places the current file's progress inside
             * its step's slice. Example: step 1 of 4 with the file half done gives 0.25 + 0.125 =
             * 0.375, so 375. A single step falls back to the file percent, and a step index at or
             * past the count reports 1000.
             */
            static final int overallPercent(final long done, final long total, final int step, final int stepCount) {
                final int filePercent = percent(done, total);
                if (stepCount <= 1) {
                    return filePercent;
                }
                if (step >= stepCount) {
                    return 1000;
                }
                final float stepSize = 1.0f / stepCount;
                return MathUtils.clampInt(Math.round(1000 * (stepSize * step + stepSize * (filePercent / 1000.0f))), 0, 1000);
            }

            @Override
            public final int describeContents() {
                return 0;
            }

            final String getBytesText() {
                return formatSize(this.bytesDone);
            }

            final int getBytesPercent() {
                return percent(this.bytesDone, this.bytesTotal);
            }

            final int getOverallPercent() {
                return overallPercent(this.bytesDone, this.bytesTotal, this.currentStep, this.stepCount);
            }

            /**
             * Steps are counted from zero, so step 0 of 3 is shown as 1/3.
             */
            final String getStepText() {
                return StringUtils.formatInt(this.currentStep + 1) + "/" + StringUtils.formatInt(this.stepCount);
            }

            /**
             * A total of 0 shows no size text.
             */
            final String getTotalText() {
                return this.bytesTotal == 0 ? "" : formatSize(this.bytesTotal);
            }

            final boolean hasMultipleSteps() {
                return this.stepCount > 1;
            }

            /**
             * Takes the counts from the running task when the screen reattaches after recreation.
             * Mode, file source and step count stay as restored.
             */
            final void copyFrom(final ProgressState source) {
                this.currentStep = source.getStep();
                this.bytesDone = source.getBytesDone();
                this.bytesTotal = source.getBytesTotal();
            }

            @Override
            public final void writeToParcel(final Parcel dest, final int flags) {
                // Field order must match the parcel constructor above.
                ParcelUtils.writeIntValue(dest, this.mode);
                ParcelUtils.writeNullableParcelable(dest, AndroidAppUtils.cast(this.fileSource, Parcelable.class));
                ParcelUtils.writeIntValue(dest, this.stepCount);
                ParcelUtils.writeIntValue(dest, this.currentStep);
                ParcelUtils.writeLongValue(dest, this.bytesDone);
                ParcelUtils.writeLongValue(dest, this.bytesTotal);
            }
        }

        /**
         * Returns the file of the first entry whose Boolean is true and whose file exists on disk,
         * or null when none qualifies.
         */
        private static final File findExistingFile(final Iterable<FirstSecondPair<Boolean, Pair<ParcelItem, File>>> list) {
            for (final FirstSecondPair<Boolean, Pair<ParcelItem, File>> second : list) {
                if (second.first && second.second.second != null && second.second.second.exists()) {
                    return second.second.second;
                }
            }
            return null;
        }

        @Override
        public final void accept(final ProgressState source) {
            // Completion callback from the task group. A null result finishes with 0, the Android
            // RESULT_CANCELED value. Otherwise the file is looked up on the calling thread, and
            // only the action is posted to the UI thread. It finishes with -1, RESULT_OK, whether
            // or not a file was found.
            final ArrayList<FirstSecondPair<Boolean, Pair<ParcelItem, File>>> data = source.getOrShowError(this.getActivity());
            Runnable action;
            if (data == null) {
                action = new Runnable() {
                    @Override
                    public final void run() {
                        finishWithResult(0);
                    }
                };
            }
            else {
                final SourceDataCallback<Context, File> callback = this.state.fileSource;
                // Without a completion action the file stays null and the lookup is skipped.
                final File file = callback == null ? null : findExistingFile(data);
                action = new Runnable() {
                    @Override
                    public final void run() {
                        if (callback != null && file != null) {
                            callback.accept(getContext(), file);
                            // Marked only after the action has run, so canExit allows leaving in
                            // this case.
                            finished = true;
                        }
                        finishWithResult(-1);
                    }
                };
            }
            this.runOnUi(action);
        }

        /**
         * Is called by the {@link ProgressState}.
         */
        @Override
        public final void onDetailedProgress(final Object source, final int step, final int stepCount, final long done, final long total) {
            // Decides on the calling thread whether anything visible changes at per-mille
            // resolution, and posts a UI update only then. keepStep marks a new step or a changed
            // overall percent; keepPartial marks a changed byte percent. Example: with one step
            // and a total of 1000000, going from 500000 to 500400 done rounds to 500 both times,
            // so nothing is posted.
            final TaskState state = this.state;
            final boolean multi = state.hasMultipleSteps();
            boolean keepPartial = true;
            boolean keepStep;
            boolean sameStep;
            if (multi) {
                // A new step index always refreshes the step views and stores the new step.
                if (state.currentStep != step) {
                    keepStep = true;
                    sameStep = false;
                }
                else {
                    keepStep = state.getOverallPercent() != TaskState.overallPercent(done, total, step, state.stepCount);
                    sameStep = true;
                }
            }
            else {
                sameStep = false;
                keepStep = false;
            }
            // with several steps and an unchanged step the byte progress is always refreshed
            if (!sameStep) {
                // Comparisons use the counts last applied by a posted runnable, not ones still
                // waiting in the queue.
                keepPartial = state.getBytesPercent() != TaskState.percent(done, total);
            }
            if (keepPartial || keepStep) {
                // Copies to finals for the runnable. The shared TaskState fields are written only
                // inside it, on the UI thread.
                final boolean bytes = keepPartial;
                final boolean steps = keepStep;
                this.runOnUi(new Runnable() {
                    @Override
                    public final void run() {
                        if (bytes) {
                            state.bytesDone = done;
                            state.bytesTotal = total;
                        }
                        if (steps) {
                            state.currentStep = step;
                        }
                        updateViews(state, steps, bytes);
                    }
                });
            }
        }
    }

    /**
     * Transparent activity that drives the steps before the progress screen. It uses request codes
     * 1 for default permissions at start, 2 for further permissions, 3 for the confirmation dialog
     * and 4 for the progress screen.
     */
    public static final class DownloadFlowDialog extends TransparentDelegate {
        private static final String TAG = AndroidAppUtils.getClassName(DownloadFlowDialog.class);
        private static final String STATE_KEY = TAG + "f";
        /**
         * Kept in a DataFragment under STATE_KEY so it survives recreation without reading the
         * launch arguments again.
         */
        private DownloadOptions config;

        private static final IntentBundle createArgs(final Context context, final DownloadOptions config) {
            IntentBundle args = TransparentDelegate.createLaunchRequest(context, DownloadFlowDialog.class);
            args.putParcelable(CONFIG_KEY, config);
            return args;
        }

        private final void startDownload(final EnumSet<Permission> types) {
            // Without session text the progress screen opens directly. Otherwise a confirmation
            // dialog comes first, and the permission set travels in its arguments so case 3 can
            // pass it on.
            final TextSequence options = this.config.sessionOptions;
            if (options == null) {
                this.openProgressDialog(types);
            }
            else {
                DialogDelegate<?> dialog = (FieldDialog) new FieldDialog().setMessageConfig(options).setTitleText(TextRes.confirmTitle).setPositiveButtonText(TextRes.confirmButton);
                if (types != null) {
                    dialog.getArguments().putEnumSet(TYPES_KEY, types);
                }
                dialog.showForResult(this.getActivity(), 3, DialogResult.drPositive);
            }
        }

        private final void openProgressDialog(final EnumSet<Permission> types) {
            // When the host is ready, the progress screen starts for request code 4 and its result
            // is later passed through. Otherwise it starts without a result and this activity
            // finishes at once.
            final CsReflectedActivity<?> activity = this.getActivity();
            final IntentBundle args = DownloadProgressDialog.newArguments(activity, this.config, types);
            if (this.isHostReady()) {
                BaseActivity.startActivityForResultBuilder(activity, 4, args);
            }
            else {
                BaseActivity.startIntentBuilder(activity, args);
                this.finishActivity();
            }
        }

        private final void deliverOrSelect() {
            // If every target file already exists, no download runs: the completion action gets
            // the first existing file and the flow finishes with -1. Otherwise the non-default
            // permission types are requested with code 2, carrying the set in the result data.
            // When that set is empty, the download starts directly.
            final Context context = this.getContext();
            if (this.config.allFilesExist(context)) {
                final SourceDataCallback<Context, File> callback = this.config.completionAction;
                if (callback != null) {
                    final File existing = this.config.findExistingFile(context);
                    if (existing != null) {
                        callback.accept(context, existing);
                    }
                }
                this.finishWithResult(-1);
            }
            else {
                final EnumSet<Permission> permissions = this.config.getSelectionTypes(false);
                if (!permissions.isEmpty()) {
                    ActivityResultData data = new ActivityResultData(-1);
                    data.putEnumSet(TYPES_KEY, permissions);
                    new DefaultPermissionActivity.DefaultOptions().include(permissions).start(this.getActivity(), 2, data);
                }
                else {
                    this.startDownload(permissions);
                }
            }
        }

        @Override
        protected final boolean onActivityResult2(final int requestCode, final int resultCode, final ActionData result) {
            // Code 1 is the default-permission request from onCreate2 and is handled after the
            // switch. For codes 2 and 3, -1 moves on and anything else cancels with 0; when the
            // returned data cannot be restored, null types are passed on. Code 4 forwards the
            // progress screen's result unchanged, and unknown codes go to the base class.
            if (requestCode != 1) {
                EnumSet<Permission> types = null;
                switch (requestCode) {
                    case 2:
                        if (resultCode == -1) {
                            final BundleStore args = ActivityResultData.fromAction(this.getContext(), result);
                            this.startDownload(args != null ? args.getEnumSet(TYPES_KEY, Permission.class) : types);
                        }
                        else {
                            this.finishWithResult(0);
                        }
                        return true;
                    case 3:
                        if (resultCode == -1) {
                            final DialogDelegate<?> dialog = (FieldDialog) DialogDelegate.restoreFrom(this.getContext(), result);
                            this.openProgressDialog(dialog != null ? dialog.getArguments().getEnumSet(TYPES_KEY, Permission.class) : types);
                        }
                        else {
                            this.finishWithResult(0);
                        }
                        return true;
                    case 4:
                        this.finishWithResult(resultCode);
                        return true;
                }
                return super.onActivityResult2(requestCode, resultCode, result);
            }
            if (resultCode == -1) {
                this.deliverOrSelect();
            }
            else {
                this.finishWithResult(0);
            }
            return true;
        }

        @Override
        protected final void onCreate2(final ActivityDocument doc) {
            super.onCreate2(doc);

            // Config comes from the DataFragment after recreation, else from the launch arguments,
            // and in that case it is stored in a new DataFragment. The flow starts only when doc
            // is null, on first creation; a recreated activity just waits for pending results.
            DownloadOptions config = null;
            final DataFragment fragment = doc == null ? null : (DataFragment) doc.getEntryByName(STATE_KEY);
            if (fragment != null) {
                config = (DownloadOptions) fragment.getValue();
            }
            if (config == null) {
                config = this.getLaunchParams().getRequiredParcelable(CONFIG_KEY);
                this.getFragmentByTag(STATE_KEY, DataFragment.of(config));
            }
            this.config = config;

            if (doc == null) {
                // Defaults the result to 0 so that leaving before any step completes counts as
                // cancelled.
                this.setResultCode(0);
                // Default permission types are requested first with code 1. When none are needed,
                // the flow goes straight to deliverOrSelect.
                EnumSet<Permission> types = config.getSelectionTypes(true);
                if (types.isEmpty()) {
                    this.deliverOrSelect();
                }
                else {
                    DefaultPermissionActivity.DefaultOptions options = new DefaultPermissionActivity.DefaultOptions();
                    options.include(types).launch(this.getActivity(), 1);
                }
            }
        }
    }

    /**
     * Stateless completion actions. Nothing is written to the parcel, and each CREATOR ignores the
     * parcel and builds a new instance of its class.
     */
    private static abstract class FileAction implements SourceDataCallback<Context, File>, Parcelable {
        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(final Parcel dest, int flags) {
        }
    }

    /**
     * Completion action that addRemovableFile sets; it hands the file to
     * IntentLauncher.openVideoFile.
     */
    public static final class DeleteAction extends FileAction {
        @Override
        public final void accept(final Context context, final File file) {
            IntentLauncher.openVideoFile(context, file);
        }

        public static final Parcelable.Creator<DeleteAction> CREATOR = new Parcelable.Creator<DeleteAction>() {
            @Override
            public final FileTransferDialogs.DeleteAction createFromParcel(final Parcel source) {
                DeleteAction action = new DeleteAction();
                return action;
            }

            @Override
            public final FileTransferDialogs.DeleteAction[] newArray(final int size) {
                return new DeleteAction[size];
            }
        };
    }

    /**
     * Completion action that addClearableFile sets; it hands the file to
     * IntentLauncher.openPdfFile.
     */
    public static final class ClearAction extends FileAction {
        @Override
        public final void accept(final Context context, final File file) {
            IntentLauncher.openPdfFile(context, file);
        }

        public static final Parcelable.Creator<ClearAction> CREATOR = new Parcelable.Creator<ClearAction>() {
            @Override
            public final FileTransferDialogs.ClearAction createFromParcel(final Parcel source) {
                ClearAction action = new ClearAction();
                return action;
            }

            @Override
            public final FileTransferDialogs.ClearAction[] newArray(final int size) {
                return new ClearAction[size];
            }
        };
    }

    /**
     * Builder-style configuration for the whole flow, parceled into the launch arguments of both
     * activities. Either start method launches DownloadFlowDialog with it. A non-null
     * sessionOptions is the confirmation text, and themeId becomes the progress title.
     */
    public static final class DownloadOptions implements Parcelable, ActivityStarter {
        private final TextSequence sessionOptions;
        private final int themeId;
        private SourceDataCallback<Context, File> completionAction;
        private boolean startPaused;
        private boolean forceDownload;
        private boolean multiSelect;
        private List<FileTaskSpec> sourceGroups;
        /**
         * Set from FileTaskSpec.countItems in setGroups and becomes TaskState.stepCount. Above 1,
         * the progress screen shows the step bar.
         */
        private int requiredCount;

        public DownloadOptions(final int theme, final int sessionResId) {
            // A session resource id of 0 means no confirmation text, so the flow skips the
            // confirmation dialog.
            this(theme, sessionResId == 0 ? null : new TextSequence().addResource(sessionResId));
        }

        public DownloadOptions() {
            this(TextRes.downloadTitle, TextRes.downloadMessage);
        }

        /**
         * True when there is nothing to download: no groups, or every item whose location file
         * resolves already has that file. forceDownload makes it false whenever groups exist. Null
         * items and items without a location file do not block the result.
         */
        private final boolean allFilesExist(final Context context) {
            if (this.sourceGroups != null && !this.sourceGroups.isEmpty()) {
                if (this.forceDownload) {
                    return false;
                }
                for (final FileTaskSpec spec : this.sourceGroups) {
                    for (final ParcelItem item : spec.items) {
                        File file = null;
                        if (item != null) {
                            file = FileUtils.getLocationFile(context, item.getInfo(), true);
                        }
                        if (file != null && !file.exists()) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }

        /**
         * Returns the first existing location file in group and item order, or null.
         */
        private final File findExistingFile(final Context context) {
            if (this.sourceGroups != null) {
                for (final FileTaskSpec spec : this.sourceGroups) {
                    for (ParcelItem item : spec.items) {
                        File file = null;
                        if (item != null) {
                            file = FileUtils.getLocationFile(context, item.getInfo(), true);
                        }
                        if (file != null && file.exists()) {
                            return file;
                        }
                    }
                }
            }
            return null;
        }

        private final EnumSet<Permission> getSelectionTypes(final boolean defaultTypes) {
            return collectTypes(defaultTypes, this.sourceGroups);
        }

        /**
         * Gathers the permissions needed by the storage locations of all items; defaultTypes
         * selects which set each location returns. Items must be non-null here, because getInfo is
         * called on each one directly.
         */
        private static final EnumSet<Permission> collectTypes(final boolean defaultTypes, final Iterable<FileTaskSpec> groups) {
            final EnumSet<Permission> types = EnumSet.noneOf(Permission.class);
            if (groups != null) {
                // each storage location contributes its permissions once
                final EnumSet<StorageLocation> locations = EnumSet.noneOf(StorageLocation.class);
                for (final FileTaskSpec spec : groups) {
                    for (final ParcelItem item : spec.items) {
                        final StorageLocation location = item.getInfo().getKind();
                        if (location != null && !locations.contains(location)) {
                            locations.add(location);
                            final Permission[] permissions = location.getPermissionsFor(defaultTypes);
                            if (permissions != null) {
                                Collections.addAll(types, permissions);
                            }
                        }
                    }
                }
            }
            return types;
        }

        @Override
        public final void start(final Activity source, final int requestCode, final ActivityResultData additional) {
            ActivityDelegate.startRequestFor(source, requestCode, DownloadFlowDialog.createArgs(source, this), additional);
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(final Parcel dest, final int flags) {
            // This field order is the contract with the parcel constructor below; changing one
            // requires the same change in the other.
            ParcelUtils.writeIntValue(dest, this.themeId);
            TextSequence.toParcel(dest, this.sessionOptions);
            ParcelUtils.writeNullableParcelable(dest, (Parcelable) this.completionAction);
            ParcelUtils.writeFlag(dest, this.startPaused);
            ParcelUtils.writeFlag(dest, this.forceDownload);
            ParcelUtils.writeFlag(dest, this.multiSelect);
            FileTaskSpec.writeList(dest, this.sourceGroups);
            ParcelUtils.writeIntValue(dest, this.requiredCount);
        }

        @SuppressWarnings("unchecked")
        private DownloadOptions(final Parcel source) {
            // These defaults are overwritten by the reads below, which follow writeToParcel order.
            this.startPaused = false;
            this.forceDownload = false;
            this.multiSelect = false;
            this.sourceGroups = null;
            this.requiredCount = 0;
            this.themeId = ParcelUtils.readIntValue(source);
            this.sessionOptions = TextSequence.fromParcel(source);
            this.completionAction = (SourceDataCallback<Context, File>) ParcelUtils.readNamedParcelable(source);
            this.startPaused = ParcelUtils.readFlag(source);
            this.forceDownload = ParcelUtils.readFlag(source);
            this.multiSelect = ParcelUtils.readFlag(source);
            this.sourceGroups = FileTaskSpec.listFromParcel(source);
            this.requiredCount = ParcelUtils.readIntValue(source);
        }

        public DownloadOptions(final int themeId, final TextSequence options) {
            this.completionAction = null;
            this.startPaused = false;
            this.forceDownload = false;
            this.multiSelect = false;
            this.sourceGroups = null;
            this.requiredCount = 0;
            this.themeId = themeId;
            this.sessionOptions = options;
        }

        public final DownloadOptions addFile(final ParcelItem item, final int[] requestedFlags) {
            // Wraps one item as a single group, so multiSelect always ends up false.
            List<ParcelItem> items = new ArrayList<>(1);
            items.add(item);
            return this.addFiles(items, requestedFlags, false);
        }

        public final DownloadOptions addRemovableFile(final ParcelItem item) {
            // Uses the REMOVABLE flags and sets DeleteAction as the completion action; a later
            // setCompletionAction call replaces it.
            return this.addFile(item, DownloadFlags.REMOVABLE).setCompletionAction(new DeleteAction());
        }

        public final DownloadOptions addClearableFile(final ParcelItem item) {
            return this.addFile(item, DownloadFlags.CLEARABLE).setCompletionAction(new ClearAction());
        }

        public final DownloadOptions setGroups(final List<FileTaskSpec> groups, final boolean multi) {
            // Replaces any earlier groups, so repeated addFile calls do not accumulate.
            // multiSelect needs both the request and more than one group: three groups with multi
            // true give true, and one group gives false. groups must not be null here.
            this.sourceGroups = groups;
            this.requiredCount = FileTaskSpec.countItems(groups);
            this.multiSelect = (multi && groups.size() > 1);
            return this;
        }

        public final DownloadOptions addFiles(List<ParcelItem> items, final int[] requestedFlags, final boolean multi) {
            List<FileTaskSpec> groups = new ArrayList<>(1);
            groups.add(new FileTaskSpec(items, requestedFlags));
            return this.setGroups(groups, multi);
        }

        public final <E extends SourceDataCallback<Context, File> & Parcelable> DownloadOptions setCompletionAction(final E action) {
            // The type bound requires a Parcelable action, which writeToParcel relies on when it
            // casts completionAction.
            this.completionAction = action;
            return this;
        }

        public final void start(final Context context) {
            // Starts the flow without waiting for a result, unlike the start method that takes a
            // request code.
            ActivityDelegate.startRequest(context, DownloadFlowDialog.createArgs(context, this));
        }

        public static final Parcelable.Creator<DownloadOptions> CREATOR = new Parcelable.Creator<DownloadOptions>() {
            @Override
            public final FileTransferDialogs.DownloadOptions createFromParcel(final Parcel source) {
                return new DownloadOptions(source);
            }

            @Override
            public final FileTransferDialogs.DownloadOptions[] newArray(final int size) {
                return new DownloadOptions[size];
            }
        };
    }
}
