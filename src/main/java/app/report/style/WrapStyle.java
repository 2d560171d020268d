/*
 * Names the two line-wrapping styles a text element can select.
 */
package app.report.style;

public enum WrapStyle {

	wsZvplan, wsDefault;
}
