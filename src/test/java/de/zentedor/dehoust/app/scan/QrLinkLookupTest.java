/*
 * Hands two short links to UrlRouter from a started main page while the standIn rule is active.
 * The first link leads to a lookup activity, which is started without waiting for a view and then
 * routes to the tank design subpage and finishes. The second link comes back as a plain view
 * intent for the unchanged link. QrScannerTest's package helpers do the starting and waiting.
 */
package de.zentedor.dehoust.app.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.zentedor.dehoust.app.AppFlow;
import de.zentedor.dehoust.app.routing.UrlRouter;
import de.zentedor.dehoust.app.tankdesign.result.TankDesignSubpage;

/**
 * A QR short link handed to UrlRouter is looked up through V1/GetQrData (the web-service stand-in on
 * 127.0.0.1:18080) and opens its target; an unknown code falls back to the original link.
 */
@RunWith(RobolectricTestRunner.class)
public class QrLinkLookupTest {
	/**
	 * JUnit applies the rule around each test method.
	 */
	@Rule
	public final AppFlow.StandIn standIn = new AppFlow.StandIn();
	private Activity mainPage;

	@Before
	public void setUp() throws Exception {
		mainPage = AppFlow.startMainPage();
	}

	@Test
	public void knownCodeOpensItsTarget() throws Exception {
		UrlRouter.getInstance().openUrl(mainPage, "https://www.dehoust.com/TANK4");
		// startNext(0) starts the lookup activity without waiting for any view.
		final Activity lookup = QrScannerTest.startNext(0);
		final Intent target = QrScannerTest.awaitNextStarted();
		// The routed intent carries the TankDesignSubpage class name among its extra values.
		assertTrue(QrScannerTest.holdsValue(target, TankDesignSubpage.class.getName()));
		assertTrue(lookup.isFinishing());
	}

	@Test
	public void unknownCodeFallsBackToTheLink() throws Exception {
		final String link = "https://www.dehoust.com/NOPE9";
		UrlRouter.getInstance().openUrl(mainPage, link);
		QrScannerTest.startNext(0);
		final Intent fallback = QrScannerTest.awaitNextStarted();
		// The fallback is an ACTION_VIEW intent for exactly the link that was passed in.
		assertEquals(Intent.ACTION_VIEW, fallback.getAction());
		assertEquals(link, fallback.getDataString());
	}
}
