/*
 * Receives a new string value plus a flag saying whether it changed.
 */
package app.ui.listeners;

public interface ValueChangeListener {
    void onChanged(String value, boolean changed);
}
