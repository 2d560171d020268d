/*
 * Describes where the app keeps files and which storage permissions each location needs. Each
 * constant records whether it is external and holds a primary and a fallback permission array; the
 * subfolder constants copy these from stExternalFiles. Static helpers map a preference resource or
 * a stored id to a constant. getDirectoryPath turns a constant into a path under the app's
 * external files directory, using platform folder names where the SDK level provides them.
 */
package app.settings;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import app.util.ArrayUtils;
import app.article.AndroidAppUtils;
import app.article.FileUtils;
import app.article.PermissionUtils.Permission;

import java.io.File;

public enum StorageLocation {
  stInternalSd,
  stInternalSd_NoAutoBackup,
  stCache,
  /**
   * Both external entries take their arrays from getLegacyPermissions, since getDefaultPermissions
   * only delegates to it. Below SDK 19 the primary array holds the read permission and the
   * fallback array the write permission; from 19 both are null.
   */
  stExternalCache(getLegacyPermissions(true), getLegacyPermissions(false), true),
  stExternalFiles(getDefaultPermissions(true), getDefaultPermissions(false), true),
  /**
   * Copies the arrays and external flag of stExternalFiles. This works because enum constants are
   * created in declaration order, so stExternalFiles already exists here.
   */
  stExternalFiles_ALARMS(stExternalFiles),
  stExternalFiles_AUDIOBOOKS(stExternalFiles),
  stExternalFiles_DCIM(stExternalFiles),
  stExternalFiles_DOCUMENTS(stExternalFiles),
  stExternalFiles_DOWNLOADS(stExternalFiles),
  stExternalFiles_MOVIES(stExternalFiles),
  stExternalFiles_MUSIC(stExternalFiles),
  stExternalFiles_NOTIFICATIONS(stExternalFiles),
  stExternalFiles_PICTURES(stExternalFiles),
  stExternalFiles_PODCASTS(stExternalFiles),
  stExternalFiles_RINGTONES(stExternalFiles),
  stExternalFiles_SCREENSHOTS(stExternalFiles),
  stAsset,
  stAsset_WithBackup,
  stAsset_WithBackupExternal(stExternalFiles),
  stExternalSd_AppFolder(stExternalFiles);

  private final boolean permissionRequired;
  private final boolean externalStorage;
  private final Permission[] primaryPermissions;
  private final Permission[] fallbackPermissions;

  /**
   * Used by the plain constants, which get no permission arrays and are not external.
   */
  private StorageLocation() {
    this(null, null, false);
  }

  private StorageLocation(Permission[] primaryPermissions, Permission[] fallbackPermissions, boolean external) {
    this.primaryPermissions = primaryPermissions;
    this.fallbackPermissions = fallbackPermissions;
    // Computed for each constant from its arrays, so a copy gets the same result as its source.
    permissionRequired = ArrayUtils.sizeOf(primaryPermissions) > 0 || ArrayUtils.sizeOf(fallbackPermissions) > 0;
    externalStorage = external;
  }

  private StorageLocation(StorageLocation location) {
    this(location.primaryPermissions, location.fallbackPermissions, location.externalStorage);
  }

  /**
   * Reads an integer resource with default 0. A value of 1 gives stInternalSd, 2 gives
   * stExternalFiles, 3 gives stExternalCache, and every other value, 0 included, gives stCache.
   */
  public static final StorageLocation fromPreference(Context context, int resourceId) {
    int index = AndroidAppUtils.getIntResource(context, resourceId, 0);
    switch (index) {
      case 1: {
        return stInternalSd;
      }
      case 2: {
        return stExternalFiles;
      }
      case 3: {
        return stExternalCache;
      }
      default: {
        return stCache;
      }
    }
  }

  private static final Permission[] getLegacyPermissions(boolean primary) {
    if (Build.VERSION.SDK_INT >= 19) {
      // Do not use these permissions after 18
      return null;
    }

    return getStoragePermissions(primary);
  }

  private static final Permission[] getDefaultPermissions(boolean primary) {
    return getLegacyPermissions(primary);
  }

  /**
   * Only the stExternalFiles_ subfolder constants pick a folder. For AUDIOBOOKS and SCREENSHOTS
   * below SDK 29, and DOCUMENTS below 19, the platform constant is not available, so platformPath
   * stays null and a literal folder name goes into emptyPath instead.
   */
  public static final String getDirectoryPath(Context context, StorageLocation location, String subDirectory) {
    String platformPath = null;
    String emptyPath = "";
    switch (location) {
      case stExternalFiles_ALARMS: {
        platformPath = Environment.DIRECTORY_ALARMS;
        break;
      }
      case stExternalFiles_AUDIOBOOKS: {
        if (Build.VERSION.SDK_INT >= 29) {
          platformPath = Environment.DIRECTORY_AUDIOBOOKS;
        } else {
          emptyPath = "Audiobooks";
        }
        break;
      }
      case stExternalFiles_DCIM: {
        platformPath = Environment.DIRECTORY_DCIM;
        break;
      }
      case stExternalFiles_DOCUMENTS: {
        if (Build.VERSION.SDK_INT >= 19) {
          platformPath = Environment.DIRECTORY_DOCUMENTS;
        } else {
          emptyPath = "Documents";
        }
        break;
      }
      case stExternalFiles_DOWNLOADS: {
        platformPath = Environment.DIRECTORY_DOWNLOADS;
        break;
      }
      case stExternalFiles_MOVIES: {
        platformPath = Environment.DIRECTORY_MOVIES;
        break;
      }
      case stExternalFiles_MUSIC: {
        platformPath = Environment.DIRECTORY_MUSIC;
        break;
      }
      case stExternalFiles_NOTIFICATIONS: {
        platformPath = Environment.DIRECTORY_NOTIFICATIONS;
        break;
      }
      case stExternalFiles_PICTURES: {
        platformPath = Environment.DIRECTORY_PICTURES;
        break;
      }
      case stExternalFiles_PODCASTS: {
        platformPath = Environment.DIRECTORY_PODCASTS;
        break;
      }
      case stExternalFiles_RINGTONES: {
        platformPath = Environment.DIRECTORY_RINGTONES;
        break;
      }
      case stExternalFiles_SCREENSHOTS: {
        if (Build.VERSION.SDK_INT >= 29) {
          platformPath = Environment.DIRECTORY_SCREENSHOTS;
        } else {
          emptyPath = "Screenshots";
        }
        break;
      }
      // Every other location, stCache and stExternalCache included, leaves platformPath null and
      // so resolves to the root of the external files directory.
      default: {
        // Other stuffs will go to the root directory
        break;
      }
    }

    return buildPath(context, platformPath, emptyPath, subDirectory);
  }

  /**
   * Returns null for a null context, or when getExternalFilesDir returns null. Otherwise it joins
   * the directory, internalPath and subDirectory, each followed by a separator through
   * FileUtils.withTrailingSeparator.
   */
  private static final String buildPath(Context context, String platformPath, String internalPath, String subDirectory) {
    if (context == null) {
      return null;
    }

    File directory = context.getExternalFilesDir(platformPath);
    if (directory != null) {
      String parent = directory.getAbsolutePath();
      parent = FileUtils.withTrailingSeparator(parent);
      parent += internalPath;

      return FileUtils.withTrailingSeparator(FileUtils.withTrailingSeparator(parent) + subDirectory);
    } else {
      return null;
    }
  }

  private static final Permission[] getStoragePermissions(boolean readAccess) {
    return readAccess ? new Permission[]{Permission.permissionReadExternalStorage} :
        new Permission[]{Permission.permissionWriteExternalStorage};
  }

  /**
   * Searches linearly for a constant whose ordinal equals id: fromId(2) gives stCache. An
   * unmatched id such as -1 falls back to locations[0], which is stInternalSd.
   */
  public static final StorageLocation fromId(int id) {
    StorageLocation[] locations = values();
    boolean found = false;
    int index = 0;
    while (!found && index < locations.length) {
      found = id == locations[index].getId();
      if (!found) {
        index++;
      }
    }

    // Default return
    return found ? locations[index] : locations[0];
  }

  /**
   * A null location maps to 0, which fromId turns back into stInternalSd.
   */
  public static final int idOf(StorageLocation location) {
    return location != null ? location.getId() : 0;
  }

  public final Permission[] getPermissionsFor(boolean primary) {
    return primary ? primaryPermissions : fallbackPermissions;
  }

  public final boolean isExternal() {
    return externalStorage;
  }

  public final boolean needsPermission() {
    return permissionRequired;
  }

  /**
   * Ids are ordinals, so reordering or inserting constants changes what stored ids resolve to.
   */
  public final int getId() {
    return ordinal();
  }
}
