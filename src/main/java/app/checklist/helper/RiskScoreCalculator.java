package app.checklist.helper;

import app.ids.ComponentIds;
import app.form.page.Questionnaire;

import app.form.question.Question;
import app.project.xml.CaseInsensitiveKey;

import java.util.GregorianCalendar;

/**
 * @brief Calculator class for risk scoring.
 * <p>
 * Computes a risk score based on questionnaire answers.
 *
 */
public class RiskScoreCalculator {

    /**
     * @brief Calculates the total risk score based on questionnaire answers.
     *
     * @details Adds fixed points for the answers of various questions of the
     *          questionnaire.
     *
     * @param project The questionnaire containing the inspection answers
     * @param limit   True if the final score should be capped at 100, false for no max limit
     * @return The calculated risk score (0-100 if limited)
     */
    public static int calculateScore(Questionnaire project, Boolean limit) {
        // This is a sum of fixed points, and it can exceed 100 unless limit caps it.
        int crit = 0;
        // The year is read once per call from the device clock in the default time zone.
        int currentYear = new GregorianCalendar().get(GregorianCalendar.YEAR);

        // A null questionnaire scores 0.
        if (project != null) {
            if (project.isChecked(ComponentIds.componentIdLowerH)) {
                // When LowerH is yes, 10 points are added only if LowerI is more than 30 years
                // before the current year. With a current year Y, the value Y-31 adds 10 and Y-30
                // adds nothing. When LowerH is not yes, 10 points are always added.
                if (project.getAnswerValue(ComponentIds.componentIdLowerI) < currentYear - 30) {
                    crit += 10;
                }
            } else {
                crit += 10;
            }

            // Any answer other than 1 adds 5, not only an explicit no.
            if (project.getAnswerValue(ComponentIds.componentIdLowerQ) != 1) {
                crit += 5;
            }

            // LowerL picks between two groups. When it is yes, these six answers are scored, worth
            // up to 150 points. Otherwise LowerU and LowerV further down are scored instead.
            if (isAnswerYes(project, ComponentIds.componentIdLowerL)) {
                if (isAnswerYes(project, ComponentIds.componentIdLowerY)) crit += 30;
                if (isAnswerYes(project, ComponentIds.componentIdLowerZ)) crit += 30;
                if (isAnswerYes(project, ComponentIds.componentIdUpperA)) crit += 30;
                if (isAnswerYes(project, ComponentIds.componentIdUpperB)) crit += 20;
                if (isAnswerYes(project, ComponentIds.componentIdUpperC)) crit += 30;
                if (isAnswerYes(project, ComponentIds.componentIdUpperD)) crit += 10;
            }

            if (isAnswerYes(project, ComponentIds.componentIdUpperF)) {
                crit += 30;
            }
            if (project.getAnswerValue(ComponentIds.componentIdUpperT) == 0) {
                crit += 30;
            }
            if (isAnswerYes(project, ComponentIds.componentIdUpperV)) {
                crit += 10;
            }

            // This line and the LowerV and LowerM reads call getQuestion directly, so those
            // questions must exist in the questionnaire. isAnswerYes instead treats a missing
            // question as no.
            if (project.getQuestion(ComponentIds.componentIdUpperS).getNumericValue() == 1) {
                if (isAnswerYes(project, ComponentIds.componentIdUpperW)) {
                    crit += 30;
                }
            }

            if (isAnswerYes(project, ComponentIds.componentIdUpperX)) {
                crit += 10;
            }
            if (isAnswerYes(project, ComponentIds.componentIdUpperY)) {
                crit += 10;
            }
            if (isAnswerYes(project, ComponentIds.componentIdUpperZ)) {
                crit += 10;
            }

            if (project.getAnswerValue(ComponentIds.componentIdLowerB0) == 1) {
                crit += 20;
            }

            if (isAnswerYes(project, ComponentIds.componentIdLowerC0)) {
                crit += 20;
            }
            if (isAnswerYes(project, ComponentIds.componentIdLowerD0)) {
                crit += 10;
            }
            if (isAnswerYes(project, ComponentIds.componentIdLowerE0)) {
                crit += 10;
            }
            if (isAnswerYes(project, ComponentIds.componentIdLowerH0)) {
                crit += 20;
            }
            if (isAnswerYes(project, ComponentIds.componentIdLowerI0)) {
                crit += 10;
            }
            if (isAnswerYes(project, ComponentIds.componentIdLowerJ0)) {
                crit += 20;
            }
            if (isAnswerYes(project, ComponentIds.componentIdLowerK0)) {
                crit += 10;
            }
            if (isAnswerYes(project, ComponentIds.componentIdLowerL0)) {
                crit += 10;
            }

            if (!isAnswerYes(project, ComponentIds.componentIdLowerL)) {
                if (isAnswerYes(project, ComponentIds.componentIdLowerU)) {
                    crit += 20;
                }

                // LowerV 1 adds 20, 2 adds 30, and anything else adds nothing.
                int lowerVAnswer = project.getQuestion(ComponentIds.componentIdLowerV).getNumericValue();
                if (lowerVAnswer == 1) {
                    crit += 20;
                } else if (lowerVAnswer == 2) {
                    crit += 30;
                }
            }

            Question doneDrivingService = project.getQuestion(ComponentIds.componentIdUpperM);
            // UpperM only counts when LowerM is 1.
            if (doneDrivingService != null && project.getQuestion(ComponentIds.componentIdLowerM).getNumericValue() == 1) {
                int drivingAnswer = doneDrivingService.getNumericValue();
                if (drivingAnswer == 0) {
                    crit += 80;
                } else if (drivingAnswer == 1) {
                    Question oilQuantityQuestion = project.getQuestion(ComponentIds.componentIdLowerK);

                    // UpperM 1 with LowerK 6000 adds 100; with LowerK 5000 it adds nothing.
                    if (oilQuantityQuestion != null && oilQuantityQuestion.getNumericValue() > 5000) {
                        crit += 100;
                    }
                }

                // Value 0 gets the flat 80 but not the UpperN and UpperO points. For example,
                // UpperM 2 with both answered yes adds 100.
                if (drivingAnswer == 1 || drivingAnswer == 2) {
                    if (isAnswerYes(project, ComponentIds.componentIdUpperN)) {
                        crit += 50;
                    }

                    if (isAnswerYes(project, ComponentIds.componentIdUpperO)) {
                        crit += 50;
                    }
                }
            }

            if (isAnswerYes(project, ComponentIds.componentIdUpperU)) {
                crit += 10;
            }

            // limit is unboxed here, so it must not be null. Without the cap, UpperM 0 plus UpperF
            // yes alone already returns 110; with the cap the result is 100.
            if (limit && crit > 100) {
                return 100;
            }
        }
        return crit;
    }

    /**
     * @brief Checks if a specific answer in the questionnaire is yes (1).
     *
     * @details Helper method to safely check if a question's answer is "1" (yes).
     *
     * @param project      The questionnaire containing the answers
     * @param componentId  The component id of the question to check
     * @return True if the answer is yes (1), false otherwise
     */
    private static final boolean isAnswerYes(final Questionnaire project, final CaseInsensitiveKey componentId) {
        // A missing question counts as no rather than failing.
        Question question = project.getQuestion(componentId);
        return question != null && question.getNumericValue() == 1;
    }
}
