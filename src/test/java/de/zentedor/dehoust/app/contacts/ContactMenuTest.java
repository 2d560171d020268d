/*
 * Walks the contact menu opened from the main page's Contact tile. The hotline and imprint pages
 * must show entries from the bundled plists, and the imprint also shows the manifest version. A
 * factory entry must start a VIEW intent for the configured URL, aimed at a browser package that
 * offers a custom-tabs service and carrying a session extra. contactMenu is shared with
 * ContactRegionsTest, which starts from the same tile.
 */
package de.zentedor.dehoust.app.contacts;

import static de.zentedor.dehoust.app.AppFlow.awaitText;
import static de.zentedor.dehoust.app.AppFlow.clickText;
import static de.zentedor.dehoust.app.AppFlow.follow;
import static de.zentedor.dehoust.app.AppFlow.openTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import de.zentedor.dehoust.app.AppFlow;
import de.zentedor.dehoust.app.R;

/**
 * The contact menu from the main page's Contact tile: the hotline and imprint pages read from the bundled
 * plists, and a factory link that opens in a custom tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactMenuTest {

	/** Main page -> the Contact tile. */
	static Activity contactMenu() throws Exception {
		return openTile(R.id.rlMainpageContact);
	}

	@Test
	public void hotlineShowsThePlistEntries() throws Exception {
		final Activity menu = contactMenu();
		clickText(menu, "Service-Hotline");
		final Activity page = follow(menu);
		awaitText(page, "Kundendienst");
		awaitText(page, "+49 000 0000000");
		awaitText(page, "service@example.com");
		awaitText(page, "ersatzteilservice@example.com");
	}

	@Test
	public void imprintShowsThePublisherAndTheVersion() throws Exception {
		final Activity menu = contactMenu();
		clickText(menu, "Impressum");
		final Activity page = follow(menu);
		awaitText(page, "Herausgeber dieser App");
		awaitText(page, "Musterstadt");
		// version name and code from the manifest
		awaitText(page, "App-1.0(1");
	}

	@Test
	public void factoryLinkOpensInACustomTab() throws Exception {
		// a browser that offers the custom-tabs service
		final ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		final ComponentName browser = new ComponentName("com.android.chrome", "com.android.chrome.Main");
		pm.addActivityIfNotPresent(browser);
		final IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		view.addCategory(Intent.CATEGORY_DEFAULT);
		view.addCategory(Intent.CATEGORY_BROWSABLE);
		view.addDataScheme("http");
		view.addDataScheme("https");
		pm.addIntentFilterForActivity(browser, view);
		final ComponentName service = new ComponentName("com.android.chrome", "com.android.chrome.CustomTabsService");
		pm.addServiceIfNotPresent(service);
		pm.addIntentFilterForService(service, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
		// the packages are looked up once per process: forget an earlier test's lookup
		AppFlow.forget(Class.forName("app.customtabs.launch.CustomTabPackages"), "cachedPackages");

		final Activity menu = contactMenu();
		clickText(menu, "Werk Leimen");
		// getNextStartedActivity returns the intent the click started without running it, so its
		// action, data, package and extras can be inspected.
		final Intent tab = Shadows.shadowOf(menu).getNextStartedActivity();
		assertNotNull(tab);
		assertEquals(Intent.ACTION_VIEW, tab.getAction());
		assertEquals(Uri.parse(menu.getString(R.string.config_dehoust_string_url_werk_leimen)), tab.getData());
		assertEquals("com.android.chrome", tab.getPackage());
		// The session extra is what turns a plain VIEW intent into a custom-tab launch.
		assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
	}
}
