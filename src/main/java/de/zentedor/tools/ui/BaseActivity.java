/*
 * Abstract activity base that keeps registries for permission results, activity results, view
 * result handlers and lifecycle callbacks, and fans each framework callback out to them. onCreate
 * reads the saved bundle and launch extras, restores the fragment holder and pending-result flag,
 * styles the window, and then drains deferred restore work; onSaveInstanceState writes registered
 * view and saver state plus the fragment holder back. State registered through addStateSaver is
 * restored at once on a recreated activity, but only while savedState is still held, which ends
 * when runPendingRunnable runs at the end of onCreate unless shouldRunPending is overridden.
 * Permission requests route through onPermissionsResultInternal, which lets one-shot listeners
 * drop themselves mid-dispatch, and finishing goes through finishInternal or an exit transition
 * before finalizeActivity.
 */
package de.zentedor.tools.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import app.res.misc.IdRes;
import lib.android.base.ThemeAttrs;
import app.util.ArrayUtils;
import app.util.CollectionUtils;
import app.util.IntentLauncher;
import app.util.InterruptRegistry;
import app.util.MathUtils;
import app.util.PostQueue;
import app.util.StringUtils;
import app.settings.StateSaver;
import app.article.ActivityDocument;
import app.article.AndroidAppUtils;
import app.article.AppContext;
import app.article.AppContext.AppContextAware;
import app.article.BundleState;
import app.article.IntentBundle;
import app.article.ParserDebug;
import app.article.PermissionUtils;
import app.core.events.ArrayActionListener;
import app.core.events.ContextHolder;
import app.fragment.retained.FragmentStack;
import app.fragment.retained.RetainedFragment;
import de.zentedor.tools.ui.fragment.ActionData;
import de.zentedor.tools.ui.fragment.ActivityResultListener;
import de.zentedor.tools.ui.fragment.ImageLoader;
import de.zentedor.tools.ui.fragment.LifecycleCallbacks;
import de.zentedor.tools.ui.fragment.PermissionResultListener;
import de.zentedor.tools.ui.fragment.ResultHandler;
import de.zentedor.tools.ui.systembar.SystemBarTint;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends androidx.fragment.app.FragmentActivity implements AppContextAware, ContextHolder
{
    /**
     * Immutable pair of the package-prefixed bundle key and the object (a view or StateSaver)
     * whose state is written under it.
     */
    private static final class StateEntry
    {
        private final String key;
        private final Object value;

        private StateEntry(String key, Object value)
        {
            this.key = key;
            this.value = value;
        }

        private final String getKey()
        {
            return key;
        }

        private final Object getValue()
        {
            return value;
        }
    }

    /**
     * Ordered registry of objects whose state is saved into and restored from the activity bundle.
     * Keys are the package name joined directly to the caller's key with no separator, so key
     * "list" in package "a.b" becomes "a.blist". Adding the same key twice keeps both entries, and
     * on save the later entry's Parcelable overwrites the earlier one in the bundle.
     */
    private static final class InstanceStateList extends ArrayList<StateEntry>
    {
        /**
         * Prefix shared by every key in this list, taken once from the package name at
         * construction.
         */
        private final String keyPrefix;

        private InstanceStateList(Context context)
        {
            super();
            this.keyPrefix = StringUtils.nullToEmpty(AndroidAppUtils.getPackageName2(context));
        }

        /**
         * Registers an object for saving and, if the activity was recreated and the saved bundle
         * is still held, restores it at once from the entry under the same prefixed key. Returns
         * false for an empty key or null state, in which case nothing is added. Returns false for
         * an unsupported type during restore, although the entry stays in the list. Returns true
         * otherwise, including when there was nothing to restore.
         */
        private final boolean addState(BaseActivity activity, String key, Object state)
        {
            final boolean added;

            if (!StringUtils.isNotEmpty(key) || (state == null))
            {
                added = false;
            }
            else
            {
                final String currentKey;

                currentKey = (keyPrefix + key);
                if (ParserDebug.debug)
                {
                    ParserDebug.logDebug(activity, "add to instanceState: " + currentKey);
                }
                add(new StateEntry(currentKey, state));
                // savedState is only non-null between the start of onCreate and
                // runPendingRunnable, so registrations after that point are saved but never
                // restored from the old bundle.
                if (activity.isRestored() && (activity.savedState != null))
                {
                    added = restoreInstanceValue(activity, state, activity.savedState.getParcelable(currentKey));
                }
                else
                {
                    added = true;
                }
            }

            return added;
        }

        /**
         * Writes each entry's captured state under its key. Entries whose type is unsupported, or
         * whose capture returns null, are skipped, so their key is absent on the next restore and
         * restoreInstanceValue then receives null.
         */
        private final void saveInstanceState(Bundle outState)
        {
            for (final StateEntry instanceVO : this)
            {
                final Parcelable savedData;

                savedData = captureState(instanceVO.getValue());
                if (savedData != null)
                {
                    outState.putParcelable(instanceVO.getKey(), savedData);
                }
            }
        }

        /**
         * Applies saved state to one registered object, chosen by type. StateSaver is checked
         * before the view types, so a view that also implements StateSaver uses its own format.
         * Returns true for every supported type, even when restoring throws, because the exception
         * is only logged. Returns false only for types that captureState also ignores.
         */
        private static final boolean restoreInstanceValue(BaseActivity activity, Object value, Parcelable state)
        {
            boolean saved;

            if (value instanceof StateSaver)
            {
                if (activity.stateRestorer == null)
                {
                    // The deferred-work queue is created on demand. StateSaver implementations
                    // receive it so they can post work that runPendingRunnable later runs on the
                    // UI thread.
                    activity.stateRestorer = new PostQueue();
                }
                try
                {
                    ((StateSaver)value).restoreState(state, activity.stateRestorer);
                    saved = true;
                }
                catch (Exception e)
                {
                    saved = true;
                    ParserDebug.logInfo(activity, e);
                }
            }
            else if (value instanceof TextView)
            {
                try
                {
                    ((TextView)value).onRestoreInstanceState(state);
                    saved = true;
                }
                catch (Exception e)
                {
                    saved = true;
                    ParserDebug.logInfo(activity, e);
                }
            }
            else if (value instanceof AbsListView)
            {
                try
                {
                    ((AbsListView)value).onRestoreInstanceState(state);
                    saved = true;
                }
                catch (Exception e)
                {
                    saved = true;
                    ParserDebug.logInfo(activity, e);
                }
            }
            else if (value instanceof WebView)
            {
                // WebView state is applied later through the queue rather than at once. A
                // Parcelable that is not a Bundle is ignored but still reported as handled.
                if ((state == null) || (state instanceof Bundle))
                {
                    final WebView webView;

                    webView = (WebView)value;
                    if (activity.stateRestorer == null)
                    {
                        activity.stateRestorer = new PostQueue();
                    }
                    activity.stateRestorer.post(webView, new Runnable()
                    {
                        @Override
                        public final void run()
                        {
                            try
                            {
                                webView.restoreState((Bundle)state);
                            }
                            catch (Exception exc)
                            {
                                ParserDebug.logInfo(activity, exc);
                            }
                        }
                    });
                    saved = true;
                }
                else
                {
                    saved = true;
                }
            }
            else
            {
                saved = false;
            }

            return saved;
        }

        /**
         * Produces the Parcelable stored for one entry, using the same type order as
         * restoreInstanceValue. A WebView writes into a fresh Bundle; any other type yields null,
         * so nothing is stored for it.
         */
        private static final Parcelable captureState(Object value)
        {
            final Parcelable savedData;

            if (value instanceof StateSaver)
            {
                savedData = ((StateSaver)value).saveState();
            }
            else if (value instanceof TextView)
            {
                savedData = ((TextView)value).onSaveInstanceState();
            }
            else if (value instanceof AbsListView)
            {
                savedData = ((AbsListView)value).onSaveInstanceState();
            }
            else if (value instanceof WebView)
            {
                final Bundle bundle;

                bundle = new Bundle();
                ((WebView)value).saveState(bundle);
                savedData = bundle;
            }
            else
            {
                savedData = null;
            }

            return savedData;
        }
    }

    private static final String LOG_TAG = BaseActivity.class.getSimpleName();
    /**
     * Bundle flag written when the activity saves state during recreateForConfigChange, and handed
     * to ActivityDocument on the next onCreate.
     */
    private static final String RECREATE_KEY = LOG_TAG + "_rfch";
    /**
     * Resource ids reused as keys for the pending-result flag, the fragment holder and the
     * finishing launch extra.
     */
    private static final int PENDING_RESULT_KEY = IdRes.pendingResult;
    private static final int FRAGMENT_STATE_KEY = IdRes.fragmentState;
    private static final int FINISHING_KEY = IdRes.finishing;

    /**
     * Listener lists are created lazily on first registration, so every reader must allow null.
     */
    private List<PermissionResultListener> permissionListeners;
    private List<ActivityResultListener> resultListeners;
    private List<ResultHandler> viewListeners;
    private List<LifecycleCallbacks> lifecycleListeners;

    /**
     * Set in onCreate from whether a saved bundle was supplied; read through isRestored.
     */
    private boolean hasSavedState;
    /**
     * True while onPermissionsResultInternal is dispatching. It makes removePermissionListener
     * null out slots instead of shifting the list.
     */
    private boolean handlingPermissions;

    /**
     * Queue of deferred restore work, drained and dropped by runPendingRunnable.
     */
    private PostQueue stateRestorer;
    private IntentBundle intentBuilder;
    /**
     * Saved bundle, held from the start of onCreate until runPendingRunnable clears it.
     */
    private Bundle savedState;
    private AppContext threadSafeContext;
    /**
     * Whether a permission request is awaiting its result. It is persisted in saveState2 and read
     * back in restoreState, so it survives recreation.
     */
    private boolean resultPending;
    private FragmentStack fragmentHolder;
    /**
     * Taken from the FINISHING_KEY launch extra. On Lollipop and above it routes the first
     * finish() through finishAfterTransition.
     */
    private boolean exitPending;
    /**
     * Set only by recreateForConfigChange, so the next save marks RECREATE_KEY.
     */
    private boolean recreating;
    private ImageLoader sharedHelper;
    private InstanceStateList instanceStateHolder;

    /**
     * Does nothing when either argument is null; otherwise IntentLauncher starts the intent.
     */
    public static final void startIntentSafely(Context context, Intent intent)
    {
        if ((context != null) && (intent != null))
        {
            IntentLauncher.startIntentSafely(context, intent);
        }
    }

    /**
     * The bundle itself must be non-null. A null intent from getIntentOrNull makes this a no-op.
     */
    public static final void startIntentBuilder(Context context, IntentBundle bundle)
    {
        startIntentSafely(context, bundle.getIntentOrNull());
    }

    public static final void startActivityForResultSafely(Activity activity, int requestCode, Intent intent)
    {
        if ((activity != null) && (intent != null))
        {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * As with startIntentBuilder, the bundle must be non-null, and a null intent is skipped
     * without starting anything.
     */
    public static final void startActivityForResultBuilder(Activity activity, int requestCode, IntentBundle bundle)
    {
        startActivityForResultSafely(activity, requestCode, bundle.getIntentOrNull());
    }

    /**
     * Creates the state list on first use, because it needs the activity as Context for the
     * package prefix.
     */
    private final boolean addInstanceState(String key, Object value)
    {
        if (instanceStateHolder == null)
        {
            instanceStateHolder = new InstanceStateList(this);
        }

        return instanceStateHolder.addState(this, key, value);
    }

    /**
     * Builds a key prefix from the class name returned by AndroidAppUtils.getClassName, followed
     * by a colon.
     */
    protected static final String keyFor(Class<?> extraClass)
    {
        return AndroidAppUtils.getClassName(extraClass) + ":";
    }

    /**
     * Returns null instead of building an intent when either argument is missing.
     */
    protected static final Intent createPlainIntent(Context context, Class<?> cls)
    {
        return ((context == null) || (cls == null)) ? null : new Intent(context, cls);
    }

    protected static final IntentBundle createBuilder(Context context, Class<?> cls)
    {
        return new IntentBundle(context, cls);
    }

    /**
     * Wraps an ArrayActionListener as a one-shot permission listener bound to this activity and
     * this request code. Results for another activity or another code return false and so stay
     * with the other listeners.
     */
    private final PermissionResultListener createPermissionListener(final int requestCode, final ArrayActionListener listener)
    {
        final BaseActivity owner;

        owner = this;

        return new PermissionResultListener()
        {
            @Override
            public final boolean onPermissionResult(BaseActivity activity, int reqId, String[] permissions, int[] results, boolean manual)
            {
                final boolean handled;

                if ((activity == owner) && (reqId == requestCode))
                {
                    final boolean granted;

                    granted = PermissionUtils.isAllGranted(permissions, results, manual);

                    if (ParserDebug.debug)
                    {
                        final int resultCount;
                        final int size;

                        resultCount = (results == null) ? 0 : results.length;
                        // size covers the longer of the two arrays, so a length mismatch shows in
                        // the log: three permissions with two results logs the third as N/A.
                        size = Math.max(ArrayUtils.sizeOf(permissions), resultCount);

                        ParserDebug.logDebug(activity, "onPermissionsRequest (succeeded: " + granted + ", manual: " + manual + ", size: " + size + ")");

                        for (int a = 0; a < size; a++)
                        {
                            final String result;

                            result = (a < resultCount) ? MathUtils.intToString(results[a]) : "N/A";
                            ParserDebug.logDebug(activity, "permission (" + a + "): " + StringUtils.nullToEmpty(ArrayUtils.getOrNull(permissions, a)) + " - " + result);
                        }
                    }

                    // During dispatch this slot is already null, so the removal finds nothing and
                    // returns false. Returning true below is what drops the listener from the
                    // list.
                    owner.removePermissionListener(this);
                    listener.onArrayAction(owner, reqId, permissions, results, granted, manual);
                    handled = true;
                }
                else
                {
                    handled = false;
                }

                return handled;
            }
        };
    }

    /**
     * System bar tinting is only applied from KitKat onwards; on older versions the window keeps
     * its theme defaults.
     */
    private final void applyWindowStyle()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            createSystemBarConfig().applyTo(getWindow());
        }
    }

    /**
     * True when current is parent itself, or when parent appears anywhere in current's ancestor
     * chain, walked up to the root.
     */
    private static final boolean isDescendantOf(View parent, View current)
    {
        final boolean matching;

        if (parent == current)
        {
            matching = true;
        }
        else
        {
            ViewParent currentParent;
            boolean found;

            found = false;
            currentParent = current.getParent();
            while (!found && (currentParent != null))
            {
                if (currentParent == parent)
                {
                    found = true;
                }
                else
                {
                    currentParent = currentParent.getParent();
                }
            }
            matching = found;
        }

        return matching;
    }

    /**
     * Only lifecycle listeners are told about destruction: each one implementing DestroyCallback
     * gets onDestroy3 before that list is emptied. The other three lists are cleared without
     * notice.
     */
    private final void clearListeners()
    {
        if (permissionListeners != null)
        {
            permissionListeners.clear();
        }

        if (resultListeners != null)
        {
            resultListeners.clear();
        }

        if (viewListeners != null)
        {
            viewListeners.clear();
        }

        if (lifecycleListeners != null)
        {
            for (final LifecycleCallbacks callback : lifecycleListeners)
            {
                if (callback instanceof LifecycleCallbacks.DestroyCallback)
                {
                    ((LifecycleCallbacks.DestroyCallback)callback).onDestroy3(this);
                }
            }
            lifecycleListeners.clear();
        }
    }

    /**
     * Removes every listener that is a View inside the given view, or the view itself. The index
     * only advances when nothing was removed, so the element that shifts into the slot is still
     * checked. Non-View listeners are always kept.
     */
    private static final void removeViewListenersFor(View view, List<?> listeners)
    {
        if (listeners != null)
        {
            int a = 0;

            while (a < listeners.size())
            {
                final Object currentListener;

                currentListener = listeners.get(a);
                if ((currentListener instanceof View) && isDescendantOf(view, (View)currentListener))
                {
                    if (ParserDebug.debug)
                    {
                        ParserDebug.logDebug(BaseActivity.class, "remove listener from activity: " + String.valueOf(currentListener));
                    }
                    listeners.remove(a);
                }
                else
                {
                    a++;
                }
            }
        }
    }

    /**
     * Same scan as removeViewListenersFor, but each removed DestroyCallback is first told through
     * onDestroy3 with the activity.
     */
    private static final void removeActivityListenersFor(View view, List<LifecycleCallbacks> listeners, BaseActivity activity)
    {
        if (listeners != null)
        {
            int a = 0;

            while (a < listeners.size())
            {
                final LifecycleCallbacks currentListener;

                currentListener = listeners.get(a);
                if ((currentListener instanceof View) && isDescendantOf(view, (View)currentListener))
                {
                    if (ParserDebug.debug)
                    {
                        ParserDebug.logDebug(BaseActivity.class, "remove listener from activity: " + String.valueOf(currentListener));
                    }
                    if (currentListener instanceof LifecycleCallbacks.DestroyCallback)
                    {
                        ((LifecycleCallbacks.DestroyCallback)currentListener).onDestroy3(activity);
                    }
                    listeners.remove(a);
                }
                else
                {
                    a++;
                }
            }
        }
    }

    /**
     * Removes the fragment through the framework fragment manager; commit schedules the change
     * rather than applying it immediately.
     */
    private final void removeFragment(Fragment fragment)
    {
        if (getFragmentManager() != null)
        {
            final FragmentTransaction transaction;

            transaction = getFragmentManager().beginTransaction();
            if (transaction != null)
            {
                transaction.remove(fragment);
                transaction.commit();
            }
        }
    }

    /**
     * Container id 0 attaches the fragment without placing it in any view. The fragment is
     * returned even when no manager or transaction was available, in which case it was never
     * added.
     */
    private final <T extends Fragment> T addFragment(T fragment)
    {
        if (getFragmentManager() != null)
        {
            final FragmentTransaction transaction;

            transaction = getFragmentManager().beginTransaction();
            if (transaction != null)
            {
                transaction.add(0, fragment);
                transaction.commit();
            }
        }

        return fragment;
    }

    /**
     * Adds the fragment and records it in the holder at the given position, creating the holder
     * for the first one. saveState2 later persists the holder.
     */
    public final <T extends RetainedFragment> T addFragmentAt(int position, T fragment)
    {
        final T newFragment;

        newFragment = addFragment(fragment);

        if (fragmentHolder == null)
        {
            fragmentHolder = new FragmentStack();
        }
        fragmentHolder.putAtIndex(position, newFragment);

        return newFragment;
    }

    /**
     * While permissions are being dispatched the list must not shift under the dispatch loop, so
     * the slot is set to null and compacted afterwards. At other times the listener is removed
     * directly. Returns false for null or unknown listeners.
     */
    public final boolean removePermissionListener(PermissionResultListener listener)
    {
        final boolean removed;

        if ((listener == null) || (permissionListeners == null))
        {
            removed = false;
        }
        else if (handlingPermissions)
        {
            final int index;

            index = permissionListeners.indexOf(listener);
            if (CollectionUtils.hasIndex(permissionListeners, index))
            {
                permissionListeners.set(index, null);
                removed = true;
            }
            else
            {
                removed = false;
            }
        }
        else
        {
            removed = permissionListeners.remove(listener);
        }

        return removed;
    }

    /**
     * Adds the fragment and records it in the holder under the tag, creating the holder for the
     * first one, so getFragmentByTag can find it again.
     */
    public final <T extends RetainedFragment> T addFragmentByTag(String tag, T fragment)
    {
        final T newFragment;

        newFragment = addFragment(fragment);
        if (fragmentHolder == null)
        {
            fragmentHolder = new FragmentStack();
        }
        fragmentHolder.put(tag, newFragment);

        return newFragment;
    }

    /**
     * Drains deferred restore work on the UI thread and releases the saved bundle; after this,
     * addStateSaver no longer restores anything. stateRestorer is checked again inside the
     * runnable, because an earlier posted call may already have drained and cleared it.
     */
    protected final void runPendingRunnable()
    {
        if (stateRestorer != null)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public final void run()
                {
                    if (stateRestorer != null)
                    {
                        if (ParserDebug.debug)
                        {
                            ParserDebug.logDebug(this, "runRunnableHolder()");
                        }
                        stateRestorer.runPending();
                    }
                    stateRestorer = null;
                }
            });
        }
        savedState = null;
    }

    /**
     * Alias of registerLifecycleListener.
     */
    public final boolean addLifecycleListener(LifecycleCallbacks listener)
    {
        return registerLifecycleListener(listener);
    }

    public void setResultBuilder(int resultCode, IntentBundle bundle)
    {
        setResult(resultCode, bundle.getIntentOrNull());
    }

    /**
     * Rejects null and any listener already present, so each listener is notified at most once per
     * lifecycle event.
     */
    public final boolean registerLifecycleListener(LifecycleCallbacks listener)
    {
        final boolean added;

        if (listener == null)
        {
            added = false;
        }
        else
        {
            if (lifecycleListeners == null)
            {
                lifecycleListeners = new ArrayList<LifecycleCallbacks>();
            }

            if (lifecycleListeners.contains(listener))
            {
                added = false;
            }
            else
            {
                lifecycleListeners.add(listener);
                added = true;
            }
        }

        return added;
    }

    /**
     * A null actionData sets the result with no intent.
     */
    public void setResultWith(int resultCode, ActionData actionData)
    {
        setResult(resultCode, (actionData == null) ? null : actionData.getIntentOrNull());
    }

    /**
     * Duplicates are rejected by equality. Every listener in this list receives each
     * onActivityResult, whatever the others do.
     */
    public final boolean addResultListener(ActivityResultListener listener)
    {
        final boolean added;

        if (resultListeners == null)
        {
            resultListeners = new ArrayList<ActivityResultListener>();
        }

        if (resultListeners.contains(listener))
        {
            added = false;
        }
        else
        {
            resultListeners.add(listener);
            added = true;
        }

        return added;
    }

    /**
     * The View bound lets removeListenersFor find and drop the handler when its view subtree goes
     * away. Duplicates are rejected.
     */
    public final <E extends View & ResultHandler> boolean addViewListener(E listener)
    {
        final boolean added;

        if (viewListeners == null)
        {
            viewListeners = new ArrayList<ResultHandler>();
        }

        if (viewListeners.contains(listener))
        {
            added = false;
        }
        else
        {
            viewListeners.add(listener);
            added = true;
        }

        return added;
    }

    /**
     * Null and duplicate listeners are rejected. A listener added during a dispatch is not called
     * for that result, because the loop uses the size taken before it started.
     */
    public final boolean addPermissionListener(PermissionResultListener listener)
    {
        final boolean added;

        if (listener == null)
        {
            added = false;
        }
        else
        {
            if (permissionListeners == null)
            {
                permissionListeners = new ArrayList<PermissionResultListener>();
            }

            if (permissionListeners.contains(listener))
            {
                added = false;
            }
            else
            {
                permissionListeners.add(listener);
                added = true;
            }
        }

        return added;
    }

    /**
     * The saver is restored at once if registered while the saved bundle is still held, that is
     * during onCreate of a recreated activity. It is saved on every onSaveInstanceState.
     */
    public final boolean addStateSaver(String key, StateSaver saver)
    {
        return addInstanceState(key, saver);
    }

    /**
     * Returning false keeps savedState and the deferred restore work alive after onCreate. The
     * subclass must then call runPendingRunnable itself, or queued WebView and StateSaver work is
     * never run.
     */
    protected boolean shouldRunPending()
    {
        return true;
    }

    /**
     * Subclass hook for every result, from onActivityResult and handleResult. It runs before view
     * handlers are offered the result.
     */
    protected void onResultReceived(int requestCode, int resultCode, Intent data)
    {

    }

    /**
     * Forwards an externally obtained result to onResultReceived with resultCode 0, the value of
     * Activity.RESULT_CANCELED. Request code 0 is ignored.
     */
    public final void handleResult(int requestCode, Intent data)
    {
        if (requestCode != 0)
        {
            onResultReceived(requestCode, 0, data);
        }
    }

    /**
     * No listener is registered here, so the result only reaches existing permission listeners and
     * onPermissionsResult2. resultPending stays true until onPermissionsResultInternal runs.
     */
    public final void requestPermissionsNow(int requestCode, List<PermissionUtils.Permission> permissions)
    {
        resultPending = true;
        PermissionUtils.requestPermissionNames(this, requestCode, PermissionUtils.Permission.namesOf(permissions));
    }

    /**
     * Registers a one-shot wrapper for the listener before requesting, so it is in place when the
     * result arrives. Returns false and requests nothing when the listener is null.
     */
    public final boolean requestPermissionsWith(int requestCode, ArrayActionListener listener, List<PermissionUtils.Permission> permissions)
    {
        final boolean handled;

        if (listener == null)
        {
            handled = false;
        }
        else
        {
            addPermissionListener(createPermissionListener(requestCode, listener));
            resultPending = true;
            PermissionUtils.requestPermissionList(this, requestCode, permissions);
            handled = true;
        }

        return handled;
    }

    /**
     * Array variant of requestPermissionsWith, with the same registration order and null handling.
     */
    public final boolean requestPermissionsWithArray(int requestCode, ArrayActionListener listener, PermissionUtils.Permission... permissions)
    {
        final boolean handled;

        if (listener == null)
        {
            handled = false;
        }
        else
        {
            addPermissionListener(createPermissionListener(requestCode, listener));
            resultPending = true;
            PermissionUtils.requestPermissions(this, requestCode, permissions);
            handled = true;
        }

        return handled;
    }

    protected final <E extends View> E findViewOfClass2(Class<? extends E> cls)
    {
        return ViewUtils.findViewOfType(findContentView(), cls, true);
    }

    protected final <E extends View> E findViewByIdCast(int id)
    {
        final View v;

        v = findViewById(id);

        return (E)((v == null) ? null : v);
    }

    public final <E extends View> E getContentView2()
    {
        return this.<E>findContentView();
    }

    /**
     * Defaults to the content frame. Subclasses can return another view to be made focusable in
     * onCreate.
     */
    protected View getMainView()
    {
        return this.getContentView2();
    }

    /**
     * Created lazily once. The second null check inside the lock stops two threads that both saw
     * null from creating two instances.
     */
    public final ImageLoader getSharedHelper()
    {
        if (sharedHelper == null)
        {
            synchronized (this)
            {
                if (sharedHelper == null)
                {
                    sharedHelper = ImageLoader.createFor(this);
                }
            }
        }

        return sharedHelper;
    }

    /**
     * Wraps the intent present at the first call and caches it, so later setIntent calls are not
     * reflected.
     */
    public final IntentBundle getIntentBuilder()
    {
        if (intentBuilder == null)
        {
            intentBuilder = new IntentBundle(this, getIntent());
        }

        return intentBuilder;
    }

    /**
     * Builds tint settings from theme attributes. A resolved color of 0 is treated as unset and
     * leaves that bar's defaults, so a fully transparent color cannot be applied this way.
     */
    protected SystemBarTint createSystemBarConfig()
    {
        final SystemBarTint config;
        final int appBarColor;
        final int navColor;

        config = new SystemBarTint();

        appBarColor = ViewUtils.getColor(this, ThemeAttrs.statusBarColorAttr);
        if (appBarColor != 0)
        {
            config.getStatusBarColors().setColor(appBarColor);
        }

        navColor = ViewUtils.getColor(this, ThemeAttrs.navigationBarColorAttr);
        if (navColor != 0)
        {
            config.getNavigationBarColors().setColor(navColor);
        }

        return config;
    }

    /**
     * Returns the framework content frame (android.R.id.content) from the decor view, or null when
     * the activity has no window.
     */
    public final <E extends View> E findContentView()
    {
        final Window window;

        window = getWindow();

        return window == null ? null : (E)window.getDecorView().findViewById(android.R.id.content);
    }

    public final <T extends RetainedFragment> T getFragmentByTag(String tag)
    {
        return fragmentHolder == null ? null : fragmentHolder.<T>get(tag);
    }

    /**
     * Opt-in for making the main view focusable in onCreate. It only takes effect when
     * shouldHandleBack also returns true.
     */
    protected boolean usesFocusableView()
    {
        return false;
    }

    /**
     * True when onCreate received a saved bundle, that is when the activity is being recreated.
     */
    public final boolean isRestored()
    {
        return hasSavedState;
    }

    public final boolean hasCallingActivity()
    {
        return getCallingActivity() != null;
    }

    /**
     * Three paths. An activity already finishing goes straight to finishInternal. A pending exit
     * from the launch extra uses finishAfterTransition on Lollipop and above; that method clears
     * the flag, so the framework's later call back into finish() reaches finishInternal. Otherwise
     * finishInternal runs directly.
     */
    @Override
    public final void finish()
    {
        if (ParserDebug.debug)
        {
            ParserDebug.logWarn(this, "finish()");
        }
        if (isFinishing())
        {
            finishInternal();
        }
        else if (exitPending)
        {
            exitPending = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                finishAfterTransition();
            }
            else
            {
                finishInternal();
            }
        }
        else
        {
            finishInternal();
        }
    }

    /**
     * Clears exitPending and runs finalizeActivity before the framework starts the exit
     * transition.
     */
    @Override
    public final void finishAfterTransition()
    {
        if (ParserDebug.debug)
        {
            ParserDebug.logWarn(this, "finishAfterTransition()");
        }
        exitPending = false;
        finalizeActivity();
        super.finishAfterTransition();
    }

    @Override
    public final Context getContext()
    {
        return this;
    }

    /**
     * Lazily creates one AppContext for this activity and returns the same instance afterwards.
     */
    @Override
    public final AppContext getThreadSafeContext()
    {
        if (threadSafeContext == null)
        {
            threadSafeContext = new AppContext(this);
        }

        return threadSafeContext;
    }

    /**
     * Offers the result to view handlers in registration order and stops at the first one that
     * returns true. With no handlers registered it reports false.
     */
    protected boolean dispatchResult(int requestCode, int resultCode, ActionData data)
    {
        final boolean handled;

        if (viewListeners == null)
        {
            handled = false;
        }
        else
        {
            boolean res;

            res = false;
            for (final ResultHandler currentListener : viewListeners)
            {
                if (currentListener.handle(this, requestCode, resultCode, data))
                {
                    res = true;
                    break;
                }
            }

            handled = res;
        }

        return handled;
    }

    /**
     * Subclasses return true to make back first clear focus from an EditText, and, together with
     * usesFocusableView, to make the main view focusable at creation.
     */
    protected boolean shouldHandleBack()
    {
        return false;
    }

    /**
     * Hook called once from onCreate with the saved bundle (null on a first start) and with the
     * object and type passed through the launch extras.
     */
    protected void restoreObject(Bundle savedState, Object extra, int extraType)
    {

    }

    /**
     * Receives null on a first start. Overrides must call super to keep resultPending restored
     * from PENDING_RESULT_KEY.
     */
    protected void restoreState(ActivityDocument document)
    {
        if (document != null)
        {
            resultPending = document.getBoolean(PENDING_RESULT_KEY);
        }
    }

    /**
     * Default exit animation, used after finishing and after an unconsumed back press. Overriding
     * replaces the push transition.
     */
    protected void finalizeActivity()
    {
        ViewAnimations.applyPushTransition(this);
    }

    /**
     * Notifies CreateCallback listeners through onCreate, clears the fragment holder, then
     * finishes and runs finalizeActivity. Listeners must not change lifecycleListeners inside this
     * callback, since the for-each iterator would throw ConcurrentModificationException.
     */
    protected void finishInternal()
    {
        if (lifecycleListeners != null)
        {
            for (final LifecycleCallbacks currentListener : lifecycleListeners)
            {
                if (currentListener instanceof LifecycleCallbacks.CreateCallback)
                {
                    ((LifecycleCallbacks.CreateCallback)currentListener).onCreate(this);
                }
            }
        }

        if (fragmentHolder != null)
        {
            fragmentHolder.clear();
        }
        super.finish();
        finalizeActivity();
    }

    /**
     * Dispatches a permission result to the registered listeners, then logs the outcome and calls
     * onPermissionsResult2 with the combined granted flag. Each listener's slot is nulled before
     * it runs and put back only if it returns false, so a listener that handles the result is
     * dropped. oldHandling supports nested dispatch: only the outermost call compacts the null
     * slots.
     */
    public final void onPermissionsResultInternal(int requestCode, String[] permissions, int[] grantResults, boolean settings)
    {
        final boolean granted;
        boolean oldHandling;

        resultPending = false;
        oldHandling = handlingPermissions;
        handlingPermissions = true;
        if (permissionListeners != null)
        {
            final int size;

            // listeners are nulled while dispatching so they may remove themselves; the list is compacted afterwards
            size = permissionListeners.size();
            // Looping only to the size taken before dispatch skips listeners that callbacks
            // append, until the next result.
            for (int a = 0; a < size; a++)
            {
                final PermissionResultListener currentListener;

                currentListener = permissionListeners.get(a);
                if (currentListener != null)
                {
                    permissionListeners.set(a, null);
                    if (!currentListener.onPermissionResult(this, requestCode, permissions, grantResults, settings))
                    {
                        permissionListeners.set(a, currentListener);
                    }
                }
            }

            if (!oldHandling)
            {
                int a = 0;

                while (a < permissionListeners.size())
                {
                    if (permissionListeners.get(a) == null)
                    {
                        permissionListeners.remove(a);
                    }
                    else
                    {
                        a++;
                    }
                }
            }
        }

        handlingPermissions = oldHandling;
        // Computed after dispatch; the one-shot listeners compute the same flag themselves.
        granted = PermissionUtils.isAllGranted(permissions, grantResults, settings);

        if (ParserDebug.debug)
        {
            final int resultCount;
            final int size;

            resultCount = (grantResults == null) ? 0 : grantResults.length;
            size = Math.max(ArrayUtils.sizeOf(permissions), resultCount);

            ParserDebug.logDebug(this, "onPermissionsRequest (succeeded: " + granted + ", manual: " + settings + ", size: " + size + ")");

            for (int a = 0; a < size; a++)
            {
                final String result;

                result = (a < resultCount) ? MathUtils.intToString(grantResults[a]) : "N/A";
                ParserDebug.logDebug(this, "permission (" + a + "): " + StringUtils.nullToEmpty(ArrayUtils.getOrNull(permissions, a)) + " - " + result);
            }
        }

        onPermissionsResult2(requestCode, permissions, grantResults, granted, settings);
    }

    /**
     * Subclass hook. granted is PermissionUtils.isAllGranted for the whole request, and settings
     * is the flag passed to onPermissionsResultInternal.
     */
    @SuppressLint("MissingPermission")
    public void onPermissionsResult2(int requestCode, String[] permissions, int[] grantResults, boolean granted, boolean settings)
    {

    }

    /**
     * Sends the result to every ActivityResultListener whatever they do with it, then to
     * onResultReceived, then to view handlers until one claims it. An unclaimed code is only
     * logged when ParserDebug.debug is set.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (ParserDebug.debug)
        {
            ParserDebug.logDebug(this, "onActivityResult()");
        }

        if (resultListeners != null)
        {
            for (final ActivityResultListener currentListener : resultListeners)
            {
                currentListener.onActivityResult(this, requestCode, resultCode, data);
            }
        }

        onResultReceived(requestCode, resultCode, data);

        if (!dispatchResult(requestCode, resultCode, ActionData.fromIntent(this, data)) && ParserDebug.debug)
        {
            ParserDebug.logVerbose(this, "requestCode \"" + requestCode + "\" not handled!");
        }
    }

    /**
     * When shouldHandleBack is on and an EditText has focus, the keyboard is hidden and focus is
     * cleared; if clearing focus succeeds, the press is consumed. In every other case the default
     * back handling runs, followed by finalizeActivity.
     */
    @Override
    public void onBackPressed()
    {
        if (ParserDebug.debug)
        {
            ParserDebug.logWarn(this, "onBackPressed()");
        }

        final boolean treatedByViews;

        if (shouldHandleBack())
        {
            final View focusedView;

            focusedView = getCurrentFocus();
            if (focusedView instanceof EditText)
            {
                ViewUtils.hideSoftInput(focusedView);
                treatedByViews = ViewUtils.clearActivityFocus(this);
            }
            else
            {
                treatedByViews = false;
            }
        }
        else
        {
            treatedByViews = false;
        }

        if (!treatedByViews)
        {
            super.onBackPressed();
            finalizeActivity();
        }
    }

    /**
     * Order matters. The saved bundle is stored before super.onCreate, so state registered while
     * the framework restores can be restored at once. runPendingRunnable comes last, so savers
     * registered in restoreState or restoreObject are still restored before the bundle is
     * released.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        final int extraType;
        final boolean intentFinishing;
        final int extraIndex;
        final Object extra;
        final ActivityDocument document;

        if (ParserDebug.debug)
        {
            ParserDebug.logWarn(this, "onCreate(): " + savedInstanceState);
        }

        savedState = savedInstanceState;
        hasSavedState = (savedInstanceState != null);

        super.onCreate(savedInstanceState);

        if (!AndroidAppUtils.minifyEnabled)
        {
            Log.wtf(LOG_TAG, "MinifyEnabled may not activated. Please check the app grade file to set MinifyEnabled!");
        }

        // Missing extras fall back to index -1 and type 0, and index -1 makes ObjectHolder return
        // null.
        extraIndex = getIntentBuilder().getInt("csActivityObjectIndex", -1);
        extraType = getIntentBuilder().getInt("csActivityObjectType", 0);
        intentFinishing = getIntentBuilder().getBoolean(FINISHING_KEY);
        exitPending = intentFinishing;
        extra = ObjectHolder.getObject(extraIndex);

        // Without a saved bundle there is no document, so the fragment holder starts as null and
        // restoreState receives null.
        document = (savedInstanceState == null) ? null : new ActivityDocument(this, savedInstanceState, FRAGMENT_STATE_KEY, RECREATE_KEY);
        fragmentHolder = (document == null) ? null : document.getCache();
        restoreState(document);
        restoreObject(savedInstanceState, extra, extraType);
        applyWindowStyle();
        applyThemeMode();
        // Before API 28, a recreated window whose state bits are STATE_HIDDEN is switched to
        // STATE_UNCHANGED while the adjust bits are kept. For example, 0x12 (ADJUST_RESIZE |
        // STATE_HIDDEN) splits into 0x10 and 0x02 and becomes 0x11.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.P) && (savedInstanceState != null))
        {
            final Window window;

            window = getWindow();
            if (window != null)
            {
                final WindowManager.LayoutParams params;

                params = window.getAttributes();
                if (params != null)
                {
                    final int masked;
                    int softInput;

                    softInput = params.softInputMode;
                    masked = softInput & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE;
                    softInput = softInput & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE;
                    if (softInput == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                    {
                        if (ParserDebug.debug)
                        {
                            ParserDebug.logDebug(this, "Bugfix API < 28 bug for softInputState state hidden when recreating");
                        }
                        window.setSoftInputMode(masked | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
                    }
                }
            }
        }
        // The main view is made focusable only when usesFocusableView and shouldHandleBack both
        // return true.
        if (usesFocusableView())
        {
            final View mainView;

            mainView = getMainView();
            if (mainView != null)
            {
                if (shouldHandleBack())
                {
                    mainView.setFocusable(true);
                    mainView.setFocusableInTouchMode(true);
                }
            }
        }
        if (shouldRunPending())
        {
            runPendingRunnable();
        }
    }

    /**
     * Unregisters from InterruptRegistry and clears listeners before super.onDestroy, so
     * DestroyCallback listeners run ahead of the framework destroy step.
     */
    @Override
    protected void onDestroy()
    {
        if (ParserDebug.debug)
        {
            ParserDebug.logWarn(this, "onDestroy()");
        }
        InterruptRegistry.unregisterListener(this);
        clearListeners();
        super.onDestroy();
    }

    /**
     * ResumeCallback listeners get onResume4 before the framework pause runs. The for-each
     * iterator requires that they leave the list unchanged.
     */
    @Override
    protected void onPause()
    {
        if (ParserDebug.debug)
        {
            ParserDebug.logWarn(this, "onPause()");
        }
        if (lifecycleListeners != null)
        {
            for (final LifecycleCallbacks currentListener : lifecycleListeners)
            {
                if (currentListener instanceof LifecycleCallbacks.ResumeCallback)
                {
                    ((LifecycleCallbacks.ResumeCallback)currentListener).onResume4(this);
                }
            }
        }
        super.onPause();
    }

    /**
     * StartCallback listeners are called before super.onPostCreate. The list is walked by index
     * with the size rechecked on every pass, so callbacks may add or remove listeners without an
     * iterator exception. Each call is wrapped, so one failing listener does not stop the rest.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        if (ParserDebug.debug)
        {
            ParserDebug.logWarn(this, "onPostCreate()");
        }
        if (lifecycleListeners != null)
        {
            try
            {
                for (int a = 0; a < CollectionUtils.sizeOrZero(lifecycleListeners); a++)
                {
                    final LifecycleCallbacks.StartCallback currentListener;

                    currentListener = AndroidAppUtils.cast(CollectionUtils.getOrNull(lifecycleListeners, a), LifecycleCallbacks.StartCallback.class);
                    if (currentListener != null)
                    {
                        try
                        {
                            currentListener.onStart(this);
                        }
                        catch (Exception e)
                        {
                            ParserDebug.logError(this, e, true);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                ParserDebug.logError(this, e, true);
            }
        }
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Results coming from the framework always carry settings=false.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        onPermissionsResultInternal(requestCode, permissions, grantResults, false);
    }

    /**
     * StopCallback listeners get onStop2 after the framework resume, with the same index walk and
     * per-listener error logging as onPostCreate.
     */
    @Override
    protected void onResume()
    {
        if (ParserDebug.debug)
        {
            ParserDebug.logWarn(this, "onResume()");
        }
        super.onResume();
        if (lifecycleListeners != null)
        {
            try
            {
                for (int a = 0; a < CollectionUtils.sizeOrZero(lifecycleListeners); a++)
                {
                    final LifecycleCallbacks.StopCallback currentListener;

                    currentListener = AndroidAppUtils.cast(CollectionUtils.getOrNull(lifecycleListeners, a), LifecycleCallbacks.StopCallback.class);
                    if (currentListener != null)
                    {
                        try
                        {
                            currentListener.onStop2(this);
                        }
                        catch (Exception e)
                        {
                            ParserDebug.logError(this, e, true);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                ParserDebug.logError(this, e, true);
            }
        }
    }

    /**
     * Writes registered view and saver state straight into outState, after the framework's own
     * state. Then, through BundleState, it adds the recreation flag and whatever saveState2
     * writes.
     */
    @Override
    protected final void onSaveInstanceState(Bundle outState)
    {
        if (ParserDebug.debug)
        {
            ParserDebug.logDebug(this, "onSaveInstanceState()");
        }
        super.onSaveInstanceState(outState);
        if (outState != null)
        {
            if (instanceStateHolder != null)
            {
                instanceStateHolder.saveInstanceState(outState);
            }

            final BundleState state;
            state = new BundleState(this, outState);
            if (recreating)
            {
                state.putBoolean(RECREATE_KEY, true);
            }
            saveState2(state);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState)
    {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onStart()
    {
        if (ParserDebug.debug)
        {
            ParserDebug.logDebug(this, "onStart()");
        }
        super.onStart();
    }

    /**
     * PauseCallback listeners get onPause4 before the framework stop. As in onPause, they must not
     * change the list during the call.
     */
    @Override
    protected void onStop()
    {
        if (ParserDebug.debug)
        {
            ParserDebug.logWarn(this, "onStop()");
        }
        if (lifecycleListeners != null)
        {
            for (final LifecycleCallbacks currentListener : lifecycleListeners)
            {
                if (currentListener instanceof LifecycleCallbacks.PauseCallback)
                {
                    ((LifecycleCallbacks.PauseCallback)currentListener).onPause4(this);
                }
            }
        }
        super.onStop();
    }

    /**
     * Overrides must call super, or the fragment holder and the pending-result flag are lost on
     * recreation.
     */
    protected void saveState2(BundleState state)
    {
        if (fragmentHolder != null)
        {
            state.putHolder(FRAGMENT_STATE_KEY, fragmentHolder.saveToActivity(this));
        }

        state.putBoolean(PENDING_RESULT_KEY, resultPending);
    }

    /**
     * A recreated activity gets the push transition, and a fresh start gets the modal one.
     */
    protected void applyThemeMode()
    {
        if (isRestored())
        {
            ViewAnimations.applyPushTransition(this);
        }
        else
        {
            ViewAnimations.applyModalTransition(this);
        }
    }

    /**
     * Empties the fragment holder and sets recreating, so the following save marks RECREATE_KEY,
     * then asks the framework to recreate the activity.
     */
    public final void recreateForConfigChange()
    {
        if (ParserDebug.debug)
        {
            ParserDebug.logDebug(this, "recreateForConfigurationChange()");
        }
        if (fragmentHolder != null)
        {
            fragmentHolder.clear();
        }
        recreating = true;
        this.recreate();
    }

    /**
     * Drops every listener that is a View inside the given subtree from all four lists. Only
     * lifecycle listeners get onDestroy3 before removal.
     */
    protected final void removeListenersFor(View view)
    {
        removeViewListenersFor(view, permissionListeners);
        removeViewListenersFor(view, resultListeners);
        removeViewListenersFor(view, viewListeners);
        removeActivityListenersFor(view, lifecycleListeners, this);
    }

    /**
     * Does nothing when the holder is missing or has no fragment at that position.
     */
    public final void removeFragmentAt(int position)
    {
        final Fragment oldFragment;

        if (fragmentHolder != null)
        {
            oldFragment = fragmentHolder.removeAt(position);
            if (oldFragment != null)
            {
                removeFragment(oldFragment);
            }
        }
    }

    /**
     * A null listener and a missing list both yield false.
     */
    public final boolean removeLifecycleListener(LifecycleCallbacks listener)
    {
        return (listener == null) ? false : ((lifecycleListeners != null) && lifecycleListeners.remove(listener));
    }

    /**
     * Returns false when no handler list exists yet or the handler is not in it.
     */
    public final boolean removeViewListener(ResultHandler listener)
    {
        return (viewListeners != null) && viewListeners.remove(listener);
    }

    /**
     * Static lookup of objects by index for the launch extra csActivityObjectIndex. The list is
     * static, so every activity in the process shares it. Any index outside the list, including
     * the default -1, yields null.
     */
    private static final class ObjectHolder
    {
        private static final List<Object> objects = new ArrayList<>();

        private static final Object getObject(int index)
        {
            final Object object;

            if ((index < 0)  || (index >= objects.size()))
            {
                object = null;
            }
            else
            {
                object = objects.get(index);
            }

            return object;
        }
    }
}
