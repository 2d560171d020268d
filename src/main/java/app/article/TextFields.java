/*
 * Reads a text line's text and its text number from a string-array record.
 */
package app.article;

final class TextFields extends RecordBase<BsTextLineField> {
	TextFields(String[] source) {
		super(source);
	}

	final String getText() {
		return lookup(BsTextLineField.bsText);
	}

	final String getTextNumber() {
		return lookup(BsTextLineField.bsTextNumber);
	}
}
