/*
 * Starts a built custom tab intent for a Uri, or returns false without launching when no
 * custom-tab-capable package is known. It prefers an Activity obtained from the context. When
 * exactly one package is known, the intent is pinned to it. Outside an Activity it adds the
 * new-task flag that Android requires there.
 */
package app.customtabs.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import de.zentedor.tools.ui.ViewUtils;

import java.util.List;

final class CustomTabIntentLauncher {
    static boolean launchIntent(Context context, CustomTabsIntent tabIntent, Uri uri) {
        Activity activity = ViewUtils.getActivity(context);
        context = activity != null && activity != context ? activity : context;
        List<String> packageNames = CustomTabPackages.getCustomTabPackages(context);
        if (packageNames == null)
            return false;

        if (packageNames.size() == 1)
            tabIntent.intent.setPackage(packageNames.get(0));

        if (!(context instanceof Activity))
            tabIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        tabIntent.launchUrl(context, uri);
        return true;
    }
}
