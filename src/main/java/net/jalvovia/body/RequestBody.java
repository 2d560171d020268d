/*
 * Contract for a request payload: report its MIME type and write its bytes to an output stream.
 */
package net.jalvovia.body;

import app.article.AppContext;

import java.io.IOException;
import java.io.OutputStream;

public interface RequestBody {
	public abstract String getContentType (AppContext context);
	public abstract void writeTo (AppContext context, OutputStream sink) throws IOException;
}
