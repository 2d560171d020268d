/*
 * Hosts a delegate object that is created at runtime from a class name carried in the launching
 * intent, and forwards lifecycle, result, permission, back and state callbacks to it. createIntent
 * stores the class name. restoreState reads it back, creates the delegate within the bound from
 * getItemClass, binds it to the activity and lets it read saved state through its own class
 * loader. While there is no delegate, most overrides fall back to BaseActivity. If creation fails,
 * the activity shows an error and finishes.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import app.article.ActivityDocument;
import app.article.AndroidAppUtils;
import app.article.BundleState;
import app.article.IntentBundle;
import app.article.ParserDebug;
import app.res.misc.IdRes;
import de.zentedor.tools.ui.fragment.ActionData;
import de.zentedor.tools.ui.fragment.DialogDelegate;
import de.zentedor.tools.ui.systembar.SystemBarTint;

public abstract class CsReflectedActivity<ReflectedType extends ActivityDelegate> extends BaseActivity {

  /**
   * Extras key for the delegate's class name. putItemClass writes it, and restoreState reads it
   * from the same intent data.
   */
  private static final int ITEM_CLASS_KEY = IdRes.itemClass;
  /**
   * Stays null until restoreState builds the delegate. It is set back to null when onCreate2
   * throws and in onDestroy, so every callback checks it first.
   */
  private ReflectedType reflectedItem = null;

  /**
   * Builds a launch intent for targetClass that carries the delegate class name, so the started
   * activity knows what to create. The nested hosts wrap this call with their own class as the
   * target.
   */
  protected static IntentBundle createIntent(Context context, Class<? extends CsReflectedActivity> targetClass, Class<? extends ActivityDelegate> itemClass) {
    final IntentBundle res = new IntentBundle(context, targetClass);
    putItemClass(itemClass, res);
    return res;
  }

  private final static void putItemClass(Class<? extends ActivityDelegate> itemClass, IntentBundle intentData) {
    intentData.putString(ITEM_CLASS_KEY, AndroidAppUtils.getClassName(itemClass));
  }

  /**
   * A null exception has no message, so a fixed platform string is shown instead. In both cases
   * the activity then ends through the base class finish.
   */
  private final void finishWithError(Exception exception) {
    if (exception == null) {
      ViewUtils.showToast(this, android.R.string.httpErrorUnsupportedScheme, android.widget.Toast.LENGTH_SHORT);
    } else {
      ViewUtils.showToastText(this, exception.getLocalizedMessage(), android.widget.Toast.LENGTH_SHORT);
    }
    super.finish();
  }

  @Override
  public final void setResultWith(int result, ActionData actionData) {
    final ReflectedType reflectedItem = this.reflectedItem;
    if (reflectedItem != null) {
      reflectedItem.setResult2(result, actionData);
    } else {
      super.setResultWith(result, actionData);
    }
  }

  protected abstract Class<? extends ReflectedType > getItemClass();

  @Override
  protected final View getMainView() {
    final ReflectedType reflectedItem = this.reflectedItem;
    if (reflectedItem != null) {
      return reflectedItem.getDefaultView();
    } else {
      return super.getMainView();
    }
  }

  @Override
  protected final SystemBarTint createSystemBarConfig() {
    final ReflectedType reflectedItem = this.reflectedItem;
    final SystemBarTint res = (reflectedItem == null) ? null : reflectedItem.getStyle();
    return (res != null) ? res : super.createSystemBarConfig();
  }

  @Override
  protected final boolean usesFocusableView() {
    final ReflectedType reflectedItem = this.reflectedItem;
    return (reflectedItem == null) ? super.usesFocusableView() : reflectedItem.isBackHandled();
  }

  @Override
  protected final boolean dispatchResult(int requestCode, int resultCode, ActionData actionData) {
    final ReflectedType reflectedItem = this.reflectedItem;
    // Returns true only when the delegate consumes the result. If there is no delegate, or it
    // returns false, the base class handles the result and its return value is passed on.
    if ((reflectedItem != null) && reflectedItem.onActivityResult2(requestCode, resultCode, actionData)) {
      if (ParserDebug.debug) { ParserDebug.logDebug(reflectedItem, "onActivityResult succeeded"); }
    } else {
      return super.dispatchResult(requestCode, resultCode, actionData);
    }
    return true;
  }

  @Override
  protected final boolean shouldHandleBack() {
    final ReflectedType reflectedItem = this.reflectedItem;
    return (reflectedItem == null) ? super.shouldHandleBack() : reflectedItem.keepAlive();
  }

  @Override
  protected final void restoreState(ActivityDocument state) {
    // Base state is restored before the delegate exists. The class name comes from the intent data
    // of getIntentBuilder, not from the saved state.
    super.restoreState(state);
    final IntentBundle intentData = this.getIntentBuilder();
    final String itemName = intentData.getString(ITEM_CLASS_KEY);
    reflectedItem = AndroidAppUtils.createInstanceByName(this.getItemClass(), itemName);
    // When createInstanceByName yields null, the activity finishes with the generic message. All
    // later callbacks then take their no-delegate paths.
    if (reflectedItem == null) {
      if (ParserDebug.debug) { ParserDebug.logInfo(this, "could not reflect item: " + itemName); }
      this.finishWithError(null);
    } else {
      reflectedItem.setActivity(this);
      try {
        // use the item's class loader while it reads its state, then restore the previous loaders
        final ClassLoader itemLoader = reflectedItem.getClass().getClassLoader();
        final ClassLoader extraLoader = intentData.getExtrasClassLoader();
        // Earlier loaders are swapped back only if they were captured. A null item loader changes
        // nothing, and the document loader is saved only when both a state and an item loader
        // exist.
        ClassLoader documentLoader = null;
        if (itemLoader != null) {
          intentData.setClassLoader2(itemLoader);
        }
        if ((state != null) && (itemLoader != null)) {
          documentLoader = state.getBundleClassLoader();
          state.setClassLoader2(itemLoader);
        }
        // The delegate reads its state while both the intent extras and the saved document resolve
        // classes through the delegate's own loader.
        reflectedItem.onCreate2(state);
        if ((state != null) && (documentLoader != null)) {
          state.setClassLoader2(documentLoader);
        }
        if (extraLoader != null) {
          intentData.setClassLoader2(extraLoader);
        }
      } catch (DialogDelegate e) {
        // The delegate is dropped before finishing, so later lifecycle callbacks run only base
        // behaviour. The message shown is the exception's localized text.
        ParserDebug.logError(this, e, true);
        reflectedItem = null;
        if (ParserDebug.debug) { ParserDebug.logInfo(this, "could not finish onCreateItem successfully: " + itemName); }
        this.finishWithError(e);
      }
    }
  }

  @Override
  protected final void finalizeActivity() {
    final ReflectedType reflectedItem = this.reflectedItem;
    // Base finalisation runs only for a delegate that exists and is not transparent, and is
    // skipped entirely without one. DefaultReflectedItem always reports transparent, so
    // finalisation never runs for it, and this check can also play its close transition.
    if ((reflectedItem != null) && !reflectedItem.isTransparent()) {
      super.finalizeActivity();
    }
  }

  @Override
  protected final void finishInternal() {
    final ReflectedType reflectedItem = this.reflectedItem;
    // An item that cannot exit blocks finishing by returning before super.finishInternal, so the
    // activity stays open. With no item, finishing proceeds.
    if (reflectedItem != null) {
      if (reflectedItem.canExit()) {
        this.reflectedItem.shouldRunPending();
      } else {
        if (ParserDebug.debug) {
          ParserDebug.logDebug(this, "reflected item is not finishable");
        }
        return;
      }
    }
    super.finishInternal();
  }

  @Override
  public final void onPermissionsResult2(int requestCode, String[] permissions, int[] grantResults, boolean passedByUser, boolean success) {
    // The delegate sees the permission result first. The base handler runs only when there is no
    // delegate or it returns false.
    if ((reflectedItem == null) || !reflectedItem.onPermissionsResult(requestCode, permissions, grantResults, passedByUser, success)) {
      super.onPermissionsResult2(requestCode, permissions, grantResults, passedByUser, success);
    }
  }

  @Override
  public final void onBackPressed() {
    if (ParserDebug.debug) { ParserDebug.logDebug(this, "onBackPressed()"); }
    if ((reflectedItem == null) || !reflectedItem.canGoBack()) {
      super.onBackPressed();
    }
  }

  @Override
  protected final void onDestroy() {
    if (reflectedItem != null) {
      reflectedItem.onDestroy2();
    }
    // The field is cleared before base teardown, so any override the base calls during onDestroy
    // sees no delegate.
    reflectedItem = null;
    super.onDestroy();
  }

  @Override
  protected final void onPause() {
    // In onPause, onStop, onUserLeaveHint and onPostCreate, the delegate is called before the base
    // class. In onStart and onResume it is called after, once the base has already started or
    // resumed.
    if (reflectedItem != null) {
      reflectedItem.onPause3();
    }
    super.onPause();
  }

  @Override
  protected final void onPostCreate(Bundle savedInstanceState) {
    if (reflectedItem != null) {
      reflectedItem.onLayoutReady();
    }
    super.onPostCreate(savedInstanceState);
  }

  @Override
  protected final void onResume() {
    super.onResume();
    if (reflectedItem != null) {
      reflectedItem.onResume3();
    }
  }

  @Override
  protected final void onStart() {
    super.onStart();
    if (reflectedItem != null) {
      reflectedItem.onStart2();
    }
  }

  @Override
  protected final void onStop() {
    if (reflectedItem != null) {
      reflectedItem.onStop();
    }
    super.onStop();
  }

  @Override
  protected final void onUserLeaveHint() {
    if (ParserDebug.debug) { ParserDebug.logDebug(this, "onUserLeaveHint()"); }
    if (reflectedItem != null) {
      reflectedItem.onUserLeave();
    }
    super.onUserLeaveHint();
  }

  @Override
  protected final void saveState2(BundleState outState) {
    // The base writes its state first, and the delegate then adds its own entries to the same
    // outState.
    super.saveState2(outState);
    if (reflectedItem != null) {
      reflectedItem.onSaveState(outState);
    }
  }

  @Override
  protected final void applyThemeMode() {
    // Theme mode is applied only when a delegate exists and its isNoHistory is false.
    // DefaultReflectedItem always answers true, and asking it may play the close transition.
    if ((reflectedItem != null) && !reflectedItem.isNoHistory()) {
      super.applyThemeMode();
    }
  }

  /**
   * Delegate base that always reports no-history and transparent, and supplies the default system
   * bar style. Each isNoHistory call, including the one inside isTransparent, plays the close
   * transition unless isCustomTransition returns true.
   */
  public static abstract class DefaultReflectedItem extends ActivityDelegate {

    @Override
    protected final boolean isTransparent() {
      return this.isNoHistory();
    }

    @Override
    protected final boolean isNoHistory() {
      if (!this.isCustomTransition()) {
        ViewAnimations.applyCloseTransition(this.getActivity());
      }
      return true;
    }

    protected boolean isCustomTransition() {
      return false;
    }

    @Override
    protected final SystemBarTint getStyle() {
      return SystemBarTint.createDefault();
    }
  }

  /**
   * Its bound is ActivityDelegate itself, so any delegate class name in the intent passes the type
   * check.
   */
  public static abstract class SimpleActivity extends CsReflectedActivity<ActivityDelegate> {
    @Override
    protected Class<ActivityDelegate> getItemClass() {
      return ActivityDelegate.class;
    }

    public final static class OsTransparent extends SimpleActivity {

      public static final IntentBundle createIntent(Context context, Class<? extends ActivityDelegate> itemClass) {
        return CsReflectedActivity.createIntent(context, OsTransparent.class, itemClass);
      }
    }

    public final static class OsLowTransparent extends SimpleActivity {
      public static final IntentBundle createIntent(Context context, Class<? extends ActivityDelegate> itemClass) {
        return CsReflectedActivity.createIntent(context, OsLowTransparent.class, itemClass);
      }
    }

  }
}
