package de.zentedor.dehoust.app.product;

import static de.zentedor.dehoust.app.product.CatalogueFlow.awaitText;
import static de.zentedor.dehoust.app.product.CatalogueFlow.clickText;
import static de.zentedor.dehoust.app.product.CatalogueFlow.follow;
import static de.zentedor.dehoust.app.product.CatalogueFlow.openTile;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.zentedor.dehoust.app.R;
import stubs.webservice.JsonServiceStub;

/**
 * Products tile -> product group -> product page, all loaded from the web service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductCatalogueTest {
	private JsonServiceStub server;

	@Before
	public void startServer() throws Exception {
		server = CatalogueFlow.startStandIn();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The product page of "Kunststofftank 1000 l", reached from the main page. */
	static Activity productPage() throws Exception {
		final Activity groups = openTile(R.id.rlMainpageProducts);
		awaitText(groups, "Produktsuche");
		clickText(groups, "Heizöltanks");
		final Activity group = follow(groups);
		awaitText(group, "Kunststofftank 1500 l");
		clickText(group, "Kunststofftank 1000 l");
		return follow(group);
	}

	@Test
	public void productsTileLeadsToTheProductPage() throws Exception {
		final Activity page = productPage();
		// path of the product, names, image pages, long text, documents and linked products
		awaitText(page, "Heizöltanks > Kunststofftank 1000 l");
		assertEquals("KT 1000, Art.-Nr. 100 1000", awaitText(page, "KT 1000,").getText().toString());
		awaitText(page, "Farbbild");
		awaitText(page, "Maßzeichnung");
		awaitText(page, "Datanorm-Text");
		// one document of a kind opens directly under the kind's name
		awaitText(page, "Datenblatt");
		awaitText(page, "Montageanleitung");
		clickText(page, "Zubehör");
		final Activity accessories = follow(page);
		clickText(accessories, "Füllrohr DN 50");
		awaitText(follow(accessories), "Zubehör > Füllrohr DN 50");
	}

	@Test
	public void imagePageOpensZoomedWithTheDownloadedImage() throws Exception {
		final Activity page = productPage();
		clickText(page, "Farbbild");
		final Activity zoom = follow(page);
		final ImageView image = zoom.findViewById(R.id.cs_izvSimple);
		CatalogueFlow.await(() -> image.getDrawable());
	}

	@Test
	public void datanormRowShowsTheLongText() throws Exception {
		final Activity page = productPage();
		clickText(page, "Datanorm-Text");
		final Activity text = follow(page);
		awaitText(text, "KT 1000 Kunststofftank");
		awaitText(text, "Maße: 1100 x 720 x 1650 mm");
	}
}
