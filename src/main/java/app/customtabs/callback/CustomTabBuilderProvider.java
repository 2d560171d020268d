package app.customtabs.callback;

import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Must supply a fresh builder for each launch. The launcher's default returns a new CustomTabsIntent.Builder.
 */
public interface CustomTabBuilderProvider {
    CustomTabsIntent.Builder createBuilder();
}
