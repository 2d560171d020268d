/*
 * Holds a decimal answer kept within a minimum and maximum read from the question node. A start
 * value is applied on every parse, and a decimal count is used for both display and XML text.
 * Every store goes through the clamping setValueAndNotify, so values from parseValue and parseItem
 * are bounded too.
 */
package app.form.question;

import app.article.XmlUtils;
import app.form.page.Questionnaire;
import app.res.ControlTypes;
import app.ui.listeners.QuestionType;
import app.util.StringUtils;

import org.w3c.dom.Node;

public class DoubleQuestion extends Question<Double> {
    private int decimals;
    private double minValue;
    private double maxValue;
    private double startValue;

    public DoubleQuestion(Questionnaire questionnaire) {
        super(questionnaire);
        this.value = 0.0d;
        // Until parseItem reads the node, values are bounded below by 0 and unbounded above.
        this.minValue = 0;
        this.maxValue = Double.MAX_VALUE;
        // Sentinel start value. For "q" nodes parseItem replaces it (default 0); for other nodes
        // -1 is clamped up to the minimum of 0 when stored.
        this.startValue = -1;
    }

    private final void setDecimals(int newDecimals) {
        decimals = newDecimals;
    }

    private final void setStartValue(double newStartValue) {
        startValue = newStartValue;
    }

    @Override
    public final void parseValue(String value) {
        setValueAndNotify(StringUtils.parseDouble(value), true);
    }

    @Override
    public int getNumericValue() {
        // Any nonzero amount counts as 1 and zero as 0, whatever the sign or size.
        return value == 0 ? 0 : 1;
    }

    @Override
    public final String getDisplayValue() {
        if (getValue() == null) {
            return null;
        } else {
            return StringUtils.formatDoubleGrouped(getValue(), getDecimals(), false);
        }
    }

    @Override
    public final String getXmlValue() {
        if (getValue() == null) {
            return null;
        } else {
            return StringUtils.formatDoubleGrouped(getValue(), getDecimals(), false);
        }
    }

    public final int getDecimals() {
        // Caps the count at 9 even if the node asked for more.
        return Math.min(decimals, 9);
    }

    public final void setMaxValue(double newMaxValue) {
        maxValue = newMaxValue;
    }

    public final void setMinValue(double newMinValue) {
        minValue = newMinValue;
    }


    // Clamps the value into [minValue, maxValue] before storing it.
    @Override
    public final boolean setValueAndNotify(Double newValue, boolean bLoadingXml) {
        // Example: with min 0 and max 10, newValue 15 stores 10 and -3 stores 0. newValue is
        // unboxed for the clamp, so it must not be null.
        return super.setValueAndNotify(Math.max(minValue, Math.min(maxValue, newValue)), bLoadingXml);
    }

    @Override
    public int getItemType() {
        return ControlTypes.TYPE_DOUBLE;
    }

    @Override
    public int getItemStyle() {
        return ControlTypes.STYLE_DOUBLE;
    }

    @Override
    public void parseItem(Node node) {
        super.parseItem(node);
        if (node.getNodeName().equalsIgnoreCase("q")) {
            setQuestionType(QuestionType.qtDouble);
            // The bounds are set before the start value is stored below, so the start value is
            // clamped to the node's own range.
            setMinValue(XmlUtils.getDoubleAttr(node, "min"));
            setMaxValue(XmlUtils.getDoubleAttrWithDefault(node, "max", Double.MAX_VALUE));
            setStartValue(XmlUtils.getDoubleAttrWithDefault(node, "startvalue", 0));
            setDecimals(XmlUtils.getIntAttr(node, "decimals"));
        }
        // Runs for any node name, so every parse resets the value to startValue.
        setValueAndNotify(startValue, true);
    }

    @Override
    public final boolean isComplete() {
        if (getValue() == null) {
            return false;
        }
        // Zero counts as unanswered for a mandatory question unless the answered flag is set.
        return super.isComplete() || getValue() != 0 || !isMandatory();
    }
}
