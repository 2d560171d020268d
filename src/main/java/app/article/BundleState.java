/*
 * A BundleStore backed by an Android Bundle. Each protected read or write hook maps onto the
 * matching Bundle getter or putter, and fragments go through FragmentManager.putFragment and
 * getFragment. saveViewState and restoreViewState store a TextView's instance state under a
 * caller-chosen id.
 */
package app.article;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.TextView;

import java.util.ArrayList;

public class BundleState extends BundleStore<Bundle> {

  /**
   * The class loader is needed so Parcelable and Serializable values of app classes can be
   * unmarshalled when read back.
   */
  @Override
  public final void setClassLoader2(ClassLoader classLoader) {
    getBundle2().setClassLoader(classLoader);
  }

  public final Bundle getBundle2() {
    return super.getBundle();
  }

  /**
   * Starts with a fresh, empty Bundle.
   */
  public BundleState() {
    super("", (Bundle) new Bundle());
  }

  /**
   * Unlike the Bundle-only constructor, this one passes state to the superclass without replacing
   * a null.
   */
  public BundleState(Context context, Bundle state) {
    super(context, state);
  }

  public BundleState(Bundle state) {
    // A null state is swapped for a new Bundle so the hooks never operate on null.
    super("", (state != null) ? state : new Bundle());
  }

  public final ClassLoader getBundleClassLoader() {
    return getBundle2().getClassLoader();
  }

  @Override
  protected final boolean readBoolean(Bundle source, String key, boolean defaultValue) {
    return source.getBoolean(key, defaultValue);
  }

  @Override
  protected final Bundle readBundle(Bundle source, String key) {
    return source.getBundle(key);
  }

  @Override
  protected final <T extends Fragment> T readFragment(FragmentManager manager, Bundle source, String key) {
    // The cast is unchecked; a wrong T surfaces as a ClassCastException where the caller uses the
    // result.
    return (T) manager.getFragment(source, key);
  }

  @Override
  protected final int readInt(Bundle source, String key, int defaultValue) {
    return source.getInt(key, defaultValue);
  }

  @Override
  protected final Integer readInteger(Bundle source, String key) {
    // Pairs with writeInteger. The cast throws if the key holds a Serializable that is not an
    // Integer.
    return (Integer) source.getSerializable(key);
  }

  @Override
  protected final long readLong(Bundle source, String key, long defaultValue) {
    return source.getLong(key, defaultValue);
  }

  @Override
  protected final <Parceled extends Parcelable> Parceled readParcelable(Bundle source, String key) {
    return (Parceled) source.getParcelable(key);
  }

  @Override
  protected final <Parceled extends Parcelable> ArrayList<Parceled> readParcelableList(Bundle source, String key) {
    // Unchecked cast; element types are not verified.
    return (ArrayList<Parceled>) source.getParcelableArrayList(key);
  }

  @Override
  protected final String readString(Bundle source, String key) {
    return source.getString(key);
  }

  @Override
  protected final void writeInt(Bundle source, String key, int value) {
    source.putInt(key, value);
  }

  @Override
  protected final void writeLong(Bundle source, String key, long value) {
    source.putLong(key, value);
  }

  @Override
  protected final void writeBundle(Bundle source, String key, Bundle value) {
    source.putBundle(key, value);
  }

  @Override
  protected final void writeParcelable(Bundle source, String key, Parcelable value) {
    source.putParcelable(key, value);
  }

  @Override
  protected final void writeInteger(Bundle source, String key, Integer value) {
    // Stored as Serializable rather than int, so readInteger can return a boxed Integer or null.
    source.putSerializable(key, value);
  }

  @Override
  protected final void writeString(Bundle source, String key, String value) {
    source.putString(key, value);
  }

  @Override
  protected final void writeBoolean(Bundle source, String key, boolean value) {
    source.putBoolean(key, value);
  }

  @Override
  protected final void writeFragment(FragmentManager manager, Bundle source, String key, Fragment value) {
    // FragmentManager.putFragment requires the fragment to be currently added to that manager.
    manager.putFragment(source, key, value);
  }

  @Override
  protected final void writeParcelableList(Bundle source, String key, ArrayList<? extends Parcelable> value) {
    source.putParcelableArrayList(key, value);
  }

  @Override
  protected final void removeKey(Bundle source, String key) {
    source.remove(key);
  }

  /**
   * Does nothing when the widget is null or no state is saved under stateId. The id must match the
   * one passed to saveViewState.
   */
  public final void restoreViewState(final String stateId, TextView widget) {
    if (widget != null) {
      Parcelable state = getParcelable(stateId);
      if (state != null)
        widget.onRestoreInstanceState(state);
    }
  }

  public final void saveViewState(final String stateId, TextView widget) {
    if (widget != null)
      putParcelable(stateId, widget.onSaveInstanceState());
  }

}
