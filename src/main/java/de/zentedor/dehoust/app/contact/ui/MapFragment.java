/*
 * Shows one region's map with its area outlines over a background drawable and opens a card for
 * the area the user picks. startMap puts the region into the intent, and attach reads it back,
 * using mtGermany if none is given. onAsyncEvent sets up the map view and passes it on with
 * sendRequest. onMapChanged forwards each selected index to region.showCard. onResume2 clears the
 * selection with -1 once the view exists.
 */
package de.zentedor.dehoust.app.contact.ui;

import android.content.Context;

import app.article.IntentBundle;
import app.settings.MapListener;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.image.zoom.BaseSubpage;
import de.zentedor.dehoust.app.map.MapRegion;
import de.zentedor.dehoust.app.general.ui.activity.UiSubpageActivity;
import de.zentedor.tools.ui.CsMapView;
import de.zentedor.tools.ui.SubpageActivity;

public final class MapFragment extends BaseSubpage implements MapListener {
	private static final String TAG = MapFragment.class.getSimpleName();
	/**
	 * The key is the class's simple name followed by "mapView".
	 */
	private static final String KEY_MAP_VIEW = TAG + "mapView";
	private CsMapView mapView = null;
	/**
	 * Used when the intent carries no region.
	 */
	private MapRegion region = MapRegion.mtGermany;

	public static final void startMap(final Context context, final MapRegion region) {
		final IntentBundle intent = UiSubpageActivity.createSubpageIntent(context);
		intent.putEnum(R.id.intent_extra_id_contact_map, region);
		UiSubpageActivity.startSubpageWithIntent(context, MapFragment.class, intent);
	}

	/**
	 * Nothing is loaded here; all setup happens in onAsyncEvent.
	 */
	@Override
	protected final void onLoad(Object data) {
	}

	@Override
	protected final void onAsyncEvent(int eventCode, Object eventData) {
		mapView = (CsMapView) findChildView(R.id.cs_mvSimple);
		// The areas are drawn transparent, so only the region's background drawable is seen, while
		// selection still uses the outlines.
		mapView.setAreaPolygons(region.getOutlines())
				.setAreaColorRes(android.R.color.transparent)
				.setBackgroundRes(region.getDrawableRes())
				.setSelectionListener(this);
		sendRequest(KEY_MAP_VIEW, mapView);
	}

	@Override
	public final void onResume2() {
		super.onResume2();
		// mapView stays null until onAsyncEvent has run.
		if (mapView != null)
			mapView.setMapSelection(-1);
	}

	@Override
	protected final int getLayoutResId() { return R.layout.cs_lay_simple_mapview; }

	@Override
	public final void attach(SubpageActivity<?> host) {
		super.attach(host);

		final IntentBundle dataSource = host.getIntentBuilder();
		region = dataSource.getEnum(R.id.intent_extra_id_contact_map, this.region);
	}

	@Override
	public final void onMapChanged(CsMapView mapView, int index) {
		// The selected index is passed on unchanged as the region's card index.
		region.showCard(getContext(), index);
	}
}
