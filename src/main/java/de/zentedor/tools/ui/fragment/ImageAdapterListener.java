/*
 * Extends ItemMetrics for RequestBuilder items with three callbacks, each taking the ArrayAdapter,
 * the item and its position; the two boolean callbacks also receive the ImageView.
 */
package de.zentedor.tools.ui.fragment;

public interface ImageAdapterListener <Marker> extends ItemMetrics <app.util.RequestBuilder <Marker>>
{
	int limitFor(android.widget.ArrayAdapter <?> adapter, app.util.RequestBuilder<Marker> item, int position);

	boolean onImageBound(android.widget.ArrayAdapter <?> adapter, android.widget.ImageView view, int threadIndex, boolean loaded, app.util.RequestBuilder <Marker> item, int position);

	boolean onStreamLoaded(android.widget.ArrayAdapter <?> adapter, android.widget.ImageView view, java.io.InputStream inputStream, app.util.RequestBuilder <Marker> item, int position);
}
