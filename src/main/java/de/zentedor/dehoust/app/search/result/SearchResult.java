/*
 * One search hit, shown as a titled row. getData lazily builds a SortedBucket from the parsed
 * image group and type, and returns null when no type was parsed. onAttached resolves the
 * localized url and routes it through UrlRouter.
 */
package de.zentedor.dehoust.app.search.result;

import android.content.Context;

import app.util.StringUtils;

import de.zentedor.dehoust.app.routing.UrlRouter;
import de.zentedor.dehoust.app.routing.Wrapper;
import de.zentedor.dehoust.app.qrdata.model.QrDataSet.DataGroup;
import de.zentedor.dehoust.app.qrdata.model.QrDataSet.DataSource;
import de.zentedor.dehoust.app.qrdata.model.QrDataSet.SortedBucket;
import de.zentedor.dehoust.app.search.query.SearchQuery;

import java.util.concurrent.atomic.AtomicReference;

public final class SearchResult extends SearchQuery implements Wrapper.ResourceTitled, DataSource {

    /**
     * Cache
     */
    private AtomicReference<SortedBucket> cachedItem = null;

    @Override
    public final String getText(Context context) {
        // After filtering by isComplete, the title here is non-null.
        return title;
    }

    @Override
    public final SortedBucket getData() {
        // The type is read into a local once, so the null check and createRef both use the same
        // value.
        Integer type = this.type;
        if(type == null) {
            return null;
        } else {
            // The reference is built only on the first call. Later calls return the same bucket,
            // even if image or type change afterwards.
            if(cachedItem == null) cachedItem = DataGroup.createRef(image, type);
            return cachedItem.get();
        }
    }

    @Override
    public final void onAttached(Context context) {
        String url = getLocalizedUrl(context);
        // The link opens only when the localized url is non-empty.
        if(StringUtils.isNotEmpty(url)) {
            UrlRouter.getInstance().openUrl(context, url);
        }
    }

    @Override
    public final boolean isValid() {
        return false;
    }
}
