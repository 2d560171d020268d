/*
 * Lets an object place its content into a given FrameLayout.
 */
package app.ui.listeners;

import android.widget.FrameLayout;

public interface FrameAttachable {
    void attach(FrameLayout layout);
}
