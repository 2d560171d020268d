/*
 * Contract for objects that append themselves as parameters to a URL being built.
 */
package net.jalvovia.body;

import app.article.AppContext;

import java.io.IOException;

public interface UrlAppender {
	public abstract void appendTo (AppContext appContext, StringBuilder sb) throws IOException;
}
