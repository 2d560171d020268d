/*
 * Supplies indexed strings from one of three sources: an array of string resource ids, a plain
 * string array, or a string-array resource id that is loaded on first use. Each setter clears the
 * other two sources, so the most recent setter wins. resolve and count check the sources in that
 * priority; for a resource id they load the array into the string source, clear the id and recurse
 * once.
 */
package app.article;

import android.content.Context;
import app.core.events.CodeHolder;
import app.util.ArrayUtils;
import app.util.StringUtils;

public final class ResourceValueSource
{
    private int[] intIds = null;
    private String[] stringIds = null;
    private Box<? extends CodeHolder> resourceSource;
    private Box<?> fallbackSource;
    private int resId = 0;

    public ResourceValueSource()
    {
    }

    /**
     * Returns the string at index, or null when no source is set. For example, after setResId(r),
     * resolve(c, 2) loads r's array into stringIds and then returns its third entry from the
     * plain-array branch.
     */
    public final String resolve(Context context, int index)
    {
        final String value;
        if (this.intIds != null)
        {
            value = StringUtils.getResourceString(context, ArrayUtils.intAtOrDefault(intIds, index, 0));
        }
        else if (this.stringIds != null)
        {
            value = ArrayUtils.stringAt(this.stringIds, index);
        }
        else if (resourceSource != null)
        {
            throw new NullPointerException();
        }
        else if (fallbackSource != null)
        {
            throw new NullPointerException();
        }
        else if (this.resId != 0)
        {
            // Load the string array lazily, then resolve from it
            this.stringIds = StringUtils.getStringArrayResource(context, this.resId);
            this.resId = 0;
            value = resolve(context, index);
        }
        else
        {
            value = null;
        }

        return value;
    }

    public final ResourceValueSource setStrings(String[] ids)
    {
        this.stringIds = ids;
        this.resId = 0;
        this.intIds = null;
        return this;
    }

    public final ResourceValueSource setResId(int rId)
    {
        this.resId = rId;
        this.intIds = null;
        this.stringIds = null;
        return this;
    }

    public final ResourceValueSource setIntIds(int[] ids)
    {
        this.intIds = ids; this.stringIds = null; this.resId = 0; return this;
    }

    /**
     * Counts the entries of the active source, or returns 0 when none is set, and loads a pending
     * resource array the same way resolve does.
     */
    public final int count(Context context)
    {
        final int value;
        if (this.intIds != null)
        {
            value = this.intIds.length;
        }
        else if (this.stringIds != null)
        {
            value = this.stringIds.length;
        }
        else if (resourceSource != null)
        {
            throw new NullPointerException();
        }
        else if (fallbackSource != null)
        {
            throw new NullPointerException();
        }
        else if (this.resId != 0)
        {
            this.stringIds = StringUtils.getStringArrayResource(context, resId);
            this.resId = 0;
            value = count(context);
        }
        else
        {
            value = 0;
        }

        return value;
    }
}
