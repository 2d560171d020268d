package app.res;

/**
 * Inlined compile-time constants; callers keep old values until they are recompiled.
 */
public final class ViewIds2
{
    public static final int idQuestion = 2131361813;
    public static final int idAnswer = 2131361814;
    public static final int idPage = 2131361815;
    public static final int idFooter = 2131361816;
}
