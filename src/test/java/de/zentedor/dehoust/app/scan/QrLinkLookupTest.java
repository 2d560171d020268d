package de.zentedor.dehoust.app.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import de.zentedor.dehoust.app.general.ui.activity.UiMainpageActivity;
import de.zentedor.dehoust.app.routing.UrlRouter;
import de.zentedor.dehoust.app.tankdesign.result.TankDesignSubpage;
import stubs.webservice.JsonServiceStub;

/**
 * A QR short link handed to UrlRouter is looked up through V1/GetQrData (the web-service stand-in on
 * 127.0.0.1:18080) and opens its target; an unknown code falls back to the original link.
 */
@RunWith(RobolectricTestRunner.class)
public class QrLinkLookupTest {
	private JsonServiceStub service;
	private Activity mainPage;

	@Before
	public void setUp() throws Exception {
		// a normal permission: granted at install on a device, by hand under Robolectric
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		service = new JsonServiceStub(new File("stubs/data/webservice")).start(JsonServiceStub.DEFAULT_PORT);
		mainPage = Robolectric.buildActivity(UiMainpageActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		if (service != null) service.stop();
	}

	@Test
	public void knownCodeOpensItsTarget() throws Exception {
		UrlRouter.getInstance().openUrl(mainPage, "https://www.dehoust.com/TANK4");
		final Activity lookup = QrScannerTest.startNext(0);
		final Intent target = QrScannerTest.awaitNextStarted();
		assertTrue(QrScannerTest.holdsValue(target, TankDesignSubpage.class.getName()));
		assertTrue(lookup.isFinishing());
	}

	@Test
	public void unknownCodeFallsBackToTheLink() throws Exception {
		final String link = "https://www.dehoust.com/NOPE9";
		UrlRouter.getInstance().openUrl(mainPage, link);
		QrScannerTest.startNext(0);
		final Intent fallback = QrScannerTest.awaitNextStarted();
		assertEquals(Intent.ACTION_VIEW, fallback.getAction());
		assertEquals(link, fallback.getDataString());
	}
}
