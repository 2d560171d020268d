/*
 * A web request that sends the search text as "xs" along with the base request fields to the
 * search endpoint. Its response is parsed as a SearchResultList. It declares zero cache hours and
 * no cache file name.
 */
package de.zentedor.dehoust.app.search.query;

import app.article.AppContext;
import app.article.JsonWriter;
import app.core.events.Factory;

import de.zentedor.dehoust.app.qrdata.model.BaseWebRequest;

import java.io.IOException;

public final class SearchResultsRequest extends BaseWebRequest<SearchResultList> {

    /**
     * Search-Query
     */
    private final String searchText;

    /**
     * SearchActivityItem passes null as the language tag and the trimmed field text as the search
     * text.
     */
    public SearchResultsRequest(String languageTag, String searchText) {
        super(languageTag);
        this.searchText = searchText;
    }

    @Override
    public final void write2(JsonWriter.ObjectWriter writer) throws IOException {
        // The base fields are written first, then the search text is added to the same JSON
        // object.
        super.write2(writer);
        writer.putString("xs", searchText);
    }

    @Override
    protected final Factory.ConstantFactory<? extends SearchResultList> responseFactory() {
        return new Factory.ConstantFactory<>(SearchResultList.class);
    }

    @Override
    protected final int cacheHours(AppContext data) {
        return 0;
    }

    @Override
    protected final String cacheFileName() {
        return null;
    }

    @Override
    protected final String endpoint() {
        return "V1/GetSearchResults";
    }
}
