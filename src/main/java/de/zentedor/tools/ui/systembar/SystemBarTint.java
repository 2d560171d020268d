/*
 * Applies requested status-bar and navigation-bar colors, held in two ColorState objects, to a
 * Window. Callers adjust the states through the two getters and then call applyTo, which picks a
 * path by SDK level. From 21 on, translucent colors lay the content out behind the matching bars
 * and set the bar colors, with opaque colors as fallback; otherwise only opaque colors are set.
 * Below 21, only fully transparent states count, and they turn on the translucent-bar window
 * flags.
 */
package de.zentedor.tools.ui.systembar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import de.zentedor.tools.ui.ViewUtils;

public final class SystemBarTint {

  /**
   * Both states end up holding black with alpha 0, so applyTo treats both bars as translucent from
   * SDK 21 on and as transparent below it.
   */
  public static final SystemBarTint createDefault() {

    final SystemBarTint tint = new SystemBarTint();

    tint.getStatusBarColors().clearColor();
    tint.getNavigationBarColors().clearColor();

    return tint;
  }

  private final ColorState statusBarColors = new ColorState();
  private final ColorState navigationBarColors = new ColorState();

  /**
   * Only adds layout flags. A non-null argument marks a bar that has a translucent color, and
   * LAYOUT_STABLE joins whenever anything is added; for example, both non-null gives STABLE |
   * LAYOUT_FULLSCREEN | LAYOUT_HIDE_NAVIGATION.
   */
  @TargetApi(value = VERSION_CODES.LOLLIPOP)
  private static final void applyFlags(final Window window, final Integer statstatusBarColor, final Integer navigationBarColor) {

    if ((statstatusBarColor != null) || (navigationBarColor != null)) {
      // Lay out behind the bars that get a translucent color
      int newFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
      if (statstatusBarColor != null) {
        newFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
      }
      if (navigationBarColor != null) {
        newFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
      }

      ViewUtils.addWindowSystemUiFlags(window, newFlags);
    }
  }

  public final ColorState getNavigationBarColors() {
    return navigationBarColors;
  }

  public final ColorState getStatusBarColors() {
    return statusBarColors;
  }

  /**
   * A null window is ignored. Flags are only ever added and never cleared here, so a later call
   * with different colors keeps the flags from earlier calls.
   */
  public final void applyTo(final Window window) {

    if (window != null) {

      @SuppressLint("ObsoleteSdkInt")
      final int sdkint = Build.VERSION.SDK_INT;
      if (sdkint >= 21) {

        // Get translucent colors for each block
        Integer statusBarColorFallback = statusBarColors.getFallbackColor();
        Integer navigationBarColorFallback = navigationBarColors.getFallbackColor();
        // This branch runs if either bar is translucent, and a bar whose color is opaque still
        // gets it through the fallback below, so mixed cases such as a translucent status bar over
        // an opaque navigation bar work.
        if ((statusBarColorFallback != null) || (navigationBarColorFallback != null)) {

          // Special flags for transparency
          applyFlags(window, statusBarColorFallback, navigationBarColorFallback);
          // Android applies setStatusBarColor and setNavigationBarColor only while this flag is
          // set.
          window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

          // Opaque colors for each block as fallback
          if (statusBarColorFallback == null) {
            statusBarColorFallback = statusBarColors.getOpaqueColor();
          }
          if (statusBarColorFallback != null) {
            window.setStatusBarColor(statusBarColorFallback);
          }

          // Navigationbar Color incl. Fallback
          if (navigationBarColorFallback == null) {
            navigationBarColorFallback = navigationBarColors.getOpaqueColor();
          }
          if (navigationBarColorFallback != null) {

            // Navigationbar-workaround for Android 29-30.
            if ((sdkint >= VERSION_CODES.Q) && (sdkint <= VERSION_CODES.R) &&
              (navigationBarColorFallback.intValue() >>> 24 == 0x00)) {

              // OR-ing 0x01000000 raises the alpha byte from 0 to 1, so for example 0x00000000
              // becomes 0x01000000 and the color is no longer fully transparent.
              navigationBarColorFallback = navigationBarColorFallback.intValue() | 0x01000000;
            }

            window.setNavigationBarColor(navigationBarColorFallback);
          }
        }
        else {

          // Get opaque colors for each block
          final Integer navigationBarColor = navigationBarColors.getOpaqueColor();
          final Integer statusBarColor = statusBarColors.getOpaqueColor();

          // Only opaque colors reach this point, and if neither bar has one the window is left
          // untouched.
          if ((navigationBarColor != null) || (statusBarColor != null)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (navigationBarColor != null) {
              window.setNavigationBarColor(navigationBarColor);
            }

            if (statusBarColor != null) {
              window.setStatusBarColor(statusBarColor);
            }
          }
        }
      }
      else {

        // Below SDK 21 only an alpha of exactly 0 matters, and partly translucent or opaque colors
        // are ignored on this path.
        final boolean statusBarTransparent = statusBarColors.isTransparent();
        final boolean navigationBarTransparent = navigationBarColors.isTransparent();

        if (statusBarTransparent || navigationBarTransparent) {
          int flags = 0;

          if (statusBarTransparent) {
            flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
          }

          if (navigationBarTransparent) {
            flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
          }

          window.addFlags(flags);
        }
      }
    }
  }
}
