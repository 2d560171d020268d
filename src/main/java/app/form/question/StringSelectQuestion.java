/*
 * A string question whose answer is picked from option texts read from the node's "option"
 * children. The chosen text itself is the stored value, so saving, display and completeness follow
 * the string question rules. The value is not checked against the list.
 */
package app.form.question;

import app.article.XmlUtils;
import app.form.page.Questionnaire;
import app.res.ControlTypes;
import app.ui.listeners.QuestionType;
import app.util.CollectionUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class StringSelectQuestion extends StringQuestion {
    /**
     * Option texts in document order. Empty texts are kept, so indexes match the option nodes.
     */
    private List<String> items;

    public StringSelectQuestion(Questionnaire questionnaire) {
        super(questionnaire);
        items = new ArrayList<>();
    }

    private final void addItem(String s) {
        items.add(s);
    }

    public final String getItem(int index) {
        return CollectionUtils.getOrNull(items, index);
    }

    public final List<String> getItems() {
        return this.items;
    }

    public final void selectItem(int index) {
        // Goes through setValue, so a selection counts as a user edit and calls markSaved.
        setValue(CollectionUtils.getOrNull(items, index));
    }

    @Override
    public int getItemType() {
        return ControlTypes.TYPE_STRING_SELECT;
    }

    @Override
    public int getItemStyle() {
        return ControlTypes.STYLE_STRING_SELECT;
    }

    @Override
    public void parseItem(Node node) {
        super.parseItem(node);
        if (node.getNodeName().equalsIgnoreCase("q")) {
            setQuestionType(QuestionType.qtStringSelect);
            // Appends to the existing list without clearing it first.
            for (Node itemNode : XmlUtils.findChildrenByName(node, "option")) {
                addItem(StringUtils.trimBoth(XmlUtils.getTextContent(itemNode, null)));
            }
        }
    }
}
