/*
 * Horizontal text alignments; LinesText right-aligns taRightJustify, centres taCenter and
 * left-aligns everything else, taDefault included.
 */
package app.report.style;

import app.util.EnumUtil;

public enum TextAlign {

	taDefault, taLeftJustify, taRightJustify, taCenter;

	/**
	 *
	 * @param src PDF Text-Ausrichtung.
	 * @return PDF Text-Ausrichtung.
	 */
	public static final TextAlign parse(TextAlign src) {
		return EnumUtil.findByOrdinalOf(values(), src);
	}
}
