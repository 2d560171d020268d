/*
 * Keeps an ordered list of tagged retained fragments for an activity. put replaces and finishes
 * any fragment already under the tag, and the list is written to a BundleState under "c" (count)
 * and "i0", "i1" and so on. Each of those entries holds the tag under "i" and the fragment under
 * "f". Restoring reads the entries back through the FragmentManager, and a zero count on either
 * side turns into null.
 */
package app.fragment.retained;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import app.article.BundleState;

import java.util.ArrayList;
import java.util.List;

public final class FragmentStack {
    private final List<Entry> entries;

    public FragmentStack() {
        this.entries = new ArrayList<Entry>();
    }

    private FragmentStack(int count) {
        this.entries = new ArrayList<Entry>(count);
    }

    private final Entry findEntry(String tag) {
        for (Entry entry : entries) {
            if (entry.hasTag(tag)) return entry;
        }
        return null;
    }

    public static final FragmentStack restoreFromActivity(BundleState b, Activity activity) {
        if (b == null) return null;
        FragmentManager manager = activity.getFragmentManager();
        return manager == null ? null : restoreFromManager(b, manager);
    }

    public static final FragmentStack restoreFromManager(BundleState b, FragmentManager manager) {
        if (b == null) return null;
        int count = b.getInt("c", 0);
        // An absent or zero count returns null, matching saveToManager returning null for an empty
        // stack.
        if (count == 0) return null;
        FragmentStack stack = new FragmentStack(count);
        for (int i = 0; i < count; i++) {
            Entry entry = Entry.restore(b.getHolder("i" + i), manager);
            // Entries that fail to restore are skipped, so the stack may be shorter than count.
            if (entry != null) stack.entries.add(entry);
        }
        return stack;
    }

    // Drops entries with the same tag (finishing fragments other than the one being put) and entries holding the same fragment.
    private final void removeExisting(String tag, RetainedFragment fragment) {
        int count = entries.size();
        for (int i = 0; i < count;) {
            Entry entry = entries.get(i);
            if (entry.hasTag(tag)) {
                entries.remove(i);
                // Putting fragment b under a tag it already holds does not finish b; for [a:"1",
                // b:"2"], put("1", b) finishes a, removes b's old entry and leaves only b:"1".
                if (entry.getFragment() != fragment) entry.getFragment().notifyActivityFinish();
                // The index is not advanced after a removal, because the next entry has shifted
                // into slot i.
                --count;
                continue;
            } else if (entry.getFragment() == fragment) {
                entries.remove(i);
                --count;
                continue;
            }
            i++;
        }
    }

    public final void putAtIndex(int index, RetainedFragment fragment) {
        put("" + index, fragment);
    }

    public final void put(String tag, RetainedFragment fragment) {
        removeExisting(tag, fragment);
        // New entries go at the end, so a replaced or moved fragment becomes the last entry.
        entries.add(new Entry(tag, fragment));
    }

    public final <T extends RetainedFragment> T getAtIndex(int index) {
        return get("" + index);
    }

    public final <T extends RetainedFragment> T get(String tag) {
        Entry entry = findEntry(tag);
        // The cast is unchecked, so asking for the wrong T fails with ClassCastException where the
        // result is assigned.
        return entry == null ? null : (T) entry.getFragment();
    }

    public final void clear() {
        while (entries.size() > 0) {
            Entry entry = entries.remove(0);
            // Removing from the front finishes fragments in stack order.
            entry.getFragment().notifyActivityFinish();
        }
    }

    public final BundleState saveToActivity(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        return manager == null ? null : saveToManager(manager);
    }

    public final BundleState saveToManager(FragmentManager manager) {
        BundleState b = new BundleState();
        int count = entries.size();
        // Returns null for an empty stack, even though a BundleState was already allocated.
        if (count == 0) return null;
        b.putInt("c", count);
        for (int i = 0; i < count; i++) {
            b.putHolder("i" + i, entries.get(i).save(manager));
        }
        return b;
    }

    public final Fragment removeAt(int index) {
        return remove("" + index);
    }
    
    public final Fragment remove(String tag) {
        Entry entry = findEntry(tag);
        if (entry != null) {
            entries.remove(entry);
            // The fragment is finished but still returned to the caller.
            entry.getFragment().notifyActivityFinish();
            return entry.getFragment();
        }
        return null;
    }

    private static final class Entry {
        private final String tag;
        private final RetainedFragment fragment;

        Entry(String tag, RetainedFragment fragment) {
            this.tag = tag;
            // Marks the fragment as held by a stack; restore accepts only fragment instances
            // carrying this flag.
            fragment.attached = true;
            this.fragment = fragment;
        }

        static final Entry restore(BundleState b, FragmentManager manager) {
            if (b == null) return null;
            RetainedFragment fragment = (RetainedFragment) b.getFragment(manager, "f");
            if (fragment == null) return null;
            // A fragment that was never stored by a stack is finished and dropped.
            if (!fragment.attached) {
                fragment.notifyActivityFinish();
                return null;
            }
            return new Entry(b.getString("i"), fragment);
        }

        final boolean hasTag(String tag) {
            return this.tag.equals(tag);
        }

        final RetainedFragment getFragment() {
            return fragment;
        }

        final BundleState save(FragmentManager manager) {
            BundleState h = new BundleState();
            h.putString("i", tag);
            h.putFragment(manager, "f", fragment);
            return h;
        }
    }
}
