/*
 * Empty marker interface, passed to DividerListener through onDividerOwner.
 */
package de.zentedor.tools.ui.fragment;

public interface DividerOwner
{
}
