/*
 * Declares a single hook that receives the app context and an opened URL connection.
 */
package net.ixleza;

import app.article.AppContext;

import java.net.URLConnection;

/**
 * Callback receiving the opened connection
 * 
 */
public interface ConnectionCallback {

	void onConnected(AppContext context, URLConnection connection);

}
