/*
 * Drives the product search through the app's pages under Robolectric. The products tile is
 * opened, the search row is clicked and the page it started is followed. Two queries are then
 * submitted through the field's editor action. The test checks that a hit's text appears, and that
 * clicking a hit opens a page whose breadcrumb names the category and then the product.
 */
package de.zentedor.dehoust.app.search;

import static de.zentedor.dehoust.app.AppFlow.awaitText;
import static de.zentedor.dehoust.app.AppFlow.clickText;
import static de.zentedor.dehoust.app.AppFlow.follow;
import static de.zentedor.dehoust.app.AppFlow.openTile;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.AppFlow;

/**
 * The search row of the product list: typing a text lists the stand-in's hits, a hit opens its product.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductSearchTest {
	@Rule
	public final AppFlow.StandIn standIn = new AppFlow.StandIn();

	/** Types the text into the search field and presses the keyboard's search key. */
	private static void search(final Activity page, final String text) {
		final EditText field = page.findViewById(R.id.tvSearchLayTarget);
		field.requestFocus();
		field.setText(text);
		// onEditorAction sends IME_ACTION_SEARCH to the field's editor-action listener, the same
		// path a keyboard's search key takes.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void typedTextListsHitsAndAHitOpensTheProduct() throws Exception {
		final Activity products = openTile(R.id.rlMainpageProducts);
		clickText(products, "Produktsuche");
		// The search page is the activity that the click on the search row started, picked up with
		// follow.
		final Activity search = follow(products);
		search(search, "deckel");
		awaitText(search, "Tankdeckel");
		// A second query on the same page: the hit clicked next must come from this query's list.
		search(search, "1500");
		clickText(search, "Kunststofftank 1500 l");
		// The product page is recognised by its breadcrumb text, the category followed by the
		// product title.
		awaitText(follow(search), "Heizöltanks > Kunststofftank 1500 l");
	}
}
