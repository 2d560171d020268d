/*
 * Holds a free-text answer that starts empty and is stored and shown as-is, with null turned into
 * an empty string on output. The plainText flag, true by default, chooses between the plain and
 * the regular string control type.
 */
package app.form.question;

import app.form.page.Questionnaire;
import app.res.ControlTypes;
import app.ui.listeners.QuestionType;
import app.util.StringUtils;

import org.w3c.dom.Node;

public class StringQuestion extends Question<String> {
    private boolean plainText;

    public StringQuestion(Questionnaire questionnaire) {
        super(questionnaire);
        this.plainText = true;
        this.value = "";
    }

    public StringQuestion(Questionnaire questionnaire, boolean usePlainText) {
        super(questionnaire);
        this.plainText = usePlainText;
        this.value = "";
    }

    @Override
    public void parseValue(String value) {
        setValueAndNotify(value, true);
    }

    @Override
    public int getNumericValue() {
        // Text has no numeric reading, so every string yields 1.
        return 1;
    }

    @Override
    public String getDisplayValue() {
        return StringUtils.nullToEmpty(getValue());
    }

    @Override
    protected String getXmlValue() {
        return StringUtils.nullToEmpty(getValue());
    }

    @Override
    public int getItemType() {
        return plainText ? ControlTypes.TYPE_PLAIN_STRING : ControlTypes.TYPE_STRING;
    }

    @Override
    public int getItemStyle() {
        return ControlTypes.STYLE_STRING;
    }

    @Override
    public void parseItem(Node node) {
        super.parseItem(node);
        if (node.getNodeName().equalsIgnoreCase("q")) {
            setQuestionType(QuestionType.qtString);
        }
    }

    @Override
    public boolean isComplete() {
        // Ignores the answered flag: a mandatory question is complete only once its text is
        // non-empty.
        return !StringUtils.isEmpty(getValue()) || !isMandatory();
    }
}
