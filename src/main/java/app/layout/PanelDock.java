/*
 * Lists the two sides a panel can dock to, left and right.
 */
package app.layout;

public enum PanelDock
{
	pdLeft,
	pdRight;
}
