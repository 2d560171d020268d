/*
 * Loads a resource as a FilterInputStream through the StoredFileLoader base, writing it to a temp
 * file that is then renamed to the stored file, optionally gzip-compressed. loadFrom sets the gzip
 * flag and stored file name that the other overrides read: fetchRemote and postProcess handle the
 * downloaded stream, writeToFile copies it to disk and reopens it, and readStream opens a stored
 * copy. onLoaded hands the stream to onStreamOpened and then closes it unless disableClose was
 * called.
 */
package app.loader.file;

import android.content.Context;

import app.article.AppContext;
import app.article.FileUtils;
import app.article.GzipStreams;
import app.article.StreamUtils;
import app.settings.StorageLocation;
import app.util.ArrayUtils;
import app.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.InputStream;

public class StreamLoader extends StoredFileLoader<Integer, FilterInputStream> {
	private boolean gzip = false;
	private final int[] statusCodes;
	private final boolean enabled;
	/**
	 * Cleared by disableClose; while true, onLoaded closes the stream after onStreamOpened
	 * returns.
	 */
	private boolean closeStream = true;
	
	private StreamLoader (Context context, boolean enabled, boolean trackProgress, int[] statusCodes) {
		super(context, trackProgress);
		this.enabled = enabled;
		this.statusCodes = statusCodes;
	}
	
	public StreamLoader (AppContext context, int[] statusCodes) {
		this(context.getAppContext(), true, false, statusCodes);
		this.setRequestContext(context);
	}
	
	/**
	 * Without a stored file name, fetchRemote and postProcess ignore the gzip flag.
	 */
	private final boolean shouldGzip () {
		return this.gzip  &&  this.hasFileName();
	}
	
	/**
	 * A null or empty list accepts any MIME type; otherwise the code DownloadFlags.typeCodeOf
	 * gives for that type must be in the list.
	 */
	protected static final boolean accepts (String mimeType, int[] acceptStatus) {
		if (acceptStatus != null  &&  acceptStatus.length > 0) {
			return ArrayUtils.containsInt(DownloadFlags.typeCodeOf(mimeType), acceptStatus);
		}
		return true;
	}
	
	@Override
	final boolean useTempFile() {
		return true;
	}
	
	@Override
	public final void startLoading () {
		if (this.enabled) {
			super.startLoading();
		}
	}
	
	@Override
	protected boolean isValidContentType (String mimeType) {
		return accepts(mimeType, this.statusCodes);
	}
	
	@Override
	protected final void onLoaded (FilterInputStream result) {
		this.onStreamOpened(result);
		if (result != null  &&  this.closeStream) {
			StreamUtils.closeQuietly(result);
		}
	}
	
	@Override
	protected final FilterInputStream fetchRemote() {
		InputStream stream = this.loadStream(this.shouldGzip());
		return (stream == null) ? null : new BufferedInputStream(stream);
	}
	
	@Override
	protected final FilterInputStream postProcess (FilterInputStream result) {
		if (this.shouldGzip()  &&  this.isGzipResponse()) {
			result = GzipStreams.wrap(result);
		}
		return result;
	}
	
	@Override
	protected final FilterInputStream readStream (InputStream stream) {
		return this.gzip ? GzipStreams.wrap(stream) : new BufferedInputStream(stream);
	}
	
	/**
	 * Called from {@link #onLoaded(FilterInputStream) onLoaded} with the loaded stream.
	 * Unless {@link #disableClose() disableClose} has been called, the stream is closed
	 * afterwards, so subclasses can work with it here before that happens.
	 * @param stream Loaded stream, may be <code>null</code>.
	 */
	protected void onStreamOpened (FilterInputStream stream) {
		
	}
	
	@Override
	protected final FilterInputStream writeToFile (FilterInputStream contentStream, File sourceFile) {
		// asGzip is true only when gzip is set and the response is not reported as gzip.
		boolean asGzip = this.gzip && !this.isGzipResponse();
		FileUtils.writeStreamToFileMaybeGzip(contentStream, sourceFile, asGzip);
		
		// Unless interrupted, the download stream is closed and the connection released once the
		// copy is on disk.
		if (!this.isInterrupted()) {
			StreamUtils.closeSafely(contentStream, true);
			this.disconnectConnection();
		}
		
		final File targetFile = this.getStoredFile(false, false);
		
		InputStream resultStream;
		// If renaming the temp file to the stored file fails, the temp file itself is opened
		// instead, so a stream is still returned.
		if (FileUtils.renameFile(sourceFile, targetFile, true)) {
			resultStream = FileUtils.openMaybeGzipStream(targetFile, this.gzip);
		}
		else {
			resultStream = FileUtils.openMaybeGzipStream(sourceFile, this.gzip);
		}
		
		// A FilterInputStream is returned as is; any other stream is wrapped in a
		// BufferedInputStream to fit the return type.
		return ((resultStream == null)
				? null
				: ((resultStream instanceof FilterInputStream)
				? (FilterInputStream)resultStream
				: new BufferedInputStream(resultStream)));
	}
	
	public final void disableClose () {
		this.closeStream = false;
	}
	
	/**
	 * Also appends .gz to a non-empty name when gzip is set, e.g. feed.xml becomes feed.xml.gz,
	 * and returns this for chaining.
	 */
	public final StreamLoader loadFrom (StorageLocation location, String subFolder, String fileName, boolean gzip) {
		
		this.gzip = gzip;
		
		if (gzip  &&  StringUtils.isNotEmpty(fileName)) {
			fileName += ".gz";
		}
		
		this.setStoredFile(location, subFolder, fileName);
		return this;
	}
	
}
