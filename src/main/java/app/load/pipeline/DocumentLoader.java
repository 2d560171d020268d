/*
 * Parses a document from a Reader into an object produced by an inner job. process runs the worker
 * with the Reader as input. The CloseableStage transform then records the Reader, apply builds a
 * JsonParser.Builder over it, parseInto fills the value, and the Reader is closed afterwards.
 * DataDocumentLoader gets the value from a Factory and parses with a data object that the first
 * run consumes.
 */
package app.load.pipeline;

import app.article.JsonParser;
import app.article.ParserDebug;
import app.core.events.AppException;
import app.core.events.Factory;
import app.loader.file.DownloadFlags;
import d.a.d.n.a3.progress.OffsetProvider;
import app.task.Task;
import app.task.ThrowingConsumer;
import app.fragment.threaded.Interruptible;

import de.zentedor.tools.ui.fragment.DialogDelegate;

import java.io.Reader;

public abstract class DocumentLoader<CallerType extends Interruptible, Output>
        extends ReaderBackedStage.ReaderTransformStage<CallerType, Output>
        implements OffsetProvider {
    private boolean flushAfterLoad = false;
    private int parserFlags = 2;
    private DefaultOffsetProvider listener;

    protected DocumentLoader(Task.Job<? super CallerType, ? super Reader, ? extends Output> worker) {
        super(worker);
    }
    protected DocumentLoader(Factory<? extends Output, ? super Object> loader) {
        // The adapter ignores the Reader it receives as input and returns the object built by the
        // factory, which then becomes the parse target.
        this(new LoaderStage.GenericLoaderStage.LoaderAdapter<>(loader));
    }

    @Override
    public final int[] getOffsets() {
        if(listener != null)
            throw new NullPointerException();
        return DownloadFlags.offsets;
    }

    protected abstract void parseInto(CallerType caller, JsonParser.Builder builder, Output value);
    @Override
    protected Output apply(CallerType caller, Reader reader, Output value) {
        JsonParser.Builder builder = new JsonParser.Builder();
        builder.setReader(reader);
        // The lenient option is set only when flushAfterLoad is true, and the parser options are
        // applied only while ParserDebug.debug is on.
        if(flushAfterLoad)
            builder.enableLenient();
        if(ParserDebug.debug)
            builder.setOptions(parserFlags);
        parseInto(caller, builder, value);
        // Returns the same instance that was passed in, now filled by parseInto.
        return value;
    }

    public final DocumentLoader<CallerType, Output> withListener(ThrowingConsumer<? super Output> listener) {
        super.setListener(listener);
        return this;
    }

    public final static class DataDocumentLoader<CallerType extends Interruptible, Output extends JsonParser.Listener<GenericData>, GenericData> extends DocumentLoader<CallerType, Output>{
        private GenericData pendingData;

        @Override
        protected final void reset() {
            pendingData = null;
            super.reset();
        }

        @Override
        protected final void parseInto(CallerType caller, JsonParser.Builder builder, Output value) {
            try {
                GenericData data = pendingData;
                // The data is taken and cleared before parsing, so a second parse on the same
                // instance fails the null check.
                pendingData = null;
                DialogDelegate.requireNonNull(data);
                boolean success = JsonParser.parseInto(builder, data, value);
                // A false result from the parser becomes an AppException, so the failure reaches
                // the caller and triggers the cleanup in run2.
                if(!success)
                    throw new AppException("Could not load document").markRemovable();
            } catch (Throwable t) {
                // parseInto declares no checked exceptions, so the AppException above escapes
                // through this unchecked rethrow.
                throw sneakyThrow(t);
            }
        }

        // Rethrows checked exceptions without declaring them
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        public DataDocumentLoader(Factory<? extends Output, ? super Object> loader, GenericData data) {
            super(loader);
            pendingData = data;
        }
    }
}
