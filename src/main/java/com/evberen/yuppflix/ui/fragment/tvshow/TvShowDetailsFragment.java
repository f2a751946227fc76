/*
 * Shows one TV show's details screen as a locked vertical list with three fixed rows: a
 * description row with a play button, a horizontal row of seasons and a five-column episode grid.
 * onCreateView reads the show from the launching intent and requests its details with a page size
 * of 25. The response picks the selected season, loads its background and builds the adapters.
 * Further episode pages load as focus nears the end of the grid, and clicking another season
 * clears the grid and reloads it. Playback runs in order: an episode lookup when started from the
 * button, the entitlement checks, a next-episodes request, then the player.
 */
package com.evberen.yuppflix.ui.fragment.tvshow;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evberen.base.data.model.ButtonInfo;
import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.Episode;
import com.evberen.base.data.model.Error;
import com.evberen.base.data.model.SeasonDetails;
import com.evberen.base.data.model.SeasonInfo;
import com.evberen.base.data.model.Show;
import com.evberen.base.data.model.TVShowDetailsV2;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.data.remote.YuppFlixResponseListener;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.util.Constants;
import com.evberen.base.util.CustomLinearLayoutManager;
import com.evberen.base.util.IRecyclerView;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.base.util.YuppLog;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.analytics.YFLocalytics;
import com.evberen.yuppflix.data.listener.OnCustomButtonClickListener;
import com.evberen.yuppflix.ui.activity.DetailsActivity;
import com.evberen.yuppflix.ui.button.CustomButton;
import androidx.leanback.app.BackgroundManager;
import com.evberen.yuppflix.util.NavigationUtil;
import com.evberen.yuppflix.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own play-button listener; the details row hands this fragment to its button, so
 * onCustomButtonClicked starts playback of the season's play-button episode.
 */
public class TvShowDetailsFragment extends Fragment implements OnCustomButtonClickListener {

    private final String TAG = "[YuppFlix_TV] : " + TvShowDetailsFragment.class.getSimpleName();
    /**
     * Cached in onAttach and used as the Context for requests, Glide, inflation and navigation
     * throughout; every response callback also casts it to DetailsActivity.
     */
    private Activity mActivity;
    private TVShowDetailsV2 tvShowDetails;
    private PreferenceUtils mPreferenceUtils;

    /**
     * Starts as a stub built from the intent (only the code is set when launched by content id),
     * and is then replaced by the full show from the details response, which supplies the id used
     * by the later requests.
     */
    private Show requestedTVShow;
    private TVShowDetailsRecyclerViewAdapter mAdapter;
    private RecyclerView tvShowDetailsMainRecyclerView;
    private EpisodeAdapter episodeAdapter;
    private SeasonInfoAdapter seasonInfoAdapter;

    /**
     * The grid is 5 columns, and 5 rows' worth of episodes (5 × 5 = 25) is the page size sent with
     * each episode request.
     */
    private final int COLUMNS = 5;
    private final int ROWS = 5;
    private final int EPISODE_COUNT = COLUMNS * ROWS;
    /**
     * Paging starts once the selected position is within 5 × 3 = 15 items of the end; with 25
     * loaded, selecting position 10 or later (10 >= 25 - 15) requests the next page.
     */
    private final int PAGINATION_THRESHOLD = COLUMNS * (ROWS - 2);

    /**
     * Filled once from the details response; the season row adapter holds this same list, and
     * season clicks index into it by position.
     */
    private List<SeasonInfo> tvShowSeasonInfoList = new ArrayList<>();
    private SeasonInfo selectedSeasonInfo;
    /**
     * Position of the selected season in tvShowSeasonInfoList; the details response increments it
     * for each season passed before the one whose id matches, so it ends as that season's index.
     */
    private int selectedSeasonIndex = 0;
    private int totalNumberOfSeasonsInTVShow;
    /**
     * Distance from the top of the main list to the top of the season row, captured once on the
     * first selection; the main list scrolls down by it when the first grid row gains focus and
     * back up by it when a season gains focus.
     */
    private int needsToBeScrolled = 0;

    /**
     * True while more episode pages may exist; cleared as soon as a page returns fewer than 25
     * episodes and set again when another season is chosen.
     */
    private boolean loadMode = true;
    /**
     * Set while an episode page request is in flight so focus moves do not send a duplicate
     * request; cleared on both success and error.
     */
    private boolean apiRequested = false;
    /**
     * Stays false until the first season click, so the season row does not grab focus on its first
     * bind but does refocus the selected season after each later rebind.
     */
    private boolean requestFocusSeason = false;

    /**
     * Kept from onCreateViewHolder so the main list's scroll listener can re-enable key events on
     * the episode grid once a programmatic scroll ends.
     */
    private TVShowDetailsRecyclerViewAdapter.TVShowEpisodeViewHolder tvShowEpisodeViewHolder;

    /**
     * Scrolling of the main list is kept disabled except around the programmatic scrolls in this
     * file; each scroll turns it on first, and the scroll listener turns it off again when the
     * list goes idle.
     */
    private CustomLinearLayoutManager customLinearLayoutManager;
    private GridLayoutManager episodeGridLayoutManager;

    private BackgroundManager mBackgroundManager;
    /**
     * Starts as the app background but is replaced by each loaded season image, so onStart and
     * later load failures fall back to the last image shown.
     */
    private Drawable mDefaultBackground;
    private DisplayMetrics mMetrics;

    /**
     * Read as plain integers and passed straight to setMargins on each episode card, so they are
     * used as pixel values.
     */
    private int MARGIN_17;
    private int MARGIN_20;

    /**
     * Labels for the mobile-number dialog's button, kept so the click handler can tell the update
     * action from the proceed action by comparing the button's tag.
     */
    private String updateMobileNumber;
    private String proceedMobileNumber;

    /**
     * The episode being prepared for playback; it is replaced by the full episode from the details
     * response and read again by the next-episodes callbacks for analytics and navigation.
     */
    private Episode episodeNeedsToBePlayed;
    /**
     * Either a fixed value when launched by content id or the intent's "nav_from" extra; passed
     * unchanged to the player navigation.
     */
    private String navigationFrom;

    /**
     * Used by the error dialogs that mean the page cannot be shown; confirming closes the whole
     * activity.
     */
    private OnCustomButtonClickListener onErrorPopUpClickListener = new OnCustomButtonClickListener() {
        @Override
        public void onCustomButtonClicked(CustomButton actionClicked) {
            mActivity.finish();
        }
    };

    /**
     * Sets up the activity and preference helper; on newer platforms the platform's
     * onAttach(Context) also calls onAttach(Activity), whose version check keeps that second call
     * from repeating the setup.
     */
    @Override
    public void onAttach(Context context) {
        YuppLog.d(TAG, "onAttach");
        super.onAttach(context);
        mActivity = getActivity();
        mPreferenceUtils = PreferenceUtils.instance(mActivity);
    }

    /**
     * Older platforms call only this overload, so the same setup is repeated here behind the
     * version check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // for versions below 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mActivity = getActivity();
            mPreferenceUtils = PreferenceUtils.instance(mActivity);
        }
    }

    /**
     * Reapplies the last background before the fragment becomes visible again, since another
     * screen may have changed the shared background manager while this one was hidden.
     */
    @Override
    public void onStart() {
        if (mBackgroundManager != null) {
            mBackgroundManager.setDrawable(mDefaultBackground);
        }
        super.onStart();
    }

    /**
     * Runs setup in a fixed order: initFragment must set requestedTVShow before
     * requestTVShowDetails reads its code, and the background manager must exist before the
     * response calls updateBackground.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv_show_details, container, false);
        initFragment(view);
        prepareBackgroundManager();
        requestTVShowDetails();
        return view;
    }

    /**
     * Reads the launch extras into requestedTVShow and navigationFrom, then configures the main
     * list, which uses a vertical layout manager with scrolling locked.
     */
    private void initFragment(View view) {

        // Resource reads happen here rather than in field initialisers because they need the
        // fragment to be attached.
        MARGIN_17 = getResources().getInteger(R.integer.int_margin_17);
        MARGIN_20 = getResources().getInteger(R.integer.int_margin_20);

        updateMobileNumber = getString(R.string.action_update);
        proceedMobileNumber = getString(R.string.action_proceed);

        // Any failure reading the intent, such as missing extras, shows a "no content" dialog
        // whose button closes the activity.
        try {
            Bundle bundle = mActivity.getIntent().getExtras();
            // A "content_id" extra takes precedence over a serialized "Movie" extra; only the show
            // code is known in that case.
            if (bundle.containsKey("content_id")) {
                requestedTVShow = new Show();
                String id = bundle.getString("content_id");
                try {
                    // Keeps the text after the third '-'; for "a-b-c-123" the three cuts give
                    // "b-c-123", "c-123" and then "123". A cut that finds no '-' keeps the whole
                    // string, because indexOf returns -1 and the substring then starts at 0.
                    String substr = id.substring(id.indexOf('-') + 1);
                    substr = substr.substring(substr.indexOf('-') + 1);
                    substr = substr.substring(substr.indexOf('-') + 1);
                    requestedTVShow.setCode(substr);
                }catch (Exception e){
                    // A null id makes the cuts throw, and the code falls back to "-1", which is
                    // then sent in the details request.
                    requestedTVShow.setCode("-1");
                }
                navigationFrom = "yuppflix_tvshowdetails";
            } else {
                requestedTVShow = (Show) mActivity.getIntent().getSerializableExtra("Movie");
                navigationFrom = mActivity.getIntent().getStringExtra("nav_from");
            }
        }catch (Exception e){
            Utils.showCustomDialog(mActivity, R.drawable.ic_error, "NO CONTENT TO DISPLAY", new OnCustomButtonClickListener() {
                @Override
                public void onCustomButtonClicked(CustomButton actionClicked) {
                    mActivity.finish();
                }
            });
        }

        // The main list always holds exactly three rows, so its size is marked fixed.
        tvShowDetailsMainRecyclerView = (RecyclerView) view.findViewById(R.id.tvShowDetailsMainRecyclerView);
        tvShowDetailsMainRecyclerView.setHasFixedSize(true);
        customLinearLayoutManager = new CustomLinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        customLinearLayoutManager.setScrollEnabled(false);
        tvShowDetailsMainRecyclerView.setLayoutManager(customLinearLayoutManager);
        // When a programmatic scroll settles, the main list is locked again and the episode grid,
        // which had its key events turned off for the scroll, takes keys again.
        tvShowDetailsMainRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    customLinearLayoutManager.setScrollEnabled(false);
                    tvShowEpisodeViewHolder.getEpisodeRecyclerView().setKeyEventEnabled(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Created once and shared with the episode grid's view holder, which sets it as that
        // grid's layout manager.
        episodeGridLayoutManager = new GridLayoutManager(mActivity, COLUMNS);

    }

    /**
     * Attaches the leanback background manager to the activity's background image view only if it
     * is not yet attached, sets the default background, and records the screen size used as the
     * target size for background images.
     */
    private void prepareBackgroundManager() {
        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        if (!mBackgroundManager.isAttached())
            mBackgroundManager.attachToView(((DetailsActivity) mActivity).getmBackgroundImageView());
        mDefaultBackground = getResources().getDrawable(R.drawable.app_background);
        mMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        mBackgroundManager.setDrawable(mDefaultBackground);
    }

    /**
     * Loads the image centre-cropped to the full screen size; a failed load shows the current
     * default, and a successful one also becomes the new default used by onStart.
     */
    protected void updateBackground(String uri) {

        Glide.with(mActivity)
                .load(uri)
                .centerCrop()
                .error(mDefaultBackground)
                .into(new SimpleTarget<GlideDrawable>(mMetrics.widthPixels, mMetrics.heightPixels) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        mDefaultBackground = resource;
                        mBackgroundManager.setDrawable(resource);
                    }
                });
    }

    /**
     * Fetches the show details together with the first page of up to 25 episodes of the season the
     * server selects; the result arrives in tvShowDetailsResponseListener.
     */
    private void requestTVShowDetails() {
        YuppFlixRequest.createInstance(mActivity).getTVShowDetails(tvShowDetailsResponseListener, requestedTVShow.getCode(), EPISODE_COUNT);
    }

    /**
     * Requests the next page of the selected season starting from the adapter's last index, which
     * is -1 right after a season switch; it marks a request as in flight before sending.
     */
    private void requestTVShowSeasonEpisodes() {
        apiRequested = true;
        YuppFlixRequest.createInstance(mActivity).getTVShowSeasonEpisodes(tvShowSeasonEpisodesResponseListener,
                requestedTVShow.getId(), selectedSeasonInfo.getSeasonDetails().getId(),
                episodeAdapter.getLastIndex(), EPISODE_COUNT);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Implementation of OnCustomButtonClickListener, onCustomButtonClicked() ///
    /////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCustomButtonClicked(CustomButton actionClicked) {
        ((DetailsActivity) mActivity).showProgressBar();
        // The button only supplies an id, so a stub episode is built and its full details are
        // fetched first; the pay type that isUserAllowedToWatch checks comes from that response.
        episodeNeedsToBePlayed = new Episode();
        episodeNeedsToBePlayed.setId(selectedSeasonInfo.getPlayButtonInfo().getEpisodeId());
        episodeNeedsToBePlayed.setTvShowId(requestedTVShow.getId());
        YuppFlixRequest.createInstance(mActivity).getTVShowEpisodeDetails(tvShowEpisodeDetailsAPIResponse, String.valueOf(episodeNeedsToBePlayed.getId()));
    }

    /**
     * Handles the details response: it stores the details, records the page view, picks the
     * selected season and its background, and installs the three-row adapter. The progress bar is
     * hidden after any success response, whatever its type.
     */
    private YuppFlixResponseListener tvShowDetailsResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object successObject, ArrayList requestedEpisodesList) {
            if (successObject instanceof TVShowDetailsV2) {
                try {
                    tvShowDetails = ((TVShowDetailsV2) successObject);
                    // Later requests use this show's id and the analytics event reads its fields,
                    // so this replacement must come before trackLocalyticsEvent.
                    requestedTVShow = tvShowDetails.getTvShow();

                    trackLocalyticsEvent();

                    // addAll appends, so the list holds one copy of the seasons only if this
                    // callback runs once per fragment.
                    tvShowSeasonInfoList.addAll(tvShowDetails.getSeasonsInfo());
                    totalNumberOfSeasonsInTVShow = tvShowSeasonInfoList.size();
                    if (totalNumberOfSeasonsInTVShow != 0) {
                        // Stops at the first season whose id equals the response's selected season
                        // id; for seasons [S1, S2, S3] with S2 selected the index ends at 1 and
                        // S2's background image is loaded.
                        for (SeasonInfo seasonInfo : tvShowSeasonInfoList) {
                            SeasonDetails seasonDetails = seasonInfo.getSeasonDetails();
                            if (tvShowDetails.getSelectedSeasonId().equals(seasonDetails.getId())) {
                                selectedSeasonInfo = seasonInfo;
                                updateBackground(seasonDetails.getBackgroundImage());
                                break;
                            }
                            selectedSeasonIndex++;
                        }

                        // The adapter is created only after selectedSeasonInfo is set, because
                        // binding the details row and the season row reads it.
                        mAdapter = new TVShowDetailsRecyclerViewAdapter();
                        tvShowDetailsMainRecyclerView.setAdapter(mAdapter);

                        // A first page shorter than 25 episodes means the season has no more
                        // pages, so paging is turned off from the start.
                        if (tvShowDetails.getSelectedSeasonEpisodes().getCount() != EPISODE_COUNT) {
                            loadMode = false;
                        }
                        tvShowDetailsMainRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        Utils.showCustomDialog(mActivity, R.drawable.ic_error,
                                getString(R.string.error_content_not_available), onErrorPopUpClickListener);
                    }
                } catch (Exception e) {
                    // Any failure while reading the response, such as a missing field, is only
                    // printed, and the list stays hidden.
                    e.printStackTrace();
                }
            }
            ((DetailsActivity) mActivity).hideProgressBar();
        }

        // An expired session sends the user to sign-in; any other error shows its message in a
        // dialog that closes the activity.
        @Override
        public void onErrorResponse(Error error) {
            if (error.getCode() == Constants.SESSION_EXPIRED) {
                NavigationUtil.instance(mActivity).navigateToSignIn(true);
            } else {
                Utils.showCustomDialog(mActivity, R.drawable.ic_error, error.getMessage(), onErrorPopUpClickListener);
            }
        }
    };

    /**
     * Receives one page of episodes and hands it to the episode adapter, which appends it or fills
     * an empty grid.
     */
    private YuppFlixResponseListener tvShowSeasonEpisodesResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object successObject, ArrayList requestedEpisodesList) {
            apiRequested = false;
            if (successObject instanceof Data) {
                episodeAdapter.updateEpisodeList((Data) successObject);
            }
        }

        @Override
        public void onErrorResponse(Error error) {
            apiRequested = false;
            if (error.getCode() == Constants.SESSION_EXPIRED) {
                NavigationUtil.instance(mActivity).navigateToSignIn(true);
            } else {
                Utils.showCustomDialog(mActivity, R.drawable.ic_error, error.getMessage(), onErrorPopUpClickListener);
            }
        }
    };

    /**
     * Second step of playback from the play button: with the full episode in hand, it runs the
     * entitlement checks and, if they pass, asks for the episodes that follow it; otherwise it
     * just hides the progress bar.
     */
    private YuppFlixResponseListener tvShowEpisodeDetailsAPIResponse = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object successObject, ArrayList requestedEpisodesList) {
            if(successObject instanceof Episode){
                episodeNeedsToBePlayed = (Episode)successObject;
                if(isUserAllowedToWatch(episodeNeedsToBePlayed)){
                    YuppFlixRequest.createInstance(mActivity).getTVShowNextEpisodes(tvShowNextEpisodesAPIResponseListener, String.valueOf(episodeNeedsToBePlayed.getId()));
                } else {
                    ((DetailsActivity) mActivity).hideProgressBar();
                }
            }
        }

        @Override
        public void onErrorResponse(Error error) {
            ((DetailsActivity) mActivity).hideProgressBar();
            if (error.getCode() == Constants.SESSION_EXPIRED) {
                NavigationUtil.instance(mActivity).navigateToSignIn(true);
            } else {
                Utils.showCustomDialog(mActivity, R.drawable.ic_error, error.getMessage(), onErrorPopUpClickListener);
            }

        }
    };

    /**
     * Last step of playback: it records an analytics event and opens the player with the following
     * episodes as its queue.
     */
    private YuppFlixResponseListener tvShowNextEpisodesAPIResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object successObject, ArrayList requestedEpisodesList) {
            if (successObject instanceof Data) {

                // The event name joins the flow stored in preferences with the show name, for
                // example "<stored flow>>Show Name".
                String className = mPreferenceUtils.getStringPreference("pref_key_localytics_event_flow") + ">" + requestedTVShow.getName();
                HashMap<String, String> attr = new HashMap<>();
                attr.put(YFLocalytics.ATTRIBUTE_TV_SHOW_NAME, episodeNeedsToBePlayed.getTvShowName());
                attr.put(YFLocalytics.ATTRIBUTE_TV_SHOW_ID, episodeNeedsToBePlayed.getTvShowId() + "");
                attr.put(YFLocalytics.ATTRIBUTE_EPISODE_NAME, episodeNeedsToBePlayed.getName() + "");
                YFLocalytics.getInstance().trackEvent(className, attr);

                NavigationUtil.instance(mActivity).navigateToPlayer(Type.episode, episodeNeedsToBePlayed, (Data) successObject, navigationFrom);
            }
            ((DetailsActivity) mActivity).hideProgressBar();
        }

        // A failed next-episodes request still records the event and opens the player, just with
        // an empty Data as the queue.
        @Override
        public void onErrorResponse(Error error) {
            String className = mPreferenceUtils.getStringPreference("pref_key_localytics_event_flow") + ">" + requestedTVShow.getName();
            HashMap<String, String> attr = new HashMap<>();
            attr.put(YFLocalytics.ATTRIBUTE_TV_SHOW_NAME, episodeNeedsToBePlayed.getTvShowName());
            attr.put(YFLocalytics.ATTRIBUTE_TV_SHOW_ID, episodeNeedsToBePlayed.getTvShowId() + "");
            attr.put(YFLocalytics.ATTRIBUTE_EPISODE_NAME, episodeNeedsToBePlayed.getName() + "");
            YFLocalytics.getInstance().trackEvent(className, attr);

            NavigationUtil.instance(mActivity).navigateToPlayer(Type.episode, episodeNeedsToBePlayed, new Data(), navigationFrom);
            ((DetailsActivity) mActivity).hideProgressBar();
        }
    };

    /**
     * Records the details-page event with the show's id, name, genre and language, read from the
     * show the details response supplied.
     */
    private void trackLocalyticsEvent() {
        HashMap<String, String> attr = new HashMap<>();
        attr.put(YFLocalytics.ATTRIBUTE_TV_SHOW_ID, requestedTVShow.getId() + "");
        attr.put(YFLocalytics.ATTRIBUTE_TV_SHOW_NAME, requestedTVShow.getName());
        attr.put(YFLocalytics.ATTRIBUTE_TV_SHOW_GENRE, requestedTVShow.getGenre());
        attr.put(YFLocalytics.ATTRIBUTE_TV_SHOW_LANGUAGE, requestedTVShow.getLanguage());
        YFLocalytics.getInstance().trackEvent(YFLocalytics.EVENT_TV_SHOWS_DETAILS_PAGE, attr);
    }

    /**
     * Used by the not-logged-in dialog; its button opens sign-in.
     */
    private OnCustomButtonClickListener loginErrorPopupClickListener = new OnCustomButtonClickListener() {
        @Override
        public void onCustomButtonClicked(CustomButton actionClicked) {
            NavigationUtil.instance(mActivity).navigateToSignIn(false);
        }
    };

    /**
     * Decides whether playback may start and, when it may not, shows the step the user must take.
     * Free content ("F", compared without case) always passes. Otherwise a stored user id above 0
     * is needed, then a verified mobile number, then a card on file; each missing step shows a
     * dialog or opens a screen and returns false, and the caller then hides the progress bar.
     */
    private boolean isUserAllowedToWatch(Episode episode) {
        // free content needs no login, verified mobile number or card
        if (episode.getPayType().equalsIgnoreCase("F")) {
            return true;
        } else {
            int userId = mPreferenceUtils.getIntPreference("pref_key_user_id");
            if (userId > 0) {
                // A mobile status of 0 means not verified: with no number stored the dialog offers
                // to update it, otherwise it offers to proceed with verification.
                if (mPreferenceUtils.getMobileStatus() == 0) {
                    String msg;
                    String action;
                    if (mPreferenceUtils.getUserMobileNumber().isEmpty()) {
                        msg = getString(R.string.before_subscribe_update_mobile_number);
                        action = updateMobileNumber;
                    } else {
                        msg = getString(R.string.before_subscribe_verify_mobile_number);
                        action = proceedMobileNumber;
                    }
                    Utils.showCustomDialogWithoutImage(mActivity, msg, action, mobileVerificationDialogActionClickListener);
                    return false;
                } else {
                    // With no card, the details-page event name is stored as the current analytics
                    // flow before moving to payment info; the next-episodes callbacks build their
                    // event names from that stored value.
                    if (mPreferenceUtils.getCardStatus() == 0) {
                        mPreferenceUtils.setStringPreference("pref_key_localytics_event_flow", YFLocalytics.EVENT_TV_SHOWS_DETAILS_PAGE);
                        NavigationUtil.instance(mActivity).navigateToPaymentInfo();
                        return false;
                    } else {
                        return true;
                    }
                }
            } else {
                // A user id of 0 or less counts as not logged in.
                Utils.showCustomDialog(mActivity, R.drawable.ic_error, getString(R.string.error_login), loginErrorPopupClickListener);
                return false;
            }
        }
    }

    /**
     * Routes the mobile-number dialog's button by its tag: a tag equal to the update label opens
     * the number update screen, and any other tag opens the one-time-code screen.
     */
    private OnCustomButtonClickListener mobileVerificationDialogActionClickListener = new OnCustomButtonClickListener() {
        @Override
        public void onCustomButtonClicked(CustomButton actionClicked) {
            String verificationType = (String) actionClicked.getTag();
            if (verificationType.equalsIgnoreCase(updateMobileNumber)) {
                NavigationUtil.instance(mActivity).navigateToUpdateMobileNumber(Type.nav_update_mobile_number);
            } else {
                NavigationUtil.instance(mActivity).navigateToUpdateMobileNumber(Type.nav_otp);
            }
        }
    };

    /**
     * Adapter for Episodes of TV Show
     */
    private class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.TVShowEpisodeViewHolder> {

        /**
         * Holds the list taken from the season's Data when the adapter is created; appends and
         * clears work on this list, and getSelectedSeasonEpisodeData writes it back into the Data.
         */
        private final List<Episode> episodeList;
        private Data selectedSeasonEpisodeData;

        /**
         * Each bind of the grid row creates a new adapter from the details response's
         * selected-season Data, which also keeps the paging cursor (last index and count).
         */
        EpisodeAdapter(Data selectedSeasonEpisodeData) {
            this.selectedSeasonEpisodeData = selectedSeasonEpisodeData;
            this.episodeList = selectedSeasonEpisodeData.getEpisodes();
        }

        /**
         * Ignores pages with a count of 0. When the cursor is set, the episodes are appended and
         * only the new range is announced, for example 25 existing plus 25 new announces 25 items
         * inserted at 25. When the cursor is -1, as after a season switch, the grid is refilled
         * and fully refreshed.
         */
        void updateEpisodeList(Data requestedSeasonEpisodes) {
            if (requestedSeasonEpisodes.getCount() > 0) {
                if (getLastIndex() != -1) {
                    int currentLength = episodeList.size();
                    episodeList.addAll(currentLength, requestedSeasonEpisodes.getEpisodes());
                    notifyItemRangeInserted(currentLength, episodeList.size() - currentLength);
                } else {
                    episodeList.addAll(requestedSeasonEpisodes.getEpisodes());
                    notifyDataSetChanged();
                }
                // The cursor and count from the page become the next request's start and the test
                // for the last page; any count other than 25 ends paging.
                selectedSeasonEpisodeData.setLastIndex(requestedSeasonEpisodes.getLastIndex());
                selectedSeasonEpisodeData.setCount(requestedSeasonEpisodes.getCount());
                if (selectedSeasonEpisodeData.getCount() != EPISODE_COUNT) {
                    loadMode = false;
                }
            }
        }

        int getLastIndex() {
            return selectedSeasonEpisodeData.getLastIndex();
        }

        /**
         * Empties the grid and sets the cursor to -1, so the next page request starts the new
         * season from the beginning and updateEpisodeList takes its refill branch.
         */
        void updateLastIndex() {
            episodeList.clear();
            notifyDataSetChanged();
            selectedSeasonEpisodeData.setLastIndex(-1);
        }

        /**
         * Syncs the live list back into the Data before returning it, so a click position indexes
         * the same episodes the grid shows.
         */
        Data getSelectedSeasonEpisodeData() {
            selectedSeasonEpisodeData.setEpisodes(episodeList);
            return selectedSeasonEpisodeData;
        }

        @Override
        public TVShowEpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.card_tv_show_episode, parent, false);
            return new TVShowEpisodeViewHolder(view);
        }

        /**
         * Loads the thumbnail with the empty-state image as both placeholder and error image, then
         * sets the title and subtitle and makes the subtitle visible.
         */
        @Override
        public void onBindViewHolder(final TVShowEpisodeViewHolder holder, int position) {

            Episode episode = episodeList.get(position);

            Glide.with(mActivity)
                    .load(episode.getIconUrl())
                    .error(R.drawable.empty_state_image_show)
                    .placeholder(R.drawable.empty_state_image_show)
                    .into(holder.thumbnail_image);

            holder.tv_show_title.setText(episode.getName());
            holder.description.setText(episode.getSubtitle());
            holder.description.setVisibility(View.VISIBLE);

        }

        @Override
        public int getItemCount() {
            return this.episodeList.size();
        }

        class TVShowEpisodeViewHolder extends RecyclerView.ViewHolder {

            private ImageView thumbnail_image;
            private YuppTextView tv_show_title;
            private YuppTextView description;
            private RelativeLayout focus_overlay;

            TVShowEpisodeViewHolder(View itemView) {
                super(itemView);
                thumbnail_image = (ImageView) itemView.findViewById(R.id.thumbnail_image);
                tv_show_title = (YuppTextView) itemView.findViewById(R.id.tv_show_title);
                description = (YuppTextView) itemView.findViewById(R.id.description);
                focus_overlay = (RelativeLayout) itemView.findViewById(R.id.focus_overlay);
                // The margins are applied through the inflated layout params; if those are not
                // grid layout params the cast fails and the exception is only printed.
                try {
                    GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
                    layoutParams.setMargins(MARGIN_17, MARGIN_17, 0, MARGIN_20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                itemView.setFocusableInTouchMode(true);
                itemView.setFocusable(true);
            }
        }
    }

    /**
     * Adapter for Seasons of TV Show
     */
    private class SeasonInfoAdapter extends RecyclerView.Adapter<SeasonInfoAdapter.SeasonItemViewHolder> {
        private final List<SeasonInfo> seasonInfoList;

        /**
         * Keeps a reference to the fragment's season list rather than a copy, so season positions
         * here match tvShowSeasonInfoList.
         */
        SeasonInfoAdapter(List<SeasonInfo> seasonInfoList) {
            this.seasonInfoList = seasonInfoList;
        }

        @Override
        public SeasonItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_tv_show_season, parent, false);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            return new SeasonItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final SeasonItemViewHolder holder, final int position) {

            SeasonInfo seasonInfo = seasonInfoList.get(position);
            holder.seasonView.setText(seasonInfo.getSeasonDetails().getTitle());
            // Seasons are compared by id, so the selected one is highlighted in orange and all
            // others use the grey colour.
            if (seasonInfo.getSeasonDetails().getId().equals(selectedSeasonInfo.getSeasonDetails().getId())) {
                holder.seasonView.setTextColor(mActivity.getResources().getColor(R.color.safety_orange));
            } else {
                holder.seasonView.setTextColor(mActivity.getResources().getColor(R.color.manatee));
            }
            // The rebinding triggered by a season click runs on the next layout pass, after the
            // click handler has already set this flag.
            if(requestFocusSeason){
                if(position == selectedSeasonIndex) {
                    holder.itemView.requestFocus();
                }
            }
        }

        @Override
        public int getItemCount() {
            return this.seasonInfoList.size();
        }

        class SeasonItemViewHolder extends RecyclerView.ViewHolder {
            private YuppTextView seasonView;

            SeasonItemViewHolder(View itemView) {
                super(itemView);
                seasonView = (YuppTextView) itemView;
                itemView.setFocusableInTouchMode(true);
                itemView.setFocusable(true);
            }
        }
    }

    /**
     * Drives the three fixed rows of the main list: position 0 is the description row, 1 the
     * season row, and 2 or any later position the episode grid.
     */
    private class TVShowDetailsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int ITEM_TV_SHOW_DETAILS = 0;
        private final int ITEM_SEASON = 1;
        private final int ITEM_EPISODE = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder viewHolder;

            // Row type decides the layout; the grid row's holder is also saved in a fragment field
            // for the main list's scroll listener.
            if (viewType == ITEM_TV_SHOW_DETAILS) {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_tv_show_details_description, parent, false);
                viewHolder = new TVShowDetailsRowViewHolder(view);
            } else if (viewType == ITEM_SEASON) {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_tv_show_season_row, parent, false);
                viewHolder = new SeasonViewHolder(view);
            } else {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_tv_show_episode, parent, false);
                tvShowEpisodeViewHolder = new TVShowEpisodeViewHolder(view);
                viewHolder = tvShowEpisodeViewHolder;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            // Dispatches on the holder's class rather than on position; the details row reads only
            // the selected season and the show, so notifyItemChanged(0) refreshes it after a
            // season switch.
            if (holder instanceof TVShowDetailsRowViewHolder) {
                SeasonDetails selectedSeasonDetails = selectedSeasonInfo.getSeasonDetails();
                TVShowDetailsRowViewHolder tvShowDetailsRowViewHolder = ((TVShowDetailsRowViewHolder) holder);
                tvShowDetailsRowViewHolder.setShowTitle(requestedTVShow.getName());
                tvShowDetailsRowViewHolder.setTvShowGenre(requestedTVShow.getGenre());
                tvShowDetailsRowViewHolder.setTvShowLanguage(requestedTVShow.getLanguage());
                // Chooses the singular only for exactly one season: 1 gives "1 Season", while 0
                // gives "0 Season" and 3 gives "3 Seasons".
                tvShowDetailsRowViewHolder.setTvShowSeasonCount((totalNumberOfSeasonsInTVShow > 1) ? totalNumberOfSeasonsInTVShow + " Seasons" : totalNumberOfSeasonsInTVShow + " Season");
                tvShowDetailsRowViewHolder.setTvShowEpisodeCount(selectedSeasonDetails.getEpisodesCount());
                tvShowDetailsRowViewHolder.setTvShowSeason(selectedSeasonDetails.getTitle());
                tvShowDetailsRowViewHolder.setTvShowTelecastingYear(requestedTVShow.getTelecastDate());
                tvShowDetailsRowViewHolder.setTvShowDescription(selectedSeasonDetails.getDescription());
                tvShowDetailsRowViewHolder.isHD(requestedTVShow.getHd());
                tvShowDetailsRowViewHolder.hsSubtitles(requestedTVShow.getSubtitles());
                tvShowDetailsRowViewHolder.setActionButtonText(selectedSeasonInfo.getPlayButtonInfo());
                tvShowDetailsRowViewHolder.setOnCustomButtonClickListener(TvShowDetailsFragment.this);

            } else if (holder instanceof TVShowEpisodeViewHolder) {
                TVShowEpisodeViewHolder tvShowEpisodeViewHolder = ((TVShowEpisodeViewHolder) holder);
                // A new episode adapter is created on each bind of this row and stored in the
                // fragment, which the paging and click code then use.
                episodeAdapter = new EpisodeAdapter(tvShowDetails.getSelectedSeasonEpisodes());
                tvShowEpisodeViewHolder.episodeRecyclerView.setAdapter(episodeAdapter);
            } else if (holder instanceof SeasonViewHolder) {
                SeasonViewHolder seasonViewHolder = (SeasonViewHolder) holder;
                seasonInfoAdapter = new SeasonInfoAdapter(tvShowSeasonInfoList);
                seasonViewHolder.seasonRecyclerView.setAdapter(seasonInfoAdapter);
            }
        }

        /**
         * Fixed at three, one for each row type.
         */
        @Override
        public int getItemCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            switch (position) {
                case 0:
                    return ITEM_TV_SHOW_DETAILS;
                case 1:
                    return ITEM_SEASON;
                default:
                    return ITEM_EPISODE;
            }
        }

        /**
         * The grid row: its item view is itself the grid, laid out with the shared 5-column
         * manager and kept centred on the focused episode.
         */
        class TVShowEpisodeViewHolder extends RecyclerView.ViewHolder {

            private IRecyclerView episodeRecyclerView;

            TVShowEpisodeViewHolder(View itemView) {
                super(itemView);
                episodeRecyclerView = (IRecyclerView) itemView;
                episodeRecyclerView.setLayoutManager(episodeGridLayoutManager);
                episodeRecyclerView.setHasFixedSize(true);
                episodeRecyclerView.setScrollStrategy(IRecyclerView.SCROLL_STRATEGY_CENTER);
                episodeRecyclerView.setOnItemListener(new IRecyclerView.OnItemListener() {
                    // Only the focus overlay is toggled here; onItemSelected makes it visible
                    // again on the newly selected item.
                    @Override
                    public void onItemPreSelected(IRecyclerView parent, View itemView, int position) {
                        itemView.findViewById(R.id.focus_overlay).setVisibility(View.GONE);
                    }

                    @Override
                    public void onItemSelected(IRecyclerView parent, View itemView, int position, int subPosition) {
                        // Positions 0 to 4 are the first grid row. Selecting one while the season
                        // row still sits below the top, say at 420 pixels, scrolls the main list
                        // up by the saved 420 so the grid fills the screen, and the grid ignores
                        // keys until the scroll settles.
                        if (position < COLUMNS) {
                            try {
                                // The season row's offset is read only once, while the list is
                                // still at its starting position, and the try only prints the
                                // error if that row is not laid out.
                                if (needsToBeScrolled == 0) {
                                    needsToBeScrolled = customLinearLayoutManager.findViewByPosition(1).getTop();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (customLinearLayoutManager.findViewByPosition(1).getTop() > 0) {
                                if (!customLinearLayoutManager.getScrollEnabled()) {
                                    customLinearLayoutManager.setScrollEnabled(true);
                                }
                                tvShowDetailsMainRecyclerView.smoothScrollBy(0, needsToBeScrolled);
                                episodeRecyclerView.setKeyEventEnabled(false);
                            }
                        }
                        itemView.findViewById(R.id.focus_overlay).setVisibility(View.VISIBLE);
                        // Paging needs all three conditions: more pages may exist, no request is
                        // in flight, and the selection is within PAGINATION_THRESHOLD of the
                        // loaded end.
                        if (loadMode) {
                            if (!apiRequested) {
                                if (position >= (episodeAdapter.getItemCount() - PAGINATION_THRESHOLD)) {
                                    requestTVShowSeasonEpisodes();
                                }
                            }
                        }
                    }

                    @Override
                    public void onReviseFocusFollow(IRecyclerView parent, View itemView, int position) {

                    }

                    // Starts playback directly from the grid's episode, with no episode lookup
                    // first, so isUserAllowedToWatch checks the pay type already stored on the
                    // grid entry.
                    @Override
                    public void onItemClick(IRecyclerView parent, View itemView, int position) {
                        YuppLog.d(TAG, "#episodeRecyclerView##onItemClick :: " + position);
                        Data episodeData = episodeAdapter.getSelectedSeasonEpisodeData();
                        episodeNeedsToBePlayed = episodeData.getEpisodes().get(position);

                        ((DetailsActivity) mActivity).showProgressBar();
                        if(isUserAllowedToWatch(episodeNeedsToBePlayed)){
                            YuppFlixRequest.createInstance(mActivity).getTVShowNextEpisodes(tvShowNextEpisodesAPIResponseListener, String.valueOf(episodeNeedsToBePlayed.getId()));
                        } else {
                            ((DetailsActivity) mActivity).hideProgressBar();
                        }

                    }
                });
            }

            IRecyclerView getEpisodeRecyclerView() {
                return episodeRecyclerView;
            }
        }

        /**
         * The season row: a horizontal list that scales its focused item; focusing a season
         * scrolls the main list back down and clicking one switches the grid's season.
         */
        class SeasonViewHolder extends RecyclerView.ViewHolder {

            private IRecyclerView seasonRecyclerView;

            SeasonViewHolder(View itemView) {
                super(itemView);
                seasonRecyclerView = (IRecyclerView) itemView.findViewById(R.id.seasonsRowRecyclerView);
                seasonRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
                seasonRecyclerView.setHasFixedSize(true);
                seasonRecyclerView.setScaleType(IRecyclerView.SCALE_TYPE_FOCUSED);
                seasonRecyclerView.setScrollStrategy(IRecyclerView.SCROLL_STRATEGY_NORMAL);
                seasonRecyclerView.setOnItemListener(new IRecyclerView.OnItemListener() {
                    @Override
                    public void onItemPreSelected(IRecyclerView parent, View itemView, int position) {
                    }

                    @Override
                    public void onItemSelected(IRecyclerView parent, View itemView, int position, int subPosition) {
                        // Uses the same one-time capture of the season row's offset as the episode
                        // grid, so whichever row is focused first sets the value.
                        try {
                            if (needsToBeScrolled == 0) {
                                needsToBeScrolled = customLinearLayoutManager.findViewByPosition(1).getTop();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A top of 0 means the main list is scrolled to the grid; moving focus to
                        // a season scrolls back by the same amount in the other direction.
                        if (customLinearLayoutManager.findViewByPosition(1).getTop() == 0) {
                            if (!customLinearLayoutManager.getScrollEnabled()) {
                                customLinearLayoutManager.setScrollEnabled(true);
                            }
                            tvShowDetailsMainRecyclerView.smoothScrollBy(0, -needsToBeScrolled);
                        }
                    }

                    @Override
                    public void onReviseFocusFollow(IRecyclerView parent, View itemView, int position) {

                    }

                    // Clicking the season that is already selected does nothing. Any other click
                    // resets paging and the selection, then refreshes the details row and the
                    // season colours.
                    @Override
                    public void onItemClick(IRecyclerView parent, View itemView, int position) {
                        if (selectedSeasonIndex != position) {
                            selectedSeasonIndex = position;
                            loadMode = true;
                            selectedSeasonInfo = tvShowSeasonInfoList.get(position);
                            TVShowDetailsRecyclerViewAdapter.this.notifyItemChanged(0);
                            seasonInfoAdapter.notifyDataSetChanged();
                            // The cursor must be reset before the request, because
                            // requestTVShowSeasonEpisodes sends the adapter's last index as the
                            // starting point.
                            episodeAdapter.updateLastIndex();
                            requestTVShowSeasonEpisodes();
                            requestFocusSeason = true;
                        }
                    }
                });
            }
        }

        /**
         * The description row: it shows show and season fields and forwards clicks on its action
         * button to the listener that the fragment sets at bind time.
         */
        class TVShowDetailsRowViewHolder extends RecyclerView.ViewHolder {

            private YuppTextView tv_show_title;
            private YuppTextView tv_show_genre;
            private YuppTextView tv_show_language;
            private YuppTextView tv_show_season_count;
            private YuppTextView tv_show_episode_count;
            private YuppTextView tv_show_season;
            private YuppTextView tv_show_telecasting_year;
            private YuppTextView tv_show_description;
            private AppCompatImageView icon_hd;
            private AppCompatImageView icon_cc;
            private CustomButton action_button;

            private OnCustomButtonClickListener onCustomButtonClickListener;

            TVShowDetailsRowViewHolder(View itemView) {
                super(itemView);
                tv_show_title = (YuppTextView) itemView.findViewById(R.id.tv_show_title);
                tv_show_genre = (YuppTextView) itemView.findViewById(R.id.tv_show_genre);
                tv_show_language = (YuppTextView) itemView.findViewById(R.id.tv_show_language);
                tv_show_season_count = (YuppTextView) itemView.findViewById(R.id.tv_show_season_count);
                tv_show_episode_count = (YuppTextView) itemView.findViewById(R.id.tv_show_episode_count);
                tv_show_season = (YuppTextView) itemView.findViewById(R.id.tv_show_season);
                tv_show_telecasting_year = (YuppTextView) itemView.findViewById(R.id.tv_show_telecasting_year);
                tv_show_description = (YuppTextView) itemView.findViewById(R.id.tv_show_description);
                icon_hd = (AppCompatImageView) itemView.findViewById(R.id.icon_hd);
                icon_cc = (AppCompatImageView) itemView.findViewById(R.id.icon_cc);
                action_button = (CustomButton) itemView.findViewById(R.id.action_button);
                // The listener is set at bind time and is null before that, so a click before the
                // first bind does nothing.
                action_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onCustomButtonClickListener != null) {
                            onCustomButtonClickListener.onCustomButtonClicked(action_button);
                        }
                    }
                });
                // When focus reaches the play button, the main list is unlocked and scrolled back
                // to the top so the whole description is visible.
                action_button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            customLinearLayoutManager.setScrollEnabled(true);
                            tvShowDetailsMainRecyclerView.smoothScrollToPosition(0);
                        }
                    }
                });
            }

            private void setShowTitle(CharSequence tvShowTitle) {
                tv_show_title.setText(tvShowTitle);
            }

            private void setTvShowGenre(CharSequence genre) {
                tv_show_genre.setText(genre);
            }

            private void setTvShowLanguage(CharSequence language) {
                tv_show_language.setText(language);
            }

            private void setTvShowSeasonCount(CharSequence seasonCount) {
                tv_show_season_count.setText(seasonCount);
            }

            /**
             * Uses the plural for counts above 1: 2 gives "2 Episodes", while both 1 and 0 give
             * "... Episode".
             */
            private void setTvShowEpisodeCount(int episodeCount) {
                if (episodeCount > 1) {
                    tv_show_episode_count.setText(episodeCount + " Episodes");
                } else {
                    tv_show_episode_count.setText(episodeCount + " Episode");
                }
            }

            private void setTvShowSeason(CharSequence season) {
                tv_show_season.setText(season);
            }

            private void setTvShowTelecastingYear(int telecastDate) {
                tv_show_telecasting_year.setText(String.valueOf(telecastDate));
            }

            private void setTvShowDescription(CharSequence description) {
                tv_show_description.setText(description);
            }

            /**
             * A value of 1 shows the HD icon; other values leave its visibility as it already was.
             */
            private void isHD(int hd) {
                if (hd == 1) {
                    icon_hd.setVisibility(View.VISIBLE);
                }
            }

            private void hsSubtitles(int subtitles) {
                if (subtitles == 1) {
                    icon_cc.setVisibility(View.VISIBLE);
                }
            }

            /**
             * The episode id is stored as the button's tag only when the status is 1, while the
             * text is set in every case; the click handler reads the episode id from the selected
             * season's button info, not from this tag.
             */
            private void setActionButtonText(ButtonInfo playButtonInfo) {
                if (playButtonInfo.getStatus() == 1) {
                    action_button.setTag(playButtonInfo.getEpisodeId());
                }
                action_button.setText(playButtonInfo.getText());
            }

            /**
             * The fragment passes itself here at each bind, so button clicks reach its
             * onCustomButtonClicked.
             */
            private void setOnCustomButtonClickListener(OnCustomButtonClickListener onCustomButtonClickListener) {
                this.onCustomButtonClickListener = onCustomButtonClickListener;
            }
        }
    }
}
