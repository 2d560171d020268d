/*
 * Saves state as a Parcelable, and restores it using a PostQueue.
 */
package app.settings;

import android.os.Parcelable;

import app.util.PostQueue;

public interface StateSaver {
  Parcelable saveState();
  void restoreState(Parcelable state, PostQueue populationContext);
}
