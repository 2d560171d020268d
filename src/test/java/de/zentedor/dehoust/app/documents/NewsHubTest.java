/*
 * Walks the News tile's hub, loaded from the web service stub. Brochures open a folder that lists
 * its current files under the folder path. A routed brochure link to an unknown folder shows the
 * server's error text. The video and price list types list their documents, and the price list
 * page leads on to its Datanorm entries.
 */
package de.zentedor.dehoust.app.documents;

import static de.zentedor.dehoust.app.AppFlow.awaitText;
import static de.zentedor.dehoust.app.AppFlow.clickText;
import static de.zentedor.dehoust.app.AppFlow.findText;
import static de.zentedor.dehoust.app.AppFlow.follow;
import static de.zentedor.dehoust.app.AppFlow.openTile;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.AppFlow;
import de.zentedor.dehoust.app.routing.UrlRouter;

/**
 * News tile: the hub of brochures and documents by type, loaded from the web service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsHubTest {
	@Rule
	public final AppFlow.StandIn standIn = new AppFlow.StandIn();

	@Test
	public void brochuresOpenAFolderWithItsFiles() throws Exception {
		final Activity hub = openTile(R.id.rlMainpageNews);
		clickText(hub, "Prospekte");
		final Activity brochures = follow(hub);
		awaitText(brochures, "Gesamtkatalog");
		clickText(brochures, "Tanks");
		final Activity folder = follow(brochures);
		awaitText(folder, "Prospekt Kunststofftanks");
		awaitText(folder, "Prospekt Stahltanks");
		// the folder path heads the list; archived files are not shown
		awaitText(folder, "Tanks");
		assertNull(findText(folder.getWindow().getDecorView(), "archiviert"));
	}

	@Test
	public void failedAnswerShowsTheServersMessage() throws Exception {
		// a brochure link (as in a search hit or a QR code) to a folder the service does not know
		final Activity main = AppFlow.startMainPage();
		// The router starts the folder page from the main page, so follow takes it from main; the
		// page must show the server's message behind the error prefix.
		UrlRouter.getInstance().openUrl(main, "https://www.dehoust.com/de-DE/Prospekte/00000000-0000-4000-8000-00000000abcd");
		awaitText(follow(main), "Fehler: Ordner nicht gefunden: 00000000-0000-4000-8000-00000000abcd");
	}

	@Test
	public void documentTypesListTheirDocuments() throws Exception {
		final Activity hub = openTile(R.id.rlMainpageNews);
		clickText(hub, "Videos");
		awaitText(follow(hub), "Montagevideo Kunststofftank 1000 l");
		// The hub stays open after the videos page starts, so the next type is clicked on the same
		// hub activity.
		clickText(hub, "Preislisten und Datanorm");
		final Activity prices = follow(hub);
		awaitText(prices, "Preisliste 2026");
		clickText(prices, "Datanorm");
		awaitText(follow(prices), "Datanorm 5.0 Preisliste");
	}
}
