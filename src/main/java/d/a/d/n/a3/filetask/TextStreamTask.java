/*
 * Pipeline stage that opens a text stream through a TextStreamSource and hands it, decoded with a
 * chosen charset, to a wrapped job. The wrapped job also supplies the offsets that decide which
 * content types the source accepts. runWith uses the source for a single run: success and an
 * AppException both abort it and clear the field, and a removable error first deletes the stored
 * files.
 */
package d.a.d.n.a3.filetask;

import app.article.AppContext;
import app.fragment.threaded.Interruptible;
import app.core.events.AppException;
import app.loader.file.StreamLoader;
import d.a.d.n.a3.progress.OffsetProvider;
import app.load.pipeline.CloseableReaderStage;
import app.load.pipeline.ReaderStage;
import app.task.Task.Job;
import app.util.ListenerThread;
import app.util.StringUtils;
import d.a.d.k.a0.text.TextSequence;
import de.zentedor.tools.ui.fragment.DialogDelegate;

import java.io.FilterInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public final class TextStreamTask<CallerType extends ListenerThread, Output> extends CloseableReaderStage.ClosingReaderStage<CallerType, FilterInputStream, Output> {
    private TextStreamSource source;

    /**
     * Stream loader whose accepted content types come from an OffsetProvider.
     */
    public final static class TextStreamSource extends StreamLoader {
        private OffsetProvider offsets = null;

        public TextStreamSource(AppContext ctx) {
            super(ctx, null);
        }

        /**
         * Rejects every type when no provider is set; otherwise the type must match the provider's
         * offsets and pass the parent's check.
         */
        @Override
        protected final boolean isValidContentType(String str) {
            return null != this.offsets
                    && StreamLoader.accepts(str, this.offsets.getOffsets())
                    && super.isValidContentType(str);
        }

        /**
         * Drops the provider once the stream is open; from then on isValidContentType returns
         * false.
         */
        @Override
        protected final void onStreamOpened(FilterInputStream filterInputStream) {
            this.offsets = null;
            super.onStreamOpened(filterInputStream);
        }

        /**
         * Also drops the provider before interrupting.
         */
        @Override
        public final void interrupt() {
            this.offsets = null;
            super.interrupt();
        }
    }

    /**
     * Sets the source's private offsets, so it validates against the same provider as the job.
     */
    private TextStreamTask(Job<? super CallerType, ? super FilterInputStream, ? extends Output> job, OffsetProvider offsetProvider, TextStreamSource textStreamSource) {
        super(job);
        textStreamSource.offsets = offsetProvider;
        this.source = textStreamSource;
    }

    /**
     * Keeps the loader from closing the stream itself, loads it, and checks for interruption. A
     * reported error becomes an AppException marked removable, which runWith uses to decide
     * whether to delete stored files.
     */
    static final FilterInputStream openStream(ListenerThread loader, StreamLoader streamLoader, boolean reload) throws AppException, InterruptedException {
        DialogDelegate.requireNonNull(streamLoader);
        streamLoader.disableClose();
        FilterInputStream stream = streamLoader.loadWith(loader, reload);
        Interruptible.Checks.throwIfInterrupted(loader);
        TextSequence error = streamLoader.getError();
        if (error != null) {
            throw new AppException(error).markRemovable();
        }
        return stream;
    }

    /**
     * The wrapped job is both the reader job and the OffsetProvider; createUtf8 and
     * createWithEncoding both end in createWithCharset.
     */
    public static final <CallerType extends ListenerThread, Output, Wrapped extends Job<CallerType, ? super InputStreamReader, ? extends Output> & OffsetProvider>
    TextStreamTask<CallerType, Output> createUtf8(Wrapped wrapped, TextStreamSource textStreamSource) {
        return createWithEncoding(wrapped, textStreamSource, StringUtils.TextEncoding.ctUtf8);
    }

    public static final <CallerType extends ListenerThread, Output, Wrapped extends Job<CallerType, ? super InputStreamReader, ? extends Output> & OffsetProvider>
    TextStreamTask<CallerType, Output> createWithEncoding(Wrapped wrapped, TextStreamSource textStreamSource, StringUtils.TextEncoding encoding) {
        return createWithCharset(wrapped, textStreamSource, encoding.getCharsetOrDefault());
    }

    public static final <CallerType extends ListenerThread, Output, Wrapped extends Job<CallerType, ? super InputStreamReader, ? extends Output> & OffsetProvider>
    TextStreamTask<CallerType, Output> createWithCharset(Wrapped wrapped, TextStreamSource textStreamSource, Charset charset) {
        // ReaderStage.withCharset wraps the job to read with the charset, and the same object is
        // cast to OffsetProvider for the source.
        return new TextStreamTask(ReaderStage.withCharset(wrapped, charset), (OffsetProvider) wrapped, textStreamSource);
    }


    /**
     * Cancels a source that runWith has not yet used up.
     */
    @Override
    protected final void reset() {
        ListenerThread loader = this.source;
        this.source = null;
        if (null != loader) {
            loader.cancel();
        }
        super.reset();
    }

    /**
     * Only AppException is caught, so an InterruptedException leaves the source set and reset can
     * still cancel it. The caught exception is rethrown wrapped in a new AppException.
     */
    @Override
    public final Output runWith(CallerType thread, Object input) throws AppException, InterruptedException {
        TextStreamSource textStreamSource = this.source;
        DialogDelegate.requireNonNull(textStreamSource);
        try {
            Output runWith = super.runWith(thread, input);
            this.source = null;
            textStreamSource.abort();
            return runWith;
        } catch (AppException ex) {
            if (ex.isRemovable(thread)) {
                textStreamSource.deleteStoredFiles(true);
            }
            this.source = null;
            textStreamSource.abort();
            throw new AppException(ex);
        }
    }

    @Override
    protected final FilterInputStream wrapInput(ListenerThread listenerThread, Object obj) throws AppException, InterruptedException {
        // Opens the stream without reload.
        return DialogDelegate.requireNonNullValue(openStream(listenerThread, this.source, false));
    }
}
