/*
 * Builds the leanback home screen from three server requests joined by a counter. makeAPICalls
 * always asks for home categories and banners. It also asks for the package summary when logged
 * out, or for user recommendations when logged in, and counts the skipped one at once. Each
 * success or error adds one to populateHomeData, and at TOTAL_API_CALLS populateCategoryData puts
 * banners and the recommendation before the categories and builds the first rows. loadRows adds
 * rows in batches, and selecting the next-to-last row posts the next batch; the click listener
 * maps a row id back to its category index. A reload preference seen in onStart resets this state
 * and repeats the requests.
 */
package com.evberen.yuppflix.ui.fragment.home;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.util.DisplayMetrics;

import com.evberen.base.data.model.Banner;
import com.evberen.base.data.model.CategoryItem;
import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.Episode;
import com.evberen.base.data.model.Movie;
import com.evberen.base.data.model.Section;
import com.evberen.base.data.model.Show;
import com.evberen.base.data.model.Summary;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.data.remote.YuppFlixResponseListener;
import com.evberen.base.util.Constants;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.base.util.YuppLog;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.analytics.YFLocalytics;
import com.evberen.yuppflix.data.factory.RowAdapterFactory;
import com.evberen.yuppflix.data.listener.OnCustomButtonClickListener;
import com.evberen.yuppflix.ui.activity.MainActivity;
import com.evberen.yuppflix.ui.button.CustomButton;
import com.evberen.yuppflix.ui.presenter.BannerPresenter;
import com.evberen.yuppflix.ui.presenter.FreeTrialPresenter;
import com.evberen.yuppflix.ui.widget.MovieCardView;
import androidx.leanback.app.BackgroundManager;
import com.evberen.yuppflix.util.NavigationUtil;
import com.evberen.yuppflix.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Home screen rows: banners, recommendations, free trial and content categories.
 */
public class HomeFragment extends RowsFragment{

    private final String TAG = "[YuppFlix_TV] : "+HomeFragment.class.getSimpleName();
    /**
     * Id for the next row. It also advances for a category that gets no row, so ids match category
     * indices, except that from the free-trial row on they are one higher.
     */
    private int rowId = 0;
    /**
     * Next index into categoryItems for loadRows. It keeps advancing past the end of the list,
     * which then stops further prefetching.
     */
    private int categoryIndex = 0;
    /**
     * Loop turns per loadRows call. The banner row and the free-trial row come on top of these, so
     * one call can add up to seven rows.
     */
    private final int LOAD_ROWS = 5;
    private Activity mActivity;
    private PreferenceUtils preferenceUtils;
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Categories from the home response. populateCategoryData puts the banner item and the
     * recommendation in front of them, and the click listener indexes this list by row id.
     */
    private final ArrayList<CategoryItem> categoryItems = new ArrayList<>();
    /**
     * Requested only when logged out. Non-null means loadRows adds a free-trial row, and clicks
     * shift row ids down by one.
     */
    private Summary packageSummary;
    /**
     * Set by their listeners only when the response has content; null means that row is left out.
     */
    private CategoryItem bannerItems, userRecommendation;
    /**
     * Holds the banner episode between the next-episodes request and its response, which hands it
     * to the player.
     */
    private Episode episodeToBePlayed;
    /**
     * Shared by the banner and free-trial builders. Each builder replaces it with a fresh adapter
     * before adding its row.
     */
    private ArrayObjectAdapter listRowAdapter;
    private Drawable mDefaultBackground;
    private BackgroundManager mBackgroundManager;
    /**
     * Four steps: home, banners, and the summary and recommendation slots. One slot is answered by
     * a response, and the other is counted at once in makeAPICalls.
     */
    private final static int TOTAL_API_CALLS = 4;
    /**
     * Steps done so far; it goes back to 0 only on the reload path in onStart.
     */
    private int populateHomeData=0;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that built the
     * fragment. addRows runs loadRows after the selection callback has returned.
     */
    private Handler addRowsHandler = new Handler();
    private Runnable addRows = new Runnable() {
        @Override
        public void run() {
            loadRows();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initFragment must run first: it sets mActivity, preferenceUtils and mRowsAdapter, which
        // every later step and every response listener uses.
        initFragment();
        prepareBackgroundManager();
        setupUIElements();
        // No rows are built here; the request listeners call populateCategoryData once all four
        // counter steps are in.
        makeAPICalls();
        // This first load is already fresh: a reload flag left set must not send the requests again.
        preferenceUtils.setBooleanPreference("pref_key_reload_data", false);
        setupEventListeners();
    }

    @Override
    public void onStart() {
        // Puts the default background back each time the fragment starts again.
        if (mBackgroundManager != null) {
            mBackgroundManager.setDrawable(mDefaultBackground);
        }
        // Reload: row ids, the batch index and the request counter are reset along with the lists
        // and the last answers (banners, summary, recommendation), so new rows start again at id 0.
        // The flag is cleared only after the requests are sent.
        if(preferenceUtils != null && preferenceUtils.getBooleanPreference("pref_key_reload_data")){
            ((MainActivity)mActivity).showProgressBar();
            categoryItems.clear();
            // mRowsAdapter stays bound to the fragment, so clearing it empties the screen. Its
            // size of 0 also lets the next loadRows build the banner row again.
            mRowsAdapter.clear();
            packageSummary = null;
            bannerItems = userRecommendation = null;
            rowId = 0;
            categoryIndex = 0;
            populateHomeData = 0;
            makeAPICalls();
            preferenceUtils.setBooleanPreference("pref_key_reload_data", false);
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        // The scroll-to-top flag is handled once and then cleared; it stays set while the grid
        // view does not exist yet.
        if(preferenceUtils != null && preferenceUtils.getBooleanPreference("pref_key_scroll_to_top") && getVerticalGridView() != null){
            getVerticalGridView().scrollToPosition(0);
            preferenceUtils.setBooleanPreference("pref_key_scroll_to_top", false);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // categoryItems is final and reused, so it is emptied here instead of being replaced.
        categoryItems.clear();
        super.onDestroy();
    }

    private void initFragment() {
        YuppLog.d(TAG, "initFragment");
        mActivity = getActivity();
        preferenceUtils = PreferenceUtils.instance(mActivity);
        // Focused cards zoom by the small factor, and shadows are off for every row of this
        // adapter.
        ListRowPresenter listRowPresenter = new ListRowPresenter(FocusHighlight.ZOOM_FACTOR_SMALL);
        listRowPresenter.setShadowEnabled(false);
        // The adapter reaches the fragment only through setAdapter in populateCategoryData, after
        // the first rows are in it.
        mRowsAdapter = new ArrayObjectAdapter(listRowPresenter);
    }

    private void prepareBackgroundManager() {
        // BackgroundManager.getInstance gives one manager per activity, so it is attached to the
        // activity's background view only the first time.
        mBackgroundManager = BackgroundManager.getInstance(mActivity);
        if (!mBackgroundManager.isAttached()) {
            mBackgroundManager.attachToView(((MainActivity)mActivity).getBackgroundImageView());
        }
        // The color is set first and then covered by the default drawable.
        mBackgroundManager.setColor(getResources().getColor(R.color.dark_jungle_green));
        mDefaultBackground = getResources().getDrawable(R.drawable.app_background);
        DisplayMetrics mMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        mBackgroundManager.setDrawable(mDefaultBackground);
    }

    private void setupUIElements() {
        YuppLog.d(TAG, "setupUIElements");
        // Vertical offset of the selected row from the top, read from resources.
        setAlignment(getResources().getInteger(R.integer.fragment_alignment_offset_from_top));
    }

    private void setupEventListeners() {
        // Clicks open details, view-all lists, players or sign-up, while selections drive batch
        // loading.
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Selecting the next-to-last row (by position: a category with no row leaves a gap
                // in the ids) prefetches the next batch while categories remain (categoryIndex, not the
                // row count: the free-trial row has no category). Example: 6 rows shown, 12
                // categories; selecting row 4 posts loadRows after 100 ms.
                int position = mRowsAdapter.indexOf(row);
                int size = mRowsAdapter.size();
                if(categoryIndex < categoryItems.size() && position == size-2){
                    addRowsHandler.postDelayed(addRows, Constants.DEFAULT_WAIT_100);
                }
            }
        });
    }

    /**
     * Always sends three requests. The fourth counter step, for whichever of summary or
     * recommendations is not requested, is counted here at once.
     */
    private void makeAPICalls() {
        YuppFlixRequest.createInstance(mActivity).getHomePageData(homePageAPIResponseListener);
        YuppFlixRequest.createInstance(mActivity).getBanners(bannerAPIResponseListener, "");
        // Logged out, the summary feeds the free-trial row; logged in, the recommendations feed
        // their own row.
        if (!preferenceUtils.getBooleanPreference("pref_key_user_logged_in")){
            YuppFlixRequest.createInstance(mActivity).getPackageSummary(packageSummaryAPIResponseListener);
        }else {
            populateHomeData++;
            if(populateHomeData >= TOTAL_API_CALLS){
                populateCategoryData();
            }
        }
        if(preferenceUtils.getBooleanPreference("pref_key_user_logged_in")){
            YuppFlixRequest.createInstance(mActivity).getUserRecommendations(userRecommendationAPIResponseListener);
        }else {
            populateHomeData++;
            if(populateHomeData >= TOTAL_API_CALLS){
                populateCategoryData();
            }
        }
    }

    /**
     * Does nothing if the home request failed or returned no categories, so no rows appear.
     * Otherwise the banner item goes to index 0 and the recommendation after it. For example, [A,
     * B] with both becomes [banners, rec, A, B], and with only a recommendation it becomes [rec,
     * A, B].
     */
    private void populateCategoryData() {
        if(categoryItems.size() > 0){
            if(bannerItems != null)
                categoryItems.add(0, bannerItems);
            if(userRecommendation != null && bannerItems != null){
                categoryItems.add(1, userRecommendation);
            }else if(userRecommendation != null){
                categoryItems.add(0, userRecommendation);
            }
            // The adapter already holds the first batch when it is bound by setAdapter.
            loadRows();
            setAdapter(mRowsAdapter);
            ((MainActivity)mActivity).hideProgressBar();
        }
    }

    /**
     * Adds rows from categoryIndex on. populateCategoryData calls it once, and addRows calls it
     * for each later batch.
     */
    private void loadRows() {
        // The first call turns item 0 into the banner row when it has banners and moves categoryIndex past
        // it.
        if (mRowsAdapter.size() == 0) {
            CategoryItem individualCategory = categoryItems.get(0);
            if (individualCategory.getBanners() != null) {
                prepareBannerRow(individualCategory);
                categoryIndex++;
            }
        }

        // Trace, logged out with [banners, A, B, C, D, E]: the banner row takes id 0 and
        // categoryIndex becomes 1. A gets id 1. At index 2 the free-trial row takes id 2 and B
        // gets id 3. C, D and E get ids 4 to 6, which ends the five loop turns.
        for (int i = 0; i < LOAD_ROWS; i++) {
            // The free-trial row goes in before category index 2 and does not advance categoryIndex, so it
            // adds one row with no matching category.
            if(categoryIndex == 2 && packageSummary != null){
                prepareFreeTrialRow();
            }
            // The recommendation sits at index 1 after a banner, else at 0; that index goes to the
            // recommendation row builder. That row gets no view-all entry.
            if((categoryIndex == 0 && userRecommendation != null) || (categoryIndex == 1 && userRecommendation != null && bannerItems != null)){
                prepareUserRecommendationRow(categoryItems.get(categoryIndex));
            }else if(categoryIndex < categoryItems.size()){
                CategoryItem individualCategory = categoryItems.get(categoryIndex);
                prepareDataRow(individualCategory);
            }
            // Past the end of the list the loop adds nothing but still advances categoryIndex.
            categoryIndex++;
        }
    }


    private YuppFlixResponseListener bannerAPIResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object object, ArrayList items) {
            // An empty banner list leaves bannerItems null, so no banner row is built.
            if(items.size() > 0) {
                bannerItems = new CategoryItem();
                bannerItems.setBanners(items);
            }
            // Success or failure, each listener adds exactly one step, so the rows are still built
            // when some requests fail.
            populateHomeData++;
            if(populateHomeData >= TOTAL_API_CALLS){
                populateCategoryData();
            }
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {
            // A failed banner request still counts, so the home rows appear without banners.
            populateHomeData++;
            if(populateHomeData >= TOTAL_API_CALLS){
                populateCategoryData();
            }
        }
    };

    private YuppFlixResponseListener homePageAPIResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object object, ArrayList items) {
            // Replaces any earlier categories rather than appending to them.
            categoryItems.clear();
            categoryItems.addAll(items);
            populateHomeData++;
            if(populateHomeData >= TOTAL_API_CALLS){
                populateCategoryData();
            }
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {
            ((MainActivity)mActivity).hideProgressBar();
            // A session-expired code sends the user to sign-in; any other error shows its message
            // in a dialog. The step is counted either way, but populateCategoryData then finds no
            // categories and builds nothing.
            if (error.getCode() == Constants.SESSION_EXPIRED) {
                // Asking user to sign in again.
                NavigationUtil.instance(mActivity).navigateToSignIn(true);
            } else {
                //showing error dialog.
                Utils.showCustomDialog(mActivity, R.drawable.ic_error, error.getMessage(), null);
            }
            populateHomeData++;
            if(populateHomeData >= TOTAL_API_CALLS){
                populateCategoryData();
            }
        }
    };

    private YuppFlixResponseListener userRecommendationAPIResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object object, ArrayList items) {
            if (items != null && items.size() > 0) {
                try{
                    // Only the first item is used. If it is not a CategoryItem, the cast fails and
                    // the recommendation stays null.
                    userRecommendation = (CategoryItem) items.get(0);
                }catch (Exception e){
                    userRecommendation = null;
                }
            }
            populateHomeData++;
            if(populateHomeData >= TOTAL_API_CALLS){
                populateCategoryData();
            }
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {
            populateHomeData++;
            if(populateHomeData >= TOTAL_API_CALLS){
                populateCategoryData();
            }
        }
    };

    private YuppFlixResponseListener packageSummaryAPIResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object object, ArrayList items) {
            // The summary comes as the response object, not in the list.
            packageSummary = (Summary) object;
            populateHomeData++;
            if(populateHomeData >= TOTAL_API_CALLS){
                populateCategoryData();
            }
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {
            populateHomeData++;
            if(populateHomeData >= TOTAL_API_CALLS){
                populateCategoryData();
            }
        }
    };

    private YuppFlixResponseListener tvShowNextEpisodesAPIResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object object, ArrayList items) {
            // A success whose object is not Data starts no playback. An error still opens the
            // player, with an empty Data.
            if(object instanceof Data){
                Data data = (Data) object;
                NavigationUtil.instance(mActivity).navigateToPlayer(Type.episode, episodeToBePlayed, data, "yuppflix_home_banner_"+Type.tvshow.toString());
            }
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {
            NavigationUtil.instance(mActivity).navigateToPlayer(Type.episode, episodeToBePlayed, new Data(), "yuppflix_home_banner_"+Type.tvshow.toString());
        }
    };

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Any exception in the click, such as a bad index or a number that will not parse, is
            // caught and logged below, so a failed click does nothing.
            try{
                // The row id is used as the index into categoryItems. This holds because rows and
                // categories are added in the same order, and a category with no row still uses up
                // its id.
                int position = (int) row.getId();

                //This is because there will be one row less if Free Trial Banner is not shown...
                if(position > 1 && packageSummary != null)
                    position--;

                // Example, logged out with [banners, A, B]: row id 3 becomes 2, which is B. Row id
                // 0 maps to the banner item, whose section is read only in the movie, show and
                // view-all branches.
                CategoryItem categoryItem = categoryItems.get(position);
                Section section = categoryItem.getSection();
                if (item instanceof Movie) {
                    trackLocalyticsEvents(item, YFLocalytics.EVENT_HOME +section.getTitle());
                    NavigationUtil.instance(mActivity).navigateToMovieDetailsPage((Movie) item, (MovieCardView) itemViewHolder.view, "yuppflix_home_"+section.getTitle());
                }else if(item instanceof Show) {
                    trackLocalyticsEvents(item, YFLocalytics.EVENT_HOME +section.getTitle());
                    NavigationUtil.instance(mActivity).navigateToTVShowDetailsPage((Show) item, "yuppflix_home_"+section.getTitle());
                } else if(item instanceof String && ((String) item).equalsIgnoreCase("viewAll")) {
                    try{
                        trackLocalyticsEvents(item, YFLocalytics.EVENT_HOME +section.getTitle()+YFLocalytics.EVENT_VIEW_ALL);
                        if (section.getType().equalsIgnoreCase(Type.movie.toString())) {
                            NavigationUtil.instance(mActivity).navigateToViewAll(section.getCode(), section.getSort(), section.getTitle(), Type.movie, "yuppflix_home_viewall_" +section.getTitle());
                        } else if (section.getType().equalsIgnoreCase(Type.tvshow.toString())) {
                            NavigationUtil.instance(mActivity).navigateToViewAll(section.getCode(), section.getSort(), section.getTitle(), Type.tvshow, "yuppflix_home_viewall_" +section.getTitle());
                        }
                    }catch (Exception e){
                        YuppLog.e(TAG, "view all click: " + e);
                    }
                } else if(item instanceof Banner) {
                    trackLocalyticsEvents(item, YFLocalytics.EVENT_HOME_BANNER);
                    Banner bannerModel = (Banner) item;
                    // The banner's target type picks the screen. The movie and show stubs carry
                    // only the code for the details page, plus a name and a release date of 0 for
                    // a movie.
                    if(bannerModel.getTargetType().equalsIgnoreCase(Type.movie.toString())){
                        Movie movie = new Movie();
                        movie.setCode(bannerModel.getTargetParams().getCode());
                        movie.setName(bannerModel.getTitle());
                        movie.setReleaseDate(0L);
                        NavigationUtil.instance(mActivity).navigateToMovieDetailsPage(movie, null, "yuppflix_home_banner_"+Type.movie.toString());
                    }else if(bannerModel.getTargetType().equalsIgnoreCase("tvshow")){
                        Show tvShow = new Show();
                        tvShow.setCode(bannerModel.getTargetParams().getCode());
                        NavigationUtil.instance(mActivity).navigateToTVShowDetailsPage(tvShow, "yuppflix_home_banner_"+Type.tvshow.toString());
                    }else if(bannerModel.getTargetType().equalsIgnoreCase("tvshowepisode")){
                        Episode episode = new Episode();
                        // "" + value turns null into "null", and parseInt then throws. The outer
                        // catch logs it and the click does nothing.
                        episode.setId(Integer.parseInt("" + bannerModel.getTargetParams().getEpisodeId()));
                        episode.setTvShowId(Integer.parseInt("" + bannerModel.getTargetParams().getTvShowId()));
                        episode.setName(bannerModel.getTitle());
                        episode.setSubtitle(bannerModel.getSubTitle());
                        // Kept in a field because the player is opened from the next-episodes
                        // response listener, not from here.
                        episodeToBePlayed = episode;
                        //getting episodes of the show...
                        YuppFlixRequest.createInstance(mActivity).getTVShowNextEpisodes(tvShowNextEpisodesAPIResponseListener, String.valueOf(episodeToBePlayed.getId()));
                    }
                }
            } catch (Exception e){
                YuppLog.e(TAG, "item click: " + e);
            }
        }
    }

    private OnCustomButtonClickListener freeTrialRowButtonListener = new OnCustomButtonClickListener() {
        @Override
        public void onCustomButtonClicked(CustomButton actionClicked) {
            // The button's text becomes part of the event name, and trackLocalyticsEvents also
            // stores that flow name.
            trackLocalyticsEvents(actionClicked, YFLocalytics.EVENT_HOME + actionClicked.getText());
            NavigationUtil.instance(mActivity).navigateToSignUp();
        }
    };

    private void prepareBannerRow(CategoryItem categoryData) {
        /**Prepare banner row**/
        listRowAdapter = new ArrayObjectAdapter(new BannerPresenter());
        // Each banner becomes one card in a row with no header.
        for (Banner bannerModel : categoryData.getBanners()) {
            listRowAdapter.add(bannerModel);
        }
        // rowId++ gives each row the next id in category order. The click listener depends on that
        // order.
        mRowsAdapter.add(new ListRow(rowId++, null, listRowAdapter));
    }

    private void prepareUserRecommendationRow(CategoryItem categoryData) {
        Section section = categoryData.getSection();
        Data data = categoryData.getData();
        // A row is added only when the count is positive and there are movies. Only movies are
        // checked here, so a recommendation with shows alone gets no row.
        if (data.getCount() > 0) {
            HeaderItem header = new HeaderItem(section.getTitle());
            if (data.getMovies().size() > 0) {
                mRowsAdapter.add(new ListRow(rowId, header,
                        new RowAdapterFactory(mActivity).getRowAdapter(Type.movie,data).createListRowAdapter(false)));
            }
        }
        // Skipped or not, the category uses up its row id, so later ids still match their indices.
        rowId++;
    }

    private void prepareFreeTrialRow() {
        /**Prepare free trial row**/
        listRowAdapter = new ArrayObjectAdapter(new FreeTrialPresenter(freeTrialRowButtonListener));
        // The single card holds the summary, and its button leads to sign-up through
        // freeTrialRowButtonListener.
        listRowAdapter.add(packageSummary);
        // This rowId++ puts every later category id one above its index, which the click listener
        // undoes.
        mRowsAdapter.add(new ListRow(rowId++, null, listRowAdapter));
    }

    private void prepareDataRow(CategoryItem categoryData) {
        Section section = categoryData.getSection();
        Data data = categoryData.getData();
        if (data.getCount() > 0) {
            HeaderItem header = new HeaderItem(section.getTitle());
            // Movies win when a category has both. This passes true where the recommendation row
            // passes false.
            if (data.getMovies().size() > 0) {
                mRowsAdapter.add(new ListRow(rowId, header,
                        new RowAdapterFactory(mActivity).getRowAdapter(Type.movie,data).createListRowAdapter(true)));
            }else if (data.getShows().size() > 0) {
                mRowsAdapter.add(new ListRow(rowId, header,
                        new RowAdapterFactory(mActivity).getRowAdapter(Type.tvshow,data).createListRowAdapter(true)));
            }
        }
        // Skipped or not, the category uses up its row id, so later ids still match their indices.
        rowId++;
    }

    /**
     * Sends one analytics event named flowName, with name and id attributes for a banner, movie or
     * show; ids become strings by concatenation. A show and the free-trial button also store
     * flowName under pref_key_localytics_event_flow. Any other object sends nothing.
     */
    private void trackLocalyticsEvents(Object data, String flowName){

        HashMap<String, String> localyticsAttributes = new HashMap<>();

        if(data instanceof Banner){
            Banner banner = (Banner) data;
            localyticsAttributes.put(YFLocalytics.ATTRIBUTE_BANNER_NAME, banner.getTitle());
            localyticsAttributes.put(YFLocalytics.ATTRIBUTE_BANNER_ID, banner.getId()+"");
            YFLocalytics.getInstance().trackEvent(flowName, localyticsAttributes);
        }else if(data instanceof Movie){
            Movie movie = (Movie) data;
            localyticsAttributes.put(YFLocalytics.ATTRIBUTE_MOVIE_NAME, movie.getName());
            localyticsAttributes.put(YFLocalytics.ATTRIBUTE_MOVIE_ID, movie.getId()+"");
            YFLocalytics.getInstance().trackEvent(flowName, localyticsAttributes);
        }else if(data instanceof Show){
            preferenceUtils.setStringPreference("pref_key_localytics_event_flow", flowName);
            Show show = (Show) data;
            localyticsAttributes.put(YFLocalytics.ATTRIBUTE_TV_SHOW_NAME, show.getName());
            localyticsAttributes.put(YFLocalytics.ATTRIBUTE_TV_SHOW_ID, show.getId()+"");
            YFLocalytics.getInstance().trackEvent(flowName, localyticsAttributes);
        }else if(data instanceof String && ((String) data).equalsIgnoreCase("viewAll")){
            YFLocalytics.getInstance().trackEvent(flowName);
        }else if(data instanceof CustomButton){
            preferenceUtils.setStringPreference("pref_key_localytics_event_flow", flowName);
            YFLocalytics.getInstance().trackEvent(flowName);
        }
    }
}
