/*
 * Collects the settings of one load request: a name and label, a URL or Uri source with cache key
 * and storage location, a target size with an aspect flag, a caller tag and drawing options.
 * Setters return this for chaining, and openStream turns the source into an InputStream.
 */
package app.util;

import android.content.Context;
import android.net.Uri;

import app.article.FileUtils;
import app.settings.StorageLocation;

import java.io.InputStream;

public class RequestBuilder<E> {
    
    private String name = null;
    
    private String label = null;
    
    private String cacheKey = null;
    
    private String url = null;
    
    private Uri uri;
    
    private StorageLocation storageType = StorageLocation.stInternalSd;
    
    private boolean memoryCache = false;
    
    private E tag = null;
    
    private int size = 0;
    
    private boolean keepAspect = false;
    
    private DrawOptions options = null;
    
    public final String getName() {
        return StringUtils.nullToEmpty(name);
    }
    
    public final InputStream openStream(Context context) {
        // A non-empty URL is opened through FileUtils with the cache key and storage location. If
        // that gives null, or there is no URL, the Uri is tried instead. Null is returned when
        // neither yields a stream.
        InputStream result = StringUtils.isNotEmpty(getUrl())? FileUtils.openStorageStreamOnThread(null, context, cacheKey, getUrl(), true, storageType) : null;
        if (result == null && uri != null) result = FileUtils.openUriStream(context, uri);
        return result;
    }
    
    protected final String getUrl() {
        return url;
    }
    
    public final int getSize() {
        return size;
    }
    
    public final E getTag() {
        return tag;
    }
    
    public final DrawOptions getOptions(Context context) {
        // Created with defaults on the first call and reused afterwards, so the contexts passed to
        // later calls are not used.
        if (options == null) options = new DrawOptions(context);
        return options;
    }
    
    public final String getLabel() {
        return StringUtils.nullToEmpty(label);
    }
    
    public final boolean isKeepAspect() {
        return keepAspect;
    }
    
    public final boolean isMemoryCache() {
        return memoryCache;
    }
    
    public final RequestBuilder<E> setName(String name) {
        this.name = name;
        return this;
    }
    
    /**
     * Also clears keepAspect, since it delegates with false.
     */
    public final RequestBuilder<E> setSize(int size) {
        return setSizeAndAspect(size, false);
    }
    
    public final RequestBuilder<E> setSizeAndAspect(int size, boolean keepAspect) {
        this.size = size;
        this.keepAspect = keepAspect;
        return this;
    }
    
    public final RequestBuilder<E> setTag(E tag) {
        this.tag = tag;
        return this;
    }
    
    public final RequestBuilder<E> setLabel(String name) {
        this.label = name;
        return this;
    }
    
}
