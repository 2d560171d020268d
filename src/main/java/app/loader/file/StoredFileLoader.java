/*
 * Loads content either from a file cached on device storage or from a remote fetch supplied by a
 * subclass, and writes freshly fetched content back to that file. Callers set the file location
 * and maximum age through the chained setters. They then load either asynchronously via start or
 * startLoading, or synchronously via loadWith on a given listener thread. Both paths go through
 * tryBeginStart, whose running and loading flags refuse a second load while one is in progress.
 * They then reach performLoad, which waits on ThreadGate, picks the cache or a remote fetch, and
 * reports the result through onLoaded and notifyLoaded.
 */
package app.loader.file;

import android.content.Context;

import app.settings.StorageLocation;
import app.util.DateTimeUtil;
import app.util.ListenerThread;
import app.util.StringUtils;
import app.article.FileUtils;
import app.article.ParserDebug;
import app.article.ThreadGate;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class StoredFileLoader<IdentifierType, Filetype> extends ContentLoader<IdentifierType> {

	protected StoredFileLoader(final Context context) {
		this(context, true);
	}
	protected StoredFileLoader(final Context context, final boolean restartInterruptedThread) {
		super(context, restartInterruptedThread);
	}
	
	private String folder = null;
	
	private String fileName = null;
	private StorageLocation storage = StorageLocation.stInternalSd;
	/**
	 * Zero or negative disables reading the stored file first; Long.MAX_VALUE accepts any existing
	 * file whatever its age.
	 */
	private long maxAgeMillis = 0;

	private boolean deleteExpired = false;

	/**
	 * Cleared only in tryBeginStart, and only once performLoad has reset loading, so a start
	 * during an unfinished load is refused.
	 */
	private boolean running = false;

	private boolean loading = false;
	
	//Funktionen
	
	private final Filetype readStoredFile() {
		if (ParserDebug.debug)
			ParserDebug.logDebug(this, "useStoredFile: path: "+folder+"; filename: "+fileName+"; storage: "+storage);
		final InputStream fis =
				FileUtils.openStorageStreamOnThread(this, getContext(), folder, fileName, true, storage);
		// A null stream yields null, which makes performLoad fall back to fetchRemote.
		return fis == null
				? null
				: readStream(fis);
	}

	/**
	 * Returns null without loading when isStoredFileEnabled is false; with useSharedThread it
	 * calls interrupt once done, whether or not a load ran.
	 */
	private final Filetype loadResult(final boolean useSharedThread) {
		final Filetype result;
		if (isStoredFileEnabled()) {
			result = performLoad();
			onLoadFinished();
		} else
			result = null;
		if (useSharedThread)
			interrupt();
		return result;
	}

	private final Filetype writeStoredFile(final Filetype content) {
		if (ParserDebug.debug)
			ParserDebug.logDebug(this, "writeStoredFile: path: "+folder+"; filename: "+fileName+"; storage: "+storage);
		final boolean tmpFile = useTempFile();
		File f = getStoredFile(false, tmpFile);
		// If an old file exists and cannot be deleted, the content is only passed through
		// postProcess and is not written.
		if (f == null || f.exists() && !f.delete())
			return postProcess(content);
		f = getStoredFile(false, tmpFile);
		return f == null ? postProcess(content) : writeToFile(content, f);
	}

	private final boolean shouldUseStoredFile() {
		if (maxAgeMillis <= 0 || !hasFileName())
			return false;
		final File file = getStoredFile(true, false);
		if (file == null || !file.exists())
			return false;
		if (maxAgeMillis == Long.MAX_VALUE) {
			if (ParserDebug.debug)
				ParserDebug.logDebug(this, "useFallbackFileInsteadOfNet: always");
			return true;
		}
		// Example: maxAgeMillis 3600000 and now 10000000 give a threshold of 6400000; a file
		// modified at 7000000 is used, while one modified at exactly 6400000 is not (strict
		// comparison) and would be deleted (inclusive comparison).
		final long now = new Date().getTime();
		final long maximumDeleteAge = now - maxAgeMillis;
		if (deleteExpired)
			deleteOldFiles(file, maximumDeleteAge);
		// Re-checked because deleteOldFiles may just have removed this very file; a time of 0 then
		// means it is not used.
		final long lastModified = file.exists() ? file.lastModified() : 0;
		if (lastModified == 0)
			return false;
		final boolean result = lastModified > maximumDeleteAge;
		if (ParserDebug.debug) {
			final Date fileDate = new Date(lastModified);
			final Date curDate  = new Date(now);
			ParserDebug.logDebug(this, "useFallbackFileInsteadOfNet: File-Date: "+DateTimeUtil.formatDateTime(fileDate)+"; Current-Date: "+DateTimeUtil.formatDateTime(curDate)+"; Distance: "+StringUtils.formatLong(now - lastModified)+" ms, UseFallbackIf: <"+StringUtils.formatLong(maxAgeMillis)+" ms, UseFallback: "+result);
		}
		return result;
	}
	
	private final boolean tryBeginStart() {
		if (ParserDebug.debug)
			ParserDebug.logDebug(this, "start()");
		// a finished load allows a new start
		if (!loading)
			running = false;
		if (running)
			return false;
		loading = true;
		running = true;
		return true;
	}

	/**
	 * Removes every non-directory file in the same folder whose modification time is at or before
	 * the threshold; files reporting a time of 0 are kept.
	 */
	private static final void deleteOldFiles(final File fileInFolder, final long maximumDeleteAge) {
		final File folder = fileInFolder.getParentFile();
		if (folder == null || !folder.isDirectory())
			return;
		final File[] filesToDelete = folder.listFiles();
		List<File> old = null;
		if (filesToDelete != null)
			for (final File f : filesToDelete)
				if (!f.isDirectory()) {
					final long lastModified = f.lastModified();
					if (lastModified != 0 && lastModified <= maximumDeleteAge) {
						if (old == null)
							old = new ArrayList<>();
						old.add(f);
					}
				}
		if (old != null)
			if (ParserDebug.debug) {
				final Date mdate = new Date(maximumDeleteAge);
				for (final File rem : old) {
					final String fil = String.valueOf(rem);
					final String lm  = DateTimeUtil.formatDateTime(new Date(rem.lastModified()));
					final String max = DateTimeUtil.formatDateTime(mdate);
					ParserDebug.logDebug(StoredFileLoader.class, "remove file: "+fil+", lastModified: "+lm+", maximumDeleteAge: "+max);
					rem.delete();
				}
			} else
				for (final File rem : old)
					rem.delete();
	}

	protected abstract Filetype fetchRemote();
	protected abstract Filetype readStream(InputStream inputStream);
	protected abstract Filetype writeToFile(Filetype content, File fileName);

	@Override
	public final void run() {
		loadResult(true);
	}

	public final Filetype loadWith(final ListenerThread loader, final boolean useSharedThread) {
		// An already interrupted loader thread gets null without any load being attempted.
		if (loader.isInterrupted())
			return null;
		setInterruptingThread(loader);
		// The ThreadInterrupter is registered on the loader thread only for the duration of this
		// call.
		final ThreadInterrupter interrupter = new ThreadInterrupter(this);
		loader.addListener(interrupter);
		final Filetype result = tryBeginStart()
				? loadResult(useSharedThread)
				: null;
		loader.removeListener(interrupter);
		return result;
	}

	protected boolean isStoredFileEnabled() {
		return true;
	}
	protected Filetype postProcess(final Filetype result) {
		return result;
	}

	@Override
	public final void start() {
		startLoading();
	}

	protected abstract void onLoaded(Filetype resultList);

	protected void onLoadFinished() {
	}

	public void startLoading() {
		if (tryBeginStart())
			super.start();
	}

	final boolean hasFileName() {
		return fileName != null;
	}
	boolean useTempFile() {
		return false;
	}
	final File getStoredFile(final boolean read, final boolean useTempFile) {
		// With a temp file and a non-empty name, "._tmp" is appended to the name, e.g. "list.json"
		// becomes "list.json._tmp".
		return FileUtils.getStorageFile(getContext(), folder, useTempFile && StringUtils.isNotEmpty(fileName) ? fileName+"._tmp" : fileName, read, storage);
	}
	/**
	 * A fresh stored file wins; otherwise fetchRemote runs. A null fetch with a file name set
	 * falls back to the stored file regardless of age. A non-null fetch is written back and the
	 * write's return value becomes the result.
	 */
	protected final Filetype performLoad() {
		Filetype result = null;
		try {
			try	{
				ThreadGate.waitFor(this);
				if (shouldUseStoredFile())
					result = readStoredFile();
				if (result == null) {
					result = fetchRemote();
					if (hasFileName())
						result = result == null
								? readStoredFile()
								: writeStoredFile(result);
				}
			} catch (final Exception e) {
				ParserDebug.logInfo(this, e);
			}
			try	{
				// Runs even after an exception above, so onLoaded always receives the result,
				// possibly null.
				onLoaded(result);
			} catch (final Exception e) {
				ParserDebug.logInfo(this, e);
			}
		} finally {
			ThreadGate.release(this);
			// Cleared in finally, so a failed load still lets tryBeginStart accept the next start.
			loading = false;
		}
		notifyLoaded(result);
		return result;
	}
	public final void deleteStoredFiles(final boolean deleteInterrupted) {
		// Deletes both the temp file and the regular file; skipped while this loader is
		// interrupted unless deleteInterrupted is true.
		if (hasFileName() && (deleteInterrupted || !isInterrupted())) {
			final File tmp = getStoredFile(true, true);
			if (tmp != null)
				FileUtils.deleteFile(tmp);
			final File file = getStoredFile(true, false);
			if (file != null)
				FileUtils.deleteFile(file);
		}
	}
	public final StoredFileLoader<IdentifierType, Filetype> setStoredFile(final StorageLocation storage, final String folder, final String fileName) {
		// A null storage falls back to stInternalSd.
		this.storage  = storage == null ? StorageLocation.stInternalSd : storage;
		this.folder   = folder;
		this.fileName = fileName;
		return this;
	}
	public final StoredFileLoader<IdentifierType, Filetype> setMaxAgeHours(final int hours) {
		// The long constant keeps the multiplication from overflowing int, e.g. 24 hours gives
		// 86400000 ms.
		return setMaxAgeMillis(hours * 3600000L);
	}
	public final StoredFileLoader<IdentifierType, Filetype> setMaxAgeMillis(final long timeout) {
		maxAgeMillis = timeout;
		return this;
	}

}
