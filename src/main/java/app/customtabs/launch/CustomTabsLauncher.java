/*
 * Opens a Uri in a custom tab when the platform and an installed package support it, and otherwise
 * hands it to a fallback that views the Uri through IntentLauncher. launchUrl passes lazily
 * created defaults into openWithFallback. tryCustomTab builds and configures the intent, and any
 * refusal or exception there triggers the fallback.
 */
package app.customtabs.launch;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import app.article.ParserDebug;
import app.customtabs.callback.CustomTabBuilderProvider;
import app.customtabs.callback.CustomTabConfigurer;
import app.customtabs.callback.UriOpener;
import app.resources.ResourceIds;
import app.util.IntentLauncher;
import androidx.browser.customtabs.CustomTabsIntent;

public final class CustomTabsLauncher {
    /**
     * Created on first use and reused afterwards; each createBuilder call still returns a new
     * builder.
     */
    private static CustomTabBuilderProvider builderFactory;
    /**
     * Created on first use and reused for every launch.
     */
    private static UriOpener<Context> fallbackOpener;

    private static final CustomTabBuilderProvider createBuilderFactory() {
        if (builderFactory == null)
            builderFactory = new CustomTabBuilderProvider() {
                @Override
                public final CustomTabsIntent.Builder createBuilder() {
                    return new CustomTabsIntent.Builder();
                }
            };
        return builderFactory;
    }

    private static final UriOpener<Context> createFallbackOpener() {
        if (fallbackOpener == null)
            fallbackOpener = new UriOpener<Context>() { // fallback opener
                @Override
                public final void open(Context context, Uri uri) {
                    IntentLauncher.viewUri(context, uri);
                }
            };
        return fallbackOpener;
    }

    private static final boolean hasCustomTabSupport(Context context) {
        // True only on Jelly Bean or later with at least one cached custom tab package.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && CustomTabPackages.getCustomTabPackages(context) != null;
    }

    private static final <ContextDerivative extends Context> void openWithFallback(ContextDerivative context, Uri uri, CustomTabBuilderProvider builderProvider, CustomTabConfigurer configurer, UriOpener<ContextDerivative> fallbackOpener) {
        // The fallback runs only when no custom tab was launched; a null fallback leaves the Uri
        // unopened.
        if (!tryCustomTab(context, uri, builderProvider, configurer) && fallbackOpener != null)
            fallbackOpener.open(context, uri);
    }

    public static final void launchUrl(Context context, Uri uri, CustomTabConfigurer configurer) {
        openWithFallback(context, uri, createBuilderFactory(), configurer, createFallbackOpener());
    }

    private static final boolean tryCustomTab(Context context, Uri uri, CustomTabBuilderProvider builderProvider, CustomTabConfigurer configurer) {
        // If any condition fails, false is returned and the caller falls back; a null provider or
        // configurer counts as failing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && builderProvider != null && configurer != null && hasCustomTabSupport(context)) {
            CustomTabsIntent.Builder builder = builderProvider.createBuilder();
            // The default animations are set before the configurer runs, so the configurer's own
            // calls on the builder come after them.
            builder.setStartAnimations(context, ResourceIds.tabEnterAnimation, ResourceIds.appBehindTabAnimation)
                    .setExitAnimations(context, ResourceIds.appBehindTabAnimation, ResourceIds.tabExitAnimation);
            configurer.configure(context, builder);
            return launchCustomTab(context, builder.build(), uri);
        }
        return false;
    }

    /**
     * Exceptions thrown while launching are logged and reported as false, which makes the caller
     * use the fallback.
     */
    private static final boolean launchCustomTab(Context context, CustomTabsIntent tabIntent, Uri uri) {
        try {
            return CustomTabIntentLauncher.launchIntent(context, tabIntent, uri);
        } catch (Exception ex) {
            ParserDebug.logError(CustomTabsLauncher.class, ex, true);
            return false;
        }
    }
}
