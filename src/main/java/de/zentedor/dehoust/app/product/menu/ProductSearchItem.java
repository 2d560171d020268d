/*
 * Menu row titled with the product search string resource; attaching it launches the search
 * activity.
 */
package de.zentedor.dehoust.app.product.menu;

import android.content.Context;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.search.activity.SearchActivityItem;
import de.zentedor.dehoust.app.routing.Wrapper;

final class ProductSearchItem extends Wrapper.TextProvider.ResTextProvider implements Wrapper.ResourceTitled {
	ProductSearchItem() {
		super(R.string.product_search);
	}

	@Override
	public final void onAttached(Context context) {
		SearchActivityItem.launch(context);
	}
}
