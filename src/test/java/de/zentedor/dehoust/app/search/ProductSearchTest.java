package de.zentedor.dehoust.app.search;

import static de.zentedor.dehoust.app.product.CatalogueFlow.awaitText;
import static de.zentedor.dehoust.app.product.CatalogueFlow.clickText;
import static de.zentedor.dehoust.app.product.CatalogueFlow.follow;
import static de.zentedor.dehoust.app.product.CatalogueFlow.openTile;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.product.CatalogueFlow;
import stubs.webservice.JsonServiceStub;

/**
 * The search row of the product list: typing a text lists the stand-in's hits, a hit opens its product.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductSearchTest {
	private JsonServiceStub server;

	@Before
	public void startServer() throws Exception {
		server = CatalogueFlow.startStandIn();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Types the text into the search field and presses the keyboard's search key. */
	private static void search(final Activity page, final String text) {
		final EditText field = page.findViewById(R.id.tvSearchLayTarget);
		field.requestFocus();
		field.setText(text);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void typedTextListsHitsAndAHitOpensTheProduct() throws Exception {
		final Activity products = openTile(R.id.rlMainpageProducts);
		clickText(products, "Produktsuche");
		final Activity search = follow(products);
		search(search, "deckel");
		awaitText(search, "Tankdeckel");
		search(search, "1500");
		clickText(search, "Kunststofftank 1500 l");
		awaitText(follow(search), "Heizöltanks > Kunststofftank 1500 l");
	}
}
