package de.zentedor.dehoust.app.task;

import app.util.ListenerThread;
import app.load.pipeline.ThreadedLoader;
import app.task.Producer;
import app.task.Task;

import de.zentedor.dehoust.app.qrdata.model.BaseResponse;
import de.zentedor.dehoust.app.qrdata.model.BaseWebRequest;

/** JsonTask
 * For tasks like this that load JSON requests from an API.
 *
 * @param <JsonResponse> JSON response class type
 * @param <Result> a container class for holding the parsed contents from the JSON response
 * @param <Stored> the data structure to finally store
 */
public abstract class JsonTask<JsonResponse extends BaseResponse, Result, Stored> extends ThreadedTask<Result, Stored, ThreadedLoader.ThreadedValueLoader<Result>> {


    /** Creates the request for the JSON responses. */
    protected abstract BaseWebRequest<JsonResponse> createRequestSource();

    /** Creates the job producing the result from the given request job. */
    protected abstract Task.Job<ListenerThread, ? super Object, ? extends Result> createResultHandler(Producer.ProducerJob<ListenerThread, JsonResponse> jsonQuery);


    
    /** {@inheritDoc}
     * Builds the request with a thread safe context and wraps its result handler into a value loader.
     */
    @Override
    protected final ThreadedLoader.ThreadedValueLoader<Result> createThread()
    {
    	// Each created thread gets a fresh request. The job is built against the thread-safe
    	// context, and the handler's output becomes the value the loader delivers to accept().
    	BaseWebRequest<JsonResponse> taskRequest = createRequestSource();
    	return new ThreadedLoader.ThreadedValueLoader<>(createResultHandler(taskRequest.buildRequest(getThreadSafeContext())));
    }
}
