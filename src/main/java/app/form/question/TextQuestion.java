/*
 * Holds a text answer split into up to five lines, with the fifth used only in multi-line mode.
 * The lines live in five part fields rather than the inherited value field, and getValue rebuilds
 * a string from them, so display and completeness read the parts. parseValue splits on the
 * platform line separator without marking the survey saved. setValue splits on "\n" and marks it.
 * setParts goes through the per-part setters, which mark only on change. getXmlValue joins with
 * the platform separator, matching what parseValue splits on.
 */
package app.form.question;

import app.form.page.Questionnaire;
import app.res.ControlTypes;
import app.ui.listeners.QuestionType;
import app.util.ArrayUtils;
import app.util.StringUtils;

import org.w3c.dom.Node;

public class TextQuestion extends Question<String> {

    /**
     * Used for both saving and parsing XML values, so both sides split and join the same way on
     * one platform.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private String thirdPart = "";
    private String fourthPart = "";
    private String firstPart = "";
    private String secondPart = "";
    private String fifthPart = "";
    /**
     * Controls whether the fifth part appears in display, in XML and in the control type.
     */
    private boolean multiLine = false;

    public TextQuestion(Questionnaire questionnaire) {
        super(questionnaire);
        // The inherited field is set but not read by this class; the parts hold the answer.
        this.value = "";
    }

    public TextQuestion(Questionnaire questionnaire, boolean multiline) {
        super(questionnaire);
        this.multiLine = multiline;
        this.value = "";
    }

    /**
     * Returns true only when the part changed; the markSaved flag lets callers skip the survey
     * notice.
     */
    private final boolean updateFirstPart(String part, boolean markSaved) {
        if (!firstPart.equals(part)) {
            firstPart = part;
            if (markSaved) {
                this.getSurvey().markSaved();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears all five parts first, so fewer input lines leave the rest empty; lines beyond the
     * fifth are dropped. markSaved is called only when notify is false.
     */
    private final void splitParts(String[] parts, boolean notify) {
        firstPart = "";
        secondPart = "";
        thirdPart = "";
        fourthPart = "";
        fifthPart = "";
        if (parts.length > 0) {
            firstPart = parts[0];
            if (parts.length > 1) {
                secondPart = parts[1];
                if (parts.length > 2) {
                    thirdPart = parts[2];
                    if (parts.length > 3) {
                        fourthPart = parts[3];
                        if (parts.length > 4) {
                            fifthPart = parts[4];
                        }
                    }
                }
            }
        }

        if (!notify) {
            this.getSurvey().markSaved();
        }
    }

    @Override
    public void parseValue(String value) {
        // Passing notify as true means parsing does not call markSaved.
        splitParts(StringUtils.splitNullSafe(value, LINE_SEPARATOR), true);
    }

    @Override
    public int getNumericValue() {
        return 1;
    }

    @Override
    public String getDisplayValue() {
        // Each part gets a trailing space, and the fifth part is included only in multi-line mode.
        return StringUtils.joinWithDelimiter("\n",
                firstPart + " ",
                secondPart + " ",
                thirdPart + " ",
                fourthPart + " ",
                (multiLine ? fifthPart + " " : ""));
    }

    @Override
    public String getPart(int i) {
        // Parts are numbered from 1; any other index gives null, as in the base class.
        switch (i) {
            case 1:
                return firstPart;
            case 2:
                return secondPart;
            case 3:
                return thirdPart;
            case 4:
                return fourthPart;
            case 5:
                return fifthPart;
            default:
                return null;
        }
    }

    @Override
    protected String getXmlValue() {
        // In single-line mode the fifth slot is written empty, so a stored fifth part is not
        // saved.
        return StringUtils.joinWithDelimiter(LINE_SEPARATOR,
                firstPart,
                secondPart,
                thirdPart,
                fourthPart,
                multiLine ? fifthPart : "");
    }

    public final String getFourthPart() {
        return fourthPart;
    }

    public final String getFifthPart() {
        return fifthPart;
    }

    public final String getFirstPart() {
        return firstPart;
    }

    public final String getSecondPart() {
        return secondPart;
    }

    @Override
    public String getValue() {
        // Rebuilt from the parts on each call, so the result carries the display spacing and line
        // breaks, not the raw input.
        return getDisplayValue();
    }

    public final String getThirdPart() {
        return thirdPart;
    }

    public final boolean setFourthPart(String newFourthPart) {
        if (!fourthPart.equals(newFourthPart)) {
            fourthPart = newFourthPart;
            this.getSurvey().markSaved();
            return true;
        } else {
            return false;
        }
    }

    public final boolean setFifthPart(String newFifthPart) {
        if (!fifthPart.equals(newFifthPart)) {
            fifthPart = newFifthPart;
            this.getSurvey().markSaved();
            return true;
        } else {
            return false;
        }
    }


    public final boolean setFirstPart(String newFirstPart) {
        return updateFirstPart(newFirstPart, true);
    }

    public final  boolean setSecondPart(String newSecondPart) {
        if (!secondPart.equals(newSecondPart)) {
            secondPart = newSecondPart;
            this.getSurvey().markSaved();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean setValue(String newValue) {
        // Splits on "\n" rather than the platform separator and always calls markSaved through
        // splitParts; the return is always true.
        splitParts(StringUtils.splitNullSafe(newValue, "\n"), false);
        return true;
    }

    public final void setParts(String value) {
        if (value != null) {
            // Missing lines become empty parts. Each setter calls markSaved only if its part
            // changes, so one call can mark several times or not at all.
            String[] m = value.split("\n");
            setFirstPart(StringUtils.nullToEmpty(ArrayUtils.stringAt(m, 0)));
            setSecondPart(StringUtils.nullToEmpty(ArrayUtils.stringAt(m, 1)));
            setThirdPart(StringUtils.nullToEmpty(ArrayUtils.stringAt(m, 2)));
            setFourthPart(StringUtils.nullToEmpty(ArrayUtils.stringAt(m, 3)));
            setFifthPart(StringUtils.nullToEmpty(ArrayUtils.stringAt(m, 4)));
        }
    }

    public final boolean setThirdPart(String newThirdPart) {
        if (!thirdPart.equals(newThirdPart)) {
            thirdPart = newThirdPart;
            this.getSurvey().markSaved();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getItemType() {
        // Multi-line mode selects its own address control type; the style is shared.
        return multiLine ? ControlTypes.TYPE_ADDRESS_MULTILINE : ControlTypes.TYPE_ADDRESS;
    }

    @Override
    public int getItemStyle() {
        return ControlTypes.STYLE_ADDRESS;
    }

    @Override
    public void parseItem(Node node) {
        super.parseItem(node);
        if (node.getNodeName().equalsIgnoreCase("q")) {
            setQuestionType(QuestionType.qtAddress);
        }
    }

    /**
     * Trimming getValue() strips the padding spaces and newlines, so five empty parts count as
     * blank.
     */
    @Override
    public boolean isComplete() {
        // Complete when the base check passes or the rebuilt value is not blank.
        return super.isComplete() || StringUtils.isNotEmpty(getValue().trim()) || !isMandatory();
    }
}
