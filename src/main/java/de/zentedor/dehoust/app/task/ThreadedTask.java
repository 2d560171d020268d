package de.zentedor.dehoust.app.task;

import android.widget.Toast;

import app.util.ListenerThread;
import app.settings.Callback;
import d.a.d.k.a0.text.TextSequence;
import app.article.ParserDebug;
import app.core.events.ErrorProvider;
import app.core.events.ListenerRegistrar;
import app.core.events.ValueSupplier;
import app.loader.file.ContentLoader;

import de.zentedor.dehoust.app.image.zoom.BaseSubpage;
import de.zentedor.tools.ui.SubpageActivity;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.fragment.DialogDelegate;

/** ThreadedTask
 * Subpage task that loads its contents on a worker thread, parses the response and stores the result.
 *
 * @param <Response> response delivered by the thread
 * @param <Stored> data structure parsed from the response and kept by the task
 * @param <ThreadType> executing thread delivering the response or an error
 */
public abstract class ThreadedTask<Response, Stored, ThreadType extends ListenerThread & ValueSupplier<? extends Response> & ErrorProvider & ListenerRegistrar<Callback<? super ThreadType>>> extends BaseSubpage implements Callback<ThreadType>
{
	/** Processing thread execution. */
	private ThreadType thread = null;
	/** Synchronized processing result. */
	private Stored result = null;
	
	
	
    
    
    // CONTEXTS
    /**
     * Passes a stored result to <code>onRestoredResult()</code>, otherwise starts loading.
     */
    @Override
    protected final void onAsyncEvent(int theStatus, Object theLoadedObject)
    {
    	// A stored result is reused instead of loading again. Loading starts only while no result
    	// is stored, which includes after an error or an empty response.
    	if (result != null)
    	{
    		onRestoredResult(result);
    	}
    	else
    	{
        	// call load content method
        	startLoading();
    	}
    }
    /**
     * Delegates to super, then passes a stored result to <code>onStoredResult()</code>, otherwise starts loading.
     */
    @Override
    protected final void onEvent(int theStatus, Object theLoadedObject)
    {
        // delegate to super
        super.onEvent(theStatus, theLoadedObject);
        // start loading if necessary
    	if (result != null)
    	{
    		// Unlike onAsyncEvent(), this path runs super.onEvent() first and reports through
    		// onStoredResult() instead of onRestoredResult().
    		onStoredResult(result);
    	}
    	else
    	{
        	// call load content method
        	startLoading();
    	}
    }
    /** Starts loading the response again (after no or a failed result). */
    private final void startLoading()
    {
    	onLoad(null);
    }
    /** Creates the thread loading the response. */
    protected abstract ThreadType createThread();

    /** Processes the response contents. */
    protected abstract Stored parseResponse(Response someResponse);
    
    
    
    /**
     * Evaluates the finished thread: shows its error, or parses and stores its response.
     *
     * @param someThread the finished thread
     * @see #createThread()
     * @see ThreadedTask#parseResponse(Object)
     */
	@Override
	public final void accept(ThreadType someThread)
	{
	    // remove execution state
	    if (someThread == thread)
	    {
	    	// discard thread instance
	    	thread = null;
	    	
	        // return empty handed
	        Stored tMyLocalObject = null;
	        
	        // evaluate results
	        TextSequence tThreaderror = ((ErrorProvider)someThread).getError();
	        // Only the thread currently held is evaluated, so one discarded by interrupt() or
	        // replaced by a newer load is ignored. An error takes precedence over any value: it is
	        // shown, error display is switched off, and completion is reported as failed.
	        if (tThreaderror != null)
	        {
	            // inform user about error
	        	ViewUtils.showToastText(getHost(), tThreaderror.getText(getContext()), Toast.LENGTH_LONG);
	        	// lock an error made visible
	        	setShowErrors(false);
	        }
	        else
	        {
		    	// retrieve result
	        	Response theThreadresult = ((ValueSupplier<? extends Response>)someThread).get();
		    	// parse response to result container object
	        	if ((theThreadresult != null) && ((tMyLocalObject=parseResponse(theThreadresult)) != null))
	        	{
		        	// synchronize data result storage access
	        		synchronized (this)
	        		{
			        	// store result
			        	result = tMyLocalObject;
	        		}
	          	    // update user interface
		            onResult(someThread, true);
		            
		            // Returning here keeps the failure notification below from also firing. A null
		            // response or a null parse result falls through to it and leaves any earlier
		            // result unchanged.
		            return;

	        	}
	        }
	        
            /// inform the view about completion
            onResult(someThread, false);
	    }
	}
    /**
     * Called from <code>onEvent()</code> with the stored result.
     */
    protected void onStoredResult(Stored someResults)
    {
    	// just ignore, as empty default implementation
    }
    /**
     * Called from <code>onAsyncEvent()</code> with the stored result.
     */
    protected void onRestoredResult(Stored restoredResults)
    {
    	// just ignore, as empty default implementation
    }
    /**
     * Discard not finished data requesting.
     */
    @Override
    public final void interrupt()
    {
    	// stop response hear
    	if (thread != null)
    	{
    		// a ContentLoader is aborted, any other thread cancelled
    		if (thread instanceof ContentLoader)
    		{
    			((ContentLoader)thread).abort();
    		}
    		else
    		{
	    		// terminate thread operation
	    		thread.cancel();
    		}
    		// discard operation
    		thread = null;
    	}
    	
    	// delegate to super
    	super.interrupt();
    }
    /**
     * Attaches the task to the given activity.
     *
     * @param theRoot the activity hosting the task
     */
    @Override
    public void attach(SubpageActivity<?> theRoot)
    {
        // delegate to super
        super.attachWithFlag(theRoot, true);
    }
    /**
     * Creates, registers and starts the loading <code>Thread</code>.
     * On failure the error is logged and shown, and the loading is reported as failed.
     */
	@Override
	protected final void onLoad(Object loadBreak)
	{
		// A DialogDelegate thrown while creating, registering or starting the thread is logged,
		// shown and reported as a failed load with this task as source, instead of propagating.
		try
		{
	    	// instantiate executing thread enhanced by execution flow descriptor
	    	ThreadType tThread = createThread();
	    	// register here
	    	tThread.register(this);
	    	// Registration and the field assignment happen before start(), so a callback arriving
	    	// right after start() still matches the current thread in accept().
	    	thread = tThread;
	    	// execute
	    	tThread.start();
		}
		catch (DialogDelegate tException)
		{
			// evaluate error
			ParserDebug.logError(this, tException, true);
			// error visualization
			ViewUtils.showToastText(getHost(), tException.getLocalizedMessage(), Toast.LENGTH_SHORT);
        	// lock an error made visible
        	setShowErrors(false);
			// inform UI
			onResult(this, false);
		}
    }
}
