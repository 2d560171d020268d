package app.core.events;

import app.res.TextResources;
import app.article.AndroidAppUtils;
import app.article.ParserDebug;
import app.fragment.threaded.Interruptible;
import d.a.d.k.a0.text.TextSequence;
import app.util.StringUtils;

/**
 * Exception whose text is a TextSequence; every message getter reads from that sequence, not from
 * the Throwable message.
 */
public final class AppException
    extends
    Exception
{
    private boolean removable = false;
    private TextSequence error = null;


    /**
     * The Constructor.
     * 
     * @param message
     *        the Message
     */
    public AppException(final String message)
    {
        // The message is null, so no cause is wrapped.
        this(message, null);
    }


    /**
     * The Constructor.
     * 
     * @param error
     *        the Error
     */
    public AppException(final TextSequence error)
    {
        this(error, null);
    }


    /**
     * The Constructor.
     * 
     * @param cause
     *        the Cause
     */
    public AppException(final Throwable cause)
    {
        this((TextSequence)null, cause);
    }


    /**
     * The Constructor.
     * 
     * @param message
     *        the Message
     * @param cause
     *        the Cause
     */
    public AppException(final String message, final Throwable cause)
    {
        // A null or empty message becomes a null error, so the text is later built from the cause.
        this(StringUtils.isNotEmpty(message) ? new TextSequence().addText(message) : null, cause);
    }


    /**
     * The Constructor.
     * 
     * @param error
     *        the Error
     * @param cause
     *        the Cause
     */
    public AppException(final TextSequence error, final Throwable cause)
    {
        // An empty super message is enough, because getMessage is overridden to read the error
        // sequence.
        super("", cause);

        // With no error of its own, a wrapping AppException reuses the wrapped one's text, so
        // rewrapping keeps the first description.
        this.error =
                     error == null && (cause instanceof AppException)
                                                                        ? ((AppException)cause).error
                                                                        : error;
    }


    /**
     * Build an error from another exception.
     * 
     * @param caused
     *        the object that causes the exception (in case the <code>cause</code> has got no
     *        description of its own)
     * @param cause
     *        the real error
     *
     * @return the error text
     */
    public static final TextSequence buildError(final Object caused,
                                                final Throwable cause)
    {
        // An AppException cause supplies its own error, which its getError builds if needed.
        if (cause instanceof AppException)
        {
            return ((AppException)cause).getError();
        }

        final TextSequence result = new TextSequence();

        result.addText("Error: ");
        final String cms = cause == null ? null : cause.getLocalizedMessage();

        if (StringUtils.isNotEmpty(cms))
        {
            result.addText(cms);
        }
        else
        {
            // Reached when the cause is null or has no localized message: the class name of
            // caused, then the default error resource.
            result.addText(AndroidAppUtils.getObjectClassName(caused))
                  .addText(": ")
                  .addResource(TextResources.defaultError);
        }

        return result;
    }


    /**
     * Gets the error.
     * 
     * @return the error.
     */
    public final TextSequence getError()
    {
        // Built on first request and cached, so later changes to the cause are not reflected.
        if (this.error == null)
        {
            this.error = buildError(this, getCause());
        }
        return this.error;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final String getLocalizedMessage()
    {
        // Localized and plain message are the same: the key of the error sequence.
        return getMessage();
    }


    /**
     * Gets the message.
     * 
     * @return the message.
     */
    @Override
    public final String getMessage()
    {
        return getError().getKey();
    }


    /**
     * Checks if the file can be removed.
     * 
     * @param interruptible
     *        the caller to check if it's interrupted
     * 
     * @return the boolean
     */
    public final boolean isRemovable(final Interruptible interruptible)
    {
        // Removable needs both markRemovable and a caller that is not interrupted.
        if (! this.removable)
        {
            return false;
        }
        if (interruptible.isInterrupted())
        {
            if (ParserDebug.debug)
            {
                ParserDebug.logTrace(this, "file marked as removable, but caller is interrupted");
            }

            return false;
        }
        return true;
    }


    /**
     * Marks this exception to be removable.
     * 
     * @return this exception
     */
    public final AppException markRemovable()
    {
        if (ParserDebug.debug)
        {
            ParserDebug.logTrace(this, "file marked as removable");
        }

        this.removable = true;
        // Returns this so it can be marked inside a throw expression.
        return this;
    }
}
