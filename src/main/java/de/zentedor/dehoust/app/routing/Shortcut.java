/*
 * Describes a Wrapper item with an id, a name, a Context-resolved label and a ShortcutState whose
 * enabled flag stays false until set.
 */
package de.zentedor.dehoust.app.routing;

import android.content.Context;

public interface Shortcut extends Wrapper {

   Shortcut.ShortcutState getState();

   String getId();

   String getName();

   String getLabel(Context c);

   final class ShortcutState {

      private boolean enabled;

      public final boolean isEnabled() {
         return this.enabled;
      }

      public final void setEnabled(boolean enabled) {
         this.enabled = enabled;
      }
   }
}
