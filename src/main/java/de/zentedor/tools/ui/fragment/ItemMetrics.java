/*
 * Three per-item queries, for type, width and height, each given the ArrayAdapter, the item and
 * its position.
 */
package de.zentedor.tools.ui.fragment;

public interface ItemMetrics <E>
{
	int typeOf(android.widget.ArrayAdapter <?> adapter, E item, int position);

	int widthOf(android.widget.ArrayAdapter <?> adapter, E item, int position);

	int heightOf(android.widget.ArrayAdapter <?> adapter, E item, int position);
}
