/*
 * Shows a paged "view all" grid of movies, TV shows or episodes in a leanback vertical grid,
 * taking its settings from the hosting activity's intent. onCreate builds the grid and a single
 * adapter from those settings. It then either shows search results carried in the intent or asks
 * the server for the first page. Server replies reach loadContent, which appends items to the
 * adapter and records the next cursor and whether more pages exist. Selecting an item on the last
 * row asks for the next page. Clicking opens a details page, or for an episode fetches the
 * following episodes before opening the player.
 */
package com.evberen.yuppflix.ui.fragment.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.Episode;
import com.evberen.base.data.model.Movie;
import com.evberen.base.data.model.SectionData;
import com.evberen.base.data.model.Show;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.remote.HttpRequest;
import com.evberen.base.data.remote.WebAPIResponseListener;
import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.data.remote.YuppFlixResponseListener;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.presenter.MoviePresenter;
import com.evberen.yuppflix.ui.presenter.TVShowEpisodePresenterV2;
import com.evberen.yuppflix.ui.presenter.TVShowPresenterV2;
import com.evberen.yuppflix.ui.widget.MovieCardView;
import com.evberen.yuppflix.util.NavigationUtil;

import java.util.ArrayList;
import java.util.List;

public class VerticalGridViewAllFragment extends VerticalGridFragment {
    private final String TAG = "[YuppFlix_TV] : " + VerticalGridViewAllFragment.class.getSimpleName();

    private final int ROWS = 5;
    /**
     * Six columns for movies and genres; initFragment drops it to five for shows and episodes, and
     * it also sets the page size.
     */
    private int COLUMNS = 6;
    /**
     * Page size sent with each request, columns times five rows: 30 for movies and genres, 25 for
     * shows and episodes.
     */
    private int COUNT;
    /**
     * Cursor sent as last_index. It starts at -1 for the first page and is replaced by the last
     * index each reply reports.
     */
    private int lastIndex = -1;
    /**
     * Gate for paging. It is cleared while a request is in flight and when a reply shows the end,
     * and set again on a full page or an error.
     */
    private boolean loadMoreData = true;


    private Activity mActivity;
    private ArrayObjectAdapter mAdapter;

    private String title;
    private Type itemType;
    private String code, sort;
    private Type navType;


    /**
     * Holds movie list replies and search data; viewAllSectionData holds section replies and, once
     * set, takes precedence in loadContent.
     */
    private Data viewAllData;
    private SectionData viewAllSectionData;

    private Episode episodeToBePlayed;
    private String navigationFrom;

    private YuppFlixRequest parseResponse;
    private PreferenceUtils preferenceUtils;

    /**
     * Container fragment found in the activity's fragment manager; it receives the page title and
     * hides the progress bar after each load.
     */
    private CommonViewAllFragment commonLandingFragment;


    public VerticalGridViewAllFragment()
    {

    }
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mActivity = getActivity();
        preferenceUtils = PreferenceUtils.instance(mActivity);
    }
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Below API 23 the platform never calls onAttach(Context), so the activity and preferences
        // are set here. On newer versions the Context overload has already set them.
        if(Build.VERSION.SDK_INT<23)
        {
            mActivity = getActivity();
            preferenceUtils = PreferenceUtils.instance(mActivity);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before either load path, because it sets itemType, COUNT and mAdapter, which
        // both paths use.
        initFragment();
        setupEventListener();
        // Search results arrive complete in the intent and are shown at once; every other mode
        // starts the first server request.
        if(navType != null && navType == Type.nav_search) {
            loadContent();
        }
        else {
            makeRequest();
        }
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    private void initFragment()
    {
        parseResponse = YuppFlixRequest.createInstance(mActivity);
        // A missing nav_type gives null, and a failed read is caught and also leaves null; either
        // way it means a normal listing.
        try {
            navType = (Type)mActivity.getIntent().getSerializableExtra("nav_type");
            loadMoreData=false;
        }
        catch(Exception e)
        {
            navType = null;
        }
        try {
            // Search mode reads its title, type and result data from the intent. Other modes read
            // the section or genre code and the sort order that go into each request.
            if(navType != null && navType == Type.nav_search) {
                title = (String) mActivity.getIntent().getSerializableExtra("title");
                itemType = (Type) mActivity.getIntent().getSerializableExtra("type");
                viewAllData = (Data) mActivity.getIntent().getSerializableExtra("data");
            }
            else {
                code = (String) mActivity.getIntent().getSerializableExtra("code");
                sort = (String) mActivity.getIntent().getSerializableExtra("sort");
                title = (String) mActivity.getIntent().getSerializableExtra("title");
                itemType = (Type) mActivity.getIntent().getSerializableExtra("type");
            }
            navigationFrom = mActivity.getIntent().getStringExtra("nav_from");
        }
        catch(Exception ignored) { }

        // Shows and episodes use one column fewer, so a page is 5 × 5 = 25 items against 6 × 5 =
        // 30 for movies.
        if (itemType.equals(Type.tvshow) || itemType.equals(Type.episode)) {
            COLUMNS = (COLUMNS-1);
        }
        COUNT = COLUMNS*ROWS;

        commonLandingFragment = (CommonViewAllFragment) mActivity.getFragmentManager().findFragmentById(R.id.fragmentContainer);

        commonLandingFragment.setPageTitle(title);

        VerticalGridPresenter gridPresenter;
        // Movie cards zoom less on focus than show and episode cards.
        if (itemType.equals(Type.movie)) {
            gridPresenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_SMALL);
        } else {
            gridPresenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_MEDIUM);
        }
        gridPresenter.setNumberOfColumns(COLUMNS);
        gridPresenter.setShadowEnabled(false);
        setGridPresenter(gridPresenter);

        // The presenter picked here draws every item, and the same adapter keeps all pages, so
        // later pages append below earlier ones.
        if (itemType.equals(Type.tvshow)) {
            mAdapter = new ArrayObjectAdapter(new TVShowPresenterV2());
        }
        else if (itemType.equals(Type.episode)) {
            mAdapter = new ArrayObjectAdapter(new TVShowEpisodePresenterV2());
        }
        else {
            if(navType != null && navType == Type.nav_search)
                mAdapter = new ArrayObjectAdapter(new MoviePresenter(false));
            else
                mAdapter = new ArrayObjectAdapter(new MoviePresenter());
        }
        showTitle(false);
        setAdapter(mAdapter);
    }
    private void setupEventListener()
    {
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }
    /* VIEW LISTENERS */

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            if (item instanceof Movie) {
                // Movie navigation also receives the clicked card view and the origin string from
                // the intent.
                NavigationUtil.instance(mActivity).navigateToMovieDetailsPage((Movie) item, (MovieCardView)itemViewHolder.view, navigationFrom);
            }
            else if (item instanceof Show) {
                NavigationUtil.instance(mActivity).navigateToTVShowDetailsPage((Show)item, navigationFrom);
            }
            else if (item instanceof Episode) {
                // The clicked episode is kept in a field because the next-episodes listener needs
                // it after the request returns.
                episodeToBePlayed = (Episode) item;
                YuppFlixRequest.createInstance(mActivity).getTVShowNextEpisodes(tvShowNextEpisodesAPIResponseListener, String.valueOf(episodeToBePlayed.getId()));
            }
        }
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {

            // Load the next page once the last row of the grid is reached
            int currentItem = mAdapter.indexOf(item);
            // This fires only on an exact index match. For example, 30 items in 6 columns trigger
            // when index 24 is selected. Paging stays off until the reply arrives, so selecting that
            // item again asks for nothing more.
            if (loadMoreData && currentItem == mAdapter.size() - COLUMNS) {
                loadMoreData = false;
                makeRequest();
            }
        }
    }
    private void makeRequest()
    {
        // Movie and genre modes both call the movie list endpoint with the same count, sort,
        // country, language and cursor. Movie mode filters by section code across all genres;
        // genre mode filters by genre code across all sections. Shows and episodes use the section
        // data request, and any other type sends nothing.
        switch(itemType)
        {
            case movie: {
                // For example, the first movie page sends count=30 and last_index=-1, and later
                // pages send the last index from the previous reply.
                String URL = "https://api.vodcatalog.example/api/v1/movies/list?&count=" + COUNT + "&sort=" + sort + "&sections=" + code + "&genres=all&country=" + preferenceUtils.getCountryCode()+"&lang="+preferenceUtils.getPreferredLanguage()+"&last_index=" + lastIndex;
                HttpRequest.getInstance(mActivity).executeGetRequest(URL, allMoviesAPIResponseListener);
            }
                break;
            case tvshow:
            case episode: {
                YuppFlixRequest.createInstance(mActivity).getSectionDataList(sectionDataResponseListener, code, lastIndex, String.valueOf(COUNT));
            }
                break;
            case genre: {
                String URL = "https://api.vodcatalog.example/api/v1/movies/list?&count=" + COUNT + "&sort=" + sort + "&sections=ALL&genres=" + code + "&country=" + preferenceUtils.getCountryCode()+"&lang="+preferenceUtils.getPreferredLanguage()+"&last_index=" + lastIndex;
                HttpRequest.getInstance(mActivity).executeGetRequest(URL, allMoviesAPIResponseListener);
            }
                break;
            default:
                break;
        }
    }
    private WebAPIResponseListener allMoviesAPIResponseListener = new WebAPIResponseListener() {
        @Override
        public void onWebAPISuccessResponse(final String response) {
            // When parsing gives null, loadContent is skipped, so the grid, paging flag and
            // progress bar stay as they were.
            viewAllData = parseResponse.parseViewAllAPIResponse(response);
            if(viewAllData!=null) loadContent();
        }

        @Override
        public void onWebAPIErrorResponse(final String message, final int responseCode) {
            // The page can be asked for again from the last row; an empty grid shows no data.
            loadMoreData = true;
            if(mAdapter.size()==0)
            {
                ((CommonViewAllFragment)getParentFragment()).showNoDataAvailable();
            }
            commonLandingFragment.hideProgressBar();
        }
    };
    private YuppFlixResponseListener sectionDataResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object object, ArrayList section) {
            // Only the first section is used. An empty list (a section with no further items) ends
            // the paging and adds nothing.
            if (section.size() > 0) {
                viewAllSectionData = (SectionData) section.get(0);
                loadContent();
            } else {
                loadMoreData = false;
                if(mAdapter.size()==0)
                {
                    ((CommonViewAllFragment)getParentFragment()).showNoDataAvailable();
                }
                commonLandingFragment.hideProgressBar();
            }
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {
            // The page can be asked for again from the last row; an empty grid shows no data.
            loadMoreData = true;
            if(mAdapter.size()==0)
            {
                ((CommonViewAllFragment)getParentFragment()).showNoDataAvailable();
            }
            commonLandingFragment.hideProgressBar();
        }
    };
    private void loadContent()
    {
        // Once a section reply has been stored, this branch is taken on every later call.
        if(viewAllSectionData!=null)
        {
            // A page shorter than COUNT ends paging. With COUNT 25, a reported count of 25 keeps
            // paging on and 18 turns it off.
            if (viewAllSectionData.getCount() < COUNT) {
                loadMoreData = false;
            } else {
                loadMoreData = true;
            }
            lastIndex = viewAllSectionData.getLastIndex();

            // The data type is compared case-insensitively. Any other type adds no items but still
            // updates the flag and cursor.
            if(viewAllSectionData.getDataType().equalsIgnoreCase("tvshow"))
            {
                List<Show> rData = viewAllSectionData.getTVShows();
                for(Show tvshow : rData)
                {
                    mAdapter.add(tvshow);
                }
            }
            else if(viewAllSectionData.getDataType().equalsIgnoreCase("tvshowepisode"))
            {
                List<Episode> episodes = viewAllSectionData.getEpisodes();
                for(Episode episode : episodes)
                {
                    mAdapter.add(episode);
                }
            }
        }
        else
        {
            // Search results come whole in the intent: there is no further page to ask for.
            if (viewAllData.getCount() < COUNT || navType == Type.nav_search) {
                loadMoreData = false;
            } else {
                loadMoreData = true;
            }
            lastIndex = viewAllData.getLastIndex();

            // TV show search results hold shows; every other page holds movies.
            if(itemType.equals(Type.tvshow))
            {
                List<Show> shows = viewAllData.getShows();
                for(Show show : shows)
                {
                    mAdapter.add(show);
                }
            }
            else
            {
                List<Movie> movies = viewAllData.getMovies();
                for(Movie movie : movies)
                {
                    mAdapter.add(movie);
                }
            }
        }

        // The whole adapter is checked after each load, so the no-data message matches the full
        // grid, not only the latest page.
        if(mAdapter.size()==0)
        {
            ((CommonViewAllFragment)getParentFragment()).showNoDataAvailable();
        }
        else
        {
            ((CommonViewAllFragment)getParentFragment()).removeNoDataAvailable();
        }

        commonLandingFragment.hideProgressBar();
    }
    private YuppFlixResponseListener tvShowNextEpisodesAPIResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object object, ArrayList section) {
            // Only a Data reply opens the player; any other object leaves the screen unchanged.
            if (object instanceof Data) {
                Data recommendationData = (Data) object;
                NavigationUtil.instance(mActivity).navigateToPlayer(Type.episode, episodeToBePlayed, recommendationData, navigationFrom);
            }
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {
            // On error the player still opens, with an empty Data in place of the following
            // episodes.
            NavigationUtil.instance(mActivity).navigateToPlayer(Type.episode, episodeToBePlayed, new Data(), navigationFrom);
        }
    };
}
