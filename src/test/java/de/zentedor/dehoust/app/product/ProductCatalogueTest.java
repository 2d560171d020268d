package de.zentedor.dehoust.app.product;

import static de.zentedor.dehoust.app.product.CatalogueFlow.awaitText;
import static de.zentedor.dehoust.app.product.CatalogueFlow.clickText;
import static de.zentedor.dehoust.app.product.CatalogueFlow.follow;
import static de.zentedor.dehoust.app.product.CatalogueFlow.openTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
		// the page inflates its view once the download is done
		CatalogueFlow.await(() -> {
			final ImageView image = zoom.findViewById(R.id.cs_izvSimple);
			return image == null ? null : image.getDrawable();
		});
	}

	@Test
	public void documentDownloadsAfterTheCostWarningAndOpens() throws Exception {
		// a device with its external storage mounted (documents are downloaded to its cache)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final Activity page = productPage();
		clickText(page, "Datenblatt");
		final Activity flow = follow(page);
		// the cost warning (a dialog in its own activity); its answer goes back to the flow
		final Intent warningIntent = CatalogueFlow.await(() -> CatalogueFlow.nextStarted(flow));
		final ActivityController<? extends Activity> warning = Robolectric.buildActivity(
				Class.forName(warningIntent.getComponent().getClassName()).asSubclass(Activity.class), warningIntent);
		Shadows.shadowOf(warning.get()).setCallingActivity(flow.getComponentName());
		warning.setup();
		ShadowLooper.idleMainLooper();
		final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Shadows.shadowOf(dialog).getMessage().toString().contains("Kosten"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		final ShadowActivity answered = Shadows.shadowOf(warning.get());
		Shadows.shadowOf(flow).receiveResult(warningIntent, answered.getResultCode(), answered.getResultIntent());
		// the progress page downloads the PDF from the stand-in and opens it
		final Activity progress = follow(flow);
		final Intent view = CatalogueFlow.await(() -> CatalogueFlow.nextStarted(progress));
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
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
