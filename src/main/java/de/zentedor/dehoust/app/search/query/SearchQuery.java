/*
 * Base for one parsed search entry. parseField lets the superclass try each JSON field first, then
 * takes title "ti", type "ty" and url "u" from text fields, and binds an "im" array into a
 * DataGroup. isComplete requires both url and title, and getLocalizedUrl turns the stored url into
 * a full address through BaseWebRequest.buildUrl.
 */
package de.zentedor.dehoust.app.search.query;

import android.content.Context;

import app.article.AppContext;
import app.article.JsonParser;
import app.util.StringUtils;

import de.zentedor.dehoust.app.qrdata.model.BaseResponse;
import de.zentedor.dehoust.app.qrdata.model.BaseWebRequest;
import de.zentedor.dehoust.app.qrdata.model.QrDataSet.DataGroup;

public abstract class SearchQuery extends BaseResponse {

    /**
     * Results
     */
    protected DataGroup image = null;
    protected Integer type;

    /**
     * Texts
     */
    protected String title = null;
    private String url = null;

    protected final String getLocalizedUrl(Context context) {
        return BaseWebRequest.buildUrl(context, url);
    }

    final boolean isComplete() {
        return url != null && title != null;
    }

    @Override
    public final boolean parseField(JsonParser parser, int field, AppContext data) {
        // Fields that the superclass handles are never seen by the checks below.
        if(super.parseField(parser, field, data)) return true;
        else {
            if(parser.isText(field)) {
                if(parser.nameEquals("ti")) {
                    // Empty strings become null, so an entry with a blank title or url fails
                    // isComplete.
                    title = StringUtils.emptyToNull(parser.currentValue().asString());
                } else if(parser.nameEquals("ty")) {
                    type = parser.currentValue().asInteger();
                } else if(parser.nameEquals("u")) {
                    url = StringUtils.emptyToNull(parser.currentValue().asString());
                } else return false;
                return true;
            } else {
                if(parser.isArrayStart(field) && parser.nameEquals("im")) {
                    // Any further "im" arrays are bound into the same DataGroup instead of
                    // replacing it.
                    if(image == null) image = new DataGroup();
                    parser.bindObject(image);
                    return true;
                } else return false;
            }
        }
    }
}
