/*
 * Exercises the singleton TankVariantManager against its bundled data. setUp takes the shared
 * instance, resets its settings, activates it and clears the margin states of its draw-state
 * input. room writes the target volume and the room sizes into that input and calls reload; the
 * tests then read tanks, variants and the adjusted input back. The selected variant survives
 * between tests, and one test steps back to work around that.
 */
package de.zentedor.dehoust.app.pipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tank design solver's rules, run on the bundled data files. */
@RunWith(RobolectricTestRunner.class)
public class TankVariantManagerTest {

	private Context ctx;
	private TankVariantManager solver;
	private PageSetup input;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		solver = TankVariantManager.getInstance(ctx);
		// The instance is shared between tests, so its settings are reset first. The three
		// clearState calls remove margin state that an earlier test left in the input.
		solver.resetSettings();
		solver.setActive(true);
		input = solver.getDrawState();
		input.getInnerMargins().clearState();
		input.getOuterMargins().clearState();
		input.getBleedMargins().clearState();
	}

	/**
	 * The input holds the room in fields named as page margins: volume goes into the bottom
	 * margin, and width, length and height into left, right and top. Nothing is solved until
	 * reload runs on these values.
	 */
	private void room(final float volume, final float width, final float length, final float height) {
		input.setMarginBottom(volume);
		input.setMarginLeftMm(width);
		input.setMarginRightMm(length);
		input.setMarginTopMm(height);
		solver.reload(ctx);
	}

	@Test
	public void roomThatFitsGivesTanksAndVariants() {
		room(3000, 4f, 3f, 2.5f);
		assertTrue(solver.hasTanks());
		final PipeLayout tank = solver.getSelectedTank();
		assertEquals(3000, tank.getTotalSize());
		assertTrue(solver.countVariantGroups() > 1);
	}

	@Test
	public void rotateSwitchesToTheTurnedPlacementOfTheSameVariant() {
		room(3000, 4f, 3f, 2.5f);
		// the selection stays from the last run: go to the first (cheapest) variant, which fits both ways
		for (int i = 0; i < 3 && solver.countGroups() != 1; i++) {
			// Steps back at most three times. The loop stops early once countGroups() returns 1,
			// which the test takes as the first variant.
			solver.movePrevious();
		}
		assertTrue(solver.hasNeighbour());
		final PageSheet before = solver.getSelectedTank().getCurrentProduct();
		// switchPair must report success and keep the same product label while flipping isLocked.
		// isLocked is the flag this test uses to tell the two placements apart.
		assertTrue(solver.switchPair());
		final PageSheet after = solver.getSelectedTank().getCurrentProduct();
		assertEquals(before.getLabel(), after.getLabel());
		assertTrue(before.isLocked() != after.isLocked());
	}

	@Test
	public void roomTooSmallGivesNoTank() {
		// The same 3000 target that fits a 4 by 3 floor finds no tank on a 1.2 by 1.2 floor.
		room(3000, 1.2f, 1.2f, 2.5f);
		assertFalse(solver.hasTanks());
	}

	@Test
	public void heatingRoomCapsTheVolume() {
		room(6000, 8f, 6f, 2.5f);
		assertTrue(solver.hasTanks());
		// setLandscape acts as the heating-room switch here, and reload must run again before it
		// takes effect.
		input.setLandscape(true);
		solver.reload(ctx);
		// settings line 9: at most 5000 l in a heating room, the target is cut to it
		assertEquals(5000f, input.getMarginBottom(), 0f);
	}

	@Test
	public void cornerCutKeepsItsOwnWidthAndLength() {
		input.setIndentMm(1.0f);
		input.setSpacingMm(0.5f);
		room(3000, 4f, 3f, 2.5f);
		assertEquals(1.0f, input.getIndentMm(), 0.001f);
		assertEquals(0.5f, input.getSpacingMm(), 0.001f);
	}

	@Test
	public void cornerReachingTheWallIsCutToFourFifthsOfTheRoom() {
		input.setIndentMm(5f);
		input.setSpacingMm(0.5f);
		room(3000, 4f, 3f, 2.5f);
		// An indent of 5 in a room 4 wide is cut to four fifths of the width, 4 × 0.8 = 3.2. The
		// 0.5 spacing is left as set.
		assertEquals(3.2f, input.getIndentMm(), 0.001f);
		assertEquals(0.5f, input.getSpacingMm(), 0.001f);
	}

	@Test
	public void emptyFieldsTakeTheDefaults() {
		// Zeros count as empty fields: the solver writes its defaults (3000 and a width of 4) back
		// into the input and still finds tanks.
		room(0, 0, 0, 0);
		assertEquals(3000f, input.getMarginBottom(), 0f);
		assertEquals(4f, input.getMarginLeftMm(), 0.001f);
		assertTrue(solver.hasTanks());
	}
}
