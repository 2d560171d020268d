/*
 * Builds an accessory from one text line whose fields are separated by three pipe characters:
 * group key, variant key, article number and a mandatory flag, in that order. Missing fields come
 * back from ArrayUtils.getOrNull as null.
 */
package de.zentedor.dehoust.app.base;

import app.article.ArticleInfo;
import app.article.DatanormReader;
import app.util.ArrayUtils;
import app.util.StringUtils;

public abstract class Accessory {

	// ===========================================================

	// ===========================================================
	// Properties

	protected final String groupKey;
	protected final String variantKey;
	protected final String articleNumber;
	protected final boolean mandatory;
	protected final ArticleInfo article;

	// ===========================================================

	// ===========================================================
	// Constructors

	protected Accessory(String foregroundColorString, DatanormReader datanormReader) {

		String[] tokens = StringUtils.splitNullSafe(foregroundColorString, "\\|\\|\\|");

		this.groupKey = ArrayUtils.getOrNull(tokens, 0);
		this.variantKey = ArrayUtils.getOrNull(tokens, 1);
		this.articleNumber = ArrayUtils.getOrNull(tokens, 2);
		this.mandatory = StringUtils.toBoolean(ArrayUtils.getOrNull(tokens, 3));
		// The article is looked up by the parsed article number only when a reader is given; with
		// no reader, article stays null.
		this.article = datanormReader != null ? datanormReader.searchArticle(articleNumber) : null;
	}

	// ===========================================================

}
