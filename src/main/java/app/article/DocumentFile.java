/*
 * Base for objects stored as an XML file under a folder and file name. save builds a fresh
 * document with an xml root and lets the subclass fill it through visit. It then writes the
 * document as plain XML or through writeEncrypted, depending on the encrypted flag. load reads the
 * file back the same way, plain or through readEncrypted. Once delete has run, save refuses to
 * write.
 */
package app.article;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;

import app.util.StringUtils;
import app.settings.StorageLocation;

public abstract class DocumentFile extends XmlNodeBase {
    private final String folder;
    private final String fileName;
    /**
     * Passed with the folder and name to FileUtils.getStorageFile, so it takes part in deciding
     * where the file lives.
     */
    protected final StorageLocation cryptKey;
    /**
     * Set by delete and never cleared, so this object cannot be saved again after a delete.
     */
    private boolean deleted = false;
    /**
     * Chooses between plain XML and the writeEncrypted/readEncrypted hooks; it must be set the
     * same way for both save and load of one file.
     */
    private boolean encrypted = false;

    /**
     * A null delivery leaves folder, file name and storage location all null.
     */
    protected DocumentFile(DeliveryInfo delivery) {
        this(delivery != null ? delivery.getTitle()    : null,
             delivery != null ? delivery.getSubtitle() : null,
             delivery != null ? delivery.getKind()     : null);
    }

    /**
     * Folder and file name come from string resources, and the storage location comes from a
     * preference keyed by storageKindResId.
     */
    protected DocumentFile(Context appContext, int folderResId, int fileNameResId, int storageKindResId) {
        this(StringUtils.getResourceString(appContext, folderResId),
             StringUtils.getResourceString(appContext, fileNameResId),
             StorageLocation.fromPreference(appContext, storageKindResId));
    }

    protected DocumentFile(String folder, String fileName, StorageLocation cryptKey) {
        this.folder = folder;
        this.fileName = fileName;
        this.cryptKey = cryptKey;
    }

    protected void onSave(Context appContext) {}

    public void save(Context appContext) {
        if (!this.deleted) {
            if (ParserDebug.debug)
                ParserDebug.logDebug(this, "save Document "+StringUtils.joinWithDelimiter("/", this.folder, this.fileName)+"...");
            // onSave runs before the tree is built, so a subclass can bring its state up to date
            // before visit serializes it.
            onSave(appContext);
            XmlUtils.XmlDocumentNode xmlNode = XmlUtils.createDocument();
            visit(xmlNode.getDocument(), xmlNode.getRootNode());
            final File file = getFile(appContext, false);
            // writeEncrypted does nothing by default, so an encrypted subclass must override it;
            // otherwise nothing is written to the stream.
            if (this.encrypted) {
                if (ParserDebug.debug)
                    ParserDebug.logWarn(this, "save crypted Document");
                FileOutputStream out = FileUtils.openFileOutputStream(file);
                if (out != null) {
                    writeEncrypted(appContext, xmlNode.getDocument(), out);
                    StreamUtils.closeQuietly(out);
                }
            } else {
                XmlUtils.saveToFile(xmlNode.getDocument(), file);
            }
            if (ParserDebug.debug)
                ParserDebug.logDebug(this, "Document "+StringUtils.joinWithDelimiter("/", this.folder, this.fileName)+" saved");
        } else {
            if (ParserDebug.debug)
                ParserDebug.logInfo(this, "Can't save Document to "+StringUtils.joinWithDelimiter("/", this.folder, this.fileName)+": Delete-Flag is setted");
        }
    }

    protected void writeEncrypted(Context appContext, Document node, OutputStream out) {}

    protected Document readEncrypted(Context appContext, File file) { return null; }

    protected void onDelete(Context appContext) {}

    public final boolean delete(Context appContext) {
        // The flag is set before deleting, so save is blocked even when the file cannot be
        // removed.
        this.deleted = true;
        onDelete(appContext);
        if (FileUtils.deleteFile(getFile(appContext, false))) {
            if (ParserDebug.debug)
                ParserDebug.logDebug(this, "File " + StringUtils.joinWithDelimiter("/", this.folder, this.fileName) + " deleted");
            return true;
        } else {
            if (ParserDebug.debug)
                ParserDebug.logInfo(this, "File " + StringUtils.joinWithDelimiter("/", this.folder, this.fileName) + " couldn't be deleted");
            return false;
        }
    }

    /**
     * exists is passed on to FileUtils.getStorageFile, with save using false and load using true.
     * An empty file name yields null.
     */
    protected final File getFile(Context appContext, boolean exists) {
        return StringUtils.isNotEmpty(this.fileName) ? FileUtils.getStorageFile(appContext, this.folder, this.fileName, exists, this.cryptKey) : null;
    }

    /**
     * Returns the parsed Document; in encrypted mode it returns whatever readEncrypted gives,
     * which is null unless overridden.
     */
    protected final Document load(Context appContext) {
        if (ParserDebug.debug)
            ParserDebug.logDebug(this, "load Document "+ StringUtils.joinWithDelimiter("/", this.folder, this.fileName) +"...");
        final File file = getFile(appContext, true);
        final Document result;
        if (this.encrypted) {
            if (ParserDebug.debug)
                ParserDebug.logWarn(DocumentFile.this, "load crypted Document");
            result = readEncrypted(appContext, file);
        } else
            result = XmlUtils.parseXmlFile(file);
        if (ParserDebug.debug)
            ParserDebug.logDebug(this, "Document "+StringUtils.joinWithDelimiter("/", this.folder, this.fileName)+" loaded");
        return result;
     }

    protected final void setEncrypted(boolean value) {
        this.encrypted = value;
    }
}
