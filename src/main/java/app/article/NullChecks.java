/*
 * Static null tests. Each wider anyNotNullOf method is built from the one with one fewer argument
 * plus one more isNotNull check, so all of them end up in isNull. Arguments are tested left to
 * right, and testing stops at the first non-null one.
 */
package app.article;

/**
 * Collects quick methods to test whether any of several objects is not <code>null</code>.
 * <p/>
 * Each <code>anyNotNullOf</code> method returns <code>true</code> if at least one of its
 * arguments is not <code>null</code>.
 */
public final class NullChecks
    {
    public static final boolean anyNotNullOf2(final Object inFirst, final Object inSecond)
        {
        // Gives false only when both arguments are null.
        return isNotNull(inFirst) || isNotNull(inSecond);
        }

    public static final boolean anyNotNullOf3(final Object inFirst, final Object inSecond, final Object inThird)
        {
        return anyNotNullOf2(inFirst, inSecond) || isNotNull(inThird);
        }

    public static final boolean anyNotNullOf4(final Object inFirst, final Object inSecond, final Object inThird, final Object inFourth)
        {
        return anyNotNullOf3(inFirst, inSecond, inThird) || isNotNull(inFourth);
        }

    public static final boolean anyNotNullOf5(final Object inFirst, final Object inSecond, final Object inThird, final Object inFourth, final Object inFifth)
        {
        // For example, (null, null, null, null, x) passes down through four nested calls to
        // isNotNull(inFifth), so the result is true exactly when x is non-null.
        return anyNotNullOf4(inFirst, inSecond, inThird, inFourth) || isNotNull(inFifth);
        }

    public static final boolean anyNotNullOf6(final Object inFirst, final Object inSecond, final Object inThird, final Object inFourth, final Object inFifth, final Object inSixth)
        {
        return anyNotNullOf5(inFirst, inSecond, inThird, inFourth, inFifth) || isNotNull(inSixth);
        }

    public static final boolean anyNotNullOf7(final Object inFirst, final Object inSecond, final Object inThird, final Object inFourth, final Object inFifth, final Object inSixth, final Object inSeventh)
        {
        return anyNotNullOf6(inFirst, inSecond, inThird, inFourth, inFifth, inSixth) || isNotNull(inSeventh);
        }

    /**
     * Built on isNull so both tests share one comparison and can never disagree.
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
