/*
 * Fetches an about page for the country code saved in preferences and shows it as a one-column
 * list of three cards: an about text, a three-column grid of content features with icons loaded
 * from the response, and a one-column grid of process steps with local bullet icons. onCreateView
 * sets up the list first and then starts the request. The success listener parses the reply into
 * valueProposition, and displayData builds the outer adapter from it and hides the parent screen's
 * progress bar. Both adapters read fields the fragment fills during attach, such as resources and
 * margin_30. A 401 reply sends the user to sign-in, and every error reply shows an error dialog.
 */
package com.evberen.yuppflix.ui.fragment.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.leanback.widget.VerticalGridView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.evberen.base.data.model.About;
import com.evberen.base.data.model.Feature;
import com.evberen.base.data.model.PackageContent;
import com.evberen.base.data.model.PackageProcess;
import com.evberen.base.data.model.ValueProposition;
import com.evberen.base.data.remote.HttpRequest;
import com.evberen.base.data.remote.WebAPIResponseListener;
import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.util.IRecyclerView;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.base.util.UtilsBase;
import com.evberen.base.util.YuppLog;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.util.NavigationUtil;
import com.evberen.yuppflix.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ValuePropositionFragment extends Fragment {
    /**
     * Prefix for this class's log lines, used by loadImage.
     */
    private final String TAG = "[YuppFlix_TV] : " + ValuePropositionFragment.class.getSimpleName();
    private Activity mActivity;
    private IRecyclerView value_proposition_recycler_view;
    private PreferenceUtils preferenceUtils;
    private ValueProposition valueProposition;
    private Resources resources;
    private ParentAccountFragment parentAccountFragment;
    /**
     * Pixel size read once during attach. It is the content grid's row gap and the process grid's
     * top margin.
     */
    private int margin_30;
    /**
     * Tells VerticalGridAdapter where icons come from (remote URL or local bullet) and whether
     * cells get a fixed size.
     */
    private static final int PACKAGE_CONTENT_FEATURES = 1, PACKAGE_PROCESS_FEATURES = 2;

    /**
     * From API 23 the framework calls this overload before onCreateView. It caches the activity,
     * its resources, the preferences helper and margin_30, which setupUI, callAPI and the adapters
     * read later.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        resources = mActivity.getResources();
        preferenceUtils = PreferenceUtils.instance(mActivity);
        margin_30 = (int) resources.getDimension(R.dimen.margin_default_30);
    }

    /**
     * Below API 23 only this Activity overload is called, so it repeats the same setup. From 23
     * on, onAttach(Context) has already done it, and the version check avoids doing it twice.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            mActivity = getActivity();
            resources = mActivity.getResources();
            preferenceUtils = PreferenceUtils.instance(mActivity);
            margin_30 = (int) resources.getDimension(R.dimen.margin_default_30);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_value_proposition, container, false);
        // setupUI runs before callAPI so the recycler view and parent fragment are already set
        // when a reply reaches displayData or the error branch.
        setupUI(view);
        callAPI();
        return view;
    }

    private void setupUI(View view) {
        // The parent is found by id in the activity's fragment manager. It is used only to hide
        // its progress bar once data or an error arrives.
        parentAccountFragment = (ParentAccountFragment) mActivity.getFragmentManager().findFragmentById(R.id.parentFragment);
        value_proposition_recycler_view = (IRecyclerView) view.findViewById(R.id.value_proposition_recycler_view);
        value_proposition_recycler_view.setScaleType(IRecyclerView.SCALE_TYPE_NONE);
        value_proposition_recycler_view.setHasFixedSize(true);
        // A grid with one span behaves as a vertical list, one card per row.
        value_proposition_recycler_view.setLayoutManager(new GridLayoutManager(getActivity(), 1));
    }

    private void callAPI() {
        // The stored country code goes in as the query value. The reply is handled by
        // aboutYuppFlixAPIResponseListener.
        HttpRequest.getInstance(getActivity()).executeGetRequest("https://api.vendor.example/app/service/api/v1/static/content/about/page?country=" + preferenceUtils.getCountryCode(), aboutYuppFlixAPIResponseListener);
    }

    /**
     * This does nothing when parsing gave null. In that case no adapter is set and the progress
     * bar is not hidden here.
     */
    private void displayData() {
        if (valueProposition != null) {
            value_proposition_recycler_view.setAdapter(new RecyclerAdapter(mActivity));
            parentAccountFragment.hideProgressBar();
        }
    }

    private WebAPIResponseListener aboutYuppFlixAPIResponseListener = new WebAPIResponseListener() {
        @Override
        public void onWebAPISuccessResponse(String response) {
            // Replaces any earlier result. RecyclerAdapter reads valueProposition only when it is
            // built, so only the new adapter made in displayData sees this data.
            valueProposition = YuppFlixRequest.createInstance(mActivity).parseValuePropositionAPIResponse(response);
            displayData();
        }

        @Override
        public void onWebAPIErrorResponse(String errorMessage, int statusCode) {
            // On 401, a logged-in user has stored preferences cleared before the sign-in screen
            // opens with true. Otherwise it opens with false. This branch does not hide the
            // progress bar.
            if (statusCode == 401) {
                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                    UtilsBase.clearUserPreferences(preferenceUtils);
                    NavigationUtil.instance(mActivity).navigateToSignIn(true);
                } else {
                    NavigationUtil.instance(mActivity).navigateToSignIn(false);
                }
            } else {
                parentAccountFragment.hideProgressBar();
            }
            // Runs for every error code, 401 included, after any navigation above.
            Utils.showCustomDialog(mActivity, R.drawable.ic_error, errorMessage, null);
        }
    };

    /**
     * The outer list always holds exactly three items, in the order about, package content,
     * package process. Each item is bound by its runtime type.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.RecyclerViewHolder> {
        private final Context mContext;
        private ArrayList<Object> valuePropositionArray = new ArrayList<>();

        RecyclerAdapter(Context context) {
            mContext = context;
            // The three parts are copied into the list when the adapter is made, so positions 0, 1
            // and 2 are fixed. A null part matches none of the instanceof checks in
            // onBindViewHolder and keeps the card's inflated content.
            valuePropositionArray.add(valueProposition.getAbout());
            valuePropositionArray.add(valueProposition.getPackageContent());
            valuePropositionArray.add(valueProposition.getPackageProcess());
        }

        @Override
        public int getItemCount() {
            return valuePropositionArray.size();
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
            Object item = valuePropositionArray.get(position);
            // About shows title and description. The grid keeps the visibility the layout gives
            // it.
            if (item instanceof About) {
                holder.titleView.setText(((About) item).getTitle().getText());
                holder.descriptionView.setText(((About) item).getDescription().getText());
            } else if (item instanceof PackageContent) {
                PackageContent packageContent = (PackageContent) item;
                holder.titleView.setText(packageContent.getTitle().getText());
                // Feature cards swap the description for the nested grid.
                holder.descriptionView.setVisibility(View.GONE);
                holder.verticalGridView.setVisibility(View.VISIBLE);
                // Three columns, so six features fill two rows separated by margin_30.
                holder.verticalGridView.setNumColumns(3);
                holder.verticalGridView.setVerticalMargin(margin_30);
                holder.verticalGridView.setAdapter(new VerticalGridAdapter(mActivity, packageContent.getFeatures(), PACKAGE_CONTENT_FEATURES));
            } else if (item instanceof PackageProcess) {
                PackageProcess packageProcess = (PackageProcess) item;
                holder.titleView.setText(packageProcess.getTitle().getText());
                holder.descriptionView.setVisibility(View.GONE);
                holder.verticalGridView.setVisibility(View.VISIBLE);
                // One column stacks the process steps, with the height below fixed from a
                // dimension.
                holder.verticalGridView.setNumColumns(1);
                holder.verticalGridView.setHasFixedSize(true);
                // Width fills the card and height comes from a dimension. These new RelativeLayout
                // params replace the grid's inflated ones, and the top margin separates the grid
                // from the title.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) resources.getDimension(R.dimen.package_process_features_grid_height));
                layoutParams.setMargins(0, margin_30, 0, 0);
                holder.verticalGridView.setLayoutParams(layoutParams);
                holder.verticalGridView.setVerticalMargin((int) resources.getDimension(R.dimen.margin_default_25));
                holder.verticalGridView.setAdapter(new VerticalGridAdapter(mActivity, packageProcess.getFeatures(), PACKAGE_PROCESS_FEATURES));
            }
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_value_proposition, viewGroup, false);
            // Making the card focusable in both modes lets focus move card by card.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            return new RecyclerViewHolder(view);
        }

        class RecyclerViewHolder extends RecyclerView.ViewHolder {
            private YuppTextView titleView;
            private YuppTextView descriptionView;
            private VerticalGridView verticalGridView;

            RecyclerViewHolder(View view) {
                super(view);
                titleView = (YuppTextView) view.findViewById(R.id.titleView);
                descriptionView = (YuppTextView) view.findViewById(R.id.descriptionView);
                verticalGridView = (VerticalGridView) view.findViewById(R.id.verticalGridView);
            }
        }
    }

    private class VerticalGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context mContext;
        private final List<Feature> featureList;
        /**
         * Bullets are indexed by feature position: the first step gets ic_bullet_1, the second
         * ic_bullet_2, the third ic_bullet_3.
         */
        private final int[] bulletDrawableArray = {R.drawable.ic_bullet_1, R.drawable.ic_bullet_2, R.drawable.ic_bullet_3};
        /**
         * One of the PACKAGE_ constants. It decides the icon source in onBindViewHolder and the
         * cell sizing in onCreateViewHolder.
         */
        private final int featureType;

        VerticalGridAdapter(Context context, List<Feature> features, int type) {
            mContext = context;
            featureList = features;
            featureType = type;
        }

        @Override
        public int getItemCount() {
            // The row count is the size of the feature list passed in.
            return featureList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            GridViewHolder _holder = (GridViewHolder) holder;
            Feature feature = featureList.get(position);
            // Content icons come from the response URL. Process icons are local bullets picked by
            // position; a fourth feature or later has no bullet of its own and shows none.
            if (featureType == PACKAGE_CONTENT_FEATURES)
                loadImage(_holder.feature_icon, feature.getImage());
            else
                _holder.feature_icon.setImageResource(position < bulletDrawableArray.length ? bulletDrawableArray[position] : 0);
            // Text is set the same way for both feature types.
            _holder.feature_text.setText(feature.getText());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_features, viewGroup, false);
            // Only content cells get the fixed width and height. Process cells keep the layout
            // file's own params.
            if (featureType == PACKAGE_CONTENT_FEATURES)
                view.setLayoutParams(new ViewGroup.LayoutParams((int) resources.getDimension(R.dimen.package_content_features_layout_width), (int) resources.getDimension(R.dimen.package_content_features_layout_height)));
            return new GridViewHolder(view);
        }

        class GridViewHolder extends RecyclerView.ViewHolder {
            private AppCompatImageView feature_icon;
            private YuppTextView feature_text;

            GridViewHolder(View view) {
                super(view);
                feature_icon = (AppCompatImageView) view.findViewById(R.id.feature_icon);
                feature_text = (YuppTextView) view.findViewById(R.id.feature_text);
            }
        }

        private void loadImage(ImageView imageView, String url) {
            YuppLog.d(TAG, "loadImage - " + url);
            // Glide fetches the URL and sets the result on the view, bound to mContext. Each call
            // is logged first under TAG.
            Glide.with(mContext).load(url).into(imageView);
        }
    }
}
