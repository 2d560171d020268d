package app.article;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Stores data items as extras of an Intent by implementing the read and write hooks of
 * BundleStore.
 */
public class IntentBundle extends BundleStore<Intent>
    {
    /**
     * Holds a flag indicating that a {@code null} intent was passed to this item.
     */
    private final boolean intentWasNull;

    /**
     * Creates a bundle which represents a new, empty intent so that data items can be
     * transported using the bundle.
     *
     * @param inContext The source's context.
     */
    public IntentBundle(final Context inContext)
        {
        this(inContext, new Intent());
        }

    /**
     * Creates a bundle which represents an intent so that data items can be transported using
     * the bundle.
     * <p/>
     * If {@code inIntent} is {@code null} a new intent is used instead.
     *
     * @param inContext The source's context.
     * @param inIntent The intent to which this bundle has to be bound.
     */
    public IntentBundle(final Context inContext, final Intent inIntent)
        {
        // The base class always receives a real intent. A missing one is replaced by a fresh empty
        // Intent, and the flag below records that.
        super(inContext, (inIntent == null) ? new Intent() : inIntent);
        this.intentWasNull = (inIntent == null);
        }

    /**
     * Creates a new bundle containing an intent for the given class.
     *
     * @param inContext The source's context.
     * @param inClass The class the intent is created for; if it or {@code inContext} is
     * {@code null}, no intent is passed on.
     */
    public IntentBundle(final Context inContext, final Class<?> inClass)
        {
        // A null context or class yields no intent, so getIntentOrNull returns null even though
        // data can still be written.
        this(inContext, (inContext == null || inClass == null) ? null : new Intent(inContext, inClass));
        }

    /**
     * Sets the class loader which should be used for the extras of the intent.
     * @param inLoader The class loader to use.
     */
    @Override
    public final void setClassLoader2(final ClassLoader inLoader)
        {
        // This loader is used when parcelable extras are unmarshalled on later reads.
        this.getBundle().setExtrasClassLoader(inLoader);
        }

    /**
     * Gets the class loader of the extras bundle of the intent.
     *
     * @return The class loader of the extras or {@code null} if the intent has no extras.
     *
     * @see #setClassLoader2(ClassLoader)
     */
    public final ClassLoader getExtrasClassLoader()
        {
        final Bundle extrasBundle = this.getBundle().getExtras();
        // An intent without extras has no bundle, so null here means no extras rather than the
        // default loader.
        return (extrasBundle == null) ? null : extrasBundle.getClassLoader();
        }

    @Override
    protected final boolean readBoolean(final Intent inSource, final String inKey, final boolean inDefaultValue)
        {
        // inDefaultValue is returned when the key is absent.
        return inSource.getBooleanExtra(inKey, inDefaultValue);
        }

    @Override
    protected final Bundle readBundle(final Intent inSource, final String inKey)
        {
        return inSource.getBundleExtra(inKey);
        }

    /**
     * Extracts a fragment item from the source object.
     *
     * @param inFragmentManager The fragment manager used to restore the fragment.
     * @param inSource The intent to read the fragment from.
     * @param inKey The key under which the fragment is stored in {@code inSource}.
     * @param <T> The type the fragment is cast to.
     *
     * @return The fragment which is stored under the given key or {@code null} if the
     * intent has no extras.
     */
    @Override
    protected final <T extends Fragment> T readFragment(final FragmentManager inFragmentManager, final Intent inSource, final String inKey)
        {
        // No extras means there is no fragment state to restore from.
        final Bundle extras = inSource.getExtras();
        if (extras == null)
            return null;
        // Unchecked cast: a fragment of another type fails with ClassCastException where the
        // result is assigned.
        return (T) inFragmentManager.getFragment(extras, inKey);
        }

    @Override
    protected final int readInt(final Intent inSource, final String inKey, final int inDefaultValue)
        {
        return inSource.getIntExtra(inKey, inDefaultValue);
        }

    @Override
    protected final Integer readInteger(final Intent inSource, final String inKey)
        {
        // The value must have been stored as an Integer, as writeInteger does; any other
        // serializable type throws ClassCastException. A missing key yields null.
        return (Integer) inSource.getSerializableExtra(inKey);
        }

    @Override
    protected final long readLong(final Intent inSource, final String inKey, final long inDefaultValue)
        {
        return inSource.getLongExtra(inKey, inDefaultValue);
        }

    @Override
    protected final <Parceled extends Parcelable> Parceled readParcelable(final Intent inSource, final String inKey)
        {
        return inSource.getParcelableExtra(inKey);
        }

    @Override
    protected final <Parceled extends Parcelable> ArrayList<Parceled> readParcelableList(final Intent inSource, final String inKey)
        {
        // Returns null when the key is absent.
        return inSource.getParcelableArrayListExtra(inKey);
        }

    /**
     * Reads a simple string item from the intent.
     *
     * @param inSource The intent to read from.
     * @param inKey The key to identify the required item.
     *
     * @return The item read, which may be {@code null}.
     */
    @Override
    protected final String readString(final Intent inSource, final String inKey)
        {
        return inSource.getStringExtra(inKey);
        }

    /**
     * Gets the assigned intent object.
     *
     * @return The intent, or {@code null} if a {@code null} intent was passed to this item.
     *
     * @see #IntentBundle(Context, Intent)
     */
    public Intent getIntentOrNull()
        {
        // While the flag is set, data goes into the substitute intent, which this method does not
        // hand out.
        return (this.intentWasNull) ? null : this.getBundle();
        }

    /**
     * Writes the value into a simple intent value.
     * <p/>
     * See {@link Intent#putExtra(String, int)} for more information.
     */
    @Override
    protected final void writeInt(final Intent inTarget, final String inKey, final int inValue)
        {
        inTarget.putExtra(inKey, inValue);
        }

    /**
     * Writes the value into a simple intent value.
     * <p/>
     * See {@link Intent#putExtra(String, long)} for more information.
     */
    @Override
    protected final void writeLong(final Intent inTarget, final String inKey, final long inValue)
        {
        inTarget.putExtra(inKey, inValue);
        }

    /**
     * Writes the value into a simple intent value.
     * <p/>
     * See {@link Intent#putExtra(String, Bundle)} for more information.
     */
    @Override
    protected final void writeBundle(final Intent inTarget, final String inKey, final Bundle inValue)
        {
        inTarget.putExtra(inKey, inValue);
        }

    /**
     * Writes the value into a simple intent value.
     * <p/>
     * See {@link Intent#putExtra(String, Parcelable)} for more information.
     */
    @Override
    protected final void writeParcelable(final Intent inTarget, final String inKey, final Parcelable inValue)
        {
        inTarget.putExtra(inKey, inValue);
        }

    @Override
    protected final void writeInteger(final Intent inTarget, final String inKey, final Integer inValue)
        {
        // With an Integer argument Java picks putExtra(String, Serializable) over the int
        // overload. A null value is therefore stored too, and readInteger reads it back through
        // getSerializableExtra.
        inTarget.putExtra(inKey, inValue);
        }

    /**
     * Writes the value into a simple intent value.
     * <p/>
     * See {@link Intent#putExtra(String, String)} for more information.
     */
    @Override
    protected final void writeString(final Intent inTarget, final String inKey, final String inValue)
        {
        inTarget.putExtra(inKey, inValue);
        }

    /**
     * Writes a boolean value into the intent.
     *
     * @param inTarget The storage target to add <code>inValue</code> to.
     * @param inKey The identifying key which is added to the store for looking up <code>inValue</code>.
     * @param inValue The value to add to the store.
     */
    @Override
    protected final void writeBoolean(final Intent inTarget, final String inKey, final boolean inValue)
        {
        inTarget.putExtra(inKey, inValue);
        }

    /**
     * Writes a fragment into the extras of the intent with the given key.
     * <p/>
     * Does nothing if the intent has no extras.
     *
     * @param inFragmentManager The fragment manager used to store the fragment.
     * @param inTarget The intent to store the fragment into.
     * @param inKey The key to select the value with.
     * @param inFragment The fragment to store.
     */
    @Override
    protected final void writeFragment(final FragmentManager inFragmentManager, final Intent inTarget, final String inKey, final Fragment inFragment)
        {
        // When the intent has no extras yet, the fragment is not stored at all.
        final Bundle extras = inTarget.getExtras();
        if (extras != null)
            {
            inFragmentManager.putFragment(extras, inKey, inFragment);
            inTarget.putExtras(extras);
            }
        }

    @Override
    protected final void writeParcelableList(final Intent inTarget, final String inKey, final ArrayList<? extends Parcelable> inValue)
        {
        inTarget.putParcelableArrayListExtra(inKey, inValue);
        }

    /**
     * Removes the data assigned to the given key from the intent.
     * @param inTarget The intent to remove the key from.
     * @param inKey The key under which the value is stored.
     */
    @Override
    protected final void removeKey(final Intent inTarget, final String inKey)
        {
        inTarget.removeExtra(inKey);
        }
    }
