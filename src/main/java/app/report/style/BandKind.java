/*
 * Lists report band kinds; parse returns the constant of this enum that EnumUtil finds from the
 * ordinal of src.
 */
package app.report.style;

import app.util.EnumUtil;

public enum BandKind {

	rsecUndefined, rsecHeader, rsecDetail, rsecFooter;

    /**
     *
     * @param src PDF Band Identifikation.
     * @return PDF Band Identifikation.
     */
    public static final BandKind parse(BandKind src) {
        return EnumUtil.findByOrdinalOf(values(), src);
    }
}
