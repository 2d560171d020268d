/*
 * Page callbacks: cleared, page changed with an int, and done.
 */
package app.ui.listeners;

public interface PageCallbacks {
    void onCleared();
    void onPageChanged(int checked);
    void onDone();
}
