/*
 * Generic base for a single form question holding one typed answer plus settings read from the XML
 * node. For "q" and "label" nodes, parseItem fills the caption, unit, reference key and flags;
 * subclasses then set their question type and value, and supply display text, XML text and a
 * numeric reading. setValueAndNotify and setAnswered take a bLoadingXml flag: parsing touches
 * nothing else, while user edits notify the questionnaire. writeToXml stores the reference key,
 * the XML value and the completeness state.
 */
package app.form.question;

import app.article.XmlUtils;
import app.form.page.Questionnaire;
import app.form.page.item.FormItem;
import app.project.xml.CaseInsensitiveKey;
import app.ui.listeners.QuestionType;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class Question<Type> extends FormItem {
    protected Type value;
    private boolean answered;
    private String unit;
    private String caption;
    private QuestionType questionType;
    private boolean mandatory;
    private boolean forceRebuild;
    private boolean readOnly;
    /**
     * -1 is kept when the node has no maxlength attribute.
     */
    private int maxLength = -1;


    protected Question(Questionnaire questionnaire) {
        super(questionnaire);
    }

    private void setReadOnly(boolean bReadOnly) {
        readOnly = bReadOnly;
    }

    private void setCaption(String value) {
        caption = value;
    }

    private void setForceRebuild(boolean value) {
        forceRebuild = value;
    }

    private void setMandatory(boolean value) {
        mandatory = value;
    }

    private void setMaxLength(int value) {
        maxLength = value;
    }

    private void setUnit(String value) {
        unit = value;
    }

    protected void setQuestionType(QuestionType value) {
        questionType = value;
    }

    public boolean setValue(Type newValue) {
        // User edit path: bLoadingXml is false, so the questionnaire's markSaved is called and
        // true is returned.
        return setValueAndNotify(newValue, false);
    }

    public boolean setValueAndNotify(Type newValue, boolean bLoadingXml) {
        // Stored unchanged here, while subclasses may clamp first. The method returns true only
        // for non-loading calls.
        value = newValue;
        if (!bLoadingXml) {
            getSurvey().markSaved();
        }
        return !bLoadingXml;
    }


    public abstract void parseValue(String value);

    public abstract int getNumericValue();

    public abstract String getDisplayValue();

    public String getPart(int i) {
        return null;
    }

    protected abstract String getXmlValue();

    @Override
    public void parseItem(Node node) {
        super.parseItem(node);
        // "label" nodes take the same attributes as "q" nodes; other node names leave these fields
        // as they were.
        if (node.getNodeName().equalsIgnoreCase("q") || node.getNodeName().equalsIgnoreCase("label")) {
            setCaption(XmlUtils.getStringAttr(node, "caption"));
            setUnit(XmlUtils.getStringAttr(node, "unit"));
            setRef(new CaseInsensitiveKey(XmlUtils.getStringAttr(node, "guid")));
            setReadOnly(XmlUtils.getBoolAttr(node, "readonly"));
            // Questions are mandatory unless the node says otherwise.
            setMandatory(XmlUtils.getBoolAttrWithDefault(node, "mandatory", true));
            setForceRebuild(XmlUtils.getBoolAttr(node, "forcerebuild"));
            setMaxLength(XmlUtils.getIntAttrWithDefault(node, "maxlength", this.maxLength));
        }

    }

    public String getCaption() {
        return caption;
    }

    public final int getMaxLength() {
        return maxLength;
    }

    public String getUnit() {
        return unit;
    }

    public Type getValue() {
        return value;
    }

    public boolean isComplete() {
        // A non-mandatory question is always complete; subclasses may widen this using their
        // value.
        return answered || !isMandatory();
    }

    public boolean isForceRebuild() {
        return forceRebuild;
    }

    boolean isMandatory() {
        return mandatory;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void writeToXml(Document doc, Node parentNode) {
        Node questionNode = XmlUtils.createElement(doc, parentNode, "q");
        XmlUtils.setStringAttr(doc, questionNode, "guid", getRef().getKey());
        XmlUtils.setStringAttr(doc, questionNode, "value", getXmlValue());
        // Writes completeness, not the raw answered field, so a non-mandatory question is saved as
        // answered.
        XmlUtils.setBoolAttr(doc, questionNode, "answered", isComplete());
    }

    public final void setAnswered(boolean newAnswered, boolean bLoadingXml) {
        // Only a user change that flips the flag asks the questionnaire to refresh; the new value
        // is stored in every case.
        if (!bLoadingXml && answered != newAnswered) {
            Questionnaire questionnaire = getSurvey();
            if (questionnaire != null) {
                questionnaire.markRefreshPending();
            }
        }

        answered = newAnswered;
    }

    /**
     * Whether an answer value is held (null means none).
     */
    public boolean hasValue() {
        return value != null;
    }
}
