/*
 * Checks the scoring, visibility and completion rules on the questionnaire that ProjectManager
 * loads, setting answers straight on its questions. Each test gets its own questionnaire, because
 * the @Before step clears the static instance fields of ProjectManager and ProjectStore before
 * loading. Answers then build up within a test, so every assertion sees all answers set above it.
 */
package app.checklist.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.form.page.Page;
import app.form.page.ProjectManager;
import app.form.page.ProjectStore;
import app.form.page.Questionnaire;
import app.ids.ComponentIds;
import app.project.xml.CaseInsensitiveKey;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the overview and the report rest on, on the bundled questionnaire: the risk score,
 * the conditions that show rows and pages, and the mandatory answers a page needs to count as done.
 */
@RunWith(RobolectricTestRunner.class)
public class RiskScoreRulesTest {
	private Questionnaire q;

	@Before
	public void openQuestionnaire() throws Exception {
		// Field.set(null, null) on each private static instance field keeps getQuestionnaire from
		// handing back a questionnaire an earlier test in the same process answered.
		for (final Class<?> holder : new Class<?>[] { ProjectManager.class, ProjectStore.class }) {
			final Field f = holder.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		final Context ctx = RuntimeEnvironment.getApplication();
		q = ProjectManager.getQuestionnaire(ctx);
	}

	/**
	 * The cast is unchecked, so a value of the wrong type is not caught here but only where it is
	 * later read as the question's type.
	 */
	@SuppressWarnings("unchecked")
	private <T> void answer(final CaseInsensitiveKey key, final T value) {
		((app.form.question.Question<T>) q.findQuestion(key)).setValue(value);
	}

	@Test
	public void scoreAddsThePointsOfTheAnswersAndIsCapped() {
		// year not known (+10) and no approval (+5)
		assertEquals(15, RiskScoreCalculator.calculateScore(q, true));
		answer(ComponentIds.componentIdLowerH, true);
		answer(ComponentIds.componentIdLowerI, 1950);
		answer(ComponentIds.componentIdLowerQ, true);
		// The three answers above take 5 points off: 15 becomes 10.
		assertEquals(10, RiskScoreCalculator.calculateScore(q, true));
		// an unknown use of the oil counts only for a tank in operation
		answer(ComponentIds.componentIdUpperM, 0);
		assertEquals(10, RiskScoreCalculator.calculateScore(q, true));
		answer(ComponentIds.componentIdLowerM, 1);
		// With componentIdUpperM at 0, setting componentIdLowerM to 1 adds 80 points: 10 becomes
		// 90.
		assertEquals(90, RiskScoreCalculator.calculateScore(q, true));
		answer(ComponentIds.componentIdUpperF, true);
		// The second argument caps the sum: the same answers give 120 uncapped and 100 capped.
		assertEquals(120, RiskScoreCalculator.calculateScore(q, false));
		assertEquals(100, RiskScoreCalculator.calculateScore(q, true));
	}

	@Test
	public void conditionsShowRowsAndPagesAndMandatoryAnswersCompleteAPage() {
		final Page tank = q.findPageById(1);
		final app.form.question.Question<?> year = q.findQuestion(ComponentIds.componentIdLowerI);
		assertFalse(year.areConditionsMet());
		answer(ComponentIds.componentIdLowerH, true);
		assertTrue(year.areConditionsMet());

		// a leak detector shows its page instead of the tightness test's
		final Page leak = q.findPageById(3);
		assertFalse(leak.isVisible());
		answer(ComponentIds.componentIdLowerL, 1);
		assertTrue(leak.isVisible());
		assertFalse(q.findPageById(2).isVisible());

		// a page counts as done once it was opened and its mandatory questions are answered
		tank.applyVisibility();
		assertFalse(tank.isComplete());
		answer(ComponentIds.componentIdLowerK, 3000);
		answer(ComponentIds.componentIdLowerQ, true);
		answer(ComponentIds.componentIdLowerR, true);
		// Four answers are not enough; the page stays incomplete until componentIdLowerM is set.
		assertFalse(tank.isComplete());
		answer(ComponentIds.componentIdLowerM, 0);
		// A 0 counts as an answer, so the zero set just above completes the page.
		assertTrue(tank.isComplete());
	}

	@Test
	public void raisingTheOilQuantityResetsDriving() {
		answer(ComponentIds.componentIdUpperM, 1);
		answer(ComponentIds.componentIdLowerK, 6000);
		// updateDependentDates is handed the question that changed; with componentIdLowerK at 6000
		// it sets componentIdUpperM, answered 1 above, back to 0.
		ChecklistHelper.updateDependentDates(q.findQuestion(ComponentIds.componentIdLowerK), q, RuntimeEnvironment.getApplication());
		assertEquals(0, q.findQuestion(ComponentIds.componentIdUpperM).getNumericValue(), 0);
	}
}
