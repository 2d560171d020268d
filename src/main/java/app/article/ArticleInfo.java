/*
 * Holds an article's record fields plus lists of names and texts, filled from inside the package.
 * The getters read through the record and fall back to 0 or null while no record is set.
 */
package app.article;

import java.util.List;

public final class ArticleInfo {
	ArticleFields		articleFields;

	List<String>		names;

	List<String>		texts;

	ArticleInfo() {
	}

	public final List<String> getTexts() {
		return texts;
	}

	public final List<String> getNames() {
		return names;
	}

	public final float getPrice() {
		// The field is read into a local once, so the null check and the call use the same
		// reference.
		ArticleFields value = articleFields;
		return value != null ? value.getPrice() : 0f;
	}

	public final String getArticleNumber() {
		ArticleFields value = articleFields;
		return value != null ? value.getShortText1() : null;
	}

	public final String getLongText() {
		ArticleFields value = articleFields;
		return value != null ? value.getShortText2() : null;
	}
}
