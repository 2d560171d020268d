/*
 * Models one question with a value, a data type and a display factor. buildChoices turns a list of
 * options into display labels, option values and optional keys. getSelectedIndex then finds the
 * current value in those keys or values unless an index was set explicitly. getDisplayValue scales
 * numeric values by the factor, and an otPlusMinus option changes the data type, which alters
 * later formatting.
 */
package de.zentedor.dehoust.app.question;

import app.article.XmlNodeBase;
import app.util.ArrayUtils;
import app.util.StringUtils;
import de.zentedor.dehoust.app.connect.types.SegmentDatatype;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Question extends XmlNodeBase {
	private boolean enabled = true;
	private boolean active = true;
	private boolean hidden;
	private String name, label, caption, value;
	private List<String> labels, optionValues, optionKeys;
	private List<QuestionOption> options;
	private SegmentDatatype dataType;
	/**
	 * -1 means no explicit selection, so getSelectedIndex falls back to matching the value.
	 */
	private int selectedIndex = -1;
	/**
	 * Multiplies numeric values for display. The constructors without a factor use 1.
	 */
	private double factor = 1d;
	
	Question(final String name, final String caption, final int dataType, final String value, final boolean hidden) {
		this(name, null, caption, dataType, value, hidden);
	}

	Question(final String name, final String caption, final int dataType, final String value, final boolean hidden, final double factor) {
		this(name, null, caption, dataType, value, factor, hidden);
	}

	private Question(final String name, final String label, final String caption, final int dataType, final String value, final double factor, final boolean hidden) {
		this.name = name;
		// A null or empty label falls back to the name.
		this.label = StringUtils.isNotEmpty(label) ? label : name;
		this.caption = caption;
		this.dataType = SegmentDatatype.fromValue(dataType);
		this.value = value;
		this.factor = factor;
		this.hidden = hidden;
	}

	Question(final String name, final String label, final String caption, final int dataType, final String value, final boolean hidden) {
		this(name, label, caption, dataType, value, 1d, hidden);
	}

	@Override
	public void visit(Document xml, Node parent) {
	}

	public SegmentDatatype getDataType() {
		return dataType;
	}
	
	public String getName() {
		return name;
	}
	
	/*
	 * Gives zero based index for selected value in choices array
	 */
	public int getSelectedIndex() {
		if (selectedIndex != -1) {
			return selectedIndex;
		}
		// Keys exist only when some radio option carried an extra, and they take priority over
		// values. For example, keys ["a","b"] with value "b" give 1.
		if (optionKeys != null) {
			for (int i = 0; i < optionKeys.size(); i++) {
				if (optionKeys.get(i).equals(value)) {
					return i;
				}
			}
		} else {
			for (int i = 0; i < optionValues.size(); i++) {
				if (optionValues.get(i).equals(value)) {
					return i;
				}
			}
		}
		// -1 when no entry matches the value.
		return -1;
	}
	
	public List<String> getLabels() {
		return labels;
	}
	
	public List<String> getOptionValues() {
		return optionValues;
	}
	
	public List<QuestionOption> getOptions() {
		return options;
	}
	
	public String getCaption() {
		return caption;
	}
	
	public String getKey() {
		return name;
	}
	
	public String getLabel() {
		return label;
	}
	
	public String getValue() {
		return value;
	}


	public String getDisplayValue() {
		switch (dataType) {
		case SegmentDatatypeDouble:
		case SegmentDatatypeFloat:
		case SegmentDatatypeInt:
		case SegmentDatatypeLong:
			// A value of "12.5" with factor 0.1 gives 1.25, which is passed to formatDouble with 2
			// decimals.
			double temp = StringUtils.parseDouble(value) * factor;
			return StringUtils.formatDouble(temp, 2);
		case SegmentDatatypeBool:
		case SegmentDatatypeByte:
		case SegmentDatatypeDate:
		case SegmentDatatypeDateTime:
		case SegmentDatatypeString:
			return value;
		// Any other type, including the plus-minus type set by buildChoices, has no display value.
		default:
			return null;
		}
	}

	/**
	 * A question is editable only if it is enabled and not hidden.
	 */
	public boolean isEditable() {
		return enabled && !hidden;
	}
	
	public boolean isHidden() {
		return hidden;
	}
	
	public boolean isActive() {
		return active;
	}

	/**
	 * Replaces options, labels and option values on each call. An otRadio option adds one label
	 * and one value. An otSkala option adds one value per range entry, but labels only when the
	 * data type is one of those listed, so the two lists can differ in length.
	 */
	void buildChoices(final List<QuestionOption> options) {
		this.options = options;
		final List<String> texts = new ArrayList<String>();
		final List<String> values = new ArrayList<String>();
		final List<String> keys = new ArrayList<String>();
		QuestionOption option;
		for (int i = 0; i < options.size(); i++) {
			option = options.get(i);
			switch (option.getType()) {
			case otSkala:
				final int[] range = ArrayUtils.range(option.getNumericValue(), option.getDecimals(), option.getScale());
				for (int val : range) {
					values.add(StringUtils.formatInt(val));
				}
				for (int val : range) {
					switch (dataType) {
					case SegmentDatatypeBool:
					case SegmentDatatypeByte:
					case SegmentDatatypeDate:
					case SegmentDatatypeDateTime:
					case SegmentDatatypeString:
						// String-like types put the number directly before the option text, with
						// no space and no factor.
						texts.add(val + StringUtils.nullToEmpty(option.getText()));
						break;
					case SegmentDatatypeDouble:
						// Numeric types scale by the factor and pass 1 as the decimals. For
						// example, val 5 with factor 0.5 gives 2.5, then a space, then the text.
						texts.add(StringUtils.formatDouble(val * factor, 1)+ " " + StringUtils.nullToEmpty(option.getText()));
						break;
					case SegmentDatatypeFloat:
						texts.add(StringUtils.formatDouble(val * factor, 1)+ " " + StringUtils.nullToEmpty(option.getText()));
						break;
					case SegmentDatatypeInt:
						texts.add(StringUtils.formatDouble(val * factor, 1)+ " " + StringUtils.nullToEmpty(option.getText()));
						break;
					case SegmentDatatypeLong:
						texts.add(StringUtils.formatDouble(val * factor, 1)+ " " + StringUtils.nullToEmpty(option.getText()));
						break;
					default:
						break;
					}
				}
				break;
			case otPlusMinus:
				// The new type affects the rest of this loop: any later otSkala option falls to
				// the default branch and adds values without labels.
				dataType = SegmentDatatype.SegmentDatatypeIntPlusMinus;
				break;
			case otRadio:
				// The label is the name, followed by a space and the text when the text is not
				// empty.
				texts.add(StringUtils.isNotEmpty(option.getText()) ? (option.getName() + " " + option.getText()) : option.getName());
				values.add(option.getValue());
				// Only options with a non-null extra add a key.
				if (option.getExtra() != null) {
					keys.add(option.getExtra());
				}
				break;
			default:
				break;
			}
		}
		labels = texts;
		optionValues = values;
		// When this call finds no keys, any earlier optionKeys are kept.
		if (!keys.isEmpty()) {
			optionKeys = keys;
		}
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public void setSelectedIndex(final int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public void setValue(final String value) {
		this.value = value;
	}

	public void setActive(final boolean active) {
		this.active = active;
	}
}
