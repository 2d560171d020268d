/*
 * Resolves storage locations to File paths, then opens, copies, writes, renames and deletes the
 * files found there. getStorageFile is the usual entry: resolveStorageRoot turns a StorageLocation
 * and subdirectory into a directory path, resolveStorageFile checks the runtime permission, and
 * resolveFile may block in waitForStorageAccess until external media is mounted before building
 * the File. Most failures are logged and returned as null or false, not thrown;
 * openLocationStreamOrThrow is the one method shown that throws instead. writeLocationStream
 * writes to a "._tmp" sibling and then renames it onto the final location file. Steps that need
 * permission (raw backup, delete) ask through BaseActivity.requestPermissionsWithArray and report
 * to a listener callback.
 */
package app.article;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import androidx.core.content.FileProvider;

import app.core.events.ArrayActionListener;
import app.core.events.FileActionListener;
import app.core.events.StreamWriter;
import app.settings.SourceDataListener;
import app.settings.StorageLocation;
import app.util.ArrayUtils;
import app.util.StringUtils;

import de.zentedor.tools.ui.BaseActivity;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Holds static helpers plus the nested TrailingMode enum and the PermissionWaiter thread; no
 * instance state is kept, so the only shared state is the waiter object built inside
 * waitForStorageAccess.
 */
public final class FileUtils {

    //---------------- Constants
    public static final char separatorChar = File.separatorChar;
    /**
     * Subfolder prefix for disk copies of assets, used by the stAsset_WithBackup and
     * stAsset_WithBackupExternal roots; openStorageStream reads from there before falling back to
     * the asset itself.
     */
    private static final String assetBackupPath = "assetBackup" + separatorChar;
    /**
     * Used only below API 21, where getNoBackupFilesDir does not exist, as a folder inside the
     * internal files directory that stands in for the no-backup directory.
     */
    private static final String noBackupPath = "nobackup" + separatorChar;

    /**
     * Content URIs whose path starts with "/external_files/" are first rewritten to file URIs; new
     * File(URI) throws IllegalArgumentException for URIs that are not absolute, hierarchical file
     * URIs or that carry a query or fragment, and that case returns null.
     */
    public static final File uriToFile(URI __source){
        if (__source == null) return null;
        __source = resolveContentUri(__source);
        try{
            return new File(__source);
        } catch (IllegalArgumentException e) {
            ParserDebug.logError(FileUtils.class, e, true);
            return null;
        }
    }

    /**
     * A fileName holding the separator has its directory part moved onto filePath, e.g. filePath
     * "/data/x/" with fileName "a/b.txt" becomes filePath "/data/x/a/" and fileName "b.txt".
     * Returns null when storage access cannot be obtained.
     */
    private static final File resolveFile(String __filePath, String __fileName, boolean __get_ro, boolean __nomedia){
        if (StringUtils.containsChar(__fileName, separatorChar)){
            // Without this a null path would be concatenated as the text "null" in front of the
            // moved directory parts.
            if (__filePath == null) __filePath = "";
            String[] parts = StringUtils.splitNullSafe(__fileName,"\\/");
            for (int i = 0, partsLength = parts.length - 1; i < partsLength; i++) {
                __filePath += parts[i]+separatorChar;
            }
            __fileName = parts[parts.length-1];
        }

        if (ParserDebug.debug)
            ParserDebug.logDebug(
                    FileUtils.class,
                    "get File from "+StringUtils.nullToEmpty(withTrailingSeparator(__filePath))+StringUtils.nullToEmpty(__fileName)+"; "+(__get_ro ? "readOnly" : "readWrite")
            );

        // May block the calling thread for several seconds while the external media state is
        // polled; on false no File is built at all.
        if (waitForStorageAccess(__get_ro, __nomedia)){
            File file;
            // Directories are created only for read-write requests, so a read-only lookup never
            // changes the disk; a failed mkdirs is not checked and the File is still returned.
            if (__filePath != null && !__get_ro){
                try {
                    new File(__filePath).mkdirs();
                } catch (Exception e) {
                    ParserDebug.logError(FileUtils.class, e, true);
                }
            }
            // A null or empty name yields the directory itself, and null when the path is also
            // null.
            if (__fileName != null && __fileName.length() > 0){
                file = new File(__filePath, __fileName);
            }else {
                file = __filePath != null ? new File(__filePath) : null;
            }

            return file;
        } else {
            return null;
        }
    }

    /**
     * Converts the Android Uri to a java.net.URI through StringUtils.toUri and then follows the
     * same content-rewrite and File rules as uriToFile.
     */
    public static final File uriToFileChecked(Uri __source){
        return uriToFile(StringUtils.toUri(__source));
    }

    public static final String toSafeName(String __fileName){
        return toSafeFileName(__fileName);
    }

    /**
     * The directory part up to the last '/' is dropped and the result is URL-decoded afterwards:
     * "dir/report%20v1.pdf" gives "report v1.pdf". The extension is taken from the file name, so a
     * dot in the directory part gives none.
     */
    public static final String toSafeFileName(String __fileName){
        // Null or empty input gives "". The directory part is cut at the last '/', then the name
        // is rebuilt from base name and extension and URL-decoded; nullToEmpty keeps a null decode
        // result from escaping.
        if (StringUtils.isNotEmpty(__fileName)){
            __fileName = __fileName.substring(__fileName.lastIndexOf('/') + 1, __fileName.length());
            String extension = getExtension(__fileName);
            int p = __fileName.lastIndexOf('.');
            String baseName = p >= 0 ? __fileName.substring(0, p) : __fileName;
            if (StringUtils.isNotEmpty(extension)) __fileName = baseName+'.'+extension;
            return StringUtils.nullToEmpty(StringUtils.urlDecode(__fileName));
        }else return "";
    }

    /**
     * Returns null for a null file, a missing file, or a FileNotFoundException such as a directory
     * or unreadable file; the caller owns a returned stream and must close it.
     */
    public static final FileInputStream openFileStream(File __file){
        FileInputStream stream = null;
        try {
            if (__file != null){
                if (__file.exists()){
                    stream = new FileInputStream(__file);
                }else if (ParserDebug.debug){
                    ParserDebug.logDebug(FileUtils.class, "File "+__file.getAbsolutePath()+" does not exist.");
                }
            }
        } catch (FileNotFoundException | NullPointerException e) {
            ParserDebug.logError(FileUtils.class, e, true);
        }
        return stream;
    }

    /**
     * Returns null when no ContentResolver comes back for the context, when uri is null, or when
     * the provider cannot open it; an open failure is logged.
     */
    public static final InputStream openUriStream(Context context, Uri uri){
        ContentResolver __resolver = AndroidAppUtils.getResolver(context);
        InputStream __stream = null;
        if (__resolver != null && uri != null){
            try {
                __stream = __resolver.openInputStream(uri);
            } catch (FileNotFoundException e) {
                ParserDebug.logError(FileUtils.class, e, true);
            }
        }
        return __stream;
    }

    /**
     * The DeliveryInfo title is the subdirectory and the subtitle the file name; stAsset reads
     * straight from the APK assets, every other kind reads the read-only file from
     * getLocationFile.
     */
    public static final InputStream openLocationStream(Context context, DeliveryInfo location){
        if (location == null) return null;
        if (location.getKind() == StorageLocation.stAsset) return openAssetStream(context, location.getTitle(), location.getSubtitle()); //kein Backup
        return openFileStream(getLocationFile(context, location, true));
    }

    /**
     * Plain assets are read from the APK only. For the two backup kinds the disk copy under
     * "assetBackup/" is looked up first and the asset is used only when getStorageFile returns
     * null.
     */
    public static final InputStream openStorageStream(Context context, String subDirPath, String fileName, boolean readOnly, StorageLocation location){

        if (location == null) return null;
        // The null check above matters because a switch on a null enum throws
        // NullPointerException.
        switch (location){
            case stAsset:
                return openAssetStream(context, subDirPath, fileName); //kein Backup!
            case stAsset_WithBackup:
            case stAsset_WithBackupExternal:
                File file = getStorageFile(context, subDirPath, fileName, readOnly, location);
                return (file == null) ? openAssetStream(context, subDirPath, fileName) : openFileStream(file);
        }
        // Every other location ends here; locations that resolveStorageRoot does not map give a
        // null root, so this returns null.
        return openFileStream(getStorageFile(context, subDirPath, fileName, readOnly, location));
    }

    /**
     * GZIPInputStream reads the gzip header in its constructor, so an empty or non-gzip file
     * raises IOException there, which is logged and gives null.
     */
    public static final InputStream openMaybeGzipStream(File __file, boolean __gzip){
        FileInputStream __out = openFileStream(__file);
        if (__gzip && __out != null){
            GZIPInputStream __gzip_out = null;
            try {
                __gzip_out = new GZIPInputStream(__out);
            } catch (IOException e) {
                ParserDebug.logError(FileUtils.class, e, true);
            }
            return __gzip_out;
        }else
            return __out;
    }

    public static final InputStream openStorageStreamOnThread(Thread __thread, Context context, String subDirPath, String fileName, boolean readOnly, StorageLocation location){
        return openStorageStream(context, subDirPath, fileName, readOnly, location);
    }

    /**
     * Resource id 0 is never valid, so it short-circuits to null together with a null context; an
     * unknown id raises NotFoundException, which is logged and gives null.
     */
    public static final InputStream openRawResource(Context context, int resID){
        if (context == null || resID == 0)
            return null;
        Resources res = context.getResources();
        if (res != null){
            try {
                return res.openRawResource(resID);
            } catch (Resources.NotFoundException e) {
                ParserDebug.logError(FileUtils.class, e, true);
            }
        }
        return null;
    }

    /**
     * Turns the null result of openLocationStream into an IOException whose message carries the
     * DeliveryInfo's toString.
     */
    public static final InputStream openLocationStreamOrThrow(Context context, DeliveryInfo deliveryInfo) throws IOException {
        InputStream __in = openLocationStream(context, deliveryInfo);
        if (__in != null)
            return __in;
        throw new IOException("file is invalid: "+deliveryInfo);
    }

    /**
     * Builds cacheDir + separator + subDirPath + separator, e.g. cache dir "/data/user/0/p/cache"
     * and "img" give "/data/user/0/p/cache/img/".
     */
    private static final String cacheDirPath(Context context, String subDirPath){
        if (context == null) return  null;
        subDirPath = withTrailingSeparator(withTrailingSeparator(context.getCacheDir().getAbsolutePath())+subDirPath);
        return subDirPath;
    }

    /**
     * Appends subDirPath and a trailing separator to the files-dir path from AndroidAppUtils; null
     * when that path is null.
     */
    private static final String internalDirPath(Context context, String subDirPath){
        String __filePath = AndroidAppUtils.getFilesDirPath(context);
        if (__filePath != null){
            __filePath = withTrailingSeparator(__filePath+subDirPath);
        }
        return __filePath;
    }

    /**
     * Places subdirectories under a "files" folder inside the no-backup root from getNoBackupPath.
     */
    private static final String noBackupInternalDirPath(Context context, String subDirPath){
        String __filePath = getNoBackupPath(context, "files");
        if (__filePath != null){
            __filePath = withTrailingSeparator(__filePath+subDirPath);
        }
        return __filePath;
    }

    /**
     * On API 21 and above the platform no-backup directory is used; below that it falls back to
     * the "nobackup/" folder in internal files. The subdirectory is appended only when a root path
     * was found.
     */
    private static final String getNoBackupPath(Context context, String subDirPath){
        String __filePath = null;
        if (context != null){
            if (Build.VERSION.SDK_INT >= 21){
                File __noBackupDir = context.getNoBackupFilesDir();
                __filePath = __noBackupDir != null ? __noBackupDir.getAbsolutePath() : null;
                __filePath = withTrailingSeparator(__filePath);
            }else {
                __filePath = internalDirPath(context, noBackupPath);
            }
            if (__filePath != null){
                __filePath = withTrailingSeparator(__filePath+subDirPath);
            }
        }
        return __filePath;
    }

    /**
     * Opening truncates an existing file; FileNotFoundException, e.g. for a directory or an
     * uncreatable parent, is logged and gives null.
     */
    public static final FileOutputStream openFileOutputStream(File __source){
        if (__source == null) return null;
        try {
            return new FileOutputStream(__source);
        } catch (FileNotFoundException e) {
            ParserDebug.logError(FileUtils.class, e, true);
            return null;
        }
    }

    /**
     * GZIPOutputStream writes its header in the constructor, so an I/O failure there is logged and
     * null is returned.
     */
    public static final OutputStream openMaybeGzipOutputStream(File __source, boolean __gzip){
        FileOutputStream __out = openFileOutputStream(__source);
        if (__gzip && __out != null){
            GZIPOutputStream __gzip_out = null;
            try {
                __gzip_out = new GZIPOutputStream(__out);
            } catch (IOException e) {
                ParserDebug.logError(FileUtils.class, e, true);
            }
            return __gzip_out;
        }else
            return __out;
    }

    /**
     * Copies a raw resource to external files under "rawBackup/<entryName>.<extension>", e.g.
     * entry "help" with extension "pdf" gives "help.pdf". Because preserveDest is false, an
     * existing backup is kept and the copy reports false, but the File is still returned. The
     * lookup is read-only, so no directory is made here; copyStreamToFile creates the parent
     * itself.
     */
    public static final File backupRawResource(Context context, int backupResID, String extension){
        StorageLocation __location = StorageLocation.stExternalFiles;
        String fileName = getResourceEntryName(context, backupResID)+((extension != null) ? "."+extension : "");
        File file = getStorageFile(context, "rawBackup", fileName, true, __location);
        boolean __backup_success = copyStreamToFile(openRawStream(context, backupResID), file, false);
        if (__backup_success){
            // The file is looked up a second time after a successful copy, and that File is the
            // one returned.
            file = getStorageFile(context, "rawBackup", fileName, true, __location);
        }
        return file;
    }

    /**
     * Asks for the write permissions of stExternalFiles. The callback backs up only when all of
     * them are granted, shows the denied results otherwise, and always calls the listener, with a
     * null file when denied. The callback's own requestCode parameter shadows the outer one and is
     * the one passed on, and the resource name is used as the file extension.
     */
    public static final void requestRawBackup(BaseActivity __activity, int __resourceID, String __resourceName, final int requestCode, final FileActionListener listener){
        if (__activity == null || listener == null) return;
        final int resID = __resourceID;
        final String name = __resourceName;
        ArrayActionListener backupAction = new ArrayActionListener(){
            @Override
            public void onArrayAction(BaseActivity activity, int requestCode, String[] permissions, int[] results, boolean all_granted, boolean warningIsVisible){
                if (!all_granted){
                    PermissionUtils.showDeniedResults(activity, permissions, results);
                }
                File file = all_granted ? backupRawResource(activity, resID, name) : null;
                listener.onFileAction(activity, requestCode, all_granted, file);
            }
        };
        __activity.requestPermissionsWithArray(requestCode, backupAction, StorageLocation.stExternalFiles.getPermissionsFor(false));
    }

    /**
     * The name is lower-cased and dashes become underscores, since raw resource names allow
     * neither upper case nor dashes, e.g. "Help-Text" looks up "help_text"; getIdentifier returns
     * 0 when nothing matches.
     */
    public static final int getRawResourceId(Context context, String rawResourceName){
        if (rawResourceName == null) return 0;
        Resources __res = AndroidAppUtils.getResources(context);
        if (__res == null) return 0;

        rawResourceName = StringUtils.toLowerNullSafe(rawResourceName);
        rawResourceName = StringUtils.dashesToUnderscores(rawResourceName);
        return __res.getIdentifier(rawResourceName, "raw", AndroidAppUtils.getPackageName2(context));
    }

    /**
     * Builds extension, suffix and base name, each snake-cased, joined with "_", e.g. "guide.pdf"
     * with suffix "en" gives the pattern pdf_en_guide. getExtension returns "" for null or a
     * dotless name, so the base name keeps its full length in that case.
     */
    public static final int getRawResourceIdForName(Context context, String fileName, String backupResNameSuffix){
        //Mapping Backup Name um Android compatibel zu werden
        backupResNameSuffix = StringUtils.toSnakeCase(backupResNameSuffix);
        String extension = FileUtils.getExtension(fileName);
        String dotExtension = extension.length() > 0 ? "."+extension : extension;
        String name = fileName != null ? fileName.substring(0, fileName.length() - dotExtension.length()) : null;
        name = StringUtils.joinWithDelimiter("_", StringUtils.toSnakeCase(extension), backupResNameSuffix, StringUtils.toSnakeCase(name));

        return getRawResourceId(context, name);
    }

    public static final InputStream openRawStream(Context context, int resID){
        return openRawResource(context, resID);
    }

    /**
     * Returns the bare entry name without package or type; any exception, such as
     * NotFoundException for an unknown id, is logged and gives null.
     */
    public static final String getResourceEntryName(Context context, int resID){
        Resources res = AndroidAppUtils.getResources(context);
        if (res != null){
            try {
                return res.getResourceEntryName(resID);
            } catch (Exception e) {
                ParserDebug.logError(FileUtils.class, e, true);
            }
        }
        return null;
    }

    /**
     * Maps each location to its directory path. stAsset and any location not listed leave the path
     * null, so getStorageFile returns null for them. stExternalSd_AppFolder shares the
     * stExternalFiles directory, and the two backup kinds nest under "assetBackup/".
     */
    private static final String resolveStorageRoot(Context context, StorageLocation location, String subDirPath){
        if (location == null) return null;
        if (subDirPath == null) subDirPath = "";
        String filePath = null;
        switch (location){
            case stExternalSd_AppFolder:
                filePath = StorageLocation.getDirectoryPath(context, StorageLocation.stExternalFiles, subDirPath);
                break;
            case stInternalSd:
                filePath = internalDirPath(context, subDirPath);
                break;
            case stCache:
                filePath = cacheDirPath(context, subDirPath);
                break;
            case stExternalCache:
                filePath = externalCacheDirPath(context, subDirPath);
                break;
            case stAsset_WithBackup:
                filePath = internalDirPath(context, assetBackupPath+subDirPath);
                break;
            case stAsset_WithBackupExternal:
                filePath = StorageLocation.getDirectoryPath(context, StorageLocation.stExternalFiles, assetBackupPath+subDirPath);
                break;
            case stInternalSd_NoAutoBackup:
                filePath = noBackupInternalDirPath(context, subDirPath);
                break;
            case stExternalFiles:
            case stExternalFiles_DOCUMENTS:
            case stExternalFiles_DOWNLOADS:
            case stExternalFiles_SCREENSHOTS:
            case stExternalFiles_DCIM:
            case stExternalFiles_PICTURES:
            case stExternalFiles_MUSIC:
            case stExternalFiles_MOVIES:
            case stExternalFiles_AUDIOBOOKS:
            case stExternalFiles_ALARMS:
            case stExternalFiles_NOTIFICATIONS:
            case stExternalFiles_PODCASTS:
            case stExternalFiles_RINGTONES:
                filePath = StorageLocation.getDirectoryPath(context, location, subDirPath);
                break;
        }
        return filePath;
    }

    /**
     * Resolves the "._tmp" sibling of the file getLocationFile would return.
     */
    private static final File resolveLocationFile(Context context, DeliveryInfo deliveryInfo, boolean readOnly){
        if (deliveryInfo != null)
            return resolveTmpFile(context, deliveryInfo.getTitle(), deliveryInfo.getSubtitle(), readOnly, deliveryInfo.getKind());
        return null;
    }

    /**
     * With gzip the name gets ".gz" here and "._tmp" in resolveTmpFile, e.g. "data.json" becomes
     * "data.json.gz._tmp", which matches the "data.json.gz" target that getGzipLocationFile builds
     * for the rename.
     */
    private static final File resolveGzipLocationFile(Context context, DeliveryInfo deliveryInfo, boolean readOnly, boolean isGzip){
        if (!isGzip) return resolveLocationFile(context, deliveryInfo, readOnly);
        if (deliveryInfo != null) {
            String fileName = deliveryInfo.getSubtitle();
            fileName = StringUtils.isNotEmpty(fileName) ? fileName+".gz" : fileName;
            return resolveTmpFile(context, deliveryInfo.getTitle(), fileName, readOnly, deliveryInfo.getKind());
        }
        return null;
    }

    /**
     * Only the external media state is checked, and only when the media flag is set; runtime
     * permissions are checked separately in hasStoragePermission.
     */
    private static final boolean canAccessStorage(boolean __get_ro, boolean __nomedia){
        if (__get_ro){
            return canReadStorage(__nomedia);
        } else {
            return canWriteStorage(__nomedia);
        }
    }

    /**
     * Empty or null names are left as they are, so a request for the directory itself is not
     * turned into a temp name.
     */
    private static final File resolveTmpFile(Context context, String subDirPath, String fileName, boolean __get_ro, StorageLocation location){
        fileName = StringUtils.isNotEmpty(fileName) ? fileName+"._tmp" : fileName;
        return getStorageFile(context, subDirPath, fileName, __get_ro, location);
    }

    /**
     * Locations that need no permission pass without a check; the caller must pass a non-null
     * location.
     */
    private static final boolean hasStoragePermission(StorageLocation location, Context context, boolean readOnly){
        return !location.needsPermission() || PermissionUtils.hasStorageAccess(context, readOnly);
    }

    private static final URI resolveContentUri(URI __source){
        String sourceScheme = __source.getScheme();
        if (StringUtils.equalsIgnoreCase(sourceScheme, "content")){
            String sourcePath = __source.getPath();
            String Z_EXTERNAL_FILES = "/external_files/";
            if (sourcePath.startsWith(Z_EXTERNAL_FILES)){
                sourcePath = sourcePath.substring(Z_EXTERNAL_FILES.length());
                final String sdPath = AndroidAppUtils.getSdCardPath();
                URI resolved = StringUtils.parseUri("file:///"+sdPath+sourcePath);
                if (resolved != null) __source = resolved;
            }
        }
        return __source;
    }

    /**
     * With the flag off this always passes; with it on, a mounted or read-only mounted medium is
     * enough for reading.
     */
    private static final boolean canReadStorage(boolean __nomedia){
        if (__nomedia){
            String state = Environment.getExternalStorageState();
            String state_READ_ONLY = Environment.MEDIA_MOUNTED_READ_ONLY;
            if (Environment.MEDIA_MOUNTED.equals(state) || state_READ_ONLY.equals(state)){
                return true;
            } else {
                if (ParserDebug.debug) ParserDebug.logInfo(FileUtils.class, "canReadStorage-state: "+state);
                return false;
            }
        }
        return true;
    }

    public static final String withTrailingSeparator(String filePath){
        return StringUtils.ensureSuffix(filePath, ""+separatorChar);
    }

    /**
     * Writing needs MEDIA_MOUNTED, unlike reading, which also accepts the read-only state.
     */
    private static final boolean canWriteStorage(boolean __nomedia){
        if (__nomedia) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                return true;
            } else {
                if (ParserDebug.debug) ParserDebug.logInfo(FileUtils.class, "canWriteStorage-state: "+state);
                return false;
            }
        }else return true;
    }

    public static enum TrailingMode {
        IGNORE_TRAILING_STATE,
        INCLUDE_TRAILING_ALWAYS,
        INCLUDE_TRAILING_IF_NOT_EMPTY,
        EXCLUDE_TRAILING
    }

    public static final String trimLeadingSeparatorOrNull(String filePath){
        return filePath != null ? trimLeadingSeparator(filePath) : null;
    }

    /**
     * Passes on the boolean from StreamUtils.closeQuietly, so close errors are not thrown.
     */
    public static final boolean closeStream(InputStream stream){
        return StreamUtils.closeQuietly(stream);
    }

    public static final String trimLeadingSeparator(String filePath){
        return StringUtils.ensureSuffixChar(filePath, separatorChar);
    }

    /**
     * copies srcStream to destFile and closes srcStream
     * @param preserveDest - if true, an existing destFile is deleted first; if false and destFile exists, then returns false
     * @return true if the stream was copied, else false
     */
    public static final boolean copyStreamToFile(InputStream srcStream, File destFile, boolean preserveDest){
        // The copy runs only when the destination is absent, or when preserveDest is set and
        // deleting it succeeds; otherwise nothing is written and the source is still closed below.
        boolean success = false;
        boolean delivered = false;
        if (srcStream != null && destFile != null && (destFile.exists() == false || (preserveDest == true && destFile.delete() == true))) {
            try {
                InputStream in = srcStream;
                //Datei wird angelegt
                File destFileParent  = destFile.getParentFile();
                // Missing parent directories are created here, so callers may pass a File whose
                // folder does not exist yet.
                if(destFileParent != null){
                    destFileParent.mkdirs();
                }
                OutputStream outFile = new FileOutputStream(destFile.getAbsoluteFile());
                int readed = 0;
                byte data[] = new byte[1024];
                // A read result of -1 at end of stream ends the loop; each chunk is at most 1024
                // bytes.
                while( (readed = in.read(data)) > 0 ) {
                    outFile.write(data, 0, readed);
                }
                in.close();
                delivered = true;
                outFile.flush();
                outFile.close();
                success = true;
            } catch (java.io.FileNotFoundException e) {
                ParserDebug.logError(FileUtils.class, e, true);
            } catch (java.io.IOException e) {
                ParserDebug.logError(FileUtils.class, e, true);
            }
        }
        if (!delivered){
            StreamUtils.closeQuietly(srcStream);
        }

        // Success is logged at warn level and failure at info level, and only in debug mode.
        if (ParserDebug.debug){
            String absPath = destFile != null ? destFile.getAbsolutePath() : "";
            if (success){
                ParserDebug.logWarn(FileUtils.class, "File copied to "+absPath);
            } else {
                ParserDebug.logInfo(FileUtils.class, "File cannot copied to "+absPath);
            }
        }

        return success;
    }

    public static final String withLeadingSeparator(String filePath) {
        return StringUtils.ensureSuffixUnchecked(filePath, ""+separatorChar);
    }

    /**
     * Removes the directory's contents and the directory itself.
     */
    public static final boolean deleteTree(File __file){
        return deleteTreeOptional(__file, true);
    }

    /**
     * Returns null for a null File or one that is not a directory.
     */
    public static final File[] listChildFiles(File __dir){
        return listChildFilesByExtension(__dir, null);
    }

    /**
     * With removeRoot false the contents are deleted but the top directory stays.
     */
    public static final boolean deleteTreeOptional(File __file, boolean removeRoot){
        return deleteTreeFiltered(__file, removeRoot, null);
    }

    /**
     * The extension is put into a regex unescaped and matched against the whole absolute path, so
     * "txt" accepts any path ending ".txt"; the match is case-sensitive.
     */
    public static final File[] listChildFilesByExtension(File __dir, final String extension){
        if (__dir != null && __dir.isDirectory()){
            if (extension != null){
                return __dir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return file.getAbsolutePath().matches(".*\\."+extension);
                    }
                });
            } else {
                return __dir.listFiles();
            }
        }else return null;
    }

    /**
     * Without a filter every child is deleted recursively. With a filter only accepted children
     * are visited, so a subdirectory must itself pass the filter to be searched. A null File
     * returns false.
     */
    public static final boolean deleteTreeFiltered(File __file, boolean removeRoot, FileFilter __filter) {
        boolean success = false;
        if (__file != null){
            success = true;
            if (__file.isDirectory()){
                if (__filter == null){
                    String[] children = __file.list();
                    if (children != null){
                        //recursive delete, stops after the first failure
                        for (String child : children){
                            success = success && deleteTreeFiltered(new File(__file, child), true, null);
                        }
                    }
                } else {
                    File[] children = __file.listFiles(__filter);
                    if (children != null){
                        //recursive delete, stops after the first failure
                        for (File child : children){
                            if (child != null){
                                success = success && deleteTreeFiltered(child, true, __filter);
                            }
                        }
                    }
                }
            }
            // delete this file
            if (removeRoot && (__filter == null || !__file.isDirectory() || ArrayUtils.isEmpty(__file.list()))){
                success = success && deleteFile(__file);
            }
            if (ParserDebug.debug){
                String msg = "remove File "+__file.getAbsolutePath()+(removeRoot ? " " : " (without root dir) ")+(success ? "succeeded" : "failed");
                if (success){
                    ParserDebug.logWarn(FileUtils.class, msg);
                } else {
                    ParserDebug.logInfo(FileUtils.class, msg);
                }
            }
        }
        return success;
    }

    /**
     * Uses the same gate as copyStreamToFile: the destination must be absent, or preserveDest must
     * be set and deleting it must succeed. File.renameTo can return false, for example across file
     * systems.
     */
    public static final boolean renameFile(File srcFile, File destFile, boolean preserveDest){
        boolean renamed;
        if (srcFile != null && destFile != null && (destFile.exists() == false || (preserveDest == true && destFile.delete() == true))){
            if (ParserDebug.debug){
                String srcPath = srcFile.getAbsolutePath();
                String destPath = destFile.getAbsolutePath();
                ParserDebug.logWarn(FileUtils.class, "Rename file '"+srcPath+"' to '"+destPath+"'");
            }
            renamed = srcFile.renameTo(destFile);
        } else {
            renamed = false;
            if (ParserDebug.debug) ParserDebug.logInfo(FileUtils.class, "Can't rename file!");
        }
        return renamed;
    }

    /**
     * Counts as success when the file was deleted or was already gone; false only for null or a
     * file that still exists afterwards, such as a non-empty directory.
     */
    public static final boolean deleteFile(File __file){
        if (ParserDebug.debug){
            if (__file != null){
                String __abs_path = __file.getAbsolutePath();
                ParserDebug.logTrace(FileUtils.class, "Delete File: "+__abs_path);
            }
        }
        return __file != null && (__file.delete() || !__file.exists());
    }

    /**
     * Order matters: the data is written to the temp file, the stream is always flushed and
     * closed, and only after a successful write is the temp file renamed onto the target,
     * replacing it. A failed write leaves the previous target untouched. Example with gzip:
     * "report.json.gz._tmp" is renamed to "report.json.gz".
     */
    public static final boolean writeLocationStream(Context context, DeliveryInfo deliveryInfo, boolean isGzip, StreamWriter<OutputStream> streamWriter){
        boolean success;
        //writes to a temp file first, which is renamed afterwards
        File file = resolveGzipLocationFile(context, deliveryInfo, false, isGzip);
        // The lookup is read-write, so resolveFile creates the target directory before the stream
        // is opened.
        if (file == null) return false;
        OutputStream stream = openMaybeGzipOutputStream(file, isGzip);
        if (stream == null) return false;
        try {
            streamWriter.writeTo(stream);
            success = true;
        } catch (Exception e) {
            success = false;
            ParserDebug.logError(FileUtils.class, e, true);
        }
        StreamUtils.flushAndClose(stream);
        if (success){
            File destFile = getGzipLocationFile(context, deliveryInfo, false, isGzip);
            if (destFile != null){
                success = renameFile(file, destFile, true);
            }else {
                success = false;
            }
        }
        return success;
    }

    /**
     * A null ResourceRef resolves to request code 0 through getValueOrZero.
     */
    public static final void deleteFileWithRequest(BaseActivity activity, File file, ResourceRef requestCode, SourceDataListener<File, Boolean> deleteFileListener){
        int rc = ResourceRef.getValueOrZero(requestCode, activity);
        deleteFileWithPermission(activity, file, rc, deleteFileListener);
    }

    /**
     * There are three paths: a null file reports (null, false); with an activity, write permission
     * is asked first and the delete runs in the callback; without an activity the delete runs at
     * once. The listener is optional on every path.
     */
    public static final void deleteFileWithPermission(BaseActivity activity, final File file, int requestCode, final SourceDataListener<File, Boolean> deleteFileListener) {
        if (file == null){
            if (deleteFileListener != null)
                deleteFileListener.accept(null, Boolean.FALSE);
        } else if (activity != null){
            ArrayActionListener deleteFileImpl = new ArrayActionListener(){
                @Override
                public void onArrayAction(BaseActivity activity, int requestCode, String[] permissions, int[] results, boolean all_granted, boolean warningIsVisible){
                    boolean success = false;
                    if (all_granted){
                        success = deleteFile(file);
                    }else {
                        PermissionUtils.showDeniedResults(activity, permissions, results);
                    }
                    if (deleteFileListener != null)
                        deleteFileListener.accept(file, success);
                }
            };
            activity.requestPermissionsWithArray(requestCode, deleteFileImpl, StorageLocation.stExternalFiles.getPermissionsFor(false));
        } else {
            final boolean success = deleteFile(file);
            if (deleteFileListener != null)
                deleteFileListener.accept(file, success);
        }
    }

    /**
     * Writes the stream unchanged using a 1024-byte buffer.
     */
    public static final boolean writeStreamToFile(InputStream __stream, File __output){
        return writeStreamToFileMaybeGzip(__stream, __output, false);
    }

    /**
     * Uses a 1024-byte buffer; with the gzip flag the file content is compressed.
     */
    public static final boolean writeStreamToFileMaybeGzip(InputStream __stream, File __output, boolean __gzip){
        return writeStreamWithBuffer(__stream, __output, __gzip, 1024);
    }

    public static final boolean fileExists(File file){
        return file != null && file.exists();
    }

    /**
     * A missing output file is created and an existing one is truncated by FileOutputStream. A
     * null input stream deletes the output, and an IOException deletes the partial output. The
     * input stream is not closed here. bufferSize 0 makes read return 0 at once, so nothing is
     * written but the result is still true.
     */
    public static final boolean writeStreamWithBuffer(InputStream __stream, File __output, boolean __gzip, int bufferSize){
        boolean __filled = false;
        if (__output != null){
            if (__stream != null){
                try {
                    if (__output.exists() || __output.createNewFile()){
                        OutputStream __out = new FileOutputStream(__output);
                        if (__gzip)
                            __out = new GZIPOutputStream(__out);
                        int read;
                        byte buf[] = new byte[bufferSize];
                        while ((read = __stream.read(buf)) > 0){
                            __out.write(buf, 0, read);
                        }
                        __out.flush();
                        __out.close();
                        __filled = true;
                    }
                } catch (IOException e) {
                    ParserDebug.logError(FileUtils.class, e, true);
                    __output.delete();
                }
            }else
                __output.delete();
        }
        return __filled;
    }

    public static final int getRawResourceIdFromUri(Context context, String uriString){
        int __id = 0;
        if (context != null && uriString != null){
            String uriBegin = "android.resource://"+AndroidAppUtils.getPackageName2(context)+"/";

            if (uriString.startsWith(uriBegin)){
                uriString = substringFrom(uriString, uriBegin.length());
                int parseID = StringUtils.parseInt(uriString);
                if (parseID != 0) __id = parseID;
            }
        }
        return __id;
    }

    /**
     * Returns "" instead of throwing for null text or an index outside 0..length; beginIndex equal
     * to length also gives "".
     */
    public static final String substringFrom(String text, int beginIndex){
        if (text != null && beginIndex >= 0 && beginIndex <= text.length()){
            return text.substring(beginIndex);
        }
        return "";
    }

    public static final InputStream openAssetStream(Context context, String subDirPath, String fileName){
        return openAssetStreamLogged(context, subDirPath, fileName, true);
    }

    public static final Uri getFileUri(Context context, File file) {
        Uri __uri = null;
        if (file != null){
            if (CameraUtils.isQnx()){
                __uri = Uri.fromFile(file);
            }else {
                String packageName2 = AndroidAppUtils.getPackageName2(AndroidAppUtils.getAppContext(context));
                if (StringUtils.isNotEmpty(packageName2)){
                    __uri = FileProvider.getUriForFile(context, packageName2 + ".provider", file);
                }
            }
        }
        if (ParserDebug.debug) ParserDebug.logDebug(FileUtils.class, "toUri2: "+__uri);
        return  __uri;
    }

    /**
     * Asset paths are relative to the assets root, e.g. "cfg" and "a.json" open "cfg/a.json"; a
     * null or empty subdirectory opens fileName at the root. logErrors is passed on as the logging
     * flag.
     */
    public static final InputStream openAssetStreamLogged(Context context, String subDirPath, String fileName, boolean logErrors){
        if (context == null || fileName == null) return null;
        InputStream cfg = null;
        try {
            if (subDirPath != null && subDirPath.length() > 0)
                subDirPath = StringUtils.ensureTrailingSlash(subDirPath);
            else
                subDirPath = "";
            cfg = context.getAssets().open(subDirPath+fileName);
        } catch (IOException e) {
            ParserDebug.logError(FileUtils.class, e, logErrors);
        }
        return cfg;
    }

    /**
     * Encodes the path; when the result is non-empty and a file name is given,
     * withLeadingSeparator(fileName) is put in front of it. An empty path stays "".
     */
    public static final String buildSafePath(String path, String fileName, boolean markTrailingSlash, boolean b64, String fileExt){
        String fullPath = encodePathSegments(path, markTrailingSlash, b64, fileExt);
        return !fullPath.isEmpty() && (!StringUtils.isEmpty(fileName)) ? withLeadingSeparator(fileName) + fullPath : fullPath;
    }

    /**
     * The buffer is sized from file.length() cast to int; null comes back for a null or missing
     * file or on IOException.
     */
    public static final byte[] readFileBytes(File file){
        InputStream in;
        if (file != null && (in = FileUtils.openFileStream(file)) != null){
            byte[] __buffer = new byte[(int) file.length()];
            try {
                in.read(__buffer);
                FileUtils.closeStream(in);
                return __buffer;
            } catch (IOException e) {
                ParserDebug.logError(FileUtils.class, e, true);
            }
        }
        return null;
    }

    /**
     * Non-empty paths come back prefixed with "net" and the separator. In b64 mode each
     * '/'-segment is Base64-encoded on its own, e.g. "a/b" gives "net/YQ/+Yg": inner segments end
     * with the separator, the last one gets a "+" prefix. Otherwise fixed text replacements run in
     * order.
     */
    private static final String encodePathSegments(String fullPath, boolean markTrailingSlash, boolean b64, String extension){
        if (fullPath.isEmpty()) return fullPath;
        char s = FileUtils.separatorChar;
        if (b64){
            //every path segment is encoded url safe, without padding and line breaks
            int mask = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
            final Charset charset = StringUtils.charsetOrDefault(StringUtils.UTF_8);
            StringBuilder buff = new StringBuilder();
            String part64;
            int next = 0, pos;
            do {
                pos = fullPath.indexOf('/', next);
                if (pos >= 0){
                    //empty segments are written as #
                    part64 = pos > next ? Base64.encodeToString(fullPath.substring(next, pos).getBytes(charset), mask) : "#";
                    buff.append(part64).append(s);
                    next = pos + 1;
                }else if (next < fullPath.length()){
                    // The "+" marks the final segment, so a name can be told apart from a
                    // directory segment.
                    part64 = "+"+Base64.encodeToString(fullPath.substring(next).getBytes(charset), mask);
                    buff.append(part64);
                }else if (markTrailingSlash){
                    buff.append("+#");//trailing slash e.g. file://directory/
                }
            }while (pos >= 0);
            fullPath = buff.toString();
        } else {
            for (int j = 0, n = 6; j <= n; j++){
                String target;
                String repla;
                if (j == 0){
                    target = "://";
                    repla = "/";
                } else if (j == 1){
                    target = "?";
                    repla = "_/";
                } else if (j == 2){
                    target = "\\";
                    repla = "/";
                } else if (j == 3){
                    target = "//";
                    repla = "/";
                } else if (j == 4){
                    target = "=";
                    repla = ".";
                } else if (j == 5){
                    target = "%";
                    repla = ".";
                } else {
                    target = "..";
                    repla = ".";
                }

                if (fullPath.contains(target))
                    fullPath = StringUtils.replaceLiteral(fullPath, target, repla);
            }
        }
        // The extension is appended unless the path already ends with it, ignoring case, so
        // "a.PDF" with "pdf" stays as it is. The text after the last dot may span segments, e.g.
        // "x.org/a" yields ".org/a", so then the extension is added.
        if (StringUtils.isNotEmpty(extension) && !fullPath.isEmpty()){
            if (!extension.startsWith(".")){
                extension = "."+extension;
            }
            String ext = FileUtils.extractExtension(fullPath, true);
            if (!extension.equalsIgnoreCase(ext)){
                fullPath += extension;
            }
        }
        return "net"+s+fullPath;
    }

    /**
     * Returns the text after the last dot without the dot, e.g. "archive.tar.gz" gives "gz"; ""
     * when there is no dot or the input is null.
     */
    public static final String getExtension(String __fileName){
        return FileUtils.extractExtension(__fileName, false);
    }

    /**
     * Polls every 50 ms until the waiter thread finishes; at most ten checks 500 ms apart, so
     * about five seconds when access never comes. An interrupt of the caller is only logged and
     * polling goes on.
     */
    private static final boolean waitForStorageAccess(boolean __get_ro, boolean __nomedia){
        if (!FileUtils.canAccessStorage(__get_ro, __nomedia)){
            //wait for permission request handling is done
            PermissionWaiter pErm = new PermissionWaiter(__get_ro, __nomedia);
            pErm.start();
            while (!pErm.isFinished()){
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    ParserDebug.logError(FileUtils.class, e, true);
                }
            }
            return pErm.getResult();
        }else
            return true;
    }

    /**
     * The last dot is searched in the whole string, including directories, e.g. "dir.v2/file"
     * gives "v2/file", or ".v2/file" with includeDot.
     */
    public static final String extractExtension(String fullPath, boolean includeDot){
        if (fullPath != null){
            int p = fullPath.lastIndexOf('.');
            if (p >= 0){
                fullPath = fullPath.substring(!includeDot ? p + 1 : p);
            }else
                fullPath = "";
        }else
            fullPath = "";
        return fullPath;
    }

    /**
     * getExternalCacheDir returns null when external storage is unavailable, and this then returns
     * null instead of a path.
     */
    private static final String externalCacheDirPath(Context context, String subDirPath){
        if (context == null) return null;
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir == null) return null;
        subDirPath = withTrailingSeparator(withTrailingSeparator(externalCacheDir.getAbsolutePath())+subDirPath);
        return subDirPath;
    }

    /**
     * The DeliveryInfo title becomes the subdirectory, the subtitle the file name and the kind the
     * StorageLocation.
     */
    public static final File getLocationFile(Context context, DeliveryInfo deliveryInfo, boolean readOnly){
        if (deliveryInfo != null)
            return getStorageFile(context, deliveryInfo.getTitle(), deliveryInfo.getSubtitle(), readOnly, deliveryInfo.getKind());
        return null;
    }

    /**
     * ".gz" is added only to non-empty names, matching resolveGzipLocationFile, so the temp file
     * and the final file differ only in "._tmp".
     */
    public static final File getGzipLocationFile(Context context, DeliveryInfo deliveryInfo, boolean readOnly, boolean isGzip){
        if (!isGzip) return getLocationFile(context, deliveryInfo, readOnly);
        if (deliveryInfo != null) {
            String fileName = deliveryInfo.getSubtitle();
            fileName = StringUtils.isNotEmpty(fileName) ? fileName+".gz" : fileName;
            return getStorageFile(context, deliveryInfo.getTitle(), fileName, readOnly, deliveryInfo.getKind());
        }
        return null;
    }

    /**
     * The root is resolved first; an unmapped location or a missing directory gives null before
     * any permission or media check.
     */
    public static final File getStorageFile(Context context, String subDirPath, String fileName, boolean readOnly, StorageLocation location){
        String filePath = resolveStorageRoot(context, location, subDirPath);
        return filePath == null ? null : resolveStorageFile(filePath, fileName, readOnly, location, context);
    }

    /**
     * Missing runtime permission gives null without asking the user. Otherwise isExternal decides
     * whether resolveFile waits on the external media state.
     */
    private static final File resolveStorageFile(String filePath, String fileName, boolean readOnly, StorageLocation location, Context context){
        if (location != null && !hasStoragePermission(location, context, readOnly)){
            if (ParserDebug.debug){
                filePath = trimLeadingSeparatorOrNull(filePath);
                filePath = StringUtils.nullToEmpty(filePath);
                ParserDebug.logInfo(FileUtils.class, "Cannot access file: "+filePath+fileName+", Permission denied!");
            }
            return null;
        } else {
            boolean useBackup = location != null && location.isExternal();
            return resolveFile(filePath, fileName, readOnly, useBackup);
        }
    }

    /**
     * polls the storage access in the background, up to ten times
     */
    private static final class PermissionWaiter extends Thread{
        /**
         * Copies of the read-only and media flags, so the polling repeats exactly the check that
         * failed in waitForStorageAccess.
         */
        private final boolean __get_ro, __nomedia;
        /**
         * result and finished are read and written only through synchronized methods, so the
         * polling caller sees the values the worker thread set.
         */
        private boolean result = false;
        private boolean finished = false;

        private PermissionWaiter(boolean __get_ro, boolean __nomedia){
            this.__get_ro = __get_ro;
            this.__nomedia = __nomedia;
        }

        private synchronized final boolean tryStorageAccess(){
            return FileUtils.canAccessStorage(__get_ro, __nomedia);
        }

        private synchronized final boolean isFinished(){
            return finished;
        }

        private synchronized final boolean getResult(){
            return result;
        }

        /**
         * Both fields are set in one synchronized step, so once isFinished returns true, getResult
         * already holds the final value.
         */
        private synchronized final void setResult(boolean granted){
            result = granted;
            finished = true;
        }

        /**
         * Checks access up to ten times, sleeping 500 ms after each failed check, the last one
         * included. Example: never granted means ten checks over about five seconds, then false.
         */
        @Override
        public final void run(){
            boolean granted = false;
            int tries = 0;
            do{
                granted = tryStorageAccess();
                if (!granted){
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        ParserDebug.logError(FileUtils.class, e, true);
                    }
                }
                tries++;
            }while (!granted && tries < 10);
            setResult(granted);
            interrupt();
        }
    }
}
