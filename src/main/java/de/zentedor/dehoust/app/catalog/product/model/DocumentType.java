/*
 * Enumerates the product document formats. Each format has a fixed numeric code, a
 * DocumentCategory used for grouping, and a flag that tells FileOpener whether the file opens
 * externally. fromId turns a stored code back into a constant, getCode exposes that code through
 * CodedEnum, and open passes the flag on to FileOpener.
 */
package de.zentedor.dehoust.app.catalog.product.model;

import android.content.Context;

import app.core.events.CodedEnum;

import de.zentedor.dehoust.app.file.open.FileOpener;

public enum DocumentType implements CodedEnum {
    Prospect(1, DocumentCategory.Prospects, false),
    Video(2, DocumentCategory.Videos, false),
    Datasheet(3, DocumentCategory.Datasheets, false),
    Montage(4, DocumentCategory.Montage, false),
    /**
     * Shares the Videos category with Video but is opened as an external file.
     */
    External_Video(5, DocumentCategory.Videos, true),
    Admission(6, DocumentCategory.Admissions, false),

    Cad_zip(7, DocumentCategory.Cads, true),
    Cad_dwg(8, DocumentCategory.Cads, true),
    Cad_stp(9, DocumentCategory.Cads, true),
    /**
     * Unlike the zip, dwg and stp CAD formats, the PDF variant is opened with external set to
     * false.
     */
    Cad_pdf(10, DocumentCategory.Cads, false),

    Bim(11, DocumentCategory.Bims, true),
    ReplacementList(12, DocumentCategory.ReplacementLists, false),
    Manual(13, DocumentCategory.Manuals, false);

    private final DocumentCategory category;
    private final boolean external;

    private final int id;

    private DocumentType(final int id, final DocumentCategory category, final boolean external) {
        this.id = id;
        this.category = category;
        this.external = external;
    }

    /**
     * A null id returns null without calling EnumHelper.
     */
    public static final DocumentType fromId(final Integer id) {
        return id == null ? null : CodedEnum.EnumHelper.findByIndex(values(), id.intValue());
    }

    public final DocumentCategory getCategory() {
        return this.category;
    }

    /**
     * Returns the code value used to identify this object.
     *
     * @return The {@link #id} value
     */
    @Override
    public final int getCode() {
        return this.id;
    }

    /**
     * path and reportedMediaType are passed through unchanged; only this type's external flag is
     * added.
     */
    public final void open(final Context context, final String path, final String reportedMediaType) {
        FileOpener.openFileByType(context, this.external, path, reportedMediaType);
    }
}
