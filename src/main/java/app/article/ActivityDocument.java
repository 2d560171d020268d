/*
 * Wraps saved activity state: on construction it restores a FragmentStack stored under
 * documentToken and reads a read-only flag from the bundle. After that it hands out retained
 * fragments from that stack, either by index or by name.
 */
package app.article;

import android.app.Activity;
import android.os.Bundle;

import app.fragment.retained.FragmentStack;
import app.fragment.retained.RetainedFragment;

public final class ActivityDocument extends BundleState {
	private final FragmentStack cache;
	private final boolean readOnly;

    public ActivityDocument(Activity activity, Bundle bundle, int documentToken, String readOnlyKey) {
		super(activity, bundle);
		// The stack is restored once, here; the getters below return null instead of failing when
		// this is null.
		this.cache = FragmentStack.restoreFromActivity(getHolder(documentToken), activity);
		this.readOnly = getBoolean(readOnlyKey, false);
	}
	
	public final <T extends RetainedFragment> T getEntryById(int childId) {
		FragmentStack cache = this.cache;
		return (cache == null) ? null : cache.getAtIndex(childId);
	}

	public final <T extends RetainedFragment> T getEntryByName(String entryName) {
		FragmentStack cache = this.cache;
		return (cache == null) ? null : cache.get(entryName);
	}

	public final FragmentStack getCache() {
		return this.cache;
	}

	public final boolean isReadOnly() {
		return this.readOnly;
	}
}
