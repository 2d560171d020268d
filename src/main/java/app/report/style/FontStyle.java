/*
 * Lists the style variants a report font can carry, including normal.
 */
package app.report.style;

public enum FontStyle {

	fsBold, fsItalic, fsNormal, fsStrikeThru, fsUnderline;
}
