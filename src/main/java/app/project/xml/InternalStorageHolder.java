/*
 * Re-exports StorageLocation.stInternalSd as a constant in this package.
 */
package app.project.xml;

import app.settings.StorageLocation;

public final class InternalStorageHolder {
    public static final StorageLocation stInternalSd = StorageLocation.stInternalSd;
}
