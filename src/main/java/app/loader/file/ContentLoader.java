/*
 * Loads content from a URL with HttpURLConnection inside a thread subclass and can keep the loaded
 * text in the activity's intent-backed bundle under a tag, so a later load reuses it. loadStream
 * is the entry point: it tries the saved content first, otherwise applies the one-shot URL
 * modifier and calls loadUrl. loadUrl opens the connection, sets headers through prepareRequest,
 * writes the request body, follows redirect codes recursively and passes the final response to
 * handleResponse. Failures set the failed flag and an error text instead of throwing. Interruption
 * can be tracked through an interrupting thread reference that interrupt and isInterrupted
 * consult.
 */
package app.loader.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.os.Build;

import app.res.TextResources;
import app.article.AppContext;
import app.article.BundleStore;
import app.article.IntentBundle;
import app.article.ParcelItem;
import app.core.events.ErrorProvider;
import app.core.events.ThreadRegistrar;
import net.jalvovia.body.RequestBody;
import net.jalvovia.body.UrlAppender;
import net.ixleza.ConnectionCallback;
import net.ixleza.ConnectionStatusCallback;
import net.ixleza.RequestCallback;
import app.util.InterruptRegistry;
import app.util.ListenerThread;
import app.util.MathUtils;
import d.a.d.k.a0.text.TextSequence;
import de.zentedor.tools.ui.BaseActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.w3c.dom.Document;

import static app.article.ParserDebug.debug;
import static app.article.ParserDebug.logDebug;
import static app.article.ParserDebug.logError;
import static app.article.ParserDebug.logInfo;
import static app.article.ParserDebug.logWarn;
import static app.article.PermissionUtils.hasInternetPermission;
import static app.article.StreamUtils.closeQuietly;
import static app.article.StreamUtils.flushAndClose;
import static app.article.StreamUtils.readString;
import static app.article.XmlUtils.parseXmlStream;
import static app.util.StringUtils.equalsIgnoreCase;
import static app.util.StringUtils.getBytes;
import static app.util.StringUtils.isNotEmpty;
import static app.util.StringUtils.joinCollectionEscaped;

/**
 * <p>
 * <code>ContentLoader</code> ist ein abstrakter <code>Thread</code>, der zum Laden von Inhalten von einer Url dient.
 * <p>
 * <br/>
 * Ein {@link ErrorListener} wird informiert, falls es während des Ladevorganges zu einem Fehler kommt.
 *
 *
 */

public abstract class ContentLoader<IdentifierType> extends ListenerThread implements ErrorProvider {


    /**
     * Picks the bundle used for saved content: none without an activity, the BaseActivity's own
     * builder when available, otherwise a bundle wrapping the activity's intent.
     */
    private IntentBundle        getTaskContext() {
        Activity activity = getActivity();
        // With no activity the bundle has no intent behind it, so reads fall back to their
        // defaults.
        if(activity == null) {
            // no activity => empty bundle
            return new IntentBundle(getContext(), (Intent) null);
        }
        if(activity instanceof BaseActivity) {
            return ((BaseActivity) activity).getIntentBuilder();
        }
        return new IntentBundle(getContext(), activity.getIntent());
    }


    private Activity getActivity() {
        return context instanceof Activity ? (Activity) context : null;
    }


    /**
     * Builds the base cache key, e.g. tag "news" gives "saveTag_news"; the size and ready keys
     * below append "_contentSize" and "_ready" to it.
     */
    private String getSaveTag() {
        return isNotEmpty(tag) ? "saveTag_" + tag : null;
    }


    private String getContentSizeKey() {
        // Null whenever saving is not possible, which makes getSavedContentLength fall back to 0.
        return canSaveContent() ? getSaveTag() + "_contentSize" : null;
    }


    private String getReadyKey() {
        return canSaveContent() ? getSaveTag() + "_ready" : null;
    }


    // needs a location header field, otherwise it fails
    private static final String resolveRedirect(final HttpURLConnection httpConnection, URL baseUrl) throws UnsupportedEncodingException, MalformedURLException {
        // get the redirect location from the header field
        String location = httpConnection.getHeaderField("Location");
        // Without a Location header the redirect cannot be followed; the MalformedURLException is
        // caught in loadUrl and marks the load as failed.
        if (location == null) {
            throw new MalformedURLException("Location in header not found!");
        }

        // The location is resolved as sent, so percent-escapes such as "%2F" and "+" are kept.

        // the new redirected url, resolved against baseUrl
        URL redirectedUrl = new URL(baseUrl, location);

        return redirectedUrl.toExternalForm();
    }


    private InputStream handleResponse(final HttpURLConnection connection, int responseCode, boolean readRawData) throws IOException {
        // Headers are logged before any check so they are visible even when the response is
        // rejected below.
        logResponseHeaders(connection);

        // Any exception from the size check or from a response handler turns into a failed load
        // with a null stream rather than propagating.
        try {
            checkContentLength(connection);
            notifyResponse(connection, responseCode);
        } catch (Exception e) {
            logError(this, e, false);
            failed = true;
            setErrorFromException(e);
            return null;
        }

        // Only a success code with an accepted content type yields a stream; every other path sets
        // failed and an error text and returns null.
        if (isSuccessCode(responseCode)) {
            String contentType = connection.getContentType();
            if(debug) {
                logDebug(this, "Response-Content-Type: " + contentType);
            }
            if (isValidContentType(contentType)) {
                return openStream(connection, readRawData);
            } else {
                failed = true;
                setErrorMessage("Invalid Content-Type: " + contentType);
            }
        } else {
            this.failed = true;
            // The error text carries the bare status code, e.g. "Error (404)" when no resource id
            // is used.
            setErrorMessage(MathUtils.intToString(responseCode));
            if(debug) {
                logInfo(this, "Invalid Response-Code: " + responseCode);
            }
        }
        return null;
    }


    // marks the loader as stopped and interrupts it
    public synchronized final void abort() {
        // stopped is set before interrupting so code reacting to the interrupt already sees the
        // abort flag.
        stopped = true;
        interrupt();
    }


    private static final int readResponseCode(final HttpURLConnection connection) throws IOException  {
        int responseCode = connection.getResponseCode();
        if(debug) {
            logDebug(connection, "Response-Code: " + responseCode);
        }
        return responseCode;
    }


    /**
     * Unwraps a gzip-encoded body unless raw data was requested; the gzip flag is recorded either
     * way so callers of isGzipResponse know the raw bytes are compressed.
     */
    private InputStream openStream(URLConnection connection, boolean readRawData) throws IOException {
        InputStream content = connection.getInputStream();
        String contentEncoding = connection.getHeaderField("Content-Encoding");
        // Compared without case, so "GZIP" and "gzip" both count.
        boolean gzip = contentEncoding != null && equalsIgnoreCase(contentEncoding, "gzip");
        setGzipResponse(gzip);
        if(gzip && !readRawData) {
            if(debug) {
                logDebug(connection, "Response in GZIP");
            }
            content = new GZIPInputStream(content);
        }
        return content;
    }


    /**
     * Reads the byte count stored alongside the saved text; 0 when nothing was stored or saving is
     * impossible.
     */
    private long getSavedContentLength() {
        String key = getContentSizeKey();
        return key != null ? getTaskContext().getLong(key, 0L) : 0L;
    }


    /**
     * Returns the saved text as a UTF-8 byte stream only when the ready flag is set and the stored
     * text is non-empty; otherwise null, which sends loadStream to the network.
     */
    private InputStream loadSavedContent() {
        if(canSaveContent() && hasSavedContent()) {
            String content = "";
            String tag = getSaveTag();
            if(tag != null) {
                IntentBundle bundle = getTaskContext();
                content = bundle.getStringOrDefault(tag, "");
            }
            if(isNotEmpty(content)) {
                byte[] bytes = getBytes(content, "UTF-8");
                if(bytes != null) {
                	// use the saved original content length
                	contentLength = getSavedContentLength();
                    return new ByteArrayInputStream(bytes);
                }
            }
        }
        return null;
    }


    /**
     * Covers 300, 301, 302, 303, 307 and 308; these are followed manually by loadUrl.
     */
    private static final boolean isRedirectCode(int responseCode) {
        return responseCode == HttpURLConnection.HTTP_MULT_CHOICE
            || responseCode == HttpURLConnection.HTTP_MOVED_PERM
            || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
            || responseCode == HttpURLConnection.HTTP_SEE_OTHER
            || responseCode == 307
            || responseCode == 308;
    }


    private void logRequestHeaders(final URLConnection connection) {
        if(debug) {
            final Map<String, List<String>> requestProperties = connection.getRequestProperties();
            if (requestProperties != null) {
                for (Map.Entry<String, List<String>> header : requestProperties.entrySet()) {
                    logWarn(this, "Request: " + header.getKey() + ":" +
                            joinCollectionEscaped(header.getValue(), ", ", true));
                }
            }
        }
    }


    private static final void logResponseHeaders(final URLConnection connection) {
        if(debug) {
            final Map<String, List<String>> headerFields = connection.getHeaderFields();
            if (headerFields != null) {
                for (Map.Entry<String, List<String>> header : headerFields.entrySet()) {
                    logWarn(connection, "Response: " + header.getKey() + ":" +
                            joinCollectionEscaped(header.getValue(), ", ", true));
                }
            }
        }
    }


    /**
     * The given Network is used only when present and on API 21 or later; otherwise the URL's
     * default connection is opened.
     */
    private static final HttpURLConnection openConnection(URL url, Network network) throws IOException {
        URLConnection con;
        if (network == null || Build.VERSION.SDK_INT < 21) {
            con = url.openConnection();
        } else {
            con = network.openConnection(url);
        }
        if (con instanceof HttpURLConnection) {
            HttpURLConnection connection = (HttpURLConnection) con;
            // Caches are disabled so each load reaches the server.
            connection.setUseCaches(false);
            // Redirects the connection does not follow by itself still reach loadUrl as redirect
            // codes and are handled there.
            connection.setInstanceFollowRedirects(true);
            return connection;
        }
        // Any non-HTTP connection, or none at all, is rejected with an IOException that loadStream
        // turns into a failed load.
        if (con == null) {
            throw new IOException("connection is null!");
        }
        throw new IOException("connection not an instance of " + HttpURLConnection.class.getSimpleName() + ": " + con.getClass().getSimpleName());
    }


    /**
     * Appends the modifier's output to the URL once; the modifier is then cleared so a repeated
     * loadStream does not append it a second time.
     */
    private void applyUrlModifier() throws IOException {
        if (urlModifier != null) {
            if (url != null) {
                StringBuilder builder = new StringBuilder(url);
                urlModifier.appendTo(getRequestContext(), builder);
                url = builder.toString();

                // An empty result is only possible when the URL was empty and the modifier
                // appended nothing.
                if (url.isEmpty()) {
                    throw new IOException("URL ist empty!");
                }
            }
            urlModifier = null;
        }
    }


    /**
     * Writes the text, its size and a ready flag of true under the tag keys; empty or null content
     * only sets the ready flag to false, so loadSavedContent will not use stale text.
     */
    private void saveContent(String content, long size) {
        if (canSaveContent()) {
            BundleStore bundle = getTaskContext();
            if (isNotEmpty(content)) {
                String key = getSaveTag();
                if(debug) {
                    logWarn(this, "save content in key: " + key);
                }
                if (key != null) {
                    bundle.putString(key, content);
                }

                key = getContentSizeKey();
                if (key != null) {
                    bundle.putLong(key, size);
                }
                
                key = getReadyKey();
                if (key != null) {
                    bundle.putBoolean(key, true);
                }
            } else {
                String key = getReadyKey();
                if (key != null) {
                    bundle.putBoolean(key, false);
                }
            }
        }
    }


    /**
     * Keeps an existing, more specific error and otherwise sets the generic error text without
     * detail.
     */
    private void failWithUnknownError() {
        if(getError() == null) {
            setErrorMessage(null);
        }
    }


    private void setContentTypeHeader(URLConnection connection) {
        // An explicitly set content type takes precedence over the one the request body reports.
        String contentType = this.contentType;
        if(contentType == null && requestBody != null) {
            contentType = requestBody.getContentType(getRequestContext());
        }
        if(contentType != null) {
            connection.setRequestProperty("Content-Type", contentType);
        }
    }


    private void setPostHeaders(URLConnection connection) {
        if(requestBody != null){
            if(debug){
                logDebug(requestBody, "POST");
            }
            // The header is only announced when there is a body, matching writeRequestBody, which
            // compresses only when a body exists.
            if(gzipRequest){
                if(debug) {
                    logDebug(this, "Content-Encoding: gzip");
                }
                connection.setRequestProperty("Content-Encoding", "gzip");
            }
        }
    }


    /**
     * Handler callbacks run last, so a registered ConnectionCallback can overwrite any header set
     * before it.
     */
    private void prepareRequest(URLConnection connection) {
        if(acceptGzip) {
            connection.setRequestProperty("Accept-Encoding", "gzip");
        }
        setContentTypeHeader(connection);
        setPostHeaders(connection);
        applyRequestHeaders(connection);
    }


    /**
     * Copies the URL appender, body and header callback only from a versioned item, and ignores
     * null parts; the URL is always taken from the item's key, and a null item leaves the loader
     * unchanged.
     */
    public final ContentLoader<IdentifierType> applyConfig(ParcelItem filter) {
        if(filter != null) {
            if(filter.isVersioned()) {
                UrlAppender urlAppender = filter.getDataA();
                RequestBody requestBody = filter.getDataB();
                ConnectionCallback headerCallback = filter.getDataC();
                if(urlAppender != null) {
                    urlModifier = urlAppender;
                }
                if(requestBody != null) {
                    this.requestBody = requestBody;
                }
                if(headerCallback != null) {
                    addRequestHeaderHandler(headerCallback);
                }
            }
            return setUrl(filter.getKey());
        }
        return this;
    }


    /**
     * Saving needs both a non-empty tag and an Activity context, because the cache lives in the
     * activity's intent bundle.
     */
    private boolean canSaveContent() {
        return isNotEmpty(tag) && context instanceof Activity;
    }


    private void applyRequestHeaders(URLConnection connection) {
        if(requestHeaderHandlers != null) {
            final AppContext taskContext = getRequestContext();
            for(ConnectionCallback callback : requestHeaderHandlers) {
                callback.onConnected(taskContext, connection);
            }
        }
    }


    /**
     * setDoOutput must precede getOutputStream; the body goes through a GZIPOutputStream when
     * gzipRequest is set, and on failure the stream is still flushed and closed before the error
     * is rethrown wrapped in a new Exception.
     */
    private void writeRequestBody(final HttpURLConnection connection) throws Exception {
        if(requestBody != null) {
            connection.setDoOutput(true);
            OutputStream outputStream = connection.getOutputStream();
            try {
                if(gzipRequest) {
                    outputStream = new GZIPOutputStream(outputStream);
                }
                requestBody.writeTo(getRequestContext(), outputStream);
                flushAndClose(outputStream);
            } catch (Exception e) {
                flushAndClose(outputStream);
                logInfo(this, e);
                throw new Exception(e);
            }
        }
    }


    /**
     * Uses the long variant from API 24 on so sizes above Integer.MAX_VALUE are not truncated.
     */
    private void checkContentLength(URLConnection connection) throws IOException {
        long size;
        if (Build.VERSION.SDK_INT >= 24) {
            size = connection.getContentLengthLong();
        } else {
            size = connection.getContentLength();
        }
        contentLength = size;
        // With a limit set, an unknown length (-1) is rejected too; e.g. limit 1000 and a length
        // of 1500 throws, and so does a length of -1.
        if (maxContentSize != null) {
            if (maxContentSize < contentLength) {
                throw new IOException("Maximum content size is " + maxContentSize + " bytes, requested download size is " + contentLength + " bytes");
            } else if (contentLength < 0) {
                throw new IOException("Maximum content size is set, but requested download size is unknown");
            }
        }
    }


    private void setGzipResponse(boolean gzipResponse) {
        this.gzipResponse = gzipResponse;
    }


    private void clearError() {
        setError(null);
    }

    // loads the url, follows redirects and returns the response stream or null on failure
    private InputStream loadUrl(String url, int count, boolean readRawData) throws Exception { // NOSONAR
        // Each call handles one hop; count is the number of redirects already followed and starts
        // at 0.
        if (url == null || url.isEmpty()) {
            setErrorMessage("invalid url");
            return null;
        }

        if(debug) {
            logWarn(this, "load url: " + url);
        }

        try {
            boolean isSecureConnection = false;
            // The previous connection is disconnected first; its HTTPS state is remembered so a
            // redirect from HTTPS to plain HTTP is refused below.
            HttpURLConnection urlConnection = connection;
            if (urlConnection != null) {
                isSecureConnection = urlConnection instanceof HttpsURLConnection;
                urlConnection.disconnect();
            }

            URL baseUrl = new URL(url);
            urlConnection = openConnection(baseUrl, network);
            connection = urlConnection;
            
            if (isSecureConnection && !(urlConnection instanceof HttpsURLConnection)) {

                throw new IOException("Unsafe redirect!");
            }

            if(connectTimeout != null) {
                urlConnection.setConnectTimeout(connectTimeout);
            }

            // The presence of a request body alone decides between POST and GET.
            connection.setRequestMethod(requestBody != null ? "POST" : "GET");

            if(debug) {
                logWarn(this, "URL (" + connection.getRequestMethod() + "): " + url);
            }

            // Headers must be set before the body is written, because obtaining the output stream
            // starts the request.
            prepareRequest(connection);
            logRequestHeaders(connection);
            writeRequestBody(connection);

            connection.connect();

            if(debug) {
                logWarn(this, "url loaded: " + url);
            }

            int responseCode = readResponseCode(connection);
            this.responseCode = responseCode;

            InputStream stream;

            if (isRedirectCode(responseCode)) {
                // The check runs before following, so from count 0 at most 21 redirects are
                // followed; a redirect arriving at count 21 throws.
                if (count > 20) {
                    throw new IOException("Too many redirects: " + count);
                }
                String newUrl = resolveRedirect(connection, baseUrl);
                // The request body is kept for the next hop, so a POST is repeated against the
                // redirect target.
                stream = loadUrl(newUrl, count + 1, readRawData);
            } else {
                // The body is cleared once a final response arrives so a later load on this
                // instance sends a GET.
                requestBody = null;
                stream = handleResponse(connection, responseCode, readRawData);
            }

            return stream;
        } catch (final MalformedURLException | UnsupportedEncodingException | SSLException e) {
            setErrorFromException(e);
            failed = true;
            urlModifier = null;
            requestBody = null;
            logInfo(this, e);
        }

        return null;
    }


    protected final synchronized boolean hasErrorListener() {
        return errorListener != null;
    }


    /**
     * Exceptions thrown by the listener are swallowed so error reporting cannot break the loading
     * flow.
     */
    protected final synchronized void notifyError(Exception exception, String resUrl) {
        try {
            if(debug) {
                logInfo(this, exception);
            }
            final ErrorListener<IdentifierType> listener = errorListener;
            if (listener != null) {
                listener.onError(this, exception, resUrl);
            }
        } catch (Exception e) {
            if(debug) {
                logInfo(this, e);
            }
        }
    }


    protected final Context getContext() {
        return context;
    }

    /**
     * Lie&szlig;t einen beliebigen mit dieser Klasse initialisierten Wert als <code>IdentifierType</code> zur&uuml;ck.
     */
    public final IdentifierType getIdentifier() {
        return identifier;
    }


    /* gibt die Gr&ouml;&szlig;e des Inhalts zur&uuml;ck, nachdem die Antwort gelesen wurde. // NOSONAR
     * Vorher wird {@code 0} zur&uuml;ckgegeben. Wurde ein Inhalt aus dem gespeicherten Tag geladen, // NOSONAR
     * wird die gespeicherte Gr&ouml;&szlig;e zur&uuml;ckgegeben. // NOSONAR
     */
    protected final long getContentLength() {
        return contentLength;
    }


    /**
     * Created lazily from the loader's context; setRequestContext can replace it, and every
     * handler and the body share the same instance.
     */
    protected final AppContext getRequestContext() {
        if(requestContext == null) {
            requestContext = new AppContext(context);
        }
        return requestContext;
    }

    /**
     * Diese Methode bricht den Ladevorgang ab.
     * Eine bereits bestehende Verbindung wird geschlossen.
     */
    public final void interruptFromUser() {
        // A second call after interruption does nothing, so userInterrupted is only set by the
        // first one.
        if(!isInterrupted()) {
            if(debug) {
                logDebug(this, "interruptFromUser()");
            }
            userInterrupted = true;
            interrupt();
        }
    }


    /**
     * Gibt <code>false</code> zur&uuml;ck, nachdem ein Inhalt aus dem Netz oder aus dem gespeicherten Tag geladen wurde.
     * 
     * @return <code>true</code> solange kein Inhalt geladen wurde, sonst <code>false</code>
     */
    public final boolean isFromNetwork() {
        // Assigned in loadStream to true exactly when no stream was obtained, and false after
        // content came from the network or the saved tag.
        return fromNetwork;
    }


    /* accepts every content type by default */
    protected boolean isValidContentType(String con_type) {
        return true;
    }

    /**
     * Falls der Ladevorgang fehlgeschlagen ist, wird <code>true</code> zur&uuml;ckgegeben, ansonsten <code>false</code>.
     */
    public final boolean hasFailed() {
        return failed;
    }


    /* Standard-Erfolgscodes. Kann &uuml;berschrieben werden. */
    protected boolean isSuccessCode(int responseCode) {
        // Every code below 400 and every code above 505 counts as success, e.g. 200 and 599 pass
        // while 404 and 500 fail.
        return responseCode < 400 || responseCode > 505;
    }


    // whether the response was gzip encoded
    protected final boolean isGzipResponse() {
        return gzipResponse;
    }


    // whether a content was saved for the tag
    protected final boolean hasSavedContent() {
        String key = getReadyKey();
        // Relies on the ready flag written by saveContent rather than on the presence of text.
        return key != null && getTaskContext().getBoolean(key, false);
    }


    /*
     * Benachrichtigt die Handler, falls kein Inhalt geladen werden konnte.
     */
    protected void notifyConnectFailed() {
        if(debug) {
            logInfo(this, "establish connection failed");
        }

        // Skipped while interrupted; an exception from one handler is logged and stops the
        // remaining handlers.
        if(connectFailureHandlers != null && !isInterrupted()) {
            try {
                final AppContext taskContext = getRequestContext();

                for(RequestCallback callback : connectFailureHandlers) {
                    callback.onRequest(this, taskContext);
                }
            } catch (Exception exception) {
                logError(this, exception, true);
            }
        }
    }


    /* gibt den zuletzt gesetzten Fehler zur&uuml;ck */
    @Override
    public final TextSequence getError() {
        return error;
    }


    /**
     * Registers another thread whose interrupted state stands in for this loader's; calls from the
     * loader itself are ignored, and the reference is created under the lock so only one exists.
     */
    final void setInterruptingThread(Thread sender) {
        if(sender != this) {
            final AtomicReference<Thread> interrupter;
            synchronized (this) {
                interrupter = this.interruptingThread;
                if(interrupter == null) {
                    this.interruptingThread = new AtomicReference<>(sender);
                } else {
                    interrupter.set(sender);
                }
            }
        }
    }


    /* Stellt ein, ob der Inhalt der Anfrage komprimiert gesendet werden soll. Der Standardwert ist false. */
    public final ContentLoader<IdentifierType> setGzipRequest(boolean gzipRequest) {
        this.gzipRequest = gzipRequest;
        return this;
    }


    protected final void setError(TextSequence errorText) {
        this.error = errorText;
    }


    protected final void setErrorMessage(String message) {
        if(debug) {
            logDebug(this, message);
        }
        // The text starts with the configured resource or the literal "Error", followed by the
        // message in parentheses, e.g. "Error (invalid url)".
        TextSequence errorText = new TextSequence();
        if(errorResId != 0) {
            errorText.addResource(errorResId);
        } else {
            errorText.addText("Error");
        }
        if(message != null) {
            errorText.addText(" (" + message + ")");
        }
        setError(errorText);
    }


    @Override
    public void interrupt() {
        if(debug) {
            logDebug(this, "interrupt()");
        }
        // The open connection is dropped first so a blocking read or connect on the loader thread
        // is ended.
        disconnectConnection();
        try {
            final AtomicReference<Thread> interrupter = this.interruptingThread;

            // With an interrupting thread registered, clearing the reference takes the place of
            // the real interrupt; isInterrupted then reports true.
            if(interrupter == null) {
                super.interrupt();
            } else {
                interrupter.set(null);
            }

            InterruptRegistry.unregisterThread(this);
        } catch (Exception e) {
            if(debug) {
                logInfo(this, e);
            }
        }
    }

    @Override
    public boolean isInterrupted() {
        final AtomicReference<Thread> interrupter = this.interruptingThread;

        if(interrupter == null) {
            return super.isInterrupted();
        }
        Thread thread = interrupter.get();
        // A cleared reference counts as interrupted, as does an interrupted referenced thread.
        return thread == null || thread.isInterrupted();
    }


    protected final void setErrorFromException(Throwable error) {
        setErrorMessage(error == null ? null : error.getLocalizedMessage());
    }


    /**
     * A non-null result clears any error from earlier steps; a null one keeps an existing error or
     * sets the generic one.
     */
    final void notifyLoaded(Object result) {
        if(result == null) {
            failWithUnknownError();
        } else {
            clearError();
        }
    }


    /* stellt den Body-Writer ein, der zum Schreiben des Inhalts der Anfrage dient */
    public final ContentLoader<IdentifierType> setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }


    /* stellt einen beliebigen Wert bereit, der per get-Methode abgeholt werden kann */
    public final ContentLoader<IdentifierType> setIdentifier(IdentifierType identifier) {
        this.identifier = identifier;
        return this;
    }


	protected final void register(Object event) {
		// Registration with InterruptRegistry only happens for loaders built with autoRegister.
		if(autoRegister) {
			InterruptRegistry.register(this, event);
		}
	}


	/**
	 * Mit dieser Methode kann ein Handler f&uuml;r einen Verbindungsaufbau mit diesem Ladevorgang verbunden werden.
	 */
    public final ContentLoader<IdentifierType> addRequestHeaderHandler(ConnectionCallback requestHeaderHandler) {
        // The list is created on first use with room for one handler; handlers run in insertion
        // order.
        if(requestHeaderHandlers == null) {
            this.requestHeaderHandlers = new ArrayList<>(1);
        }
        requestHeaderHandlers.add(requestHeaderHandler);
        return this;
    }



    /**
     * Wird bei HTTP-Response benachrichtigt.
     * 
     * @param connect - To get the connection header fields
     * @param responseCode - The HTTP status code
     */
    protected void notifyResponse(final HttpURLConnection connect, int responseCode) {
        // Runs for every final response before the status is checked; an exception here makes
        // handleResponse fail the load.
        if(responseHandlers != null && !isInterrupted()) {
            final AppContext taskContext = getRequestContext();
            for(ConnectionStatusCallback callback : responseHandlers) {
                callback.onConnectionStatus(taskContext, connect, responseCode);
            }
        }
    }



	protected final void setRequestContext(AppContext requestContext) {
		this.requestContext = requestContext;
	}



    /**
     * <p>
     * <code>ThreadInterrupter</code> ist eine interne Hilfsklasse zum Stoppen eines Threads.
     * 
     */
     protected static final class ThreadInterrupter implements ThreadRegistrar {

        /**
         * The thread that is interrupted whenever register is called; the sender passed in is not
         * used.
         */
        private final Thread target;

        
        ThreadInterrupter(Thread thread) {
            super();
            target = thread;
        }


        @Override
        public final void register(Thread sender) {
            target.interrupt();
        }

    }


    private final Context                           context;

    private final boolean                           autoRegister;

    private String                                  url;

    private AppContext                              requestContext      = null;


    private ErrorListener<IdentifierType>           errorListener       = null;

    private IdentifierType                          identifier          = null;

    /**
     * Zeigt an, ob der Verbindungsabbruch vom Benutzer initiiert wurde
     */
    protected boolean                               userInterrupted     = false;


    /**
     * Null until setInterruptingThread is called; while null, interrupt and isInterrupted use this
     * thread's own state.
     */
    private AtomicReference<Thread>                 interruptingThread  = null;

    
    // Falls es das Ziel der Ladetask ist, die Daten nur bei Bedarf zu erneuern, kann man den Tag
    // setzen, um einen Cache im Intent zu nutzen. Der tag muss dann einen eindeutigen Wert haben 
    private String                                  tag                 = null;


    private String                                  contentType         = null;

    private Integer                                 connectTimeout      = null;

    private boolean                                 gzipRequest         = false;

    private Network                                 network             = null;

    /**
     * The connection of the current hop; replaced on each redirect and cleared by
     * disconnectConnection.
     */
    private HttpURLConnection                       connection          = null;

    /**
     * Accept-Encoding gzip is requested by default; openStream unpacks the answer.
     */
    private boolean                                 acceptGzip          = true;

    /**
     * Set from the response header by checkContentLength, where -1 means unknown, or from the
     * saved size when content comes from the tag.
     */
    private long                                    contentLength       = 0L;

    private boolean                                 gzipResponse        = false;


    private UrlAppender urlModifier;

    private RequestBody requestBody;


    /**
     * Wird gesetzt, wenn der Ladevorgang &uuml;ber {@link #abort()} abgebrochen wurde.
     */
    protected boolean                               stopped             = false;


    protected boolean                               fromNetwork         = true;


    protected boolean                               failed              = false;



    /**
     * Holds the code of the latest hop, so after redirects it is the final response's code.
     */
    private int                                     responseCode        = -1; //zur&uuml;ck gegebener HTTP-Code


    /**
     * A value of 0 makes setErrorMessage use the literal "Error" instead of a resource.
     */
    private int                                     errorResId             = TextResources.defaultError;


    private TextSequence                            error               = null;


    // Inhalt darf die angegebende L&auml;nge nicht &uuml;berschreiten
    private Long                                    maxContentSize      = null;


    private List<RequestCallback>                   connectFailureHandlers   = null;

    private List<ConnectionCallback>                requestHeaderHandlers    = null;

    private List<ConnectionStatusCallback>          responseHandlers         = null;




    /**
     * @param context - The context to obtain Network Access, Permission to URL loading and to retrieve messages
     */
    protected ContentLoader(final Context context, boolean autoRegister) {
        super();
        this.context    = context;

        this.autoRegister = autoRegister;
        if(autoRegister) {
        	// The context is registered as the event the loader belongs to.
        	register(context);
        }
    }

    /**
     * Setzt die Url, von der geladen werden soll
     */
    public final ContentLoader<IdentifierType> setUrl(final String url) {
        this.url = url;
        return this;
    }


    protected final void disconnectConnection() {
        if(connection != null) {
            try {
                if(debug) {
                    logDebug(this, "connection closed");
                }
                // connection is only cleared after a successful disconnect; on an exception it
                // stays set.
                connection.disconnect();
                connection = null;
            } catch (Exception exception) {
                logInfo(this, exception);
            }
        }
    }


    /**
     * Ben&ouml;tigt {@link android.Manifest.permission#INTERNET INTERNET}-Permission
     */
    protected final InputStream loadStream() {
        // Same as loadStream(false), so gzip responses arrive unpacked.
        return loadStream(false);
    }


    /**
     * L&auml;dt den Inhalt der Url in einen {@link java.io.InputStream}. Ist ein Tag gesetzt, wird ein bereits
     * gespeicherter Inhalt verwendet.
     *
     * @param readRawData - flag whether to return gzip compressed data without unpacking it
     *
     * @return {@link java.io.InputStream} if Loading succeeded otherwise null
     */
    protected final InputStream loadStream(boolean readRawData) { //NOSONAR

    	InputStream result = null;

        // Without a URL or the INTERNET permission nothing is loaded, the one-shot modifier and
        // body are dropped and the result stays null.
        if (url == null || !hasInternetPermission(context)) {
            if(debug) {
                logInfo(this, url == null ? "Couldn't load stream. Url is null" : "Couldn't load stream. Missing Permission");
            }
            urlModifier = null;
            requestBody = null;
            fromNetwork = true;
        } else {
            // Saved content wins over the network; when it is used, the modifier and body are
            // discarded so the next network load starts clean.
            result = loadSavedContent();
            if (result != null) {
                if(debug) {
                    logWarn(this, "Found Content in saved Tag: " + getSaveTag());
                }
                urlModifier = null;
                requestBody = null;
                fromNetwork = false;
                clearError();
            } else {
                try {
                    applyUrlModifier();
                    result = loadUrl(url, 0, readRawData);
                } catch (Exception exception) {
                    // Same cleanup as loadUrl's own catch, for exceptions it lets through or
                    // throws itself.
                    urlModifier = null;
                    requestBody = null;
                    failed = true;
                    setErrorFromException(exception);
                    logInfo(this, exception);
                    result = null;
                }
                
                fromNetwork = result == null;
                
                // When saving is possible the network stream is read completely, stored and then
                // reopened from the bundle, so the caller always gets the saved copy; a failed
                // load stores an empty result and clears the ready flag.
                if(canSaveContent()) {
                    if(result == null) {
                        saveContent(null, 0L);
                    } else {
                    	try {
	                    	// read complete content as a string into memory
	                        String content = readString(result);
	                        
	                        saveContent(content, this.contentLength);
                    	} catch (OutOfMemoryError error) {
	                        if(debug) {
	                            logInfo(this, error.getMessage());
	                        }
	                        // close the original result stream
	                        closeQuietly(result);
	                    }
                        result = loadSavedContent();
                    }
                }
            }
        }

        // Error state is settled before the failure handlers run, so they can read getError.
        notifyLoaded(result);

        if(result == null) {
            notifyConnectFailed();
        }

        return result;
    }

    /**
     * Ben&ouml;tigt {@link android.Manifest.permission#INTERNET INTERNET}-Permission
     */
    protected final Document loadDocument() {
        // The stream from loadStream, which may be null after a failure, is passed straight to
        // parseXmlStream.
        InputStream contentInputStream = loadStream();
        return parseXmlStream(contentInputStream);
    }
    
    
}
