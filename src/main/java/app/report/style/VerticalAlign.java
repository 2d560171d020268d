/*
 * Vertical text placement; LinesText handles vaBottom and vaCenter, and every other value starts
 * at the top.
 */
package app.report.style;

public enum VerticalAlign {
	vaDefault, vaTop, vaBottom, vaCenter;
}
