/*
 * Finds which installed packages can both view an https link and serve custom tabs, narrows that
 * list to one preferred package when it can, and caches the result for the process. On the first
 * call, getCustomTabPackages runs findCustomTabPackages, which resolves the default browser and
 * queries capable packages. It keeps a sole candidate as is. Otherwise it takes the default
 * browser, unless hasDataFilteredActivity finds an activity with authority and path filters, and
 * failing that the first match from supportedBrowsers. When nothing matches, the full list is
 * returned.
 */
package app.customtabs.launch;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import app.article.ParserDebug;
import app.util.CollectionUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

final class CustomTabPackages {
    /**
     * Set once on the first lookup; a null result is stored too, so later calls return null
     * without querying again.
     */
    static private AtomicReference<List<String>> cachedPackages;
    /**
     * Order matters: pickPreferredBrowser returns the first entry here that is among the
     * candidates.
     */
    static private final String[] supportedBrowsers = new String[] {
            "com.android.chrome",
            "com.chrome.beta",
            "com.chrome.dev",
            "com.google.android.apps.chrome",
            "com.brave.browser",
            "com.microsoft.emmx",
            "org.mozilla.firefox"
    };

    private static final List<String> findCustomTabPackages(Context context) {
        // Any https link serves to probe which apps handle web viewing; a failed parse makes the
        // whole lookup return null.
        Uri uri = StringUtils.parseAndroidUri("https://www.example.com/");
        if (uri == null)
            return null;

        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null)
           return null;

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Null when nothing resolves or the resolved package name is empty; the empty check below
        // then skips the default-browser branch.
        String defaultBrowser = getDefaultBrowserPackage(packageManager, intent);
        List<String> packageNames = queryCustomTabPackages(packageManager, intent);

        if (CollectionUtils.isNullOrEmpty(packageNames))
            return null;

        if (ParserDebug.debug)
            for (String pN : packageNames) {
                ParserDebug.logDebug(CustomTabPackages.class, "Package \"" + pN  + "\" supports custom tab");
            }

        // A single capable package needs no choice and is returned unchanged.
        if (packageNames.size() == 1)
            return packageNames;

        // falls der Standardbrowser Custom Tabs unterstuetzt und es keine Deep Link Intents gibt
        if (!StringUtils.isEmpty(defaultBrowser) && !hasDataFilteredActivity(context, intent)) {
            // The same list is reused: clearing it and adding the default browser leaves that
            // browser as its only entry.
            if (packageNames.contains(defaultBrowser)) {
                packageNames.clear();
                packageNames.add(defaultBrowser);
                return packageNames;
            }
        }

        // Example: with candidates [B, A], where A appears earlier in supportedBrowsers than B,
        // the result is [A]; if neither is listed, the list stays as queried.
        String preferredPackage = pickPreferredBrowser(packageNames);

        if (preferredPackage != null) {
            packageNames.clear();
            packageNames.add(preferredPackage);
        }

        return packageNames;
    }

    /**
     * Linear scan in supportedBrowsers order; returns null when no listed package is among the
     * candidates.
     */
    private static final String pickPreferredBrowser(Collection<String> packageNames) {
        // falls es keinen Standardbrowser gibt
        for (String pN : supportedBrowsers)
            if (packageNames.contains(pN))
                return pN;

        return null;
    }

    /**
     * Returns the package of the activity the system resolves for the view intent, or null when
     * none resolves or its name is empty.
     */
    private static final String getDefaultBrowserPackage(PackageManager packageManager, Intent intent) {
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
        if (resolveInfo == null)
            return null;
        return  StringUtils.emptyToNull(resolveInfo.activityInfo.packageName);
    }

    static final List<String> getCustomTabPackages(Context context) {
        // Lazy initialisation on the first call; the context passed then decides the cached result
        // for all later calls.
        if (cachedPackages == null)
            cachedPackages = new AtomicReference<>(findCustomTabPackages(context));

        return cachedPackages.get();
    }

    private static final List<String> queryCustomTabPackages(PackageManager packageManager, Intent intent) {
        // MATCH_ALL, available from API level 23, lists all matching activities rather than only
        // default ones; older versions query with no flags.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PackageManager.MATCH_ALL : 0;
        List<ResolveInfo> results = packageManager.queryIntentActivities(intent, flags);

        if (CollectionUtils.isNullOrEmpty(results))
            return null;

        List<String> packageNames = new ArrayList<>();

        for (ResolveInfo info : results) {
            if (info == null)
                continue;

            Intent serviceIntent = new Intent();
            serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(info.activityInfo.packageName);

            // A package counts only if it also exposes a service for the custom tabs action;
            // resolveService returns null otherwise.
            if (packageManager.resolveService(serviceIntent, 0) != null) {
                String packageName = info.activityInfo.packageName;
                if (StringUtils.isNotEmpty(packageName))
                    packageNames.add(packageName);
            }
        }

        // An empty result is reported as null, so callers need only a null check.
        return packageNames.isEmpty() ? null : packageNames;
    }

    /**
     * Returns true when any activity handling the view intent declares a filter with both data
     * authorities and data paths, as reported through GET_RESOLVED_FILTER.
     */
    private static final boolean hasDataFilteredActivity(Context context, Intent baseIntent) {
        /* wir suchen nach Activities, deren Intent-Filter Datenauthorities
           und Datenpfade angeben */
        final int flags = PackageManager.GET_RESOLVED_FILTER;

        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null)
                return false;

            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(baseIntent, flags);

            if (CollectionUtils.isNullOrEmpty(resolveInfos))
                return false;

            for (ResolveInfo resolveInfo : resolveInfos) {
                if (resolveInfo == null)
                    continue;

                IntentFilter intentFilter = resolveInfo.filter;

                if (intentFilter != null)
                    if ((intentFilter.countDataAuthorities() != 0)
                            && (intentFilter.countDataPaths() != 0)
                            && (resolveInfo.activityInfo != null))
                        return true;
            }
        } catch (RuntimeException ex) {
            // Runtime errors from the package manager are logged and then treated as if no such
            // activity exists.
            ParserDebug.logError(CustomTabPackages.class, ex, true);
        }

        return false;
    }
}
