/*
 * Two argument-free callbacks, one for hiding and one for resetting.
 */
package app.ui.listeners;

public interface LifecycleListener {
    void onHide();
    void onReset();
}
