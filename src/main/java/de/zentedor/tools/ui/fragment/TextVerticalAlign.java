/*
 * Three vertical text alignments, top, center and bottom, with no members.
 */
package de.zentedor.tools.ui.fragment;

public enum TextVerticalAlign
{
	ttvTop,
	ttvCenter,
	ttvBottom
}
