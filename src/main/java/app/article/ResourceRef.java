/*
 * Wraps an integer resource id and resolves its configured integer value lazily, then caches it.
 * Static helpers pick, from a set of refs, the one whose resolved value equals a given id.
 */
package app.article;

import android.content.Context;

public final class ResourceRef {
    private final int resId;
    /**
     * Stays null until the first lookup with a non-null context.
     */
    private Integer cachedValue = null;

    public ResourceRef(int resId) {
        this.resId = resId;
    }

    /**
     * A resId of 0 means none and gives null. obligatoryId is tried first and must not be null;
     * optionalIds follow in order. For example, values 3, then 7 and 5, with resId 5 return the
     * second optional ref.
     */
    public final static ResourceRef resolve(Context context, int resId, ResourceRef obligatoryId, ResourceRef... optionalIds) {
        final ResourceRef result;
        if (resId != 0)
            if (obligatoryId.getValue(context) == resId)
                result = obligatoryId;
            else
                result = optionalIds != null ? findMatch(context, resId, optionalIds) : null;
        else
            result = null;
        return result;
    }

    public final static ResourceRef resolveArray(Context context, int resId, ResourceRef[] resIds) {
        return resId != 0 ? findMatch(context, resId, resIds) : null;
    }

    private final static ResourceRef findMatch(Context context, int resId, ResourceRef[] resIds) {
        final int c = resIds.length;
        ResourceRef result = null;
        int i = 0;
        while (result == null && i < c)
            if (resIds[i].getValue(context) == resId)
                result = resIds[i];
            else
                i++;
        return result;
    }

    public final static int getValueOrZero(ResourceRef ref, Context context) {
        return ref == null ? 0 : ref.getValue(context);
    }

    /**
     * A null context returns 0 without caching, so a later call that has a context still resolves
     * the value.
     */
    public final int getValue(Context context) {
        Integer result = this.cachedValue;
        if (result != null)
            return result;
        else if (context != null)
            return this.cachedValue = AndroidAppUtils.getIntResource(context, this.resId, 0);
        else
            return 0;
    }
}
