/*
 * Raw resource ids of the checklist info PDFs, one constant per file, taken from the generated R
 * class. The values are plain resource ids, so opening the PDF is left to whoever reads the
 * resource with them.
 */
package app.core.res.ids;

import de.zentedor.dehoust.app.R;

/**
 * Info PDFs (raw resources) opened by the checklist info buttons.
 */
public final class PdfAssets
{
	public static final int pdfDates = R.raw.pdf_cscl_info_dates;
	public static final int pdfLowerB0 = R.raw.pdf_cscl_info_lowerb0;
	public static final int pdfLowerE = R.raw.pdf_cscl_info_lowere;
	public static final int pdfLowerQ = R.raw.pdf_cscl_info_lowerq;
	public static final int pdfLowerX = R.raw.pdf_cscl_info_lowerx;
	public static final int pdfUpperM3 = R.raw.pdf_cscl_info_upperm3;
	public static final int pdfUpperR = R.raw.pdf_cscl_info_upperr;
	public static final int pdfUpperT = R.raw.pdf_cscl_info_uppert;
	public static final int pdfUpperY = R.raw.pdf_cscl_info_uppery;
}
