/*
 * Runs a TV search screen where on-screen keyboard keys edit a query, and each non-empty edit
 * sends both a suggestions request and a full search request. Suggestion replies fill a horizontal
 * strip. Clicking a suggestion replaces the query and searches again. Search replies are split
 * into movie and show lists, and populateResults rebuilds up to two rows in a child RowsFragment.
 * The movie and show lists and their size fields are shared: the result listener writes them, and
 * populateResults and the row click listener read them. initFragment, called from onCreateView,
 * must run before onStart, which uses the mRowsFragment it sets up.
 */
package com.evberen.yuppflix.ui.fragment.search;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.Movie;
import com.evberen.base.data.model.Search;
import com.evberen.base.data.model.SearchSuggestion;
import com.evberen.base.data.model.Show;
import com.evberen.base.data.model.Suggestion;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.data.remote.YuppFlixResponseListener;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.util.Constants;
import com.evberen.base.util.IRecyclerView;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.keyboard.KeyboardHelper;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.analytics.YFLocalytics;
import com.evberen.yuppflix.data.factory.MovieRowAdapter;
import com.evberen.yuppflix.data.factory.RowAdapterFactory;
import com.evberen.yuppflix.ui.widget.MovieCardView;
import com.evberen.yuppflix.util.NavigationUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchFragment extends Fragment implements KeyboardHelper.OnKeyClickListener {

    private String TAG = "[YuppFlix_TV] : " + SearchFragment.class.getSimpleName();

    /**
     * Used as ListRow ids so the click listener can tell whether a "viewAll" item came from the
     * movie row or the show row.
     */
    private final int ROW_MOVIES = 0;
    private final int ROW_SHOWS = 1;

    private ProgressBar mProgressBar;
    private RelativeLayout searchView;
    private YuppTextView search_bar_view;
    private IRecyclerView search_suggestion_view;
    private SearchSuggestionAdapter suggestionAdapter;

    private Activity mActivity;
    private RowsFragment mRowsFragment;
    private ArrayObjectAdapter mRowsAdapter;


    /**
     * Cleared and refilled on each successful search reply; populateResults and the view-all
     * navigation both read these lists.
     */
    private ArrayList<Movie> movieSearchResultList = new ArrayList<>();
    private ArrayList<Show> tvShowSearchResultList = new ArrayList<>();

    /**
     * SearchSuggestionAdapter reads this field on every bind, so the reply listener can swap in a
     * new list object and then only needs to notify the adapter.
     */
    private List<Suggestion> suggestionList = new ArrayList<>();

    /**
     * Full result counts recorded after parsing; they appear in row headers and are sent as the
     * count for view-all, even when a row shows fewer items.
     */
    private int movieSearchResultListSize = 0;
    private int tvShowSearchResultListSize = 0;

    public SearchFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    /**
     * Platforms before M call only this overload, so mActivity is set here there; on M and later
     * the Context overload sets it.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mActivity = getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // initFragment needs the inflated view to find its children, and it must finish before
        // onStart reads mRowsFragment.
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        initFragment(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Pins each focused row's top edge at a fixed pixel offset from the top of the window,
        // with both percent modes disabled so only the pixel values count; NO_EDGE keeps this
        // alignment even for the first and last rows.
        VerticalGridView list = mRowsFragment.getVerticalGridView();
        int mContainerListAlignTop = getResources()
                .getDimensionPixelSize(R.dimen.search_rows_fragment_align_top);

        list.setItemAlignmentOffset(0);
        list.setItemAlignmentOffsetPercent(VerticalGridView.ITEM_ALIGN_OFFSET_PERCENT_DISABLED);
        list.setWindowAlignmentOffset(mContainerListAlignTop);
        list.setWindowAlignmentOffsetPercent(VerticalGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);
        list.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_NO_EDGE);
        // Only the grid container itself is made non-focusable here.
        list.setFocusable(false);
        list.setFocusableInTouchMode(false);
    }

    private void initFragment(View view) {
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        searchView = (RelativeLayout) view.findViewById(R.id.searchView);

        search_bar_view = (YuppTextView) view.findViewById(R.id.search_bar_view);

        search_suggestion_view = (IRecyclerView) view.findViewById(R.id.search_suggestion_view);
        // Suggestions run in a single horizontal line.
        search_suggestion_view.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        search_suggestion_view.setHasFixedSize(true);
        search_suggestion_view.setScaleType(IRecyclerView.SCALE_TYPE_FOCUSED);
        search_suggestion_view.addItemDecoration(new VerticalItemDecoration(R.drawable.search_suggestion_divider));
        search_suggestion_view.setOnItemListener(new IRecyclerView.OnItemListener() {
            @Override
            public void onReviseFocusFollow(IRecyclerView parent, android.view.View itemView, int position) {
            }

            @Override
            public void onItemPreSelected(IRecyclerView parent, android.view.View itemView, int position) {
            }

            @Override
            public void onItemSelected(IRecyclerView parent, android.view.View itemView, int position, int direction) {
            }

            // The item's tag holds the suggestion text set in onBindViewHolder; the query is
            // replaced and both requests are sent only when it is longer than three characters, so
            // "cat" sends nothing and "cats" sends both; any exception is dropped.
            @Override
            public void onItemClick(IRecyclerView parent, android.view.View itemView, int position) {
                try {
                    search_bar_view.setText((String) itemView.getTag());
                    if (search_bar_view.length() > 3) {
                        getSearchSuggestions();
                        getSearchResult();
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }

        });
        suggestionAdapter = new SearchSuggestionAdapter();
        search_suggestion_view.setAdapter(suggestionAdapter);
        // Stays hidden until a suggestion reply succeeds.
        search_suggestion_view.setVisibility(View.INVISIBLE);

        LinearLayout keyboardView = (LinearLayout) view.findViewById(R.id.keyboardView);
        // This fragment is the key listener, so every key press on the returned keyboard arrives
        // at onKeyClick.
        KeyboardHelper keyboardHelper = new KeyboardHelper(mActivity, SearchFragment.this);
        RecyclerView searchKeyboard = keyboardHelper.requestKeyboard(KeyboardHelper.KB_SEARCH);
        keyboardView.addView(searchKeyboard);

        // Focus starts on the keyboard rather than the suggestions or results.
        searchKeyboard.requestFocus();

        // After recreation the child manager already holds a RowsFragment, so it is reused instead
        // of adding a second one; listeners and the adapter are set directly on the instance, so
        // they work whether or not the commit has run yet.
        if (getChildFragmentManager().findFragmentById(R.id.search_results_frame) == null) {
            mRowsFragment = new RowsFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.search_results_frame, mRowsFragment)
                    .commit();
        } else {
            mRowsFragment = (RowsFragment) getChildFragmentManager()
                    .findFragmentById(R.id.search_results_frame);
        }
        // Every row or item selection re-evaluates whether the search bar should show.
        mRowsFragment.setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Row row) {
                updateSearchBarVisibility();
            }
        });
        mRowsFragment.setOnItemViewClickedListener(mOnItemViewClickedListener);
        mRowsFragment.setExpand(true);
        ListRowPresenter listRowPresenter = new ListRowPresenter();
        listRowPresenter.setShadowEnabled(false);
        // Holds the ListRows built by populateResults; card shadows are off.
        mRowsAdapter = new ArrayObjectAdapter(listRowPresenter);
        mRowsFragment.setAdapter(mRowsAdapter);

        // Hidden until a key press or suggestion click sends requests.
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * The single-argument URLEncoder.encode uses the platform default charset and turns spaces
     * into '+', so "top gun" is sent as "top+gun"; the reply arrives at
     * searchSuggestionAPIResponseListener.
     */
    private void getSearchSuggestions() {
        YuppFlixRequest.createInstance(mActivity).getSearchSuggestions(searchSuggestionAPIResponseListener, URLEncoder.encode(search_bar_view.getText().toString()));
    }

    /**
     * Logs a search analytics event with the raw query and the stored country, then sends the
     * encoded query; the reply goes to searchResultAPIResponseListener.
     */
    private void getSearchResult() {
        HashMap<String, String> analyticsAttributes = new HashMap<String, String>();
        analyticsAttributes.clear();
        analyticsAttributes.put(YFLocalytics.ATTRIBUTE_SEARCH_KEYWORD, search_bar_view.getText().toString());
        analyticsAttributes.put(YFLocalytics.ATTRIBUTE_COUNTRY, PreferenceUtils.instance(mActivity).getCountry());
        YFLocalytics.getInstance().trackEvent(YFLocalytics.EVENT_SEARCH, analyticsAttributes);

        YuppFlixRequest.createInstance(mActivity).getSearchResult(searchResultAPIResponseListener, URLEncoder.encode(search_bar_view.getText().toString()));
    }

    /**
     * The bar shows when nothing is selected (-1), when the first row (0) is selected, or when
     * there are no rows; selecting a later row, such as the shows row at position 1 below movies,
     * hides it.
     */
    void updateSearchBarVisibility() {
        int selectedPosition = -1;
        if (mRowsFragment != null) {
            selectedPosition = mRowsFragment.getSelectedPosition();
        }
        searchView.setVisibility(selectedPosition <= 0 || mRowsAdapter == null
                || mRowsAdapter.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds every row from the current lists: a movie row, a show row, or, when both are empty,
     * one message row.
     */
    private void populateResults() {
        mRowsAdapter.clear();

        if (movieSearchResultList.size() > 0) {
            // The header gives the full count, e.g. "Movies (23)", even when the row below is cut
            // short.
            HeaderItem header = new HeaderItem(getString(R.string.movies) + " (" + movieSearchResultListSize + ")");
            Data data = new Data();
            // When the total is above DEFAULT_ITEM_COUNT, only the first eight movies go into the
            // row; the full list stays available for view-all.
            if (movieSearchResultListSize > Integer.parseInt(Constants.DEFAULT_ITEM_COUNT)) {
                data.setMovies(movieSearchResultList.subList(0, 8));
            } else {
                data.setMovies(movieSearchResultList);
            }
            // Cast to MovieRowAdapter so metadata display can be turned off for search cards.
            MovieRowAdapter movieRowAdapter = (MovieRowAdapter) new RowAdapterFactory(mActivity)
                    .getRowAdapter(Type.movie, data);
            movieRowAdapter.displayMetadata(false);
            // Tagging the row with ROW_MOVIES lets the click listener route view-all to the movie
            // list.
            mRowsAdapter.add(new ListRow(ROW_MOVIES, header, movieRowAdapter.createListRowAdapter(true)));
        }

        if (tvShowSearchResultList.size() > 0) {
            HeaderItem shows_header = new HeaderItem(getString(R.string.tvshows) + " (" + tvShowSearchResultListSize + ")");
            Data data = new Data();
            // Shows follow the same truncation rule as movies: above DEFAULT_ITEM_COUNT, only the
            // first eight are used.
            if (tvShowSearchResultListSize > Integer.parseInt(Constants.DEFAULT_ITEM_COUNT)) {
                data.setShows(tvShowSearchResultList.subList(0, 8));
            } else {
                data.setShows(tvShowSearchResultList);
            }
            mRowsAdapter.add(new ListRow(ROW_SHOWS, shows_header, new RowAdapterFactory(mActivity)
                    .getRowAdapter(Type.tvshow, data).createListRowAdapter(true)));
        }

        // With no movie or show rows, a single headerless row holds a message string that
        // NoResultPresenter renders as plain centered text.
        if (mRowsAdapter.size() == 0) {
            NoResultPresenter noResultPresenter = new NoResultPresenter();
            ArrayObjectAdapter gridRowAdapter = new ArrayObjectAdapter(noResultPresenter);
            gridRowAdapter.add("Your search ' " + search_bar_view.getText() + " ' did not match any Movies or TVShows.\n" + "\n" + "Try different keywords.");
            mRowsAdapter.add(new ListRow(null, gridRowAdapter));
        }
    }


    /**
     * Draws a divider drawable to the right of each visible child, spanning the padded height; it
     * sets no item offsets, so the divider paints into the child's right margin, e.g. right edge
     * 200, margin 10 and intrinsic width 2 give bounds 210 to 212.
     */
    private class VerticalItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;

        VerticalItemDecoration(int resId) {
            mDivider = ContextCompat.getDrawable(mActivity, resId);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            final int bottom = parent.getHeight() - parent.getPaddingBottom();
            final int top = parent.getPaddingTop();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left = child.getRight() + params.rightMargin;
                final int right = left + mDivider.getIntrinsicWidth();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

    @Override
    public void onKeyClick(Keyboard.Key clickedKey) {
        // Only the key's first code decides the action.
        int keyCode = clickedKey.codes[0];
        switch (keyCode) {
            // Removes the last character; on an empty query it does nothing.
            case KeyboardHelper.KEY_CODE_BACK_SPACE:
                String searchBoxQuery = search_bar_view.getText().toString();
                if (searchBoxQuery.length() > 0) {
                    search_bar_view.setText(searchBoxQuery.substring(0, searchBoxQuery.length() - 1));
                }
                break;
            case KeyboardHelper.KEY_CODE_SPACE:
                String searchBoxQuery_space = search_bar_view.getText().toString();
                search_bar_view.setText(searchBoxQuery_space + " ");
                break;
            // Empties the result rows and the suggestion strip; since the query becomes empty, the
            // check below sends no request.
            case KeyboardHelper.KEY_CODE_CLEAR:
                mRowsAdapter.clear();
                suggestionList.clear();
                suggestionAdapter.notifyDataSetChanged();
                search_bar_view.setText("");
                break;
            // Any other key appends its label to the query.
            default:
                String searchBoxQuery_default = search_bar_view.getText().toString();
                search_bar_view.setText(searchBoxQuery_default + clickedKey.label);
                break;
        }

        // Every edit that leaves a non-empty query sends both requests; after a backspace to
        // empty, no request goes out and the earlier rows stay.
        if (search_bar_view.length() > 0) {
            getSearchSuggestions();
            getSearchResult();
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /***
     * API Response Listeners
     */
    private YuppFlixResponseListener searchSuggestionAPIResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object object, ArrayList header) {
            // Replies of other types are ignored; a count of zero empties the strip.
            if (object instanceof SearchSuggestion) {
                SearchSuggestion mSearchSuggestion = (SearchSuggestion) object;
                if (mSearchSuggestion.getCount().intValue() > 0) {
                    // The field now refers to the reply's own list, so later clear calls act on
                    // that list.
                    suggestionList = mSearchSuggestion.getSuggestions();
                } else {
                    suggestionList.clear();
                }
                suggestionAdapter.notifyDataSetChanged();
                // Both listeners hide the progress bar, so whichever reply arrives first hides it.
                mProgressBar.setVisibility(View.GONE);
                search_suggestion_view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {
            // On failure the strip is hidden, but its old contents are kept.
            mProgressBar.setVisibility(View.GONE);
            search_suggestion_view.setVisibility(View.INVISIBLE);
        }
    };

    private YuppFlixResponseListener searchResultAPIResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object object, ArrayList header) {
            // Both lists are cleared before parsing, so each reply fully replaces the previous
            // results.
            if (object instanceof Search) {

                movieSearchResultList.clear();
                tvShowSearchResultList.clear();

                Search mSearch = (Search) object;
                int count = mSearch.getCount();
                // The loop runs to the reply's count; any entry whose handling throws is skipped
                // and parsing continues with the next one.
                for (int i = 0; i < count; i++) {
                    try {
                        List<Search.Result> results = mSearch.getResults();
                        Search.Result result = results.get(i);
                        Search.Params params = result.getParams();
                        Search.Display display = result.getDisplay();
                        // Entity types are matched case-insensitively against the enum names;
                        // entries of any other type are dropped.
                        if (params.getEntityType().equalsIgnoreCase(Type.movie.toString())) {
                            Movie movie = new Movie();
                            movie.setCode(params.getCode());
                            movie.setId(params.getId());
                            movie.setDescription(display.getDescription());
                            movie.setLangCode(display.getLangCode());
                            movie.setLanguage(display.getLang());
                            movie.setName(display.getTitle());
                            movie.setIconUrl(display.getImageUrl());
                            movieSearchResultList.add(movie);
                        } else if (params.getEntityType().equalsIgnoreCase(Type.tvshow.toString())) {
                            Show show = new Show();
                            show.setCode(params.getCode());
                            show.setId(params.getId());
                            show.setDescription(display.getDescription());
                            show.setLangCode(display.getLangCode());
                            show.setLanguage(display.getLang());
                            show.setName(display.getTitle());
                            show.setIconUrl(display.getImageUrl());
                            tvShowSearchResultList.add(show);
                        }
                    } catch (Exception ex) {
                    }
                }
                // Sizes are recorded before populateResults, which reads them for headers and
                // truncation.
                movieSearchResultListSize = movieSearchResultList.size();
                tvShowSearchResultListSize = tvShowSearchResultList.size();
                populateResults();
            }
            // Runs for any successful reply, even one that is not a Search.
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {
            mProgressBar.setVisibility(View.GONE);
        }
    };

    /**
     * Renders the no-result message as a fixed-size, centered, transparent text view that cannot
     * take focus, so it is never selectable.
     */
    private class NoResultPresenter extends Presenter {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            TextView view = new TextView(parent.getContext(), null, 0, R.style.style_details_description_title);
            view.setLayoutParams(new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.search_no_result_card_width),
                    (int) getResources().getDimension(R.dimen.search_no_result_card_height)));
            view.setFocusable(false);
            view.setFocusableInTouchMode(false);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(getResources().getColor(R.color.transparent));
            return new Presenter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            ((TextView) viewHolder.view).setText((String) item);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }
    }

    /**
     * For Search Suggestions
     */
    private class SearchSuggestionAdapter extends RecyclerView.Adapter<SearchSuggestionAdapter.SuggestionViewHolder> {

        class SuggestionViewHolder extends RecyclerView.ViewHolder {
            private YuppTextView suggestionTextView;

            SuggestionViewHolder(View view) {
                super(view);
                suggestionTextView = (YuppTextView) view;
            }
        }

        @Override
        public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each suggestion view is made focusable so DPAD navigation can move through the
            // strip.
            View v = LayoutInflater.from(mActivity).inflate(R.layout.item_search_suggestion, parent, false);
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return new SuggestionViewHolder(v);
        }

        @Override
        public void onBindViewHolder(SuggestionViewHolder holder, int position) {
            // Reads the current suggestionList field, which the suggestion listener may have
            // replaced.
            Suggestion suggestion = suggestionList.get(position);
            holder.suggestionTextView.setText(suggestion.getText());
            // The tag carries the text to onItemClick, which copies it into the search bar.
            holder.suggestionTextView.setTag(suggestion.getText());
        }

        @Override
        public int getItemCount() {
            return suggestionList.size();
        }
    }

    /**
     * Listener for fragment items
     */
    private OnItemViewClickedListener mOnItemViewClickedListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof Movie) {
                // Assumes movie cards use MovieCardView views, since the holder's view is cast to
                // that type.
                NavigationUtil.instance(mActivity).navigateToMovieDetailsPage((Movie) item, (MovieCardView) itemViewHolder.view, "yuppflix_search");
            } else if (item instanceof Show) {
                NavigationUtil.instance(mActivity).navigateToTVShowDetailsPage((Show) item, "yuppflix_search");
            } else if (item instanceof String && ((String) item).equalsIgnoreCase("viewAll")) {
                try {
                    if (row.getId() == ROW_MOVIES) {
                        // View-all receives the full, untruncated list and its total count, with
                        // the row header (count included) as the title; any exception is dropped.
                        Data data = new Data();
                        data.setMovies(movieSearchResultList);
                        data.setCount(movieSearchResultListSize);
                        data.setLastIndex(-1);
                        NavigationUtil.instance(mActivity).navigateToSearchViewAll(row.getHeaderItem().getName(), data, Type.movie, "yuppflix_search");
                    } else if (row.getId() == ROW_SHOWS) {
                        Data data = new Data();
                        data.setShows(tvShowSearchResultList);
                        data.setCount(tvShowSearchResultListSize);
                        data.setLastIndex(-1);
                        NavigationUtil.instance(mActivity).navigateToSearchViewAll(row.getHeaderItem().getName(), data, Type.tvshow, "yuppflix_search");
                    }
                } catch (Exception e) {
                }
            }
        }
    };
}
