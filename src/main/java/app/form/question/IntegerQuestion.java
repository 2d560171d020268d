/*
 * Holds an integer answer clamped to the question node's min and max and reset to its start value
 * on each parse. It is saved with String.valueOf and displayed with 0 shown as a dash. Unlike the
 * decimal question, absent min and max attributes keep the full int range.
 */
package app.form.question;

import app.article.XmlUtils;
import app.form.page.Questionnaire;
import app.res.ControlTypes;
import app.ui.listeners.QuestionType;
import app.util.StringUtils;

import org.w3c.dom.Node;

public class IntegerQuestion extends Question<Integer> {
    private int minValue;
    private int maxValue;
    private int startValue;

    public IntegerQuestion(Questionnaire questionnaire) {
        super(questionnaire);
        this.value = 0;
        this.minValue = Integer.MIN_VALUE;
        this.maxValue = Integer.MAX_VALUE;
        // Sentinel start value. For "q" nodes parseItem replaces it (default 0); otherwise -1 is
        // stored, and the full default range leaves it unchanged.
        this.startValue = -1;
    }

    private final String formatInteger(Integer value) {
        // Zero reads as no entry in the display: 0 gives "-" and 7 gives "7".
        if (value == 0) {
            return "-";
        } else {
            return String.valueOf(value);
        }
    }

    private final void setStartValue(int newStartValue) {
        startValue = newStartValue;
    }

    @Override
    public final void parseValue(String value) {
        setValueAndNotify(StringUtils.parseInt(value), true);
    }

    @Override
    public int getNumericValue() {
        if (getValue() == null) {
            return 0;
        } else {
            return getValue();
        }
    }

    @Override
    public final String getDisplayValue() {
        return formatInteger(getValue());
    }

    @Override
    public final String getXmlValue() {
        return String.valueOf(getValue());
    }

    public final void setMaxValue(int newMaxValue) {
        maxValue = newMaxValue;
    }

    public final void setMinValue(int newMinValue) {
        minValue = newMinValue;
    }

    // Clamps the value into [minValue, maxValue] before storing it.
    @Override
    public boolean setValueAndNotify(Integer newValue, boolean bLoadingXml) {
        // Example: with min 1 and max 5, newValue 9 stores 5. newValue is unboxed for the clamp,
        // so it must not be null.
        return super.setValueAndNotify(Math.max(minValue, Math.min(maxValue, newValue)), bLoadingXml);
    }

    @Override
    public int getItemType() {
        return ControlTypes.TYPE_INT;
    }

    @Override
    public int getItemStyle() {
        return ControlTypes.STYLE_INT;
    }

    @Override
    public final void parseItem(Node node) {
        super.parseItem(node);
        if (node.getNodeName().equalsIgnoreCase("q")) {
            setQuestionType(QuestionType.qtInt);
            // The bounds fall back to the current fields, so a missing attribute keeps the whole
            // int range.
            setMinValue(XmlUtils.getIntAttrWithDefault(node, "min", this.minValue));
            setMaxValue(XmlUtils.getIntAttrWithDefault(node, "max", this.maxValue));
            setStartValue(XmlUtils.getIntAttrWithDefault(node, "startvalue", 0));
        }
        setValueAndNotify(startValue, true);
    }

    @Override
    public final boolean isComplete() {
        if (getValue() == null) {
            return false;
        }
        // A mandatory question needs a positive value; 0 and negatives count only if the answered
        // flag is set.
        return super.isComplete() || getValue() > 0 || !isMandatory();
    }
}
