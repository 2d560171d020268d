/*
 * Extends ResultHandler without adding members, giving it a second type name.
 */
package de.zentedor.tools.ui.fragment;

public interface ResultCallback extends ResultHandler
{
}
