/*
 * Shows a TV details screen for one movie. It reads the movie from the launching intent, either as
 * a serialized Movie or as a content id string. It builds an overview row with a placeholder
 * poster, then asks the remote API for full details. The response listener hands off to setupUI,
 * which fills in the action button, poster, background, cast row and recommendations row. State is
 * shared across these steps through movieDetails, mSelectedMovie, detailsOverviewRow and mAdapter,
 * and the adapter must exist before any response arrives. Coming back from other screens through
 * onActivityResult fetches the details again with reloadingPage set, so only the action button and
 * overview item are rebuilt.
 */
package com.evberen.yuppflix.ui.fragment.movie;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.leanback.app.DetailsFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.DetailsOverviewRowPresenter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnActionClickedListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.util.DisplayMetrics;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evberen.base.data.model.CastCrewDetails;
import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.Movie;
import com.evberen.base.data.model.MovieDetails;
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
import com.evberen.yuppflix.ui.activity.DetailsActivity;
import com.evberen.yuppflix.ui.button.CustomButton;
import com.evberen.yuppflix.ui.presenter.DetailsListRowPresenter;
import com.evberen.yuppflix.ui.presenter.MovieDetailsDescriptionPresenter;
import com.evberen.yuppflix.ui.widget.MovieCardView;
import androidx.leanback.app.BackgroundManager;
import com.evberen.yuppflix.util.NavigationUtil;
import com.evberen.yuppflix.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class MovieDetailsFragment extends DetailsFragment {

    /**
     * Prefix put on every log line written by this fragment.
     */
    private final String TAG = "[YuppFlix_TV] : " + MovieDetailsFragment.class.getSimpleName();

    /**
     * Action ids that onActionClicked uses to pick a branch; sign up is the fallback for any
     * play-button status other than 1 or 2.
     */
    private static final int ACTION_SIGN_UP = 0;
    private static final int ACTION_WATCH_NOW = 1;
    private static final int ACTION_SUBSCRIBE = 2;
    /**
     * Set in initFragment from dimension resources and passed through Utils.convertDpToPixel to
     * size both poster loads.
     */
    private static int DETAIL_THUMB_WIDTH;
    private static int DETAIL_THUMB_HEIGHT;
    private BackgroundManager mBackgroundManager;
    private Drawable mDefaultBackground;
    private DisplayMetrics mMetrics;
    private Activity mActivity;

    /**
     * Starts as the movie from the intent and is replaced in setupUI by the API's movie, which the
     * player and package-subscription navigation then use.
     */
    private Movie mSelectedMovie;
    private Movie requestedMovie;
    private ClassPresenterSelector mPresenterSelector;
    private ArrayObjectAdapter mAdapter;
    private DetailsOverviewRow detailsOverviewRow;
    private MovieDetails movieDetails;
    private Action playButtonAction;
    private PreferenceUtils mPreferenceUtils;
    /**
     * Set before a refetch from onActivityResult so setupUI does not append the cast and
     * recommendation rows a second time.
     */
    private boolean reloadingPage = false;
    /**
     * Cleared at the end of the first setupUI; until then onResume leaves the progress bar shown
     * by the first callAPI visible.
     */
    private boolean firstTimeLandedToPage = true;
    private String updateMobileNumber;
    private String proceedMobileNumber;
    private String navigationFrom;

    /**
     * Guards onCreate against running setup when the fragment has no host activity.
     */
    private boolean checkActivity() {
        if (getActivity() == null) return false;
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        YuppLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Setup errors are only printed. callAPI is skipped when no movie could be read, because
        // initFragment has already navigated home in that case.
        if(checkActivity()) {
            try {
                initFragment();
                prepareBackgroundManager();
                if (mSelectedMovie != null)
                    callAPI();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        YuppLog.d(TAG, "onResume");
        // Casts the host to DetailsActivity, so this fragment requires that activity as its host.
        if (!firstTimeLandedToPage)
            ((DetailsActivity) mActivity).hideProgressBar();

        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Released on stop; onStart sets mDefaultBackground again, which updateBackground replaces
        // with the last loaded image, so returning shows that image.
        if (mBackgroundManager != null) {
            mBackgroundManager.release();
        }
    }

    @Override
    public void onStart() {
        if (mBackgroundManager != null) {
            mBackgroundManager.setDrawable(mDefaultBackground);
        }
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        YuppLog.d(TAG, "#onActivityResult :: requestCode " + requestCode + "   resultCode - " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Request 111 with result 321 sends the user to payment info after storing the analytics
        // flow key. Any other result for 111, and any result for 112, refetches the details as a
        // reload.
        if (requestCode == 111) {
            if (resultCode == 321) {
                mPreferenceUtils.setStringPreference("pref_key_localytics_event_flow", YFLocalytics.EVENT_MOVIE_DETAILS_PAGE);
                NavigationUtil.instance(mActivity).navigateToPaymentInfo();
            } else {
                reloadingPage = true;
                callAPI();
            }
        } else if (requestCode == 112) {
            reloadingPage = true;
            callAPI();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initFragment() {
        mActivity = getActivity();
        mPreferenceUtils = PreferenceUtils.instance(mActivity);
        // getDimension returns a float, which is truncated to int here.
        DETAIL_THUMB_WIDTH = (int) getResources().getDimension(R.dimen.movie_poster_width);
        DETAIL_THUMB_HEIGHT = (int) getResources().getDimension(R.dimen.movie_poster_height);

        try {
            // If the intent has no extras, containsKey throws and the outer catch leaves
            // mSelectedMovie null, which leads to the home redirect below.
            Bundle bundle = mActivity.getIntent().getExtras();

            if(bundle.containsKey("content_id")) {
                mSelectedMovie = new Movie();
                String contentID = bundle.getString("content_id");

                // Extract movie id from content id
                try {
                    // Keeps the text after the second '-'; for example "a-b-123" gives "b-123" and
                    // then "123". With no '-', indexOf returns -1, so substring(0) keeps the whole
                    // string. Only a null id throws, and then the code becomes "-1".
                    String temp = contentID.substring(contentID.indexOf('-') + 1);
                    mSelectedMovie.setCode(temp.substring(temp.indexOf('-') + 1));
                } catch (Exception e) {
                    mSelectedMovie.setCode("-1");
                }

                // Fixed source label that is later handed to the player.
                navigationFrom = "yuppflix_moviedetails";
            } else {
                mSelectedMovie = (Movie) mActivity.getIntent().getSerializableExtra("Movie");
                navigationFrom = mActivity.getIntent().getStringExtra("nav_from");
            }
        } catch (Exception e) {
        }

        updateMobileNumber = getString(R.string.action_update);
        proceedMobileNumber = getString(R.string.action_proceed);

        // Without a movie none of the adapter, rows or presenters are created, so later steps must
        // not run.
        if (mSelectedMovie == null) {
            NavigationUtil.instance(mActivity).navigateToHome();
        } else {
            setupAdapter();
            setupDetailsOverviewRow();
            setupDetailsOverviewRowPresenter();
            setOnItemViewClickedListener(new ItemViewClickedListener());
        }
    }

    private void prepareBackgroundManager() {
        mBackgroundManager = BackgroundManager.getInstance(mActivity);
        // The manager is obtained per activity and may already be attached from an earlier
        // fragment, so it is attached to the activity's image view only once.
        if (!mBackgroundManager.isAttached()) {
            mBackgroundManager.attachToView(((DetailsActivity) mActivity).getmBackgroundImageView());
        }
        mDefaultBackground = getResources().getDrawable(R.drawable.app_background);

        // Screen size in pixels, used later as the target size for background images.
        mMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        mBackgroundManager.setDrawable(mDefaultBackground);
    }

    private void callAPI() {
        ((DetailsActivity) mActivity).showProgressBar();
        YuppFlixRequest.createInstance(mActivity).getMovieDetails(movieDetailsAPIResponseListener, mSelectedMovie.getCode());
    }

    private YuppFlixResponseListener movieDetailsAPIResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object response, ArrayList responseHeaders) {
            ((DetailsActivity) mActivity).showProgressBar();
            movieDetails = (MovieDetails) response;
            if (isAdded())
                setupUI();
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {
            ((DetailsActivity) mActivity).hideProgressBar();
            // An expired session sends the user to sign in and closes this screen. Any other error
            // shows a dialog whose button finishes the activity.
            if(error.getCode() == Constants.SESSION_EXPIRED){
                NavigationUtil.instance(mActivity).navigateToSignIn(true);
                mActivity.finish();
            } else {
                Utils.showCustomDialog(mActivity, R.drawable.ic_error, error.getMessage(), movieNotFoundErrorPopUpClickListener);
            }
        }
    };

    private OnCustomButtonClickListener movieNotFoundErrorPopUpClickListener = new OnCustomButtonClickListener() {
        @Override
        public void onCustomButtonClicked(CustomButton actionClicked) {
            // Shared by API errors and a failed status in the details response; either way the
            // details screen closes.
            mActivity.finish();
        }
    };

    private void setupUI() {
        // A null response returns home. Status 1 means success; any other status shows the error
        // message carried in the response.
        if (movieDetails != null) {
            if (movieDetails.getStatus() == 1) {
                requestedMovie = movieDetails.getMovieResponse().getMovieDetails();
                mSelectedMovie = requestedMovie;

                // Logs the page view on each successful load, reloads included.
                trackLocalyticsEvent();

                showMovieDetails();

                // List rows and their presenter are added only on the first load, so a reload does
                // not duplicate them.
                if (!reloadingPage) {
                    setupCastingListRow();
                    setupRecommendedListRow();
                    setupListRowPresenter();
                }

                updateBackground(requestedMovie.getBackgroundImage());

                mSelectedMovie.setDuration(requestedMovie.getDuration());

                ((DetailsActivity) mActivity).hideProgressBar();
            } else {
                Utils.showCustomDialog(mActivity, R.drawable.ic_error, movieDetails.getError().getMessage(), movieNotFoundErrorPopUpClickListener);
            }
        } else {
            NavigationUtil.instance(mActivity).navigateToHome();
        }
        // Cleared on every path, including errors, so later onResume calls hide the progress bar.
        firstTimeLandedToPage = false;
    }

    private void trackLocalyticsEvent() {
        HashMap<String, String> analyticsAttributes = new HashMap<>();
        analyticsAttributes.put(YFLocalytics.ATTRIBUTE_MOVIE_NAME, requestedMovie.getName());
        // The id is concatenated to a string because the attribute map holds strings only.
        analyticsAttributes.put(YFLocalytics.ATTRIBUTE_MOVIE_ID, "" + requestedMovie.getId());
        analyticsAttributes.put(YFLocalytics.ATTRIBUTE_MOVIE_LANGUAGE, requestedMovie.getLanguage());
        analyticsAttributes.put(YFLocalytics.ATTRIBUTE_MOVIE_GENRE, requestedMovie.getGenre());
        YFLocalytics.getInstance().trackEvent(YFLocalytics.EVENT_MOVIE_DETAILS_PAGE, analyticsAttributes);
    }

    private void showMovieDetails() {
        // The previous play action is removed first so that a reload replaces the button instead
        // of adding another. Inserting at index 0 keeps it first.
        if (playButtonAction != null)
            detailsOverviewRow.removeAction(playButtonAction);

        int actionStatus = movieDetails.getMovieResponse().getPlayButtonInfo().getStatus();

        // Status 1 gives a watch button with a play icon and status 2 a subscribe button; any
        // other value gives sign up. The label text always comes from the server.
        if (actionStatus == 1) {
            playButtonAction = new Action(ACTION_WATCH_NOW,
                    null,
                    movieDetails.getMovieResponse().getPlayButtonInfo().getText(),
                    VectorDrawableCompat.create(getResources(), R.drawable.ic_play, null));
        } else if (actionStatus == 2) {
            playButtonAction = new Action(ACTION_SUBSCRIBE, null, movieDetails.getMovieResponse().getPlayButtonInfo().getText());
        } else {
            playButtonAction = new Action(ACTION_SIGN_UP, null, movieDetails.getMovieResponse().getPlayButtonInfo().getText());
        }

        detailsOverviewRow.addAction(0, playButtonAction);
        detailsOverviewRow.setItem(requestedMovie);

        int w = Utils.convertDpToPixel(mActivity.getApplicationContext(), DETAIL_THUMB_WIDTH);
        int h = Utils.convertDpToPixel(mActivity.getApplicationContext(), DETAIL_THUMB_HEIGHT);
        // Reloads the poster from the API movie's icon URL. When it is ready, notifying the whole
        // adapter range makes the overview row rebind and show the image.
        Glide.with(mActivity)
                .load(requestedMovie.getIconUrl())
                .centerCrop()
                .error(R.drawable.empty_state_image_movie)
                .placeholder(R.drawable.empty_state_image_movie)
                .into(new SimpleTarget<GlideDrawable>(w, h) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        detailsOverviewRow.setImageDrawable(resource);
                        mAdapter.notifyArrayItemRangeChanged(0, mAdapter.size());
                    }
                });
    }

    /**
     * Loads the backdrop at full screen size. On success it also becomes mDefaultBackground, so
     * onStart restores it; on failure the current default is shown.
     */
    protected void updateBackground(String uri) {
        Glide.with(mActivity)
                .load(uri)
                .centerCrop()
                .error(mDefaultBackground)
                .into(new SimpleTarget<GlideDrawable>(mMetrics.widthPixels, mMetrics.heightPixels) {
                    @Override
                    public void onResourceReady(GlideDrawable resource,
                                                GlideAnimation<? super GlideDrawable>
                                                        glideAnimation) {
                        mDefaultBackground = resource;
                        mBackgroundManager.setDrawable(resource);
                    }
                });
    }

    private void setupAdapter() {
        // The selector picks a presenter by row class. The overview row gets its presenter in
        // setupDetailsOverviewRowPresenter and ListRow gets one in setupListRowPresenter.
        mPresenterSelector = new ClassPresenterSelector();
        mAdapter = new ArrayObjectAdapter(mPresenterSelector);
        setAdapter(mAdapter);
    }

    private void setupDetailsOverviewRow() {
        // The first overview row shows the intent's movie with a placeholder image until the
        // poster load finishes. showMovieDetails later swaps in the API movie.
        detailsOverviewRow = new DetailsOverviewRow(mSelectedMovie);

        detailsOverviewRow.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.empty_state_image_movie));

        int w = Utils.convertDpToPixel(mActivity.getApplicationContext(), DETAIL_THUMB_WIDTH);
        int h = Utils.convertDpToPixel(mActivity.getApplicationContext(), DETAIL_THUMB_HEIGHT);
        Glide.with(mActivity)
                .load(mSelectedMovie.getIconUrl())
                .centerCrop()
                .error(R.drawable.empty_state_image_movie)
                .placeholder(R.drawable.empty_state_image_movie)
                .into(new SimpleTarget<GlideDrawable>(w, h) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        detailsOverviewRow.setImageDrawable(resource);
                        mAdapter.notifyArrayItemRangeChanged(0, mAdapter.size());
                    }
                });

        // Added at adapter position 0 before any list row, so the overview stays on top.
        mAdapter.add(detailsOverviewRow);
    }

    private void setupDetailsOverviewRowPresenter() {
        // Set detail background and style.
        DetailsOverviewRowPresenter detailsPresenter = new DetailsOverviewRowPresenter(new MovieDetailsDescriptionPresenter());
        detailsPresenter.setBackgroundColor(getResources().getColor(R.color.transparent));
        detailsPresenter.setStyleLarge(true);
        // Sets up the shared-element enter transition under the name "hero".
        detailsPresenter.setSharedElementEnterTransition(mActivity, "hero");

        detailsPresenter.setOnActionClickedListener(new OnActionClickedListener() {
            @Override
            public void onActionClicked(Action action) {
                // Watch now opens the player with the recommendations from the last response, so
                // movieDetails must already be loaded.
                if (action.getId() == ACTION_WATCH_NOW) {
                    NavigationUtil.instance(mActivity).navigateToPlayer(Type.movie, mSelectedMovie, movieDetails.getMovieResponse().getRecommendations(), navigationFrom);
                } else if (action.getId() == ACTION_SUBSCRIBE) {
                    // check the user's mobile status
                    if (mPreferenceUtils.getMobileStatus() == 0) {
                        String message;
                        String mobileNumber = mPreferenceUtils.getUserMobileNumber();

                        if (mobileNumber.isEmpty())
                            message = getString(R.string.before_subscribe_update_mobile_number);
                        else
                            message = getString(R.string.before_subscribe_verify_mobile_number);

                        String actionText;

                        if (mobileNumber.isEmpty())
                            actionText = updateMobileNumber;
                        else
                            actionText = proceedMobileNumber;

                        Utils.showCustomDialogWithoutImage(mActivity, message, actionText, mobileVerificationDialogActionClickListener);
                    } else if (mPreferenceUtils.getCardStatus() == 0) {
                        mPreferenceUtils.setStringPreference("pref_key_localytics_event_flow", YFLocalytics.EVENT_MOVIE_DETAILS_PAGE);
                        NavigationUtil.instance(mActivity).navigateToPaymentInfo();
                    } else if (mPreferenceUtils.getMobileStatus() == 1 && mPreferenceUtils.getCardStatus() == 1) {
                        NavigationUtil.instance(mActivity).navigateToPackageSubscription(mSelectedMovie.getId());
                    }
                } else {
                    // Any remaining action, sign up here, records the flow and an analytics event
                    // keyed by page and action text, then opens sign up.
                    mPreferenceUtils.setStringPreference("pref_key_localytics_event_flow", YFLocalytics.EVENT_MOVIE_DETAILS_PAGE + ">" + action.toString());

                    HashMap<String, String> analyticsAttributes = new HashMap<>();
                    analyticsAttributes.put(YFLocalytics.ATTRIBUTE_COUNTRY, mPreferenceUtils.getCountry());
                    YFLocalytics.getInstance().trackEvent(YFLocalytics.EVENT_MOVIE_DETAILS_PAGE + ">" + action.toString(), analyticsAttributes);

                    NavigationUtil.instance(mActivity).navigateToSignUp();
                }
            }
        });
        // Registering the presenter after the row was added is enough, because views are created
        // only when the adapter binds.
        mPresenterSelector.addClassPresenter(DetailsOverviewRow.class, detailsPresenter);
    }

    private OnCustomButtonClickListener mobileVerificationDialogActionClickListener = new OnCustomButtonClickListener() {
        @Override
        public void onCustomButtonClicked(CustomButton actionClicked) {
            // The button tag is read as its text. Matching the update label opens the mobile
            // number form; any other text opens OTP entry.
            String actionText = (String) actionClicked.getTag();
            if (actionText.equalsIgnoreCase(updateMobileNumber))
                NavigationUtil.instance(mActivity).navigateToUpdateMobileNumber(Type.nav_update_mobile_number);
            else
                NavigationUtil.instance(mActivity).navigateToUpdateMobileNumber(Type.nav_otp);
        }
    };

    private void setupCastingListRow() {
        // The cast string of the API movie is parsed into details and wrapped in Data, the input
        // the row adapter factory takes.
        ArrayList<CastCrewDetails> castCrew = YuppFlixRequest.createInstance(mActivity).parseCastCrewDetails(requestedMovie.getCastCrew());

        Data data = new Data();
        data.setCastCrewDetails(castCrew);

        HeaderItem headerItem = new HeaderItem(getString(R.string.cast));
        mAdapter.add(new ListRow(headerItem, new RowAdapterFactory(mActivity).getRowAdapter(Type.casting, data).createListRowAdapter(false)));
    }

    private void setupRecommendedListRow() {
        Data data = movieDetails.getMovieResponse().getRecommendations();

        // The recommendations row is added only when there is at least one movie.
        if (data.getMovies().size() > 0) {
            HeaderItem headerItem = new HeaderItem(getString(R.string.you_may_also_like));
            mAdapter.add(new ListRow(headerItem, new RowAdapterFactory(mActivity).getRowAdapter(Type.movie, data).createListRowAdapter(false)));
        }
    }

    private void setupListRowPresenter() {
        // Small zoom on focus and no shadows for the cast and recommendation rows.
        DetailsListRowPresenter listRowPresenter = new DetailsListRowPresenter(mActivity, FocusHighlight.ZOOM_FACTOR_SMALL);
        listRowPresenter.setShadowEnabled(false);
        mPresenterSelector.addClassPresenter(ListRow.class, listRowPresenter);
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Only Movie items react; a recommendation opens another details page with the same
            // fixed source label, and cast items are ignored.
            if (item instanceof Movie) {
                NavigationUtil.instance(mActivity).navigateToMovieDetailsPage((Movie) item, (MovieCardView) itemViewHolder.view, "yuppflix_moviedetails");
            }
        }
    }
}
