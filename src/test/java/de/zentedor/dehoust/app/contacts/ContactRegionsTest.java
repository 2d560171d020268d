/*
 * Browses contact regions served by the web service stub under AppFlow.StandIn. The Europe entry
 * leads through a sub-region to a country's cards. A card's phone, e-mail, address and web rows
 * must start dial, send, geo and view intents. On the Germany map, a selected area opens a page
 * with only that area's cards. The map is driven by calling its listener directly, fetched by
 * reflection, instead of touching the drawing.
 */
package de.zentedor.dehoust.app.contacts;

import static de.zentedor.dehoust.app.AppFlow.await;
import static de.zentedor.dehoust.app.AppFlow.awaitText;
import static de.zentedor.dehoust.app.AppFlow.clickListItem;
import static de.zentedor.dehoust.app.AppFlow.clickText;
import static de.zentedor.dehoust.app.AppFlow.findText;
import static de.zentedor.dehoust.app.AppFlow.follow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import de.zentedor.dehoust.app.AppFlow;
import de.zentedor.dehoust.app.R;
import de.zentedor.tools.ui.CsMapView;
import app.settings.MapListener;

/**
 * Region lists and contact cards from the web service stand-in: Europe, a region, its cards and their
 * actions, and the Germany map.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactRegionsTest {
	@Rule
	public final AppFlow.StandIn standIn = new AppFlow.StandIn();

	/**
	 * Retries until the card list exists, has an adapter and has at least one child. Layout is
	 * forced on each try because a ListView creates child views only during layout, so
	 * getChildCount would stay 0 without it. Returning null keeps await waiting; the list itself
	 * ends the wait.
	 */
	private static ListView cards(final Activity page) throws Exception {
		return await(() -> {
			AppFlow.layout(page);
			final ListView list = page.findViewById(R.id.cs_lvSimple);
			return list != null && list.getAdapter() != null && list.getChildCount() > 0 ? list : null;
		});
	}

	@Test
	public void europeRegionShowsItsContactCards() throws Exception {
		final Activity menu = ContactMenuTest.contactMenu();
		clickText(menu, "Ansprechpartner in Europa");
		final Activity europe = follow(menu);
		awaitText(europe, "Deutschland");
		clickText(europe, "Benelux");
		final Activity benelux = follow(europe);
		clickText(benelux, "Belgien");
		final Activity page = follow(benelux);
		cards(page);
		awaitText(page, "Représentation Belgique");
		awaitText(page, "Rue 9");
		awaitText(page, "be@example.com");
		// A country of the same sub-region must not show up on the chosen country's card page.
		assertNull(findText(page.getWindow().getDecorView(), "Nederland"));
	}

	@Test
	public void cardActionsStartTheirIntents() throws Exception {
		final Activity menu = ContactMenuTest.contactMenu();
		clickText(menu, "Ansprechpartner in Europa");
		final Activity europe = follow(menu);
		clickText(europe, "Schweiz");
		final Activity page = follow(europe);
		final ListView list = cards(page);

		// Each action is found by the visible text of its row on the card.
		clickListItem(list, "+41 44 5550104");
		Intent started = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, started.getAction());
		// The space may come back percent-encoded in the URI, so %20 is turned back into a space
		// before comparing.
		assertEquals("tel:+41 44 5550104", started.getData().toString().replace("%20", " "));

		clickListItem(list, "ch@example.com");
		started = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, started.getAction());
		// EXTRA_EMAIL is a String array, which is the form ACTION_SEND takes for recipients.
		assertArrayEquals(new String[] {"ch@example.com"}, started.getStringArrayExtra(Intent.EXTRA_EMAIL));

		clickListItem(list, "Seestrasse 3");
		started = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("geo", started.getData().getScheme());
		// Either form of the city name is accepted, because the geo URI may or may not escape the
		// umlaut.
		assertTrue(started.getData().toString().contains("Z%C3%BCrich") || started.getData().toString().contains("Zürich"));

		clickListItem(list, "ch.example.com");
		started = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The host shown on the card becomes a full https URL ending in a slash.
		assertEquals("https://ch.example.com/", started.getData().toString());
	}

	@Test
	public void germanyMapAreaShowsThatAreasContacts() throws Exception {
		final Activity menu = ContactMenuTest.contactMenu();
		clickText(menu, "Regionale Ansprechpartner");
		final Activity map = follow(menu);
		// The map view may appear only after loading, so it is awaited rather than read once.
		final CsMapView view = await(() -> map.findViewById(R.id.cs_mvSimple));
		// selectionListener is private in CsMapView; it is read by reflection and awaited until
		// the page has set it.
		final Field listener = CsMapView.class.getDeclaredField("selectionListener");
		listener.setAccessible(true);
		final MapListener page = await(() -> {
			try {
				return (MapListener) listener.get(view);
			} catch (final IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		// a tap on area 2 (the south)
		page.onMapChanged(view, 2);
		// Idling lets the page react to the selection and start the contacts page before follow
		// looks for it.
		AppFlow.idle();
		final Activity contacts = follow(map);
		cards(contacts);
		awaitText(contacts, "Gebietsvertretung Süd");
		awaitText(contacts, "Innendienst Deutschland");
		// Another area's cards must be absent, while the country-wide contact still appears next
		// to the southern one.
		assertNull(findText(contacts.getWindow().getDecorView(), "Gebietsvertretung Nord"));
	}
}
