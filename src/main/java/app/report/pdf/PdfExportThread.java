/*
 * Produces a PDF in the background for a PdfExportListener, which supplies the renderer and
 * receives the finished file. run picks the path by renderer type. A PdfCanvas is rendered and
 * written straight to a storage file. A LegacyReportWriter is rendered to XML and sent with
 * OnlinePdfRequest, and the address that comes back is downloaded with FileDownloader. The
 * timestamp taken at construction identifies the job through every step, and interrupt also stops
 * the pending online and download requests.
 */
package app.report.pdf;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.pdf.PdfDocument;

import app.article.FileUtils;
import app.article.ParserDebug;
import app.core.events.ToolKind;
import app.loader.file.ContentLoader;
import app.loader.file.DownloadListener;
import app.loader.file.FileDownloader;
import app.report.element.PdfCanvas;
import app.report.element.LegacyReportWriter;
import app.report.element.ReportWriter;
import app.report.style.PdfExportListener;
import app.settings.SourceDataListener;
import app.settings.StorageLocation;
import app.util.DateTimeUtil;
import app.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class PdfExportThread extends Thread implements
		SourceDataListener<OnlinePdfRequest, String>, DownloadListener<String> {

	private final Context context;
	private OnlinePdfRequest onlineRequest;
	/**
	 * The timestamp is set once at construction, passed to the listener and used as the identifier
	 * of both network requests.
	 */
	private final String timestamp, reportName;
	private final ToolKind options;
	private final String reportId;
	private FileDownloader<String> downloadRequest;
	private final PdfExportListener listener;
	private final StorageLocation folder;
	private final String subDir, fileName;

	public PdfExportThread(Context context, String name,
			PdfExportListener listener, StorageLocation folder, String subDir,
			String fileName, ToolKind options, String btlGuid) {
		super();
		this.context = context;
		this.reportName = name;
		this.listener = listener;
		this.folder = folder;
		this.subDir = subDir;
		this.fileName = fileName;
		this.options = options;
		this.reportId = btlGuid;
		timestamp = DateTimeUtil.nowString();
	}

	/**
	 * TargetApi 19 because android.graphics.pdf.PdfDocument exists from API 19 on. When no storage
	 * file is available the listener is still called, with a null file. On an IOException only a
	 * log entry is written and the listener is not called.
	 */
	@TargetApi(19)
	private final void writeToFile(PdfCanvas reportWriter) {
		File file;
		try {
			file = FileUtils.getStorageFile(context, subDir, fileName, false,
					folder);
			if (file != null) {
				file.createNewFile();
				OutputStream stream = new FileOutputStream(file);
				PdfDocument document = reportWriter.getDocument2();
				reportWriter.render(this);
				document.writeTo(stream);
				document.close();
				stream.close();
			}
			if (listener != null) {
				listener.onPdfExported(this, context, timestamp, file);
			}
		} catch (IOException e) {
			ParserDebug.logInfo(this, e);
		}
	}

	private final void runOnline(LegacyReportWriter reportWriter) {
		if (reportWriter != null) {
			reportWriter.render(this);
			// An interrupt during rendering skips the upload.
			if (!isInterrupted()) {
				String xml = reportWriter.toXml();
				onlineRequest = new OnlinePdfRequest(context, xml,
						reportName, timestamp, this, options, reportId);
				onlineRequest.start();
			}
		}
	}

	@Override
	public final void onCompleted(ContentLoader<String> request, File file) {
		if (listener != null) {
			listener.onPdfExported(this, context, timestamp, file);
		}
	}

	@Override
	public final void accept(OnlinePdfRequest request, String uri) {
		// Replies from any request other than the current one are ignored.
		if (request == onlineRequest) {
			if (ParserDebug.debug) {
				ParserDebug.logDebug(this, "PDF created online: " + uri);
			}
			// A download that is already running is stopped before a new one replaces it.
			if (downloadRequest != null) {
				downloadRequest.interrupt();
			}
			if ((folder != null) && StringUtils.isNotEmpty(uri)) {
				downloadRequest = new FileDownloader<String>(context, null);
				downloadRequest.setIdentifier(timestamp);
				downloadRequest.setListener(this);
				downloadRequest.setUrl(uri);
				downloadRequest.setStorage(folder, subDir, fileName);
				downloadRequest.enableOverwrite();
				downloadRequest.start();
			} else {
				onCompleted(null, null);
			}
		}
	}

	/**
	 * Progress is not passed on; only completion reaches the listener.
	 */
	@Override
	public final void onProgress(ContentLoader<String> request, long pos,
			long endPos) {
		// Nix
	}

	@Override
	public final void interrupt() {
		if (onlineRequest != null) {
			onlineRequest.interrupt();
		}
		if (downloadRequest != null) {
			downloadRequest.interrupt();
		}
		super.interrupt();
	}

	@Override
	public final void run() {
		ReportWriter reportWriter = listener != null ? listener
				.provideRenderer(this, context, timestamp) : null;
		// Any other renderer type, or a missing listener, ends the thread without a callback.
		if (reportWriter instanceof LegacyReportWriter) {
			runOnline((LegacyReportWriter) reportWriter);
		} else if (reportWriter instanceof PdfCanvas) {
			writeToFile((PdfCanvas) reportWriter);
		}
	}

	/**
	 * The listener is notified from onCompleted, not from here.
	 */
	@Override
	public final void onSaved(ContentLoader<String> request, File file) {
	}
}
