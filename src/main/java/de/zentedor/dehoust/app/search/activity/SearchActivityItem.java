/*
 * A search screen that runs a web search whenever the text field changes and lists the results.
 * runSearch trims the text, shows the loading indicator and attaches a threaded loader to a
 * fragment kept under STATE_LOADER. createLoader tags each load with a fresh request id from
 * SearchState. accept receives the finished fragment and hands the data to onResults on the UI
 * thread. onResults keeps only the result whose id is still current, stores the list in the
 * retained result fragment, rebuilds the adapter and drops the loader. onSubpageBaseDataLoaded
 * restores SearchState and both fragments when the screen is recreated, then reattaches to any
 * pending loader.
 */
package de.zentedor.dehoust.app.search.activity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.article.ActivityDocument;
import app.article.AppContext;
import app.article.BundleState;
import app.article.FirstSecondPair;
import app.article.ParcelUtils;
import app.article.StringPair;
import app.fragment.threaded.ResultFragment;
import app.fragment.threaded.SimpleFragment;
import app.load.pipeline.ConfiguredStage;
import app.load.pipeline.ThreadedLoader;
import app.task.Task;
import app.fragment.retained.DataFragment;
import app.util.ListenerThread;
import app.util.StringUtils;
import app.settings.Callback;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.image.zoom.list.RecyclerListSubpage;
import de.zentedor.dehoust.app.routing.Wrapper;
import de.zentedor.dehoust.app.features.catalogue.ui.adapter.CatalogueAdapter;
import de.zentedor.dehoust.app.general.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.dehoust.app.search.query.SearchResultsRequest;
import de.zentedor.tools.ui.ActivityDelegate;
import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.ViewUtils;

import java.util.List;

public final class SearchActivityItem extends UiReflectedSubpageActivityItem implements CsEditText.CsEditTextListener, Callback<ResultFragment.ActivityFragment<?, ?, FirstSecondPair<Long, List<? extends Wrapper>>, ?>> {

    /**
     * Savables
     */
    private static final int STATE_SEARCH = R.id.intent_extra_id_data_1;
    /**
     * These resource ids double as keys: one for the parcelled SearchState and two for the
     * fragments the activity keeps.
     */
    private static final int STATE_LOADER = R.id.intent_extra_id_data_2;
    private static final int STATE_RESULT = R.id.intent_extra_id_data_3;

    /**
     * Saved state
     */
    private SearchState state;
    /**
     * The loader is non-null only while a search is pending or was restored with the screen;
     * runSearch and onResults read and write it inside synchronized(this).
     */
    private SimpleFragment.Builder<ThreadedLoader.ThreadedValueLoader<FirstSecondPair<Long, List<? extends Wrapper>>>, FirstSecondPair<Long, List<? extends Wrapper>>> loader = null;
    /**
     * resultHolder keeps the last result list across recreation, and showLoading reads it to build
     * the adapter.
     */
    private DataFragment<List<? extends Wrapper>> resultHolder;

    /**
     * Views
     */
    private CsEditText searchField;
    private RecyclerView recyclerView;
    private View loadingView;

    private Task.Job<ListenerThread, ? super Object, FirstSecondPair<Long, List<? extends Wrapper>>> createLoader(SearchResultsRequest request) {
        // Each load takes a new id, and ConfiguredStage pairs that id with the loaded data. For
        // example, typing "a" and then "ab" gives the ids Long.MIN_VALUE and Long.MIN_VALUE + 1.
        // When the result for "a" arrives late, isCurrentRequest rejects it.
        final long requestId = state.nextRequestId();
        AppContext threadSafe = getThreadSafeContext();
        @SuppressWarnings("unchecked")
        Task.Job<ListenerThread, ? super Object, FirstSecondPair<Long, List<? extends Wrapper>>> loader = new ConfiguredStage<>(
                RecyclerListSubpage.createTask(request.buildRequest(threadSafe), threadSafe),
                (interruptible, data, id) -> new FirstSecondPair<Long, List<? extends Wrapper>>(id, data),
                requestId);
        return loader;
    }

    /**
     * Check if a result set belongs to the current request.
     *
     * @param requestId The id of the tested request.
     * @return True if, and only if, the passed id is the current request.
     */
    private final boolean isCurrentRequest(Long requestId) {
        // A null id, or an activity that is finishing, counts as stale, so the result is dropped.
        if(requestId != null && !isActivityFinishing()) {
            Long currentId = state.getRequestId();
            return currentId != null && requestId.equals(currentId);
        } else return false;
    }

    private void onResults(FirstSecondPair<Long, List<? extends Wrapper>> result) {
        // Stale results are ignored entirely, so the loading indicator stays on until the newest
        // search answers.
        if(isCurrentRequest(result.first)) {
            resultHolder.setValue(result.second);
            showLoading(false);
            // LOADER (Disconnect finished loader)
            synchronized(this) {
                // Removing the loader fragment and clearing the field means the next search
                // creates a fresh loader. It also means a recreated screen does not listen to a
                // finished one.
                if(loader != null) {
                    getActivity().removeFragmentAt(STATE_LOADER);
                    loader = null;
                }
            }
        }
    }

    /**
     * Start a search for the passed search-text.
     *
     * @param searchText The search text.
     */
    private final void runSearch(String searchText) {
        // Text that is null, or only whitespace after trimming, starts no search and leaves the
        // current list and loading state unchanged.
        if(searchText != null) searchText = StringUtils.trimBoth(searchText);
        if(StringUtils.isNotEmpty(searchText)) {
            showLoading(true);

            // LOADER
            synchronized(this) {
                // A search typed while another is pending reuses the existing loader fragment and
                // attaches a new thread to it. The request id check then discards the older
                // answer.
                if(loader == null) {
                    // Create a new loader and attach it to the activity for persisting.
                    loader = getOrCreateFragment(STATE_LOADER, new SimpleFragment.Builder<>());
                }
                loader.attachThread(new ThreadedLoader.ThreadedValueLoader<>(createLoader(new SearchResultsRequest(null, searchText)))).addListenerAndStart(this);
            }
        }
    }

    /**
     * Show or hide the search-loading-indicator.
     *
     * @param loading True to start the loading-indicator and False to stop it.
     */
    private final void showLoading(boolean loading) {
        // While loading, the adapter is removed. Afterwards a new CatalogueAdapter is built from
        // the stored list, which is null before the first result.
        recyclerView.setAdapter(loading ? null : new CatalogueAdapter(getContext(), resultHolder.getValue()));
        // The loading flag is kept in SearchState, so a recreated screen shows the indicator
        // again.
        state.setLoading(loading);
        ViewUtils.setVisible(loadingView, loading);
        ViewUtils.setVisible(recyclerView, !loading);
    }

    public static final void launch(Context context) {
        ActivityDelegate.startRequest(context, UiReflectedSubpageActivityItem.createSubpageIntent(context, SearchActivityItem.class));
    }

    @Override
    protected final void onSaveState(BundleState outState) {
        super.onSaveState(outState);
        // Only SearchState is parcelled here; the loader and result fragments persist under their
        // own ids through getOrCreateFragment.
        outState.putParcelable(STATE_SEARCH, state);
    }

    @Override
    public final void onEditTextChanged(CsEditText source, String text) {
        if(source == searchField) {
            this.runSearch(text);
        }
    }

    @Override
    protected final void onSubpageBaseDataLoaded(ActivityDocument state, StringPair data) {
        super.onSubpageBaseDataLoaded(state, data);
        //---------------------------- Persist ----------------------------

        SearchState savedState;
        DataFragment holder;
        // A non-null state means the screen is being recreated. In that case a different soft
        // input mode value is set than on first open, and the saved entries are read back by their
        // ids.
        if(state != null) {
            ViewUtils.overrideSoftInputMode(getActivity().getWindow(), 1);
            savedState = (SearchState) state.getParcelable(STATE_SEARCH);
            loader = (SimpleFragment.Builder) state.getEntryById(STATE_LOADER);
            holder = (DataFragment) state.getEntryById(STATE_RESULT);
        } else {
            ViewUtils.overrideSoftInputMode(getActivity().getWindow(), 4);
            savedState = null;
            holder = null;
        }

        //---------------------------- Layout ----------------------------

        setContentLayout(R.layout.app_act_search);

        //---------------------------- Views ----------------------------

        searchField = (CsEditText) findViewChecked(R.id.tvSearchLayTarget);
        recyclerView = (RecyclerView) findViewChecked(R.id.rvlSimple);
        loadingView = findViewChecked(R.id.pbSearchLayLoad);

        //----------------------------------

        this.state = savedState != null ? savedState : new SearchState();
        // When no holder was restored, a new one is created holding a null list and registered
        // under STATE_RESULT.
        this.resultHolder = holder != null ? holder : getOrCreateFragment(STATE_RESULT, DataFragment.of((List<? extends Wrapper>) null));

        //---------------------------- Events ----------------------------

        searchField.setOnCsEditTextListener(this);

        //---------------------------- Start Loading ----------------------------

        showLoading(this.state.isLoading());
        if(loader != null) {
            loader.addListenerAndStart(this);
        }
    }

    @Override
    public final void accept(ResultFragment.ActivityFragment<?, ?, FirstSecondPair<Long, List<? extends Wrapper>>, ?> result) {
        // Both outcomes go through runOnUi, because the view updates in showLoading and onResults
        // need the UI thread.
        FirstSecondPair<Long, List<? extends Wrapper>> data = result.getResult();
        if(data == null) {
            // A null result shows an error and ends the loading state; onResults is not called.
            result.showError(getActivity(), 0);
            runOnUi(() -> showLoading(false));
        } else {
            runOnUi(() -> onResults(data));
        }
    }

    /**
     * Holds the current request id and the loading flag. It is parcelled in onSaveState and read
     * back on recreation.
     */
    private static final class SearchState implements Parcelable {

        /**
         * Parcelable
         */
        public static final Creator<SearchState> CREATOR = new Creator<SearchState>() {
            @Override
            public final SearchState createFromParcel(Parcel source) {
                return new SearchState(source);
            }

            @Override
            public final SearchState[] newArray(int size) {
                return new SearchState[size];
            }
        };

        /**
         * Data
         */
        private Long requestId;
        private boolean loading = false;

        SearchState() {
            requestId = null;
        }

        /**
         * The reads must follow the same order as writeToParcel: first the nullable id, then the
         * flag.
         */
        private SearchState(Parcel src) {
            requestId = ParcelUtils.readNullableLong(src);
            loading = ParcelUtils.readFlag(src);
        }

        /**
         * The sequence starts at Long.MIN_VALUE and counts up by one. After Long.MAX_VALUE it
         * wraps back to Long.MIN_VALUE instead of overflowing, so the id is never null after the
         * first call.
         */
        synchronized long nextRequestId() {
            requestId = requestId == null ? Long.MIN_VALUE : (requestId == Long.MAX_VALUE ? Long.MIN_VALUE : requestId + 1);
            return requestId;
        }

        final synchronized Long getRequestId() {
            return requestId;
        }

        final synchronized boolean isLoading() {
            return loading;
        }

        final synchronized void setLoading(boolean loading) {
            this.loading = loading;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            ParcelUtils.writeLongNullable(dest, requestId);
            ParcelUtils.writeFlag(dest, loading);
        }
    }
}
