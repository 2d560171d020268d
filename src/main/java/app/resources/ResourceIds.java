/*
 * Animation resource ids handed to the custom tab builder for opening and closing the tab.
 */
package app.resources;

/** Ressourcen-IDs fuer den Custom-Tab-Builder. */
public final class ResourceIds {
    public static final int tabEnterAnimation = 2130771982;
    public static final int tabExitAnimation = 2130771984;
    public static final int appBehindTabAnimation = 2130771994;
}
