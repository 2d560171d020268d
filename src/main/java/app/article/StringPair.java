package app.article;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.events.ParcelableItem;
import app.util.StringUtils;

/**
 * Stores a pair of textual values in a parcelable structure.
 */
public class StringPair implements ParcelableItem
    {
    /**
     * The <code>Parcelable.Creator</code> object required to parcel this class.
     */
    public static final Parcelable.Creator<StringPair> CREATOR = new Parcelable.Creator<StringPair>() {

        /**
         * Creates a new <code>Parcelable</code> instance by reading its state from the given
         * <code>Parcel</code>.
         * 
         * @param inBuffer The <code>Parcel</code> containing the object's state.
         * @return A new <code>StringPair</code> instance containing the state read.
         */
        public final StringPair createFromParcel(final Parcel inBuffer)
            {
            // Delegates to the private parcel constructor, which reads the fields in the order
            // writeToParcel wrote them.
            return new StringPair(inBuffer);
            }

        /**
         * Creates a typed new array with the specified number of items.
         * 
         * @param inArraySize The array size required.
         * @return A new array with enough space for the specified number of items.
         */
        public final StringPair[] newArray(final int inArraySize)
            {
            return new StringPair[inArraySize];
            }
    };

    /**
     * Holds the first of both of the stored strings.  Can be <code>null</code> or empty to 
     * indicate a missing value.
     */
    private String first = null;
    /**
     * Holds the second of both of the stored strings.  Can be <code>null</code> or empty to 
     * indicate a missing value.
     */
    private String second = null;

    /**
     * Constructs a new {@link StringPair} instance.
     * <p/>
     * This simple constructor leaves both of the values empty (<code>null</code>).  Use
     * {@link #createDefault()} or {@link #withValues(String, String)} to get more useful 
     * object instances.
     */
    public StringPair()
        {
        // Do nothing.
        }

    /**
     * Constructs a new {@link StringPair} instance from a {@link Parcel}.
     * <p/>
     * The contents of the <code>Parcel</code> are mapped to the object's fields without checking, 
     * so always ensure to write the {@link Parcel} contents in the expected order if you make any 
     * changes here.
     *
     * @param inParcel The {@link Parcel} being used to populate this object.
     */
    private StringPair(final Parcel inParcel)
        {
        // Order must match writeToParcel: first, then second. Values come back exactly as written,
        // so a null or empty field stays unset until a getter fills in its default.
        this.first = ParcelUtils.readStringField(inParcel);
        this.second = ParcelUtils.readStringField(inParcel);
        }

    /**
     * Creates a {@link StringPair} instance which is defaulted to the current language and the
     * default country.
     *
     * @return The new StringPair instance with <code>first</code> set to the default language and
     * <code>second</code> set to the default country.
     */
    public static final StringPair createDefault()
        {
        // Both defaults pass through orNullText, so an empty language or country is stored as the
        // text "null". hasFirst and hasSecond then count that text as an assigned value.
        return new StringPair().withValues(orNullText(LanguageCode.currentLanguage()), orNullText(CountryCode.defaultCountry()));
        }

    /**
     * Returns the given string unmodified or the text "null" if it is empty.
     * <p/>
     * If the <code>textInputValue</code> is <code>null</code> or empty this method will return
     * the text "null", otherwise it will return the input value unmodified.
     *
     * @param textInputValue The string value to verify.
     *
     * @return <code>textInputValue</code> if it is not empty, "null" otherwise.
     */
    private static final String orNullText(final String textInputValue)
        {
        // The result is the literal text "null", never a null reference, so callers can always
        // call equals or concatenate without a null check.
        if (StringUtils.isEmpty(textInputValue))
            return "null";
        return textInputValue;
        }

    /**
     * Indicates whether this <code>StringPair</code> is equal to one which contains the same values
     * or is the same object instance.
     *
     * @param inOtherInstance The StringPair or null instance to compare with this object.
     *
     * @return <code>true</code> if the values in this instance are same as those in the other
     * <code>StringPair</code> or <code>this == other</code>, <code>false</code> otherwise.
     */
    public final boolean matches(final StringPair inOtherInstance)
        {
        if (inOtherInstance == null)
            return false;

        if (this == inOtherInstance)
            return true;

        // Reading through the getters fills in defaults on both sides, so a pair with an unset
        // value matches one that holds the current default explicitly.
        return matchesValues(inOtherInstance.getFirst(), inOtherInstance.getSecond());
        }

    /**
     * Indicates whether the values of this instance equal the given strings.
     *
     * @param langCode The value to compare with {@link #getFirst()}.
     * @param otherLang The value to compare with {@link #getSecond()}.
     *
     * @return <code>true</code> if both values equal the given strings, <code>false</code> otherwise.
     */
    public final boolean matchesValues(final String langCode, final String otherLang)
        {
        // Instead of using the raw field values, use the default if no value is specified.
        final String newFirst = this.getFirst();

        // getFirst and getSecond never return null, so the receiver side cannot throw here; null
        // arguments simply yield false.
        return newFirst.equals(langCode) && this.getSecond().equals(otherLang);
        }

    /**
     * Returns the integer code 0 to indicate that this object does not contain any
     * special objects.
     */
    @Override
    public final int describeContents()
        {
        return 0;
        }

    /**
     * Gets the first of both of the stored strings or if that string is empty or null the default
     * value.
     * <p/>
     * Use the {@link #hasFirst()} method to check whether a value was assigned.
     * 
     * @return The first of both strings: if that value is not empty or <code>null</code> it
     * is returned directly, otherwise the default is stored and returned.
     */
    public final String getFirst()
        {
        // Side effect: the default is written into the field. A later writeToParcel then sends the
        // default instead of the unset value, and later changes to the current language are not
        // seen by this instance.
        if (!hasFirst())
            first = orNullText(LanguageCode.currentLanguage());
        return first;
        }

    /**
     * Gets the second of both of the stored strings or if that string is empty or null the default
     * value.
     * <p/>
     * Use the {@link #hasSecond()} method to check whether a value was assigned.
     * 
     * @return The second of both strings: if that value is not empty or <code>null</code> it
     * is returned directly, otherwise the default is stored and returned.
     */
    public final String getSecond()
        {
        // Same side effect as getFirst: the default country is stored permanently on first access.
        if (!hasSecond())
            second = orNullText(CountryCode.defaultCountry());
        return second;
        }

    /**
     * Gets a flag indicating if a value was assigned to {@link #getFirst()}.
     *
     * @return <code>true</code> if the first value is not empty, <code>false</code> otherwise.
     */
    final boolean hasFirst()
        {
        // Empty and null both count as unassigned, while the text "null" counts as assigned.
        return StringUtils.isNotEmpty(this.first);
        }

    /**
     * Gets a flag indicating if a value was assigned to {@link #getSecond()}.
     *
     * @return <code>true</code> if the second value is not empty, <code>false</code> otherwise.
     */
    final boolean hasSecond()
        {
        return StringUtils.isNotEmpty(this.second);
        }

    /**
     * Sets the values for this <code>StringPair</code> instance.
     *
     * @param language The first value.
     * @param country The second value.
     * @return This <code>StringPair</code> instance.
     *
     * @see #withFirst(String)
     * @see #withSecond(String)
     */
    public final StringPair withValues(final String language, final String country)
        {
        // Values are stored as given, including null or empty; defaults are applied only when read
        // through the getters.
        return this.withFirst(language)
                   .withSecond(country);
        }

    /**
     * Sets the {@link #getFirst()} value.
     *
     * @param language The new first value.
     * @return This instance.
     */
    public StringPair withFirst(final String language)
        {
        this.first = language;
        return this;
        }

    /**
     * Sets the {@link #getSecond()} value.
     *
     * @param country The new second value.
     * @return This instance.
     */
    public StringPair withSecond(final String country)
        {
        this.second = country;
        return this;
        }

    /**
     * Formats and returns the strings of this <code>StringPair</code> instance separated by the
     * given character.
     * 
     * @param inSeparatorChar The character used to separate both strings.
     * 
     * @return A single string containing the values of this <code>StringPair</code> delimited by the
     * <code>inSeparatorChar</code>.
     */
    public final String formatWith(final char inSeparatorChar)
        {
        // This goes through the getters, so formatting also stores defaults. Example: first "de",
        // second "AT" and '_' give "de_AT".
        return getFirst() + inSeparatorChar + getSecond();
        }

    /**
     * Reads this object's fields from a {@link android.os.Parcel Parcel}.
     * 
     * The fields are read in the order in which they were written to the <code>parcel</code>.
     * 
     * @param inParcel The <code>parcel</code> from which the object's field values are 
     * retrieved.
     */
    @Override
    public final void readFromParcel(final Parcel inParcel)
        {
        // Same order as the parcel constructor; it must stay in step with writeToParcel.
        this.first = ParcelUtils.readStringField(inParcel);
        this.second = ParcelUtils.readStringField(inParcel);
        }

    /** 
     * Returns a string representation of this <code>StringPair</code> instance.
     * 
     * @return A human-readable string containing the values of this instance, 
     * separated by a dash character.
     * 
     * @see #formatWith(char)
     */
    public final String toString()
        {
        // toString therefore also fills unset values with the defaults.
        return formatWith('-');
        }

    /**
     * Writes this object's fields to a {@link android.os.Parcel Parcel}.
     * 
     * The fields are written in a specific order, which is read back by the 
     * parcel constructor and by {@link #readFromParcel(Parcel)}.
     *
     * @param inParcel The {@link android.os.Parcel Parcel} object to which 
     * the fields must be written.
     * @param inFlags The flags used to write the fields.
     */
    @Override
    public void writeToParcel(final Parcel inParcel, final int inFlags)
        {
        // The raw fields are written, not the getter values, so an instance never read through a
        // getter keeps its unset values across parceling. The parcel constructor and
        // readFromParcel read them back in this order.
        ParcelUtils.writeStringAlt(inParcel, this.first);
        ParcelUtils.writeStringAlt(inParcel, this.second);
        }
    }
