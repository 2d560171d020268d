/*
 * Declares a hook that is called with a content loader and the app context.
 */
package net.ixleza;

import app.article.AppContext;
import app.loader.file.ContentLoader;

public interface RequestCallback {

	void onRequest(ContentLoader<?> loader, AppContext context);

}
