/*
 * The parsed response of the search endpoint. parseItems collects the items through this class as
 * the extractor: create supplies a new SearchResult for each entry, and transform maps entries
 * that fail isComplete to null. buildItems hands the list to the UI, or a single "no results" text
 * row when the list is empty.
 */
package de.zentedor.dehoust.app.search.query;

import app.article.AppContext;
import app.article.JsonParser;
import app.fragment.threaded.Interruptible;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.routing.ListProvider;
import de.zentedor.dehoust.app.routing.Wrapper;
import de.zentedor.dehoust.app.qrdata.model.ListResponse;
import de.zentedor.dehoust.app.search.result.SearchResult;

import java.util.ArrayList;
import java.util.List;

public final class SearchResultList extends ListResponse<SearchResult> implements JsonParser.Extractor<SearchResult, SearchResult, AppContext>, ListProvider {
    @Override
    protected final void parseItems(JsonParser p, List<SearchResult> list, AppContext data) {
        p.collectConverted(data, list, this);
    }

    @Override
    public final SearchResult transform(SearchResult item) {
        // The cast works because SearchResult extends SearchQuery, which holds isComplete.
        return ((SearchQuery) item).isComplete() ? item : null;
    }

    @Override
    public final SearchResult create() {
        return new SearchResult();
    }

    @Override
    public final List<? extends Wrapper> buildItems(Interruptible interruptible, AppContext data) {
        // An empty response still yields one row, so the user sees the no-results string instead
        // of an empty list.
        if(items.isEmpty()) {
            List<Wrapper> errorWrappers = new ArrayList<>(1);
            errorWrappers.add(new Wrapper.TextProvider.ResTextProvider(R.string.app_no_results_found));
            return errorWrappers;
        } else {
            return items;
        }
    }
}
