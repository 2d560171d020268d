/*
 * Downloads a loader stream into a file in a chosen storage location. It writes to a "._tmp" file
 * first and renames that to the final name only after the copy succeeds. Callers set storage,
 * overwrite, empty-file deletion, listener and progress interval through chained setters, then
 * either call startDownload or downloadWith and get the file back, or use run, which hands the
 * file to the listener. prepareFile resolves the paths and reuses an existing file unless
 * overwrite is set; otherwise fetchFile copies the stream. A static flag guarded by the class lock
 * lets only one instance copy at a time, and the others poll every 50 ms.
 */
package app.loader.file;

import android.app.Activity;
import android.content.Context;

import app.article.AppContext;
import app.article.BitFlags;
import app.article.DeliveryInfo;
import app.article.FileUtils;
import app.article.ParcelItem;
import app.article.ParserDebug;
import app.article.ThreadGate;
import app.settings.StorageLocation;
import app.util.ArrayUtils;
import app.util.DateTimeUtil;
import app.util.ListenerThread;
import app.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public final class FileDownloader<IdentifierType> extends ContentLoader<IdentifierType> {
  /**
   * Read into a local copy before each callback, because completion sets this field to null.
   */
  private DownloadListener<IdentifierType> listener = null;
  private String directoryName = null;
  private String fileName = null;
  /**
   * setStorage falls back to this same default when given null.
   */
  private StorageLocation storageType = StorageLocation.stInternalSd;
  private boolean overwrite = false;
  private boolean deleteEmpty = false;
  private boolean compressed = false;
  private boolean started = false;
  /**
   * When non-null, onCompleted is posted to the UI thread. When null, it runs on the downloading
   * thread.
   */
  private final Activity activity;
  /**
   * Content-type filter handed to StreamLoader.accepts. It is null when the status flags are 0.
   */
  private final int[] flags;
  /**
   * Minimum milliseconds between progress callbacks. Zero or a negative value reports every chunk.
   */
  private long progressInterval=0;
  private Long lastProgressTime=null;

  /**
   * Shared by all instances, and read or written only under the FileDownloader.class lock.
   */
  private static boolean downloading=false;

  public FileDownloader(final Context context, final Activity activity) {
    this(context, activity, 0);
  }

  public FileDownloader(final Context context, final Activity activity, final int statusFlags) {
    super(context, true);
    this.activity = activity;
    // Example: statusFlags 5 sets bits 1 and 4, so buildFlags passes STATUS_1 and STATUS_4 to
    // concat, with null for the clear bits 2 and 8.
    this.flags = buildFlags(statusFlags);
  }

  /**
   * Leaves activity null, so completion callbacks run on the calling thread.
   */
  public FileDownloader(final Context context, boolean autoDetect,final int[] statusFlags) {
    super(context, autoDetect);
    this.activity = null;
    this.flags = statusFlags;
  }

  public FileDownloader(final AppContext context,final int[] flags) {
    this(context.getAppContext(),false,flags);
  }

  private static final int[] buildFlags(final int statusFlags)
  {
    if (statusFlags == 0) return null;
    return ArrayUtils.concat(
        BitFlags.allBitsSet(statusFlags, 1) ? DownloadFlags.STATUS_1 : null,
        BitFlags.allBitsSet(statusFlags, 2) ? DownloadFlags.STATUS_2 : null,
        BitFlags.allBitsSet(statusFlags, 4) ? DownloadFlags.STATUS_4 : null,
        BitFlags.allBitsSet(statusFlags, 8) ? DownloadFlags.STATUS_8 : null
    );
  }

  @Override
  protected final boolean isValidContentType(final String contentType) {
    return StreamLoader.accepts(contentType, flags);
  }

  /**
   * Synchronized and skipped entirely after an interrupt. With an activity, onSaved fires on the
   * worker thread and onCompleted is queued on the UI thread. The listener is cleared only after
   * onCompleted, so the callback cannot repeat.
   */
  private final synchronized void notifyComplete(final File saveFile){
    if (!isInterrupted()) {
      final DownloadListener<IdentifierType> listener=this.listener;
      if (listener != null) {
        try {
          if (activity == null) {
            listener.onCompleted(this, saveFile);
            this.listener = null;
          } else {
            listener.onSaved(this, saveFile);
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                listener.onCompleted(FileDownloader.this, saveFile);
                FileDownloader.this.listener = null;
              }
            });
          }
        } catch (Exception ex) {
          ParserDebug.logInfo(this, ex);
        }
      }
    }
  }

  /**
   * Returns true when no listener is set or the loader is interrupted, which suppresses the forced
   * final report. Returns false only when throttled.
   */
  private final boolean reportProgress(final long loadedBytes,final long size,final boolean forceWrite)
  {
    final DownloadListener<IdentifierType> listener=this.listener;
    if ((listener == null) || isInterrupted()) return true;
    if (shouldReport(forceWrite)) {
      if (ParserDebug.debug) ParserDebug.logDebug(this, "actSize: " + (loadedBytes / 1024.0f) + "KB / " + (size / 1024.0f) + "KB");
      try {
        listener.onProgress(this, loadedBytes, size);
      } catch (Exception ex) {
        ParserDebug.logInfo(this, ex);
      }
      return true;
    }
    return false;
  }


  /**
   * Returns null when the file name is empty, either storage path cannot be resolved, the download
   * fails, or the file is missing at the end.
   */
  private final File prepareFile() {
    //create file at storage
    if (StringUtils.isNotEmpty(fileName)) {
      File saveFile = null;
      final String saveDir = StringUtils.ensureTrailingSlash(directoryName);
      final File outputPath=FileUtils.getStorageFile(getContext(), saveDir, null, false, storageType);
      if(outputPath==null) {
        if(ParserDebug.debug)ParserDebug.logInfo(this,"could not create outputPath!");
        return null;
      }
      final File outputFile=FileUtils.getStorageFile(getContext(), saveDir, fileName, false, storageType);
      if (outputFile != null) {
        // The directory must exist before fetchFile creates the temp file inside it.
        if (!outputPath.exists()) {
          outputPath.mkdirs();
        }
        // Without overwrite, an existing file is returned as it is and nothing is fetched.
        if (outputFile.exists() && overwrite) {
          outputFile.delete();
        }
        if (!outputFile.exists()) {
          if(ParserDebug.debug)ParserDebug.logWarn(this, "Start downloading file: " + saveDir + fileName);
          saveFile = fetchFile(saveDir);
          if(saveFile!=null){
            if(ParserDebug.debug)ParserDebug.logWarn(this, "Done downloading file: " + saveDir + fileName);
          }else{
            if(ParserDebug.debug) ParserDebug.logInfo(this, "Error while downloading file: " + saveDir + fileName);
          }
        } else {
          saveFile = outputFile;
          if(ParserDebug.debug) ParserDebug.logWarn(this, "File already exists: " + saveDir + fileName);
        }
      } else {
        if(ParserDebug.debug) ParserDebug.logInfo(this, "could not create outputFile!");
      }
      return (saveFile != null && saveFile.exists())?saveFile:null;
    } else {
      if (ParserDebug.debug) ParserDebug.logInfo(this, "Filename is empty!");
      return null;
    }
  }
  /**
   * Loops only while waiting for the global slot. Once tryStart succeeds, retry becomes false and
   * the copy runs exactly once.
   */
  private final File fetchFile(final String saveDir) {
    File saveFile = null;
    boolean retry=true;
    boolean unlockPending=false;
    while (retry) {
      try {
        if (isInterrupted()) {
          onActivityFinish();
          break;
        }
        else if(!tryStart())
        {
          Thread.sleep(50);
          continue;
        }
        retry=false;
        // Marks that this call holds the static flag, so the check after the loop releases it when
        // an exception skips the normal reset.
        unlockPending=true;
        File tmpSaveFile = null;
        long contentLength = 0;
        boolean checkEmpty = false;
        try {
          // If waitFor returns false, nothing is copied, tmpSaveFile stays null and the result is
          // null.
          if (ThreadGate.waitFor(this)) {
            try {
              tmpSaveFile = FileUtils.getStorageFile(getContext(), saveDir, fileName + "._tmp", false, storageType);
              if (tmpSaveFile != null) {
                InputStream input = loadStream(compressed);
                // This fallback applies only to the two asset-with-backup storage kinds. Any other
                // null stream goes to the else branch and leaves input null.
                if (input == null && (storageType == StorageLocation.stAsset_WithBackup || storageType == StorageLocation.stAsset_WithBackupExternal)) {
                  input = FileUtils.openStorageStreamOnThread(this, getContext(), saveDir, fileName, false, storageType);
                } else {
                  // the empty check is skipped for the asset fallback
                  checkEmpty = true;
                  contentLength = getContentLength();
                }
                if (input != null) {
                  if (ParserDebug.debug) ParserDebug.logDebug(this, "Save in file: " + tmpSaveFile);
                  // The output is wrapped in GZIP only when compression is requested and the
                  // response is not already gzip.
                  final OutputStream output = ((compressed&&!isGzipResponse()) ? new GZIPOutputStream(new FileOutputStream(tmpSaveFile)) : new FileOutputStream(tmpSaveFile));
                  final byte data[] = new byte[1024];
                  int count;
                  if (listener == null) {
                    long total = 0;
                    if (!ParserDebug.debug) {
                      // The copy stops on interrupt, at end of stream, or on a zero-byte read.
                      while (!isInterrupted() && (count = input.read(data)) > 0) {
                        output.write(data, 0, count);
                      }
                    } else {
                      while (!isInterrupted() && (count = input.read(data)) > 0) {
                        output.write(data, 0, count);
                        total += count;
                        ParserDebug.logDebug(this, "actSize: " + (total / 1024.0f) + "KB / " + (contentLength / 1024.0f) + "KB");
                      }
                    }
                  } else {
                    long total = 0;
                    boolean progressNotified=false;
                    while (!isInterrupted() && (count = input.read(data)) > 0) {
                      output.write(data, 0, count);
                      total += count;
                      progressNotified=reportProgress(total,contentLength,false);
                    }
                    if(!progressNotified)reportProgress(total,contentLength,true);
                  }
                  if(ParserDebug.debug)ParserDebug.logDebug(this, "flush file");
                  output.flush();
                  if(ParserDebug.debug)ParserDebug.logDebug(this, "close file");
                  output.close();
                  if(ParserDebug.debug)ParserDebug.logDebug(this, "close stream");
                  input.close();
                  if(ParserDebug.debug)ParserDebug.logDebug(this, "stream closed");
                }
              } else if (ParserDebug.debug) {
                ParserDebug.logInfo(this, "Could not create Temp-File!");
              }
              // A partial temp file from an interrupted copy is deleted and nulled so it is never
              // renamed into place.
              if (isInterrupted()) {
                if(ParserDebug.debug)ParserDebug.logDebug(this, "interrupted. Delete File.");
                if (tmpSaveFile != null && tmpSaveFile.exists()) {
                  tmpSaveFile.delete();
                }
                tmpSaveFile = null;
              }
            }catch (IOException ioex){
              setErrorFromException(ioex);
              notifyError(ioex,"IO-Exception");
              // tmpSaveFile is cleared only when the deletion succeeds.
              if (FileUtils.deleteFile(tmpSaveFile)) tmpSaveFile = null;
              ParserDebug.logInfo(this, ioex);
            } catch (Exception ex) {
              setErrorFromException(ex);
              notifyError(ex,"Exception");
              if (FileUtils.deleteFile(tmpSaveFile)) tmpSaveFile = null;
              ParserDebug.logInfo(this, ex);
            }
          }
        } finally {
          try{
             // Runs in finally, so the gate is released even when waitFor returned false or the
             // copy threw.
             ThreadGate.release(this);
          }catch(NullPointerException ex) {
            ParserDebug.logInfo(this,ex);
          }
        }
        // Tests contentLength, the value from getContentLength, not the bytes written. After the
        // delete, the file no longer exists, so the rename below is skipped.
        if (deleteEmpty && checkEmpty) {
          if (tmpSaveFile != null && contentLength == 0) {
            tmpSaveFile.delete();
            setErrorMessage("File is empty.");
            if(hasErrorListener())notifyError(new Exception("File is empty."),"FileEmptyException");
          }
        }
        if (tmpSaveFile != null && tmpSaveFile.exists()) {
          final File tmpFile=tmpSaveFile;
          // Replaces the temp reference with the final path, so saveFile ends up pointing at the
          // renamed file.
          tmpSaveFile = FileUtils.getStorageFile(getContext(), saveDir, fileName, false, storageType);
          FileUtils.renameFile(tmpFile,tmpSaveFile,true);
          tmpFile.delete();
        }
        saveFile = tmpSaveFile;
        // Releases the slot for other instances, and clears unlockPending so the check after the
        // loop does not release it twice.
        synchronized(FileDownloader.class) {
          downloading=false;
          unlockPending=false;
        }
      }catch (InterruptedException ex){
        ParserDebug.logInfo(this,ex);
        setErrorFromException(ex);
        notifyError(ex,"InterruptedException");
        break;
      }
    }
    if(unlockPending) {
      synchronized(FileDownloader.class) {
        downloading=false;
      }
    }
    // Listeners get the file only if it exists on disk, otherwise null.
    notifyLoaded(FileUtils.fileExists(saveFile)?saveFile:null);
    return saveFile;
  }
  // allows only one running download at a time
  private final synchronized boolean tryStart()
  {
    synchronized(FileDownloader.class) {
      if(downloading) return false;
      downloading=true;
      return true;
    }
  }
  /**
   * A forced call ignores the last time but still records the current time. Example: interval
   * 1000, last report at 5000: a call at 5600 returns false, a call at 6100 returns true and
   * stores 6100. Math.abs also throttles when the clock moves backwards.
   */
  private final boolean shouldReport(boolean forced) {
    if (progressInterval>0) {
      Long lastTime=forced?null:lastProgressTime;
      long currentTime=DateTimeUtil.currentTimeMillis();
      if ((lastTime != null) && (Math.abs(currentTime - lastTime) < progressInterval)) return false;
      lastProgressTime = currentTime;
    }
    return true;
  }

  /**
   * Runs at most once per instance. A second call logs and returns null. The connection is closed
   * once prepareFile returns.
   */
  public final File startDownload() {
    if (!started) {
      started=true;
      File file=prepareFile();
      disconnectConnection();
      return file;
    }else{
      if(ParserDebug.debug)ParserDebug.logInfo(this,"File-download already started...");
    }
    return null;
  }

  /**
   * The ThreadInterrupter is attached only while startDownload runs, so interrupting the thread
   * can stop the copy. Returns null if the thread is already interrupted.
   */
  public final File downloadWith(final ListenerThread thread) {
    if (!thread.isInterrupted()) {
      setInterruptingThread(thread);
      final ThreadInterrupter interrupter = new ThreadInterrupter(this);
      thread.addListener(interrupter);
      final File file = startDownload();
      thread.removeListener(interrupter);
      return file;
    }
    return null;
  }

  @Override
  public void run()
  {
    // Unlike startDownload, this has no started guard and delivers the file through notifyComplete
    // rather than returning it.
    notifyComplete(prepareFile());
    disconnectConnection();
  }

  public final FileDownloader<IdentifierType> setDeleteEmpty(final boolean delEmpty) {
    this.deleteEmpty = delEmpty;
    return this;
  }

  public final FileDownloader<IdentifierType> enableOverwrite() {
    this.overwrite = true;
    return this;
  }

  public final FileDownloader<IdentifierType> setOverwrite(boolean overwrite) {
    this.overwrite = overwrite;
    return this;
  }

  public final FileDownloader<IdentifierType> setStorage(StorageLocation storageType, String directoryName, String fileName) {
    this.storageType = storageType!=null?storageType:StorageLocation.stInternalSd;
    this.directoryName = directoryName;
    this.fileName = fileName;
    return this;
  }

  /**
   * Maps the DeliveryInfo kind, title and subtitle to storage kind, directory and file name. A
   * null config leaves the settings unchanged.
   */
  public final FileDownloader<IdentifierType> setConfig(final DeliveryInfo config) {
    if (config != null) {
      return setStorage(config.getKind(), config.getTitle(), config.getSubtitle());
    }
    return this;
  }

  public final FileDownloader<IdentifierType> setSource(final ParcelItem item) {
    // A null item keeps the current storage settings, and applyConfig still receives null.
    setConfig(item != null ? item.getInfo() : null);
    applyConfig(item);
    return this;
  }

  /**
   * Also registers the listener with the base loader, which is where the error callbacks sent by
   * notifyError go.
   */
  public final FileDownloader<IdentifierType> setListener(final DownloadListener<IdentifierType> listener) {
    this.listener = listener;
    register(listener);
    return this;
  }
  public final FileDownloader<IdentifierType> setProgressInterval(final long val)
  {
    this.progressInterval=val;
    return this;
  }

}
