/*
 * Empty final class with no members and no behavior.
 */
package app.ui.misc;

public final class Placeholder {
}
