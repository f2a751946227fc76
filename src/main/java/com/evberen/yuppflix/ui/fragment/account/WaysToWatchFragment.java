/*
 * Fetches the ways-to-watch content and shows its subtitle above a one-column list of three
 * watch-option cards. The card images are local drawables in a fixed order, so only the subtitle
 * comes from the reply. onCreateView binds the views and then starts the request. The success
 * listener parses the reply, fills the views and hides the parent screen's progress bar. A 401
 * reply leads to sign-in, and any other error shows a dialog.
 */
package com.evberen.yuppflix.ui.fragment.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evberen.base.data.model.WaysToWatch;
import com.evberen.base.data.remote.HttpRequest;
import com.evberen.base.data.remote.WebAPIResponseListener;
import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.util.IRecyclerView;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.base.util.UtilsBase;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.util.NavigationUtil;
import com.evberen.yuppflix.util.Utils;

public class WaysToWatchFragment extends Fragment {
    private final String TAG = "[YuppFlix_TV] : " + WaysToWatchFragment.class.getSimpleName();
    private WaysToWatch waysToWatch;
    private YuppTextView fragmentSubtitleView;
    private IRecyclerView waysToWatchRecyclerView;
    private Activity mActivity;
    private PreferenceUtils preferenceUtils;
    /**
     * The attached context, used for the preferences helper, the request, the layout manager and
     * the parser.
     */
    private Context mContext;

    /**
     * From API 23 this runs before onCreateView and caches the context, activity and preferences
     * helper that setupFragment and callAPI use.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
        preferenceUtils = PreferenceUtils.instance(mContext);
    }

    /**
     * Below API 23 only this overload is called, so it repeats the setup. The version check stops
     * a second run on newer systems, where onAttach(Context) already did it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(Build.VERSION.SDK_INT < 23) {
            mContext = getActivity();
            mActivity = getActivity();
            preferenceUtils = PreferenceUtils.instance(mContext);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ways_to_watch, container, false);
        // Views are bound before the request starts, so setupUI has targets whenever the reply
        // arrives.
        setupFragment(view);
        callAPI();
        return view;
    }

    private void setupFragment(View view) {
        fragmentSubtitleView = (YuppTextView) view.findViewById(R.id.fragment_subtitle_view);
        waysToWatchRecyclerView = (IRecyclerView) view.findViewById(R.id.waysToWatchRecyclerView);
        waysToWatchRecyclerView.setScaleType(IRecyclerView.SCALE_TYPE_NONE);
        waysToWatchRecyclerView.setHasFixedSize(true);
        waysToWatchRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
    }

    private void callAPI() {
        HttpRequest.getInstance(mContext).executeGetRequest("https://api.vendor.example/app/service/api/v1/static/content/ways/to/watch", waysToWatchAPIResponseListener);
    }

    private WebAPIResponseListener waysToWatchAPIResponseListener = new WebAPIResponseListener() {
        @Override
        public void onWebAPISuccessResponse(String response) {
            // A page left before its answer came has no activity and shows nothing.
            if (!isAdded()) return;
            // Parsing may give null, in which case setupUI leaves the subtitle and list empty. The
            // progress bar is still hidden below.
            waysToWatch = YuppFlixRequest.createInstance(mContext).parseWayToWatchAPIResponse(response);
            setupUI();
            // The parent is found by id at reply time through the current activity's fragment
            // manager.
            ParentAccountFragment fragment = (ParentAccountFragment) getActivity().getFragmentManager().findFragmentById(R.id.parentFragment);
            fragment.hideProgressBar();
        }

        @Override
        public void onWebAPIErrorResponse(String errorMessage, int statusCode) {
            // On 401, a logged-in user's preferences are cleared before sign-in opens with true. A
            // user not logged in goes there with false. No dialog is shown in this branch.
            if (statusCode == 401) {
                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                    UtilsBase.clearUserPreferences(preferenceUtils);
                    NavigationUtil.instance(mActivity).navigateToSignIn(true);
                } else {
                    NavigationUtil.instance(mActivity).navigateToSignIn(false);
                }
            } else {
                // Only non-401 errors show the dialog with the reply's message.
                Utils.showCustomDialog(mActivity, R.drawable.ic_error, errorMessage, null);
            }
        }
    };

    private void setupUI() {
        if (waysToWatch != null) {
            fragmentSubtitleView.setText(waysToWatch.getSubtitle());
            waysToWatchRecyclerView.setAdapter(new WaysToWatchGridAdapter());
        }
    }

    class WaysToWatchGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Fixed order: TV, mobile and tablets, computer. The array length is the item count.
         */
        private int[] waysToWatchImages = {R.drawable.image_watch_on_tv, R.drawable.image_watch_on_mobile_tablets, R.drawable.image_watch_on_computer};

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_ways_to_watch, parent, false);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            return new WaysToWatchCardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            WaysToWatchCardViewHolder _holder = (WaysToWatchCardViewHolder) holder;
            // Position maps straight to an array index. Because getItemCount returns the array
            // length, it stays in range, for example positions 0 to 2 for three images.
            _holder.waysToWatchImage.setBackgroundResource(waysToWatchImages[position]);
        }

        @Override
        public int getItemCount() {
            return waysToWatchImages.length;
        }

        class WaysToWatchCardViewHolder extends RecyclerView.ViewHolder {
            private AppCompatImageView waysToWatchImage;

            WaysToWatchCardViewHolder(View view) {
                super(view);
                waysToWatchImage = (AppCompatImageView) view.findViewById(R.id.waysToWatchImage);
            }
        }
    }
}
