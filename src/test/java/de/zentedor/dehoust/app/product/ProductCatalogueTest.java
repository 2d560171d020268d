package de.zentedor.dehoust.app.product;

import static de.zentedor.dehoust.app.AppFlow.awaitText;
import static de.zentedor.dehoust.app.AppFlow.clickText;
import static de.zentedor.dehoust.app.AppFlow.follow;
import static de.zentedor.dehoust.app.AppFlow.openTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import de.zentedor.dehoust.app.AppFlow;
import de.zentedor.dehoust.app.R;

/**
 * Products tile -> product group -> product page, all loaded from the web service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductCatalogueTest {
	@Rule
	public final AppFlow.StandIn standIn = new AppFlow.StandIn();

	/** The product page of "Kunststofftank 1000 l", reached from the main page. */
	static Activity productPage() throws Exception {
		final Activity groups = openTile(R.id.rlMainpageProducts);
		awaitText(groups, "Produktsuche");
		clickText(groups, "Heizöltanks");
		final Activity group = follow(groups);
		// Waiting for another product's text ensures the group list has loaded before the tap.
		awaitText(group, "Kunststofftank 1500 l");
		clickText(group, "Kunststofftank 1000 l");
		return follow(group);
	}

	@Test
	public void productsTileLeadsToTheProductPage() throws Exception {
		final Activity page = productPage();
		// path of the product, names, image pages, long text, documents and linked products
		awaitText(page, "Heizöltanks > Kunststofftank 1000 l");
		// awaitText matches part of a text and returns its view, so the full text of that view can
		// be compared here.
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
		AppFlow.await(() -> {
			// The supplier returns null until the image view exists and has a drawable, and await
			// keeps polling while the result is null.
			final ImageView image = zoom.findViewById(R.id.cs_izvSimple);
			return image == null ? null : image.getDrawable();
		});
	}

	@Test
	public void documentDownloadsAfterTheCostWarningAndOpens() throws Exception {
		// documents are downloaded to the external cache of the app's device (AppFlow.device)
		final Activity page = productPage();
		clickText(page, "Datenblatt");
		final Activity flow = follow(page);
		// the cost warning (a dialog in its own activity); its answer goes back to the flow
		final Intent warningIntent = AppFlow.await(() -> AppFlow.nextStarted(flow));
		final Activity warning = AppFlow.startForResult(flow, warningIntent);
		final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Shadows.shadowOf(dialog).getMessage().toString().contains("Kosten"));
		AppFlow.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		AppFlow.returnResult(flow, warningIntent, warning);
		// the progress page downloads the PDF from the stand-in and opens it
		final Activity progress = follow(flow);
		// The request to view the downloaded file is the next start recorded on the progress page.
		// Only its action and its PDF type are checked, not the file's contents.
		final Intent view = AppFlow.await(() -> AppFlow.nextStarted(progress));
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
