/*
 * Pairs a region id with a background drawable and the outlines of its areas; there is one
 * constant, for Germany. getDrawableRes and getOutlines supply the picture and the area shapes.
 * showCard turns the index of a tapped area into a contact list for this region id and that index.
 */
package de.zentedor.dehoust.app.map;

import android.content.Context;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.contact.ui.ContactListFragment;
import de.zentedor.tools.ui.CsMapView;

/**
 * A tappable contact map: its area outlines, its background drawable and the contact list each
 * area opens.
 */
public enum MapRegion {
	/**
	 * Germany, region id 6 of the child-region lists, with its 16 areas.
	 */
	mtGermany(6, R.drawable.cs_contact_map_germany, CsMapView.SAMPLE_AREAS);

	private final int regionId;
	private final int drawableRes;
	private final float[][] outlines;

	MapRegion(final int regionId, final int drawableRes, final float[][] outlines) {
		this.regionId = regionId;
		this.drawableRes = drawableRes;
		this.outlines = outlines;
	}

	public final float[][] getOutlines() {
		// Returns the shared array itself, not a copy, so a change made by one caller affects
		// every other.
		return outlines;
	}

	public final int getDrawableRes() {
		return drawableRes;
	}

	/**
	 * Opens the contacts of the area with the given index; a negative index (no area) opens nothing.
	 */
	public final void showCard(final Context context, final int index) {
		// E.g. index 3 opens the contacts for region 6, area 3, while -1 opens nothing.
		if (index >= 0)
			ContactListFragment.startWithId(context, regionId, index);
	}
}
