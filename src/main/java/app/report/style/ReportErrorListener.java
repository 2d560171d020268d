/*
 * Callback that receives the text element whose rendering failed, together with the thread used
 * for cancel checks.
 */
package app.report.style;

import app.report.element.TextElement;

public interface ReportErrorListener {

	void onRenderError(TextElement sender, Thread cancelCheck);
}
