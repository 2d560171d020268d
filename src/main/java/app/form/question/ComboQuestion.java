/*
 * Reuses every radio-question rule (option parsing, value storage, completeness). It differs only
 * in reporting the combo control type and style, and the combo question type for "q" nodes.
 */
package app.form.question;

import app.form.page.Questionnaire;
import app.res.ControlTypes;
import app.ui.listeners.QuestionType;

import org.w3c.dom.Node;

public class ComboQuestion extends RadioQuestion {

    public ComboQuestion(Questionnaire questionnaire) {
        super(questionnaire);
    }

    @Override
    public int getItemType() {
        return ControlTypes.TYPE_COMBO;
    }

    @Override
    public int getItemStyle() {
        return ControlTypes.STYLE_COMBO;
    }

    @Override
    public void parseItem(Node node) {
        super.parseItem(node);
        if (node.getNodeName().equalsIgnoreCase("q")) {
            setQuestionType(QuestionType.qtCombo);
        }
    }
}
