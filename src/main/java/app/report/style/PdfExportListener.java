/*
 * Callback used by PdfExportThread: it first supplies the renderer, then receives the resulting
 * PDF file, which may be null.
 */
package app.report.style;

import android.content.Context;

import app.report.element.ReportWriter;
import app.report.pdf.PdfExportThread;

import java.io.File;

public interface PdfExportListener {

	ReportWriter provideRenderer(PdfExportThread caller, Context context,
			String timestamp);

	void onPdfExported(PdfExportThread caller, Context context,
			String timestamp, File pdf);
}
