/*
 * Pipeline stages that download files through FileDownloader. FileTask holds one downloader, runs
 * it in compute and passes it to execute. FileOnlyTask returns the downloaded File, while
 * FileResultTask pairs the file with the downloader and turns failures into a null file. Progress
 * from the downloader reaches listener2 only after setListener2 registers this task as the
 * downloader's listener. BatchFileTask takes a list of FileTaskSpec entries from its job, runs one
 * FileOnlyTask per item and reports item and byte progress to a StepListener.
 */
package d.a.d.n.a3.filetask;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import app.article.AppContext;
import app.article.FirstSecondPair;
import app.article.ParcelItem;
import app.article.ParcelUtils;
import app.article.ParserDebug;
import app.fragment.threaded.Interruptible;
import app.core.events.AppException;
import app.loader.file.ContentLoader;
import app.loader.file.DownloadListener;
import app.loader.file.FileDownloader;
import d.a.d.n.a3.progress.ProgressListener;
import d.a.d.n.a3.progress.ProgressListener.StepListener;
import app.load.pipeline.ReaderBackedStage;
import app.load.pipeline.ThreadedLoader;
import app.load.pipeline.ValueStage;
import app.task.Task.Job;
import app.util.ListenerThread;
import d.a.d.k.a0.text.TextSequence;
import de.zentedor.tools.ui.fragment.DialogDelegate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class FileTask<CallerType extends ListenerThread, ResultType, IdentifierType> extends ValueStage<CallerType, ResultType> implements DownloadListener<IdentifierType> {
    /**
     * Set by the constructor and cleared by reset; compute requires it.
     */
    private FileDownloader<IdentifierType> source = null;
    private ProgressListener<? super FileTask<CallerType, ResultType, ? super IdentifierType>> listener2 = null;

    /**
     * Batch entry carried in a Parcel. offsets are written before items and the parcel constructor
     * reads them in that same order, so writeToParcel and the constructor must change together.
     */
    public final static class FileTaskSpec implements Parcelable {
        public static final Creator<FileTaskSpec> CREATOR = new Creator<FileTaskSpec>() {
            @Override
            public FileTaskSpec createFromParcel(Parcel source) {
                return new FileTaskSpec(source);
            }

            @Override
            public FileTaskSpec[] newArray(int size) {
                return new FileTaskSpec[size];
            }
        };
        public final int[] offsets;
        public final List<ParcelItem> items;

        private FileTaskSpec(Parcel parcel) {
            this.offsets = ParcelUtils.readIntArray(parcel);
            this.items = ParcelItem.readList(parcel);
        }

        public FileTaskSpec(List<ParcelItem> items, int[] offsets) {
            this.offsets = offsets;
            this.items = items;
        }

        public final int describeContents() {
            return 0;
        }

        /**
         * Sums item counts and skips null specs; a null iterable gives 0. Example: specs with 2
         * and 3 items plus a null entry give 5.
         */
        public static final int countItems(Iterable<FileTaskSpec> iterable) {
            if (null == iterable) {
                return 0;
            }
            int size = 0;
            for (FileTaskSpec fileTaskSpec : iterable) {
                if (null != fileTaskSpec) {
                    size += fileTaskSpec.items.size();
                }
            }
            return size;
        }

        public final void writeToParcel(Parcel dest, int flags) {
            ParcelUtils.writeIntArray(dest, this.offsets);
            ParcelItem.writeList(dest, this.items);
        }

        public static final ArrayList<FileTaskSpec> listFromParcel(Parcel parcel) {
            return ParcelUtils.readTypedArrayList(parcel, CREATOR);
        }

        public static final void writeList(Parcel parcel, List<FileTaskSpec> list) {
            ParcelUtils.writeTypedList(parcel, list);
        }
    }

    /**
     * Stage whose job produces the list of specs; transform downloads each item in turn.
     * failSilently decides whether a failing item ends the batch or is recorded as a failure and
     * skipped.
     */
    public final static class BatchFileTask<CallerType extends ListenerThread, Input>
            extends ReaderBackedStage<CallerType, Input, List<FileTaskSpec>, ArrayList<FirstSecondPair<Boolean, Pair<ParcelItem, File>>>>
            implements ProgressListener<Object>, ThreadedLoader.Listenable<StepListener<Object>> {
        private final boolean failSilently;
        /**
         * processedCount counts finished items across all specs, and totalCount is fixed at the
         * start of transform; both feed onDetailedProgress.
         */
        private int processedCount = 0;
        private int totalCount = 0;
        private boolean resumeEnabled = false;
        private boolean fallbackEnabled = false;
        /**
         * Passed to each downloader as its progress interval.
         */
        private long offset = 0;
        private AppContext context = null;
        private StepListener<Object> stepListener = null;

        public BatchFileTask(Job<? super CallerType, ? super Input, ? extends List<FileTaskSpec>> job, AppContext ctx, boolean failSilently) {
            super(job);
            this.context = ctx;
            this.failSilently = failSilently;
        }

        /**
         * Receives byte progress from the current FileOnlyTask and adds the item position.
         * Example: during the third of five items at 400 of 1000 bytes, the listener gets (this,
         * 2, 5, 400, 1000).
         */
        @Override
        public final void onProgress(Object source, long current, long total) {
            if (null != this.stepListener) {
                this.stepListener.onDetailedProgress(this, this.processedCount, this.totalCount, current, total);
            }
        }

        /**
         * Drops the context, which leaves a later transform without the context it requires.
         */
        @Override
        protected final void reset() {
            this.context = null;
            this.stepListener = null;
            super.reset();
        }

        /**
         * Consumes its input: specs are removed from the list and items from each spec as they are
         * processed, so both are empty afterwards. Each result pairs a success flag, true only
         * when a file came back, with the item and its file.
         */
        @Override
        protected final ArrayList<FirstSecondPair<Boolean, Pair<ParcelItem, File>>>
        transform(CallerType thread, Input input, List<FileTaskSpec> list) throws AppException, InterruptedException {
            AppContext appContext = this.context;
            DialogDelegate.requireNonNull(appContext);
            this.processedCount = 0;
            this.totalCount = FileTaskSpec.countItems(list);
            ArrayList arrayList = new ArrayList(this.totalCount);
            while (!list.isEmpty()) {
                // Called on the thread before each spec is taken.
                thread.onActivityFinish();
                FileTaskSpec fileTaskSpec = (FileTaskSpec) list.remove(0);
                if (null != fileTaskSpec) {
                    while (!fileTaskSpec.items.isEmpty()) {
                        ParcelItem parcelItem = (ParcelItem) fileTaskSpec.items.remove(0);
                        File file = null;
                        // With failSilently a null item becomes a failed entry with neither item
                        // nor file; without it, the null is handed to requireNonNull.
                        if (null == parcelItem) {
                            if (this.failSilently) {
                                arrayList.add(new FirstSecondPair(Boolean.FALSE, new Pair(null, null)));
                            } else {
                                DialogDelegate.requireNonNull(null);
                            }
                        } else {
                            // Each item gets its own downloader, configured from the spec's
                            // offsets and the batch's offset field.
                            FileDownloader downloader = new FileDownloader(appContext, fileTaskSpec.offsets).setSource(parcelItem).setProgressInterval(this.offset);
                            // Turned on through getDerivative.
                            if (this.resumeEnabled) {
                                downloader.setDeleteEmpty(true);
                            }
                            // Turned on through resetResult.
                            if (this.fallbackEnabled) {
                                downloader.enableOverwrite();
                            }
                            FileOnlyTask fileOnlyTask = new FileOnlyTask(downloader);
                            // The inner task reports bytes to this batch only when a step listener
                            // exists; onProgress then forwards them.
                            if (null != this.stepListener) {
                                fileOnlyTask.setListener2((ProgressListener) this);
                            }
                            // In silent mode any exception is logged and leaves file null, so the
                            // item is recorded as failed and the loop goes on. Otherwise the
                            // exception leaves transform and ends the batch.
                            if (this.failSilently) {
                                try {
                                    file = (File) fileOnlyTask.produce(thread);
                                } catch (Exception e) {
                                    ParserDebug.logError(this, e, true);
                                }
                            } else {
                                file = (File) fileOnlyTask.produce(thread);
                            }
                            arrayList.add(new FirstSecondPair(Boolean.valueOf(file != null), new Pair(parcelItem, file)));
                        }
                        // Also counted for null items, so after a full run processedCount equals
                        // totalCount.
                        this.processedCount++;
                    }
                }
            }
            return arrayList;
        }

        public final BatchFileTask<CallerType, Input> getDerivative() {
            this.resumeEnabled = true;
            return this;
        }

        public final BatchFileTask<CallerType, Input> resetResult() {
            this.fallbackEnabled = true;
            return this;
        }

        public final BatchFileTask<CallerType, Input> withListener(StepListener<? super Object> stepListener) {
            this.stepListener = (StepListener<Object>) stepListener;
            return this;
        }

        /**
         * Hook for ThreadedLoader; it replaces any listener set earlier rather than adding a
         * second one.
         */
        @Override
        public final void addProgressListener(StepListener<Object> stepListener) {
            withListener(stepListener);
        }

        public final BatchFileTask<CallerType, Input> withOffset(long offset) {
            this.offset = offset;
            return this;
        }
    }

    /**
     * Downloads without throwing. Any failure, logged only in debug mode, yields a FileResult
     * whose file is null, so callers check file instead of catching.
     */
    public final static class FileResultTask<CallerType extends ListenerThread, IdentifierType> extends FileTask<CallerType, FileResultTask.FileResult<IdentifierType>, IdentifierType> {

        public FileResultTask(FileDownloader<IdentifierType> fileDownloader) {
            super(fileDownloader);
        }

        @Override
        final FileResult<IdentifierType> execute(CallerType thread, FileDownloader<IdentifierType> source) {
            File file;
            try {
                file = FileTask.runAndGetFile(thread, source);
            } catch (Exception e) {
                if (ParserDebug.debug) {
                    ParserDebug.logError(this, e, true);
                }
                file = null;
            }
            return new FileResult(file, source);
        }

        /**
         * Pairs the downloaded file, or null, with the downloader that produced it as identifier.
         */
        public final static class FileResult<IdentifierType> {
            public final ContentLoader<IdentifierType> identifier;
            public final File file;

            private FileResult(File file, ContentLoader<IdentifierType> loader) {
                this.file = file;
                this.identifier = loader;
            }
        }
    }

    /**
     * Returns the file directly and lets download failures propagate to the caller.
     */
    public final static class FileOnlyTask<CallerType extends ListenerThread> extends FileTask<CallerType, File, Integer> {

        public FileOnlyTask(FileDownloader<Integer> fileDownloader) {
            super(fileDownloader);
        }

        @Override
        final File execute(CallerType thread, FileDownloader<Integer> source) {
            return (File) FileTask.runAndGetFile(thread, source);
        }
    }


    /**
     * Starts with no listener on the downloader; setListener2 attaches one.
     */
    protected FileTask(FileDownloader<IdentifierType> fileDownloader) {
        this.source = fileDownloader;
        fileDownloader.setListener(null);
    }

    /**
     * Runs the download on the given thread, then checks for interruption before looking at the
     * result. A reported error becomes an AppException, and the result is passed to
     * requireNonNull. Every throwable, checked or not, leaves through sneakyThrow, so callers such
     * as execute need no throws clause.
     */
    private static final File runAndGetFile(ListenerThread loader, FileDownloader<?> source) {
        try {
            File result = source.downloadWith(loader);
            Interruptible.Checks.throwIfInterrupted(loader);
            TextSequence error = source.getError();
            if (error != null) {
                throw new AppException(error);
            }
            DialogDelegate.requireNonNull(result);
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public final void onCompleted(ContentLoader<IdentifierType> loader, File file) {
    }

    /**
     * Forwards downloader progress with this task as the source; it is ignored when the loader is
     * null or no listener is set.
     */
    @Override
    public final void onProgress(ContentLoader<IdentifierType> loader, long current, long total) {
        if (null != loader && null != this.listener2) {
            this.listener2.onProgress(this, current, total);
        }
    }

    /**
     * Clears the field before aborting, then stops the downloader and detaches this task as its
     * listener. After reset, compute finds no source and setListener2 stores no listener.
     */
    @Override
    protected final void reset() {
        this.listener2 = null;
        FileDownloader<IdentifierType> fileDownloader = this.source;
        this.source = null;
        if (null != fileDownloader) {
            fileDownloader.abort();
            fileDownloader.setListener(null);
        }
        super.reset();
    }

    @Override
    public final void onSaved(ContentLoader<IdentifierType> loader, File file) {
    }

    abstract ResultType execute(CallerType callertype, FileDownloader<IdentifierType> fileDownloader);

    /**
     * The source is required; execute receives the downloader this task was built with.
     */
    @Override
    protected final ResultType compute(CallerType callertype) {
        FileDownloader<IdentifierType> fileDownloader = this.source;
        DialogDelegate.requireNonNull(fileDownloader);
        return execute(callertype, fileDownloader);
    }

    /**
     * With a source, registers this task on the downloader when a listener is given and detaches
     * it when the listener is null. Without a source, as after reset, the listener is discarded.
     */
    public final FileTask<CallerType, ResultType, IdentifierType> setListener2(ProgressListener<? super FileTask<CallerType, ResultType, ? super IdentifierType>> progressListener) {
        if (null != this.source) {
            this.listener2 = progressListener;
            this.source.setListener(null != progressListener ? this : null);
        } else {
            this.listener2 = null;
        }
        return this;
    }
}
