/*
 * Lists the border choices for a report frame: none, all, single sides and inner lines.
 */
package app.report.style;

/**
 * Schema PDF Rahmen-Konfiguration.
 */
public enum BorderSide {
	btNone, btAll, btLeft, btTop, btRight, btBottom, btInner, btInnerHorizontal, btInnerVertical;
}
