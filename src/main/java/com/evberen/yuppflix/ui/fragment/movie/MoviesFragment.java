/*
 * Shows movie categories as rows in a TV browse screen. makeRequest asks the server for the movie
 * sections, and the response listener adds them to categoryItems and calls loadContent.
 * loadContent turns each category into a ListRow through prepareDataRow, and selecting the last
 * row schedules another loadContent through the handler. Click handling maps a row's id back to
 * its category to find the section title and code. A reload flag checked in onStart clears
 * everything and repeats the request.
 */
package com.evberen.yuppflix.ui.fragment.movie;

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

import com.evberen.base.data.model.CategoryItem;
import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.Genre;
import com.evberen.base.data.model.Movie;
import com.evberen.base.data.model.Section;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.data.remote.YuppFlixResponseListener;
import com.evberen.base.util.Constants;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.base.util.YuppLog;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.analytics.YFLocalytics;
import com.evberen.yuppflix.data.factory.RowAdapterFactory;
import com.evberen.yuppflix.ui.activity.MainActivity;
import com.evberen.yuppflix.ui.button.CustomButton;
import com.evberen.yuppflix.ui.widget.MovieCardView;
import androidx.leanback.app.BackgroundManager;
import com.evberen.yuppflix.util.NavigationUtil;
import com.evberen.yuppflix.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class MoviesFragment extends RowsFragment {

    private Activity mActivity;
    private MainActivity mainActivity;
    private final String TAG = "[YuppFlix_TV] : " + MoviesFragment.class.getSimpleName();
    private ArrayObjectAdapter mRowsAdapter;
    private PreferenceUtils preferenceUtils;
    private ListRowPresenter listRowPresenter;
    /**
     * Next category index to read, which is also the id given to the next row. It starts at 0 and
     * returns to 0 on reload.
     */
    private int rowId = 0;
    private final int LOAD_ROWS = 100;
    private ArrayList<CategoryItem> categoryItems;
    private BackgroundManager mBackgroundManager;
    private Drawable mDefaultBackground;
    /**
     * Created in the constructor, so the delayed addRows callback runs on the thread that created
     * the fragment.
     */
    private Handler addRowsHandler;
    private Runnable addRows;

    public MoviesFragment() {
        categoryItems = new ArrayList<>();
        addRowsHandler = new Handler();
        addRows = new Runnable() {
            @Override
            public void run() {
                loadContent();
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initFragment must run first: it sets mActivity, mainActivity, preferenceUtils and
        // mRowsAdapter, which the background setup, the listeners and the request all read.
        initFragment();
        prepareBackgroundManager();
        setupEventListener();
        makeRequest();
        // This first load is already fresh: a reload flag left set must not send the request again.
        preferenceUtils.setBooleanPreference("pref_key_reload_data", false);

    }

    @Override
    public void onStart() {
        YuppLog.d(TAG, "onStart");
        if (mBackgroundManager != null)
            mBackgroundManager.setDrawable(mDefaultBackground);
        // A reload clears both the categories and the rows and restarts rowId at 0, so new row
        // ids line up with the new category indexes again.
        if (preferenceUtils != null && preferenceUtils.getBooleanPreference("pref_key_reload_data")) {
            categoryItems.clear();
            mRowsAdapter.clear();
            rowId = 0;
            ((MainActivity) mActivity).showProgressBar();
            makeRequest();
            preferenceUtils.setBooleanPreference("pref_key_reload_data", false);
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        // The flag is cleared only when the grid view exists, so otherwise the scroll stays
        // pending for a later onResume.
        if (preferenceUtils != null && preferenceUtils.getBooleanPreference("pref_key_scroll_to_top")) {
            if (getVerticalGridView() != null) {
                getVerticalGridView().scrollToPosition(0);
                preferenceUtils.setBooleanPreference("pref_key_scroll_to_top", false);
            }
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        YuppLog.d(TAG, "onDestroy");
        categoryItems.clear();
        super.onDestroy();
    }

    private void initFragment() {
        YuppLog.d(TAG, "initFragment");
        mActivity = getActivity();
        mainActivity = (MainActivity) mActivity;
        preferenceUtils = PreferenceUtils.instance(mActivity);
        // Rows zoom their focused card by a small factor and draw no shadow. Every row added in
        // prepareDataRow shares this presenter.
        listRowPresenter = new ListRowPresenter(FocusHighlight.ZOOM_FACTOR_SMALL);
        listRowPresenter.setShadowEnabled(false);
        mRowsAdapter = new ArrayObjectAdapter(listRowPresenter);
        setAdapter(mRowsAdapter);
        // Vertical offset of the selected row, taken from an integer resource.
        setAlignment(mActivity.getResources().getInteger(R.integer.row_fragment_alignment_offset_from_top));
    }

    private void prepareBackgroundManager() {
        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        // Attaching only when not yet attached keeps a second fragment instance from attaching the
        // shared manager again.
        if (!mBackgroundManager.isAttached()) {
            mBackgroundManager.attachToView(mainActivity.getBackgroundImageView());
        }
        mBackgroundManager.setColor(getResources().getColor(R.color.dark_jungle_green));

        mDefaultBackground = getResources().getDrawable(R.drawable.app_background);
        DisplayMetrics mMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        // The same default drawable is set again in onStart, so it comes back when the fragment
        // returns to view.
        mBackgroundManager.setDrawable(mDefaultBackground);
    }

    private void setupEventListener() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    private void makeRequest() {
        YuppFlixRequest.createInstance(mActivity).getMovieSections(tvMoviesSectionAPIResponseListener);
    }

    private void loadContent() {
        // Reads at most LOAD_ROWS categories per call, and never more than there are left.
        for (int j = 0; j < LOAD_ROWS; j++) {
            // rowId is both the next category to read and the next row id; prepareDataRow
            // advances it when it adds a row, and a category that adds none uses it up here.
            if (rowId < categoryItems.size()) {
                CategoryItem individualCategory = categoryItems.get(rowId);
                int rows = mRowsAdapter.size();
                prepareDataRow(individualCategory);
                // The row count is compared before and after: if prepareDataRow added nothing
                // (empty data or an unknown type), rowId is advanced here. For three categories
                // where the second has count 0, the rows get ids 0 and 2, which match their
                // category indexes.
                if (mRowsAdapter.size() == rows) rowId++;
            }
        }


        // Checked after the loop, so an empty server response shows the no-data background.
        if (categoryItems.size() == 0) {
            mBackgroundManager.setDrawable(getResources().getDrawable(R.drawable.bg_no_data_available));
        }
    }

    private void prepareDataRow(CategoryItem individualCategory) {
        Section section = individualCategory.getSection();
        Data data = individualCategory.getData();
        // Categories with a count of 0 produce no row. So does a type other than movie, section or
        // genre.
        if (data.getCount() > 0) {

            // The type is compared without regard to case.
            if (section.getType().equalsIgnoreCase(Type.movie.toString())) {
                final HeaderItem header = new HeaderItem(rowId, section.getTitle());
                // Only movie rows get a header with the section title. The header and the row both
                // use the current rowId, and the post-increment then moves it on to the next
                // category.
                mRowsAdapter.add(new ListRow(rowId++, header, new RowAdapterFactory(mActivity).getRowAdapter(Type.movie, data).createListRowAdapter(true)));
            } else if (section.getType().equalsIgnoreCase("section")) {
                // Section and genre rows have a null header and pass false to
                // createListRowAdapter, where movie rows pass true.
                mRowsAdapter.add(new ListRow(rowId++, null, new RowAdapterFactory(mActivity).getRowAdapter(Type.custom_category, data).createListRowAdapter(false)));
            } else if (section.getType().equalsIgnoreCase("genre")) {
                mRowsAdapter.add(new ListRow(rowId++, null, new RowAdapterFactory(mActivity).getRowAdapter(Type.genre, data).createListRowAdapter(false)));
            }
        }
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof Movie) {
                // The row id equals the category index because of how loadContent numbers rows. In
                // the three-category example, clicking the second visible row (id 2) reads
                // categoryItems.get(2).
                CategoryItem categoryItem = categoryItems.get((int) row.getId());

                Section section = categoryItem.getSection();
                trackLocalyticsEvents(item, YFLocalytics.EVENT_MOVIES + section.getTitle());

                // The item's view is cast to MovieCardView, so a Movie item must be shown by a
                // card of that type.
                NavigationUtil.instance(mActivity).navigateToMovieDetailsPage((Movie) item, (MovieCardView) itemViewHolder.view, "yuppflix_movie_" + section.getTitle());
            } else if (item instanceof String && ((String) item).equalsIgnoreCase("viewAll")) {
                CategoryItem categoryItem = categoryItems.get((int) row.getId());
                Section section = categoryItem.getSection();
                trackLocalyticsEvents(item, YFLocalytics.EVENT_MOVIES + section.getTitle() + YFLocalytics.EVENT_VIEW_ALL);

                NavigationUtil.instance(mActivity).navigateToViewAll(section.getCode(), section.getSort(),  section.getTitle(), Type.movie, "yuppflix_movie_viewall");
            } else if (item instanceof Section) {
                Section section = (Section) item;

                trackLocalyticsEvents(item, YFLocalytics.EVENT_MOVIES + section.getTitle());

                NavigationUtil.instance(mActivity).navigateToViewAll(section.getCode(), section.getSort(), section.getTitle(), Type.movie, "yuppflix_movie_viewall");
            } else if (item instanceof Genre) {
                Genre genre = (Genre) item;
                trackLocalyticsEvents(item, YFLocalytics.EVENT_MOVIES + genre.getName());

                // Genre lists pass "genre" where the other branches pass the section's sort value,
                // and use Type.genre instead of Type.movie.
                NavigationUtil.instance(mActivity).navigateToViewAll(genre.getCode(), "genre", genre.getName(), Type.genre, "yuppflix_movie_viewall");
            }
        }
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // The position comes from indexOf because row ids can skip numbers. Comparing it with
            // size - 1 finds the last loaded row.
            int position = mRowsAdapter.indexOf(row);
            int rowAdapterSize = mRowsAdapter.size();
            // Load more rows once the last loaded row gets selected (by position: a category with
            // no row leaves a gap in the ids)
            if (rowId < categoryItems.size() && position == rowAdapterSize - 1) {
                // addRows only calls loadContent, which picks up at the current rowId, so each
                // trigger appends the next batch of up to LOAD_ROWS categories.
                addRowsHandler.postDelayed(addRows, Constants.DEFAULT_WAIT_100);
            }

        }
    }

    private YuppFlixResponseListener tvMoviesSectionAPIResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object object, ArrayList items) {
            // Items are appended, not replaced; onStart clears the list before a reload so old
            // categories do not stay. loadContent reads each item as a CategoryItem.
            categoryItems.addAll(items);
            loadContent();
            ((MainActivity) mActivity).hideProgressBar();
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {
            // A session-expired code sends the user to sign-in. Any other error shows its message
            // in a dialog.
            if (error.getCode() == Constants.SESSION_EXPIRED) {
                NavigationUtil.instance(mActivity).navigateToSignIn(true);
            } else {
                Utils.showCustomDialog(mActivity, R.drawable.ic_error, error.getMessage(), null);
            }
            ((MainActivity) mActivity).hideProgressBar();
        }
    };


    private void trackLocalyticsEvents(Object item, String event) {

        // Only a Movie item sends name and id attributes; the id is turned into a string by adding
        // "". Items of other types log the bare event name.
        if (item instanceof Movie) {
            Movie movie = (Movie) item;
            HashMap<String, String> analyticsAttributes = new HashMap<>();
            analyticsAttributes.put(YFLocalytics.ATTRIBUTE_MOVIE_NAME, movie.getName());
            analyticsAttributes.put(YFLocalytics.ATTRIBUTE_MOVIE_ID, movie.getId() + "");
            YFLocalytics.getInstance().trackEvent(event, analyticsAttributes);
        } else if (item instanceof String && ((String) item).equalsIgnoreCase("viewAll")) {

            YFLocalytics.getInstance().trackEvent(event);
        } else if (item instanceof CustomButton) {

            // For a CustomButton, the event name is also saved in preferences under
            // pref_key_localytics_event_flow before it is tracked.
            preferenceUtils.setStringPreference("pref_key_localytics_event_flow", event);
            YFLocalytics.getInstance().trackEvent(event);
        } else if (item instanceof Section || item instanceof Genre) {

            YFLocalytics.getInstance().trackEvent(event);
        }
    }
}
