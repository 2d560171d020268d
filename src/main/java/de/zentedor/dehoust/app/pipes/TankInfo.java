/*
 * Wraps an accessory article number together with its optionally loaded article data. Every getter
 * that reads article data returns null, or 0 for the price, when no article is loaded.
 */
package de.zentedor.dehoust.app.pipes;

import app.article.ArticleInfo;
import app.article.DatanormReader;
import app.util.StringUtils;

import de.zentedor.dehoust.app.base.Accessory;

import java.util.List;

public final class TankInfo extends Accessory {

    TankInfo(String idArticleNumber, DatanormReader dataProvider) {
        super(idArticleNumber, dataProvider);
    }

    public final String getTankId() {
        return this.articleNumber;
    }

    public final String getDescription() {
        ArticleInfo art = article;
        // Joins the article number and the long text with a single space to form the description.
        String info = art != null
            ? StringUtils.joinWithDelimiter(" ", art.getArticleNumber(), art.getLongText())
            : null;
        return info;
    }

    public final List<String> getDetails() {
        ArticleInfo a = this.article;
        return a != null ? a.getTexts() : null;
    }

    public final float getValue() {
        ArticleInfo a = this.article;
        return a != null ? a.getPrice() : 0;
    }

    public final List<String> getNotes() {
        ArticleInfo a = this.article;
        return a != null ? a.getNames() : null;
    }

    public final boolean isFlagged() {
        // Exposes the base class's mandatory flag.
        return mandatory;
    }

}
