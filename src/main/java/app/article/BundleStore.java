/*
 * Typed get and put operations over a backing key-value object, where subclasses do the real reads
 * and writes through the abstract read and write hooks. Every keyed public method ends in a
 * String-key variant that adds the store's prefix before calling a hook. Int keys first become
 * their decimal text, so key 7 under prefix "app.x." is stored as "app.x.7". Object getters with a
 * default use it when the hook returns null. Required getters instead send the result to
 * DialogDelegate checks. Enums, enum sets and BundleState holders are stored through the int,
 * parcelable and bundle hooks.
 */
package app.article;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import app.util.EnumUtil;
import de.zentedor.tools.ui.fragment.DialogDelegate;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * BundleType is the backing container; only subclasses know its concrete form, and each hook
 * receives it as its first argument.
 */
public abstract class BundleStore<BundleType>
{
  /**
   * The one backing object every hook gets; it is final, so it is never replaced during the
   * store's lifetime.
   */
  private final BundleType bundle;
  /**
   * Added unchanged in front of every key; when empty, keys pass through as given.
   */
  private final String keyPrefix;

  /**
   * Derives the prefix from the package name, so stores built from the same context over one
   * backing object read and write the same keys.
   */
  BundleStore(Context context, BundleType bundle)
  {
    this(packagePrefix(context), bundle);
  }

  /**
   * Both constructors are package-private, so only subclasses inside app.article can create a
   * store.
   */
  BundleStore(String keyPrefix, BundleType bundle)
  {
    this.bundle = bundle;
    this.keyPrefix = keyPrefix;
  }

  private static final String packagePrefix(Context context)
  {
    String packageName = AndroidAppUtils.getPackageName2(context);
    // A null or empty package name gives an empty prefix, not a lone dot: "app.x" gives "app.x."
    // and an empty name gives "".
    return packageName != null && !packageName.isEmpty() ? packageName + "." : "";
  }

  public final <Parceled extends Parcelable> Parceled getParcelable(int key)
  {
    return getParcelableOr(key, null);
  }

  public final void restoreClassLoader(Context context)
  {
    this.setClassLoader2(context.getClassLoader());
  }

  public final <Parceled extends Parcelable> Parceled getParcelableOr(int key, Parceled defaultValue)
  {
    // An int key and the String of its digits reach the same entry: 5 and "5" both map to prefix +
    // "5", and -3 maps to prefix + "-3".
    return this.getParcelableOr("" + key, defaultValue);
  }

  public abstract void setClassLoader2(ClassLoader classLoader);

  protected abstract <Parceled extends Parcelable> Parceled readParcelable(
    BundleType bundle, String key
  );

  public final <Parceled extends Parcelable> Parceled getParcelable(String key)
  {
    return getParcelableOr(key, null);
  }

  public final <Parceled extends Parcelable> Parceled getParcelableOr(String key, Parceled defaultValue)
  {
    // The hook always sees the prefixed key; a stored null and an absent key both give
    // defaultValue.
    Parceled parcelable = readParcelable(bundle, prefixedKey(key));
    return parcelable != null ? parcelable : defaultValue;
  }

  protected abstract <Parceled extends Parcelable> ArrayList<Parceled> readParcelableList(
    BundleType bundle, String key
  );

  public final <Parceled extends Parcelable> ArrayList<Parceled> getParcelableListOr(
    String key, ArrayList<Parceled> defaultValue
  )
  {
    ArrayList<Parceled> list = readParcelableList(bundle, prefixedKey(key));
    return list != null ? list : defaultValue;
  }

  public final <Parceled extends Parcelable> ArrayList<Parceled> getParcelableList(int key)
  {
    return getParcelableList("" + key);
  }

  /**
   * Unlike getParcelableListOr, an absent list is not accepted and is rejected by
   * DialogDelegate.requireNonNull.
   */
  public final <Parceled extends Parcelable> ArrayList<Parceled> getParcelableList(String key)
  {
    ArrayList<Parceled> list = getParcelableListOr(key, null);
    DialogDelegate.requireNonNull(list);
    return list;
  }

  public final <Parceled extends Parcelable> Parceled getRequiredParcelable(int key)
  {
    return getRequiredParcelable("" + key);
  }

  public final <Parceled extends Parcelable> Parceled getRequiredParcelable(String key)
  {
    Parceled parcelable = getParcelable(key);
    DialogDelegate.requireNonNull(parcelable);
    return parcelable;
  }

  public final String getString(int key)
  {
    return getStringOr(key, null);
  }

  public final String getStringOr(int key, String defaultValue)
  {
    return getStringOrDefault("" + key, defaultValue);
  }

  protected abstract String readString(BundleType bundle, String key);

  public final String getString(String key)
  {
    return getStringOrDefault(key, null);
  }

  public final String getStringOrDefault(String key, String defaultValue)
  {
    String string = readString(bundle, prefixedKey(key));
    return string != null ? string : defaultValue;
  }

  public final String getStringOrEmpty(String key)
  {
    // A missing or null string comes back as "", so callers need no null check.
    return getStringOr(key, "");
  }

  public final String getStringOr(String key, String defaultValue)
  {
    return getStringOrDefault(key, defaultValue);
  }

  public final String getRequiredString(int key)
  {
    return getRequiredString("" + key);
  }

  public final String getRequiredString(String key)
  {
    // A missing key reaches requireNotEmpty as null.
    String string = getString(key);
    DialogDelegate.requireNotEmpty(string);
    return string;
  }

  public final void putInt(int key, int value)
  {
    this.putInt("" + key, value);
  }

  public final void putParcelable(int key, Parcelable value)
  {
    this.putParcelable("" + key, value);
  }

  public final void putHolder(int key, BundleState holder)
  {
    this.putHolder("" + key, holder);
  }

  public final void putEnum(int key, Enum<?> e)
  {
    this.putEnum("" + key, e);
  }

  public final void putInteger(int key, Integer integer)
  {
    this.putInteger("" + key, integer);
  }

  protected BundleType getBundle()
  {
    return bundle;
  }

  public final void putString(int key, String value)
  {
    this.putString("" + key, value);
  }

  /**
   * Public String-key methods expect unprefixed keys and apply this exactly once. Passing in a key
   * that already has the prefix doubles it, for example "app.x.app.x.7".
   */
  protected final String prefixedKey(String key)
  {
    return keyPrefix + key;
  }

  public final void putBoolean(int key, boolean value)
  {
    this.putBoolean("" + key, value);
  }

  public final boolean getBoolean(int key)
  {
    return getBoolean(key, false);
  }

  protected abstract void writeInt(BundleType bundle, String key, int value);

  public final boolean getBoolean(int key, boolean defaultValue)
  {
    return this.getBoolean("" + key, defaultValue);
  }

  protected abstract void writeLong(BundleType bundle, String key, long value);

  protected abstract boolean readBoolean(BundleType bundle,
    String key, boolean defaultValue
  );

  protected abstract void writeBundle(BundleType bundle, String key, Bundle value);

  public final boolean getBoolean(String key, boolean defaultValue)
  {
    // Unlike the object getters, the default goes into readBoolean itself, so the subclass decides
    // when it applies.
    return readBoolean(bundle, prefixedKey(key), defaultValue);
  }

  protected abstract void writeParcelable(BundleType bundle, String key, Parcelable value);

  protected abstract Bundle readBundle(BundleType bundle, String key);

  protected abstract void writeInteger(BundleType bundle, String key, Integer value);

  /**
   * Reads a nested Bundle stored under a key; this is separate from the protected getBundle(),
   * which returns the backing object itself.
   */
  public final Bundle getBundle(String key)
  {
    return this.getBundle(key, null);
  }

  protected abstract void writeString(BundleType bundle, String key, String value);

  public final Bundle getBundle(String key, Bundle defaultValue)
  {
    Bundle bundle1 = readBundle(bundle, prefixedKey(key));
    return bundle1 != null ? bundle1 : defaultValue;
  }

  protected abstract void writeBoolean(BundleType bundle, String key, boolean value);

  public final BundleState getHolder(int key)
  {
    return getHolder("" + key);
  }

  public final void putInt(String key, int value)
  {
    writeInt(bundle, prefixedKey(key), value);
  }

  /**
   * Each call wraps whatever readBundle returned in a new BundleState, so two calls give two
   * distinct wrappers; an absent entry gives null.
   */
  public final BundleState getHolder(String key)
  {
    Bundle bundle = getBundle(key);
    return bundle != null ? new BundleState(bundle) : null;
  }

  public final void putLong(String key, long value)
  {
    writeLong(bundle, prefixedKey(key), value);
  }

  public final <E extends Enum<E>> E getEnum(int key, E defaultValue)
  {
    return getEnum("" + key, defaultValue);
  }

  public final void putBundle(String key, Bundle bundle)
  {
    writeBundle(this.bundle, prefixedKey(key), bundle);
  }

  /**
   * defaultValue supplies both the enum's values and the fallback ordinal. The stored int, or that
   * ordinal when the key is absent, is passed to findByOrdinalOrDefault. For values A, B, C with
   * default A, a stored 2 is passed as ordinal 2.
   */
  public final <E extends Enum<E>> E getEnum(String key, E defaultValue)
  {
    E[] values = EnumUtil.getEnumValues(defaultValue);
    return values != null ? EnumUtil.findByOrdinalOrDefault(values, getInt(key, defaultValue.ordinal())) : defaultValue;
  }

  public final void putParcelable(String key, Parcelable parcelable)
  {
    writeParcelable(bundle, prefixedKey(key), parcelable);
  }

  public final <E extends Enum<E>> EnumSet<E> getEnumSet(String key, Class<E> clazz)
  {
    // The cast throws ClassCastException if another Parcelable type was stored under this key; an
    // absent key passes null on to readEnumSetBits.
    ParcelUtils.EnumBitSet enumBitSet = (ParcelUtils.EnumBitSet)getParcelable(key);
    return ParcelUtils.readEnumSetBits(enumBitSet, clazz);
  }

  public final void putHolder(String key, BundleState state)
  {
    // A null state is still written, as a null Bundle, through putBundle; removeKey is what drops
    // an entry.
    Bundle bundle = state == null ? null : state.getBundle2();
    this.putBundle(key, bundle);
  }

  protected abstract <T extends Fragment> T readFragment(
    FragmentManager manager, BundleType bundle, String key
  );

  public final void putEnum(String key, Enum<?> e)
  {
    // Only the ordinal is stored, so reordering or inserting constants changes what saved values
    // read back as; a null e throws NullPointerException.
    this.putInt(key, e.ordinal());
  }

  public final <T extends Fragment> T getFragment(FragmentManager manager, String key)
  {
    return readFragment(manager, bundle, prefixedKey(key));
  }

  public final void putInteger(String key, Integer integer)
  {
    writeInteger(bundle, prefixedKey(key), integer);
  }

  public final int getInt(int key)
  {
    return getInt(key, 0);
  }

  public final void putString(String key, String value)
  {
    writeString(bundle, prefixedKey(key), value);
  }

  public final int getInt(int key, int defaultValue)
  {
    return this.getInt("" + key, defaultValue);
  }

  public final void putBoolean(String key, boolean value)
  {
    writeBoolean(bundle, prefixedKey(key), value);
  }

  protected abstract int readInt(BundleType bundle, String key, int defaultValue);

  public final <E extends Enum<E>> void putEnumSet(String key, EnumSet<E> enumSet)
  {
    ParcelUtils.EnumBitSet enumBitSet = ParcelUtils.enumSetToBits(enumSet);
    putParcelable(key, enumBitSet);
  }

  public final int getInt(String key)
  {
    return getInt(key, 0);
  }

  protected abstract void writeFragment(
    FragmentManager manager, BundleType bundle, String key, Fragment fragment
  );

  /**
   * As with readBoolean and readLong, the default goes into the hook instead of being applied
   * here.
   */
  public final int getInt(String key, int defaultValue)
  {
    return readInt(bundle, prefixedKey(key), defaultValue);
  }

  public final void putFragment(FragmentManager manager, String key, Fragment fragment)
  {
    // Nothing is written for a null fragment or for one not yet added; the second case is logged
    // only when ParserDebug.debug is set.
    if (fragment != null)
    {
      if (fragment.isAdded())
      {
        writeFragment(manager, bundle, prefixedKey(key), fragment);
      }
      else if (ParserDebug.debug)
      {
        ParserDebug.logInfo(this, "Fragment " + fragment + " is not added to activity!");
      }
    }
  }

  public final Integer getInteger(int key)
  {
    return getInteger("" + key);
  }

  protected abstract void writeParcelableList(
    BundleType bundle, String key, ArrayList<? extends Parcelable> arrayList
  );

  protected abstract Integer readInteger(BundleType bundle, String key);

  public final void putParcelableList(String key, ArrayList<? extends Parcelable> parcelableList)
  {
    writeParcelableList(bundle, prefixedKey(key), parcelableList);
  }

  public final Integer getInteger(String key)
  {
    return readInteger(bundle, prefixedKey(key));
  }

  public final void putParcelableList(int key, ArrayList<? extends Parcelable> parcelableList)
  {
    putParcelableList("" + key, parcelableList);
  }

  protected abstract long readLong(BundleType bundle, String key, long defaultValue);

  protected abstract void removeKey(BundleType bundle, String key);

  public final long getLong(String key, long defaultValue)
  {
    return readLong(bundle, prefixedKey(key), defaultValue);
  }

  public final void removeKey(String key)
  {
    removeKey(bundle, prefixedKey(key));
  }
}
