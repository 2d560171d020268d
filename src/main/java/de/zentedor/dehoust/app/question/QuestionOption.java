/*
 * Holds one answer option for a question. The constructor sets only the name and value and marks
 * the option as otRadio, so the numeric value, decimals and scale start at 0 and the text and
 * extra start as null. buildChoices reads these fields to build the question's labels and values.
 */
package de.zentedor.dehoust.app.question;

import app.article.XmlNodeBase;
import de.zentedor.dehoust.app.connect.types.OptionType;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class QuestionOption extends XmlNodeBase {
	private int numericValue;
	private String name, text, value, extra;
	private int decimals, scale;
	private OptionType type;

	@Override
	public void visit(Document xml, Node parent) {
	
	}

	QuestionOption(final String name, final String value) {
		init(name, value);
	}

	private void init(final String name, final String value) {
		this.name = name;
		this.value = value;
		// Every option built through this constructor starts as a radio option, so
		// Question.buildChoices takes its otRadio branch unless the type is changed later.
		type = OptionType.otRadio;
	}

	public int getScale() {
		return scale;
	}

	public int getDecimals() {
		return decimals;
	}

	public int getNumericValue() {
		return numericValue;
	}

	String getExtra() {
		return extra;
	}

	public String getText() {
		return text;
	}

	public String getName() {
		return name;
	}

	public OptionType getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
