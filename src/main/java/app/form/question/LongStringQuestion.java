/*
 * A string question that keeps all string value and completeness rules. It reports the long-string
 * control type and style, and the long-string question type for "q" nodes.
 */
package app.form.question;

import app.form.page.Questionnaire;
import app.res.ControlTypes;
import app.ui.listeners.QuestionType;

import org.w3c.dom.Node;

public class LongStringQuestion extends StringQuestion {

    public LongStringQuestion(Questionnaire questionnaire) {
        super(questionnaire);
    }

    @Override
    public int getItemType() {
        return ControlTypes.TYPE_LONG_STRING;
    }

    @Override
    public int getItemStyle() {
        return ControlTypes.STYLE_LONG_STRING;
    }

    @Override
    public void parseItem(Node node) {
        super.parseItem(node);
        if (node.getNodeName().equalsIgnoreCase("q")) {
            setQuestionType(QuestionType.qtLongString);
        }
    }
}
