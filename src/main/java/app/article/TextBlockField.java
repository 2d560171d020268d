/*
 * Text-block fields with numeric codes 2 to 7, exposed through getCode for CodedEnum; the
 * constructor keeps only the code.
 */
package app.article;

import app.core.events.CodedEnum;

enum TextBlockField implements CodedEnum
{
	bsProcessReminder(2, 1, TextType.ttAlpha),
	bsDimensionTextNumber(3, 15, TextType.ttAlpha),
	bsLineNumer(4, 2, TextType.ttNumeric),
	bsSubId(5, 1, TextType.ttNumeric),
	bsText(6, 40, TextType.ttAlpha),
	bsInsertTextBlockNumber(7, 15, TextType.ttAlpha);

	private final int coded;

	private TextBlockField(int coded, int maxLength, TextType textType)
	{
		this.coded = coded;
	}

	@Override
	public final int getCode()
	{
		return coded;
	}
}
