/*
 * Holds a date answer that starts as the current time. It is stored in XML with a fixed
 * German-locale year-to-second pattern and shown in the medium date style.
 */
package app.form.question;

import app.form.page.Questionnaire;
import app.res.ControlTypes;
import app.settings.DateFormatStyle;
import app.ui.listeners.QuestionType;
import app.util.DateTimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Node;

public class DateQuestion extends Question<Date> {

    /**
     * Shared by parseValue and getXmlValue, so a saved value reads back with the same pattern.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);

    public DateQuestion(Questionnaire questionnaire) {
        super(questionnaire);
        this.value = new Date();
    }

    @Override
    public void parseValue(String value) {
        setValueAndNotify(DateTimeUtil.parseDateWithFormat(DATE_FORMAT, value), true);
    }

    @Override
    public int getNumericValue() {
        // Dates have no numeric reading here, so every date yields 0.
        return 0;
    }

    @Override
    public String getDisplayValue() {
        return DateTimeUtil.formatDate(getValue(), DateFormatStyle.dfMedium);
    }

    @Override
    public String getXmlValue() {
        return DateTimeUtil.formatOrEmpty(DATE_FORMAT, getValue());
    }

    @Override
    public int getItemType() {
        return ControlTypes.TYPE_DATE;
    }

    @Override
    public int getItemStyle() {
        return ControlTypes.STYLE_DATE;
    }

    @Override
    public void parseItem(Node node) {
        super.parseItem(node);
        if (node.getNodeName().equalsIgnoreCase("q")) {
            setQuestionType(QuestionType.qtDate);
            // If the value is null at this point it is refilled with the current time, so a parsed
            // date question starts with a date.
            if (getValue() == null) {
                setValueAndNotify(new Date(), true);
            }
        }
    }

}
