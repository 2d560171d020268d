/*
 * Holds menu resource identifiers; Questionnaire.initialize parses menuMain for its page
 * definitions.
 */
package app.res;

public final class MenuIds
{
    public static final int menuMain = 2131623936;
    public static final int menuEdit = 2131623950;
}
