/*
 * Holds a yes/no answer that starts as false and can take a default from the question node's
 * "standard" attribute. It maps to 1 or 0 as a number, to "true" or "false" in the saved XML and
 * to a German label for display.
 */
package app.form.question;

import app.article.XmlUtils;
import app.form.page.Questionnaire;
import app.res.ControlTypes;
import app.ui.listeners.QuestionType;

import org.w3c.dom.Node;

public class BooleanQuestion extends Question<Boolean> {

    public BooleanQuestion(Questionnaire questionnaire) {
        super(questionnaire);
        this.value = false;
    }

    @Override
    public void parseValue(String value) {
        setValueAndNotify(Boolean.parseBoolean(value), true);
    }

    @Override
    public int getNumericValue() {
        // A null value counts as 0, so the nested conditional never unboxes null.
        return getValue() == null ? 0 : getValue() ? 1 : 0;
    }

    @Override
    public String getDisplayValue() {
        if (getValue() == null) {
            return null;
        } else {
            return getValue() ? "Ja" : "Nein";
        }
    }

    @Override
    protected String getXmlValue() {
        if (getValue() == null) {
            return null;
        } else {
            return getValue() ? "true" : "false";
        }
    }

    @Override
    public int getItemType() {
        return ControlTypes.TYPE_BOOL;
    }

    @Override
    public int getItemStyle() {
        return ControlTypes.STYLE_BOOL;
    }

    @Override
    public void parseItem(Node node) {
        super.parseItem(node);
        if (node.getNodeName().equalsIgnoreCase("q")) {
            // The current value (false unless changed) is the fallback, so an absent attribute
            // leaves the default as it was.
            value = XmlUtils.getBoolAttrWithDefault(node, "standard", value);
            setQuestionType(QuestionType.qtBool);
        }
    }

    @Override
    public boolean isComplete() {
        // A true value completes a mandatory question even when the answered flag is unset. The
        // value is unboxed here, so it must not be null.
        return super.isComplete() || value || !isMandatory();
    }
}
