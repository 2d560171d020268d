/*
 * Lists picture scaling modes; parse returns the constant of this enum that EnumUtil finds from
 * the ordinal of the given value.
 */
package app.report.style;

import app.util.EnumUtil;

public enum PictureStretch {

    psNormal, psScaleProportional, psCenter, psStretch, psAutoSize;

    /**
     *
     * @param src PDF Bild-Skalierung.
     * @return PDF Bild-Skalierung.
     */
    public static final PictureStretch parse(PictureStretch src) {
        return EnumUtil.findByOrdinalOf(values(), src);
    }
}
