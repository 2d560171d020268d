/*
 * Three horizontal text alignments, left, center and right, with no members.
 */
package de.zentedor.tools.ui.fragment;

public enum TextHorizontalAlign
{
	tthLeft,
	tthCenter,
	tthRight
}
