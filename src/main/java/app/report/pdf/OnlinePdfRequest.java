/*
 * Sends a report's XML to a remote service that builds a PDF, then passes the service's reply text
 * to the listener; PdfExportThread treats that text as the PDF's download address. The request
 * body is form-encoded in UTF-8, gzip-compressed and tagged with the caller's timestamp as its
 * identifier.
 */
package app.report.pdf;

import android.content.Context;

import app.article.ParserDebug;
import app.article.XmlUtils;
import app.core.events.ToolKind;
import app.loader.file.EncodingMode;
import app.loader.file.XmlLoader;
import app.settings.SourceDataListener;
import app.util.StringUtils;

import net.jalvovia.body.FormBody;

import org.w3c.dom.Document;

public final class OnlinePdfRequest extends XmlLoader<String> {

    /** Bericht-GUID. */
    private final String documentGuid;
    private final SourceDataListener<OnlinePdfRequest, String> listener;

    public OnlinePdfRequest(Context obj, String documentXml, String name,
            String timestamp, SourceDataListener<OnlinePdfRequest, String> onResult,
            ToolKind options, String btlGuid) {
        super(obj);
        if (ParserDebug.debug) {
            ParserDebug.logDebug(this, "Create report");
        }
        this.documentGuid = btlGuid;
        final ToolKind kind = ToolKind.orDefault(options);
        setIdentifier(timestamp);
        FormBody form = new FormBody(EncodingMode.SPACE_AS_P20, StringUtils.UTF_8);
        setRequestBody(form);
        form.addValue("xml", StringUtils.nullToEmpty(documentXml)).
            addValue("reportName", "").addValue("useShortcuts", "true").
            addValue("isCompressed", "false");
        // The atKudibi service gets the name unchanged plus the report GUID. Any other kind goes
        // to the other endpoint and passes the name through urlEncodeDefault before it enters the
        // form.
        switch (kind) {
        case atKudibi:
            setUrl("http://partner.example/WebServices/PartnerWebService.asmx/CreateAndUploadDocument");
            form.addValue("name", StringUtils.nullToEmpty(name)).
                addValue("berichtGuidString", StringUtils.nullToEmpty(btlGuid));
            break;
        default:
            setUrl("http://webservices.vendor.example/ReportingWebService.asmx/CreatePdfReport3");
            form.addValue("name", StringUtils.urlEncodeDefault(name));
            break;
        }
        setGzipRequest(true);
        this.listener = onResult;
    }

    @Override
    protected final void onDocumentLoaded(Document document) {
        if (listener != null) {
            listener.accept(this, XmlUtils.getTextContent(XmlUtils.getRootNode(document), null));
        }
    }
}
