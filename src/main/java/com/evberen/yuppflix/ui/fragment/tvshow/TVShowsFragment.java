package com.evberen.yuppflix.ui.fragment.tvshow;

import android.app.Activity;
import android.content.res.Resources;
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
import android.widget.Toast;

import com.evberen.base.data.model.Banner;
import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.Episode;
import com.evberen.base.data.model.Error;
import com.evberen.base.data.model.SectionData;
import com.evberen.base.data.model.SectionV2;
import com.evberen.base.data.model.Show;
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
import com.evberen.yuppflix.ui.presenter.BannerPresenter;
import androidx.leanback.app.BackgroundManager;
import com.evberen.yuppflix.util.NavigationUtil;
import com.evberen.yuppflix.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class TVShowsFragment extends RowsFragment implements YuppFlixResponseListener{
	//region Declaration
	private final String TAG ="[YuppFlix_TV] : "+TVShowsFragment.class.getSimpleName();
	private Activity mActivity;
	private MainActivity mainActivity;
	private ArrayObjectAdapter mRowsAdapter;
	private BackgroundManager mBackgroundManager;
	private Drawable mDefaultBackground;
	private PreferenceUtils preferenceUtils;
	private int rowId = 0;
	private final int LOAD_ROWS=1;
	private final int NUM_ROWS=10;
	private ArrayList<SectionV2> sectionList = new ArrayList<>();
	private ArrayList<SectionData> sectionDataArrayList = new ArrayList<>();
	private int sectionListIndex=0;
	private int sectionListSize=0;
	private boolean hasBanners = false;
	private Episode episodeToBePlayed;
	private String navigationFrom;
	//endregion

	//region Lifecycle callbacks
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initFragment();
		prepareBackgroundManager();
		setupEventListener();
		makeRequest();
		// This first load is already fresh: a reload flag left set must not send the requests again.
		preferenceUtils.setBooleanPreference("pref_key_reload_data", false);
	}

	@Override
	public void onStart() {
		// The default background is restored each time the fragment starts, undoing backgrounds
		// set while it was away.
		if(mBackgroundManager != null)
			mBackgroundManager.setDrawable(mDefaultBackground);
		//reload all data when the reload flag is set
		if(preferenceUtils != null && preferenceUtils.getBooleanPreference("pref_key_reload_data")) {
			// The reload resets every list, counter and the banner flag together, so row ids start
			// again at 0 and keep matching the data indexes.
			sectionList.clear();
			sectionDataArrayList.clear();
			mRowsAdapter.clear();
			rowId =0;
			sectionListIndex=0;
			sectionListSize=0;
			hasBanners = false;
			mainActivity.showProgressBar();
			makeRequest();
			// The flag is cleared after the reload starts, so a reload runs only once per setting.
			preferenceUtils.setBooleanPreference("pref_key_reload_data", false);
		}
		super.onStart();
	}

	@Override
	public void onResume() {
		if(preferenceUtils != null && preferenceUtils.getBooleanPreference("pref_key_scroll_to_top") && getVerticalGridView() != null) {
			getVerticalGridView().scrollToPosition(0);
			// The flag is cleared so the scroll to the top happens only once per setting.
			preferenceUtils.setBooleanPreference("pref_key_scroll_to_top", false);
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		YuppLog.d(TAG, "onDestroy");
		// Clearing the lists drops the loaded sections when the fragment is destroyed.
		sectionList.clear();
		sectionDataArrayList.clear();
		super.onDestroy();
	}
	//endregion

	//region initialise Fragment
	/**
	 * init fragment.
	 */
	private void initFragment(){
		mActivity = getActivity();
		// The cast requires the host activity to be a MainActivity; any other host throws
		// ClassCastException.
		mainActivity = (MainActivity) mActivity;
		preferenceUtils = PreferenceUtils.instance(mActivity);
		ListRowPresenter listRowPresenter =new ListRowPresenter(FocusHighlight.ZOOM_FACTOR_SMALL);
		listRowPresenter.setShadowEnabled(false);
		mRowsAdapter = new ArrayObjectAdapter(listRowPresenter);
		setAdapter(mRowsAdapter);
		setAlignment(mActivity.getResources().getInteger(R.integer.fragment_alignment_offset_from_top));
	}

	/**
	 * Load Background Manager.
	 */
	private void prepareBackgroundManager() {
		mBackgroundManager = BackgroundManager.getInstance(mActivity);
		// BackgroundManager is obtained through getInstance, so the view is attached only when not
		// already attached.
		if(!mBackgroundManager.isAttached())
			mBackgroundManager.attachToView(mainActivity.getBackgroundImageView());
		mBackgroundManager.setColor(getResources().getColor(R.color.dark_jungle_green));
		Resources res = getResources();
		mDefaultBackground = res.getDrawable(R.drawable.app_background);
		DisplayMetrics mMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		mBackgroundManager.setDrawable(mDefaultBackground);
	}

	private void setupEventListener() {
		setOnItemViewClickedListener(new ItemViewClickedListener());
		setOnItemViewSelectedListener(new ItemViewSelectedListener());
	}
	//endregion

	//region API Request
	/**
	 * to load banners & sectionList initially
	 */
	private void makeRequest(){
		//load banner for tvshow page
		YuppFlixRequest.createInstance(mActivity).getBanners(bannerAPIResponseListener, "tvshowshome");
		//load sectionList for tvshow page
		YuppFlixRequest.createInstance(mActivity).getSectionList(this, "tvshows");
	}

	private YuppFlixResponseListener bannerAPIResponseListener = new YuppFlixResponseListener() {
		@Override
		public void onSuccessResponse(Object dataObject, ArrayList dataArrayList) {
			// Banners are kept only if they arrive before any section data, so they land at index
			// 0 and the banner row is row 0. An empty banner list adds nothing and leaves
			// hasBanners false.
			if(sectionDataArrayList.size()==0 && dataArrayList.size() > 0) {
				SectionData sectionData = new SectionData();
				sectionData.setBanners(dataArrayList);
				sectionDataArrayList.add(sectionData);
				hasBanners = true;
			}
		}

		@Override
		public void onErrorResponse(Error error) {
			hasBanners = false;
		}
	};

	//API response callbacks of getSectionList
	@Override
	public void onSuccessResponse(Object dataObject, ArrayList dataArrayList) {
		try {
			// Appends rather than replaces, so callers must clear sectionList before re-requesting
			// (onStart does this on reload).
			sectionList.addAll(dataArrayList);
			sectionListSize = sectionList.size();
			//to get section Data
			getSectionData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onErrorResponse(Error error) {
		// This error code leads to the sign-in screen. Any other code shows a dialog with the
		// server message.
		if(error.getCode().intValue() == Constants.SESSION_EXPIRED)
			NavigationUtil.instance(mActivity).navigateToSignIn(true);
		else
			Utils.showCustomDialog(mActivity, R.drawable.ic_error,error.getMessage(),null);
		mainActivity.hideProgressBar();
	}

	/**
	 * to fetch section Data.
	 * section codes are sent as comma separated values
	 */
	private void getSectionData(){
		try {
			String sectionsNeedsToBeRequested="";
			//fetch section data for 10 rows at a time and fetch the next 10 only if the user is scrolling down
			final int MAX_DATA_TO_FETCH = NUM_ROWS;
			// Takes at most NUM_ROWS codes per request, starting from sectionListIndex, and
			// advances the index so the next call continues from there. Three codes a, b, c become
			// "a,b,c," with a trailing comma.
			for (int i = 0; i < MAX_DATA_TO_FETCH && sectionListIndex < sectionListSize; i++)
				sectionsNeedsToBeRequested += sectionList.get(sectionListIndex++).getCode() + ",";

			YuppFlixRequest.createInstance(mActivity).getSectionDataList(sectionDataResponseListener, sectionsNeedsToBeRequested, -1, Constants.DEFAULT_ITEM_COUNT);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	//API response callbacks of getSectionData
	private YuppFlixResponseListener sectionDataResponseListener = new YuppFlixResponseListener() {
		@Override
		public void onSuccessResponse(Object dataObject, ArrayList dataArrayList) {
			sectionDataArrayList.addAll(dataArrayList);
			loadContent();
			mainActivity.hideProgressBar();
		}

		@Override
		public void onErrorResponse(Error error) {
			// Section data failures show a short toast and hide the progress bar; no rows are
			// added.
			Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
			mainActivity.hideProgressBar();
		}
	};

	/**
	 * Load content to rows.  Maximum of 1 row will be added at a time,
	 * so on scroll, if array has more data it will be appended again to list
	 */
	private void loadContent(){
		//add maximum of 1 row at a time, further rows will be added on scroll
		int rowsToAdd = LOAD_ROWS;
		// LOAD_ROWS is 1, so each call adds at most one row. Later rows are added as the user
		// scrolls to the last row.
		for (int i = 0; i < rowsToAdd; i++) {
			if (rowId < sectionDataArrayList.size()) {
				SectionData individualSectionData = sectionDataArrayList.get(rowId);
				int rows = mRowsAdapter.size();
				// Only index 0 can hold banners, because the banner entry is added only while the
				// list is still empty.
				if(hasBanners && rowId ==0) // if sectionDataArrayList has banner data, then row will be prepared with banners
					prepareBannerRow(individualSectionData);
				else {
					prepareDataRow(individualSectionData);
				}
				// A section that adds no row uses up its id, and the next section is tried instead.
				if (mRowsAdapter.size() == rows) {
					rowId++;
					rowsToAdd++;
				}
			}
		}
	}

	/**
	 * Banner rows carry no header item, only their banners.
	 */
	private void prepareBannerRow(SectionData individualSectionData) {
		ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new BannerPresenter());
		listRowAdapter.addAll(0, individualSectionData.getBanners());
		mRowsAdapter.add(new ListRow(rowId++,null,listRowAdapter));
	}

	private void prepareDataRow(SectionData individualSectionData) {
		HeaderItem header;
		header = new HeaderItem(rowId,individualSectionData.getName());
		// Sections of any other data type add no row; loadContent passes over them.
		if(individualSectionData.getDataType().equalsIgnoreCase("tvshow"))
			mRowsAdapter.add(new ListRow(rowId++,header ,new RowAdapterFactory(mActivity).
					getRowAdapterV2(Type.tvshow,individualSectionData).createListRowAdapter(true)));
		else if(individualSectionData.getDataType().equalsIgnoreCase("tvshowepisode"))
			mRowsAdapter.add(new ListRow(rowId++,header ,new RowAdapterFactory(mActivity).
					getRowAdapterV2(Type.episode,individualSectionData).createListRowAdapter(true)));
	}

	private YuppFlixResponseListener tvShowNextEpisodesAPIResponseListener = new YuppFlixResponseListener() {
		@Override
		public void onSuccessResponse(Object dataObject, ArrayList dataArrayList) {
			// Navigation happens only when the response object is a Data. On error, the player
			// still opens, but with an empty Data.
			if (dataObject instanceof Data) {
				Data recommendationData = (Data)dataObject;
				NavigationUtil.instance(mActivity).navigateToPlayer(Type.episode, episodeToBePlayed, recommendationData,navigationFrom);
			}
		}

		@Override
		public void onErrorResponse(Error error) {
			NavigationUtil.instance(mActivity).navigateToPlayer(Type.episode, episodeToBePlayed, new Data(),navigationFrom);
		}
	};
	//endregion

	//region Handler of adding rows on scroll
	/**
	 * Runnable for appending rows.
	 */
	private Handler 	addRowsHandler 	= new Handler();
	private Runnable 	addRows 				= new Runnable() {
		@Override
		public void run() {
			loadContent();
		}
	};

	/**
	 * OnItemViewSelectedListener of Rows. It's handler will be called when a row emerges in Center
	 */
	private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
		@Override
		public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
								   RowPresenter.ViewHolder rowViewHolder, Row row) {
			int position = mRowsAdapter.indexOf(row);
			int rowAdapterSize = mRowsAdapter.size();
			// Row ids match indexes in sectionDataArrayList, with gaps for sections that add no
			// row, so the last row is found by its position. Selecting it adds the next row after
			// 100 ms if fetched data is still waiting. Once every fetched section is shown, it
			// requests the next batch instead, as long as unrequested sections remain.
			if (rowId < sectionDataArrayList.size() && position == rowAdapterSize - 1) {
				addRowsHandler.postDelayed(addRows, Constants.DEFAULT_WAIT_100);
			} else if ((rowAdapterSize - 1) == position && sectionListIndex < sectionListSize) {
				getSectionData();
			}
		}
	}
	//endregion

	//region onItemClick
	private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof Show) {
                // Each row gets its id from rowId++ at the moment loadContent reads index rowId,
                // so the row id can be used directly as the index of its SectionData.
                SectionData sectionData = sectionDataArrayList.get((int) row.getId());
                navigationFrom = "yuppflix_tvshow_"+sectionData.getName();
                String trackingEvent = YFLocalytics.EVENT_TV_SHOWS+sectionData.getName();
                preferenceUtils.setStringPreference("pref_key_localytics_event_flow",trackingEvent);
                trackLocalyticsEvents(item, trackingEvent);
                NavigationUtil.instance(mActivity).navigateToTVShowDetailsPage((Show) item,"yuppflix_tvshow");
            } else if (item instanceof String) {
				// Only the "viewAll" string, matched case-insensitively, opens the full list.
				// Other strings are ignored.
				if(((String) item).equalsIgnoreCase("viewAll")){//To handle the behaviour of viewall button
					SectionData sectionData = sectionDataArrayList.get((int) row.getId());
					Type itemType = Type.episode;
					// Any data type other than "tvshow" opens the list as episodes.
					if(sectionData.getDataType().equalsIgnoreCase("tvshow")) {
						itemType = Type.tvshow;
					}
					trackLocalyticsEvents(item, YFLocalytics.EVENT_TV_SHOWS+sectionData.getName()+YFLocalytics.EVENT_VIEW_ALL);
					NavigationUtil.instance(mActivity).navigateToViewAll(sectionData.getCode(), "", sectionData.getName(), itemType,"yuppflix_tvshow_viewall");
                }
            } else if (item instanceof Episode) {
                // The episode is stored in a field because the next-episodes callback reads it
                // later. A second click before the response arrives replaces it.
                episodeToBePlayed = (Episode) item;
                SectionData sectionData = sectionDataArrayList.get((int) row.getId());
                navigationFrom = "yuppflix_tvshow_"+sectionData.getName();
				trackLocalyticsEvents(item, YFLocalytics.EVENT_TV_SHOWS+sectionData.getName());
				YuppFlixRequest.createInstance(mActivity).getTVShowNextEpisodes(tvShowNextEpisodesAPIResponseListener,
						String.valueOf(episodeToBePlayed.getId()));
            } else if (item instanceof Banner) {
				Banner banner = (Banner)item;
				navigationFrom = "yuppflix_tvshow_banner";
				trackLocalyticsEvents(item, YFLocalytics.EVENT_TV_SHOWS_BANNER);
				if(banner.getTargetType().equalsIgnoreCase("tvshow")) {
					Show show = new Show();
					show.setCode(banner.getTargetParams().getCode());
					NavigationUtil.instance(mActivity).navigateToTVShowDetailsPage(show, navigationFrom);
				}else if(banner.getTargetType().equalsIgnoreCase("tvshowepisode")){
					Episode episode = new Episode();
					// Integer.parseInt throws NumberFormatException if the episode or show id is
					// null or not numeric.
					episode.setId(Integer.parseInt(banner.getTargetParams().getEpisodeId()));
					episode.setTvShowId(Integer.parseInt(banner.getTargetParams().getTvShowId()));
					episode.setName(banner.getTitle());
					episode.setSubtitle(banner.getSubTitle());
					// Banner episodes are built from the target params and stored for the same
					// asynchronous player navigation.
					episodeToBePlayed = episode;
					YuppFlixRequest.createInstance(mActivity).getTVShowNextEpisodes(tvShowNextEpisodesAPIResponseListener,
							String.valueOf(episodeToBePlayed.getId()));
				}
            }
        }
    }

	/**
	 * track the user actions/ going to be sent to localytics.
	 */
	private void trackLocalyticsEvents(Object item, String event) {
		HashMap<String , String> analyticsAttributes = new HashMap<>();
		if(item instanceof Banner) {
			Banner banner = (Banner)item;
			analyticsAttributes.put(YFLocalytics.ATTRIBUTE_BANNER_NAME, banner.getTitle());
			analyticsAttributes.put(YFLocalytics.ATTRIBUTE_BANNER_ID,""+banner.getId());
			YFLocalytics.getInstance().trackEvent(event, analyticsAttributes);
		}else if(item instanceof Show) {
			Show show = (Show)item;
			analyticsAttributes.put(YFLocalytics.ATTRIBUTE_TV_SHOW_NAME, show.getName());
			analyticsAttributes.put(YFLocalytics.ATTRIBUTE_TV_SHOW_ID,""+show.getId());
			YFLocalytics.getInstance().trackEvent(event, analyticsAttributes);
		}else if(item instanceof Episode) {
			Episode episode = (Episode)item;
			analyticsAttributes.put(YFLocalytics.ATTRIBUTE_TV_SHOW_NAME, episode.getTvShowName());
			analyticsAttributes.put(YFLocalytics.ATTRIBUTE_TV_SHOW_ID,""+episode.getTvShowId());
			analyticsAttributes.put(YFLocalytics.ATTRIBUTE_EPISODE_NAME,""+episode.getName());
			YFLocalytics.getInstance().trackEvent(event, analyticsAttributes);
		}else if(item instanceof String && ((String) item).equalsIgnoreCase("viewAll")) {
			//send localytic event
			YFLocalytics.getInstance().trackEvent( event);
		}
	}

	//endregion
}
