/*
 * Wraps a raw string array as an article record: each field is read by its BsField code, and the
 * price string is parsed to a float.
 */
package app.article;

import app.util.StringUtils;

final class ArticleFields extends RecordBase<BsField> {
	ArticleFields(String[] source) {
		super(source);
	}

	final String getArticleNumber() {
		return lookup(BsField.bsArticleNumber);
	}

	final String getLongText() {
		return lookup(BsField.bsLongtextNumber);
	}

	final float getPrice() {
		return StringUtils.parseFloat(lookup(BsField.bsPrice));
	}

	final String getShortText1() {
		return lookup(BsField.bsShortText1);
	}

	final String getShortText2() {
		return lookup(BsField.bsShortText2);
	}
}
