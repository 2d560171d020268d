package app.settings;

import android.content.Context;

/**
 * Interface to process context information.
 */
public interface ContextListener {
  /**
   * Called with the context that is being attached.
   */
  void onAttached(Context context);
}
