/*
 * Declares a hook that receives the app context, a URL connection and an integer status.
 */
package net.ixleza;

import app.article.AppContext;

import java.net.URLConnection;

public interface ConnectionStatusCallback {

	void onConnectionStatus(AppContext context, URLConnection connection, int status);
	
}
