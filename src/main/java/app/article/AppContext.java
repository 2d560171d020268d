/*
 * Holds the application Context obtained from whatever Context is passed in, and declares
 * interfaces through which objects hand out that holder.
 */
package app.article;

import android.content.Context;

public final class AppContext {
    private final Context appContext;

    public AppContext(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public final Context getAppContext() {
        return appContext;
    }

    public interface ContextHolder {
        AppContext getThreadSafeContext();
    }

    public interface AppContextAware extends ContextHolder, app.core.events.ContextHolder {}
}
