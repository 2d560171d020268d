/*
 * Specializes ValueListener so that onValue receives a Thread; it adds no members.
 */
package de.zentedor.tools.ui.fragment;

public interface AnimationStartListener extends ValueListener <Thread>
{
}
