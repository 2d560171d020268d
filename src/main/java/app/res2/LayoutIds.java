/*
 * Holds one constant integer layout resource identifier, referenced by name.
 */
package app.res2;

public final class LayoutIds {
    public static final int pdfReportDownloadDlg = 2131492911;
}
