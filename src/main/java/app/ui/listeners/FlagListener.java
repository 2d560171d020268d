/*
 * Callback notified with the new on or off state after a toggle.
 */
package app.ui.listeners;

public interface FlagListener {
    void onToggled(boolean enabled);
}
