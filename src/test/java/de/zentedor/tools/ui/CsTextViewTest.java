/*
 * Builds CsTextView and CsTextViewFitted from Robolectric attribute sets and measures them at a
 * fixed width to check the prefix across a case change and how fitting reacts to a lowered maximum
 * size and to a small exact height.
 */
package de.zentedor.tools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;

import de.zentedor.dehoust.app.R;
import de.zentedor.tools.ui.fragment.CaseType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The decorated text view and its size-fitting subclass. */
@RunWith(RobolectricTestRunner.class)
public class CsTextViewTest {

	private static final String LONG = "Ein langer Text mit vielen Wörtern, der in keiner Zeile Platz findet";

	private final Context ctx = RuntimeEnvironment.getApplication();

	private static AttributeSet attrs(final int attr, final String value) {
		return Robolectric.buildAttributeSet().addAttribute(attr, value).build();
	}

	/**
	 * The width is always exactly 300 pixels, so tests vary only the height spec; UNSPECIFIED lets
	 * the view pick its own height.
	 */
	private static void measure(final CsTextView view, final int heightSpec) {
		view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), heightSpec);
	}

	@Test
	public void changingTheCaseKeepsThePrefixOnce() {
		final CsTextView view = new CsTextView(ctx, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.csPrefix, "Nr. ").addAttribute(R.attr.csValue, "ab").build());
		assertEquals("Nr. ab", view.getTextString());
		// The text is csPrefix plus csValue; upper-casing must change both parts and still show
		// the prefix once, not twice.
		view.setTextCaseType(CaseType.ctUpperCase);
		assertEquals("NR. AB", view.getTextString());
	}

	@Test
	public void aNewMaximumSizeIsFittedAgainAtTheSameWidth() {
		final CsTextViewFitted view = new CsTextViewFitted(ctx, attrs(R.attr.csFitMaxLines, "1"));
		view.setText(LONG);
		measure(view, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		final float fitted = view.getTextSize();
		// Example: a fitted size of 40 gives a maximum of 20, and the second measure at the same
		// width must end at 20 or below; the cast truncates any fraction.
		view.setMaxTextSize((int) (fitted / 2));
		measure(view, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		assertTrue(view.getTextSize() + " after " + fitted, view.getTextSize() <= (int) (fitted / 2));
	}

	@Test
	public void autoFitShrinksTooTallTextOnTheFirstMeasure() {
		final CsTextViewFitted view = new CsTextViewFitted(ctx, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.csFitAutoFit, "true").addAttribute(R.attr.csFitMaxLines, "0").build());
		view.setText(LONG);
		final float before = view.getTextSize();
		// An exact height of 30 pixels leaves little room, and this first measure alone must bring
		// the size below the one read before it.
		measure(view, MeasureSpec.makeMeasureSpec(30, MeasureSpec.EXACTLY));
		assertTrue(view.getTextSize() + " of " + before, view.getTextSize() < before);
	}
}
