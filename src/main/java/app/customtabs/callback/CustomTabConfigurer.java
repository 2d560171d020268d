/*
 * Declares the hook that adjusts a custom tab builder before launch, and an abstract base that
 * opens links with itself as that hook. A resource id becomes a string, the string becomes a Uri,
 * and the Uri goes to CustomTabsLauncher.launchUrl. Empty strings or Uris that fail to parse open
 * nothing.
 */
package app.customtabs.callback;

import android.content.Context;
import android.net.Uri;

import app.customtabs.launch.CustomTabsLauncher;
import app.util.StringUtils;
import androidx.browser.customtabs.CustomTabsIntent;

public interface CustomTabConfigurer {
    void configure(android.content.Context context, CustomTabsIntent.Builder builder);

    abstract class BaseCustomTabLauncher implements CustomTabConfigurer {
        public final void openFromResource(Context context, int resId) {
            final String url = StringUtils.getResourceString(context, resId);
            if (StringUtils.isNotEmpty(url))
                openUrl(context, url);
        }

        public void openUri(Context context, Uri uri) {
            CustomTabsLauncher.launchUrl(context, uri, this);
        }

        public final void openUrl(Context context, String url) {
            Uri uri = StringUtils.parseAndroidUri(url);
            if (uri != null)
                openUri(context, uri);
        }
    }
}
