/*
 * Per-row hooks for a marker list. Every method gets the adapter, the row's RequestBuilder and its
 * position, so one styler can choose colours, icon and image loading from each row's marker
 * request.
 */
package de.zentedor.tools.ui.fragment;

import android.widget.ArrayAdapter;
import android.widget.ImageView;

import app.util.RequestBuilder;

import java.io.InputStream;

/**
 * Styles the rows of a MarkerListAdapter per marker; without a styler the adapter's DrawOptions
 * apply. The load methods return false to leave the image to the adapter.
 */
public interface MarkerStyler<M>
{
	int getBackgroundColor(ArrayAdapter<?> adapter, RequestBuilder<M> request, int position);

	int getTextColor(ArrayAdapter<?> adapter, RequestBuilder<M> request, int position);

	int getSubTextColor(ArrayAdapter<?> adapter, RequestBuilder<M> request, int position);

	int getIconResource(ArrayAdapter<?> adapter, RequestBuilder<M> request, int position);

	boolean loadStream(ArrayAdapter<?> adapter, ImageView imageView, InputStream stream, RequestBuilder<M> request, int position);

	boolean loadResource(ArrayAdapter<?> adapter, ImageView imageView, int resourceId, boolean keepAspect, RequestBuilder<M> request, int position);
}
