/*
 * Single-method callback that opens a Uri with a given Context subtype.
 */
package app.customtabs.callback;

import android.net.Uri;

public interface UriOpener<Context extends android.content.Context> {
    void open(Context context, Uri uri);
}
