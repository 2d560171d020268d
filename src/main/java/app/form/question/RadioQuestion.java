/*
 * Holds a single choice from labelled integer options parsed from "option" children, with -1
 * meaning no choice. Labels, values and per-option condition lists are parallel lists kept at the
 * same index. The stored value is not checked against the options. getNumericValue maps unknown
 * values to -1 through a one-entry lookup cache, and the display finds the label by value.
 * Completeness depends only on the value being non-negative or the question being optional.
 */
package app.form.question;

import app.article.ParserDebug;
import app.article.XmlUtils;
import app.form.page.Condition;
import app.form.page.Questionnaire;
import app.res.ControlTypes;
import app.ui.listeners.QuestionType;
import app.util.CollectionUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class RadioQuestion extends Question<Integer> {
    private List<String> optionLabels;
    private final List<Integer> optionValues;
    private Integer lastValue;
    private boolean lastResult;
    /**
     * One condition list per option, at the same index as its label and value.
     */
    private List<List<Condition>> optionConditions;

    private int startValue;

    public RadioQuestion(Questionnaire questionnaire) {
        super(questionnaire);
        this.optionLabels = new ArrayList<>();
        this.optionValues = new ArrayList<>();
        this.lastValue = null;
        this.lastResult = false;
        this.optionConditions = new ArrayList<>();
        this.startValue = -1;
        // -1 is the no-choice marker used throughout the class.
        this.value = -1;
    }

    private void addOption(String s, int value) {
        // An empty label adds nothing, so all three lists grow together and stay aligned.
        if (!StringUtils.isEmpty(s)) {
            optionLabels.add(s);
            optionValues.add(value);

            optionConditions.add(new ArrayList<>());
        }
    }

    // Caches the result of the last lookup.
    private final boolean isValueInOptions(int compareValue) {
        // The cache key is only the compared value, so a cached answer reflects optionValues as it
        // was at the last scan.
        if (lastValue != null && lastValue == compareValue) {
            return lastResult;
        } else {
            lastResult = containsValue(optionValues, compareValue);
            lastValue = compareValue;
            return lastResult;
        }
    }

    private static final boolean containsValue(List<Integer> collection, int compareValue) {
        for (Integer value : collection) {
            // Each element is unboxed, so values compare numerically rather than by reference.
            if (value == compareValue) {
                return true;
            }
        }
        return false;
    }

    private int normalizeValue(int value) {
        // A value that matches no option reads as -1, the same as no choice.
        if (!isValueInOptions(value)) {
            return -1;
        }
        return value;
    }

    @Override
    public void parseValue(String value) {
        if ("Anzahl HK/HF je Strang".equalsIgnoreCase(this.getCaption())) {
            ParserDebug.logDebug("STOP", "Stop");
        }

        // Unparsable text becomes -1, meaning no choice.
        setValueAndNotify(StringUtils.parseIntOr(value, -1), true);
    }

    @Override
    public int getNumericValue() {
        Integer val = getValue();
        if (val != null) {
            return normalizeValue(val);
        } else {
            return 0;
        }
    }

    @Override
    public String getDisplayValue() {
        // The value's position in optionValues picks the label at the same index.
        final int valIndex = CollectionUtils.indexOf(optionValues, getValue());
        if (getValue() != null) {
            // Negative values show as an empty string rather than a label.
            return getValue() >= 0 ? CollectionUtils.getOrNull(optionLabels, valIndex) : "";
        } else {
            return null;
        }
    }

    @Override
    public String getXmlValue() {
        if (getValue() != null) {
            if (getValue() == 11) {
                ParserDebug.logDebug("STOP", "Stop");
            }

            // Every negative value is saved as "-1".
            if (getValue() >= 0) {
                return String.valueOf(getValue());
            } else {
                return "-1";
            }
        } else {
            return null;
        }
    }

    public final List<String> getOptionLabels() {
        return this.optionLabels;
    }


    public final List<Integer> getOptionValues() {
        return this.optionValues;
    }

    public boolean setValueSilently(int newValue) {
        // Passes false, so this acts like setValue: markSaved is called and true is returned.
        return setValueAndNotify(newValue, false);
    }

    @Override
    public int getItemType() {
        return ControlTypes.TYPE_RADIO;
    }

    @Override
    public int getItemStyle() {
        return ControlTypes.STYLE_RADIO;
    }

    @Override
    public void parseItem(Node node) {
        super.parseItem(node);
        if ("Anzahl HK/HF je Strang".equalsIgnoreCase(this.getCaption())) {
            ParserDebug.logDebug("STOP", "Stop");
        }

        if (node.getNodeName().equalsIgnoreCase("q")) {
            setQuestionType(QuestionType.qtRadio);
            // Without a startvalue attribute the question starts with no choice.
            startValue = XmlUtils.getIntAttrWithDefault(node, "startvalue", -1);

            // Counts every option node, including ones skipped for an empty label, so positional
            // values can have gaps. For example, options "A", "" and "C" without value attributes
            // get 0 and 2.
            int i = 0;
            for (Node optionNode : XmlUtils.findChildrenByName(node, "option")) {
                String valueAttr = XmlUtils.getStringAttr(optionNode, "value");
                String textContent = StringUtils.trimBoth(XmlUtils.getTextContent(optionNode, null));
                if (!StringUtils.isEmpty(valueAttr)) {
                    addOption(textContent, StringUtils.parseInt(valueAttr));
                } else {
                    addOption(textContent, i);
                }
                // Skipping the condition loop for an empty label keeps its conditions out of the
                // previous option's list.
                if (StringUtils.isEmpty(textContent)) {
                    i++;
                    continue;
                }

                for (Node conditionNode : XmlUtils.findChildrenByName(optionNode, "condition")) {
                    Condition c = new Condition();
                    c.setRefName(XmlUtils.getStringAttr(conditionNode, "refid"));
                    c.setRefVal(XmlUtils.getIntAttr(conditionNode, "refval"));
                    c.setRefOp(XmlUtils.getIntAttr(conditionNode, "refop"));
                    c.setUseOr(XmlUtils.getBoolAttr(conditionNode, "useor"));

                    // The last list belongs to the option just added, since a non-empty label
                    // always adds one.
                    optionConditions.get(optionConditions.size() - 1).add(c);
                }

                i++;
            }
        }

        // Runs for any node name; for non-"q" nodes startValue keeps its earlier value.
        setValueAndNotify(startValue, true);
    }

    @Override
    public boolean isComplete() {
        if (getValue() == null) {
            return false;
        }

        // Ignores the answered flag: a mandatory question is complete only with a value of 0 or
        // more.
        return getValue() >= 0 || !isMandatory();
    }
}
