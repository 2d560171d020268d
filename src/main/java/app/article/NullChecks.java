package app.article;

/**
 * Collects quick methods to test whether any of several objects is not <code>null</code>.
 * <p/>
 * Each <code>anyNullOf</code> method returns <code>true</code> if at least one of its
 * arguments is not <code>null</code>.
 */
public final class NullChecks
    {
    /**
     * Returns true when at least one argument is non-null, and false only when both are null.
     */
    public static final boolean anyNullOf2(final Object inFirst, final Object inSecond)
        {
        return isNotNull(inFirst) || isNotNull(inSecond);
        }

    public static final boolean anyNullOf3(final Object inFirst, final Object inSecond, final Object inThird)
        {
        // Each larger variant extends the previous one and stops at the first non-null argument
        // from the left.
        return anyNullOf2(inFirst, inSecond) || isNotNull(inThird);
        }

    public static final boolean anyNullOf4(final Object inFirst, final Object inSecond, final Object inThird, final Object inFourth)
        {
        return anyNullOf3(inFirst, inSecond, inThird) || isNotNull(inFourth);
        }

    public static final boolean anyNullOf5(final Object inFirst, final Object inSecond, final Object inThird, final Object inFourth, final Object inFifth)
        {
        return anyNullOf4(inFirst, inSecond, inThird, inFourth) || isNotNull(inFifth);
        }

    public static final boolean anyNullOf6(final Object inFirst, final Object inSecond, final Object inThird, final Object inFourth, final Object inFifth, final Object inSixth)
        {
        return anyNullOf5(inFirst, inSecond, inThird, inFourth, inFifth) || isNotNull(inSixth);
        }

    public static final boolean anyNullOf7(final Object inFirst, final Object inSecond, final Object inThird, final Object inFourth, final Object inFifth, final Object inSixth, final Object inSeventh)
        {
        return anyNullOf6(inFirst, inSecond, inThird, inFourth, inFifth, inSixth) || isNotNull(inSeventh);
        }

    /**
     * A plain reference check; no other value counts as null.
     */
    public static final boolean isNotNull(final Object inTestObject)
        {
        return !isNull(inTestObject);
        }

    public static final boolean isNull(final Object inTestObject)
        {
        return (inTestObject == null);
        }
    }
