/*
 * Shows the account section in one of two forms, chosen by whether a user name is stored. With
 * none, it requests a package summary; the response labels the free-trial button from the
 * summary's first button and reveals the guest container with free-trial and sign-in buttons. With
 * a stored name, it shows a grid of account details at once. Both forms hide the parent section's
 * progress bar when ready. Guest button clicks record an analytics event with the user's country
 * before navigating, and the grid's buttons report back through onCustomButtonClicked.
 */
package com.evberen.yuppflix.ui.fragment.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.leanback.widget.VerticalGridView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evberen.base.data.model.Button;
import com.evberen.base.data.model.Summary;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.data.remote.YuppFlixResponseListener;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.analytics.YFLocalytics;
import com.evberen.yuppflix.data.listener.OnCustomButtonClickListener;
import com.evberen.yuppflix.ui.button.CustomButton;
import com.evberen.yuppflix.util.CustomItemDecoration;
import com.evberen.yuppflix.util.NavigationUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAccountFragment extends Fragment implements OnCustomButtonClickListener {
    private final String TAG = "[YuppFlix_TV] : " + MyAccountFragment.class.getSimpleName();

    private Context mContext;
    private PreferenceUtils preferenceUtils;

    private ParentAccountFragment parentAccountFragment;
    private RelativeLayout pre_login_container;
    private CustomButton action_get_free_trial, action_sign_in;
    /**
     * Holds the summary from the last successful package-summary response.
     */
    private Summary packageSummary;

    private RelativeLayout post_login_container;
    private AccountVerticalGridAdapter accountVerticalGridAdapter;
    private VerticalGridView verticalGridView;

    private YuppFlixResponseListener packageSummaryAPIResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object successObject, ArrayList arrayList) {
            // A section left before the answer came hides no other section's progress bar.
            if (!isAdded()) return;
            // The success object is cast to Summary, and the label comes from the first button in
            // its list, so that list must have at least one entry.
            packageSummary = (Summary) successObject;
            action_get_free_trial.setText(((Button) packageSummary.getButtons().get(0)).getText());
            pre_login_container.setVisibility(View.VISIBLE);

            parentAccountFragment.hideProgressBar();
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {
            if (!isAdded()) return;
            // On an error the guest buttons still appear, with whatever label the layout gives the
            // free-trial button.
            pre_login_container.setVisibility(View.VISIBLE);
            parentAccountFragment.hideProgressBar();
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id; both buttons share this one listener.
            switch (v.getId()) {
                case R.id.action_sign_in:

                    //Localytics
                    trackLocalyticsEvents(action_sign_in.getText().toString());

                    NavigationUtil.instance(mContext).navigateToSignIn(false);

                    break;

                case R.id.action_get_free_trial:

                    // Before going to sign-up, the event prefix plus the button label is stored
                    // under the event-flow preference key.
                    preferenceUtils.setStringPreference("pref_key_localytics_event_flow", YFLocalytics.EVENT_ACCOUNT_MY_ACCOUNT + action_get_free_trial.getText().toString());

                    //Localytics
                    trackLocalyticsEvents(action_get_free_trial.getText().toString());

                    NavigationUtil.instance(mContext).navigateToSignUp();
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // preferenceUtils is set on attach because initFragment reads the stored user name from it
        // during onCreateView.
        this.preferenceUtils = PreferenceUtils.instance(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 only this callback runs, so the context and preferences are set here for
        // older platforms.
        if (Build.VERSION.SDK_INT < 23) {
            this.mContext = getActivity();
            this.preferenceUtils = PreferenceUtils.instance(mContext);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_account, container, false);
        initFragment(view);

        return view;
    }

    @Override
    public void onResume() {
        // Rebinding every row makes the account details re-read their values each time the screen
        // resumes. The adapter is null on the guest path, so nothing happens there.
        if (accountVerticalGridAdapter != null) accountVerticalGridAdapter.notifyDataSetChanged();
        super.onResume();
    }

    private void initFragment(View view) {
        // The parent must be looked up first, because the signed-in branch below calls
        // hideProgressBar on it right away.
        parentAccountFragment = (ParentAccountFragment) getActivity().getFragmentManager().findFragmentById(R.id.parentFragment);

        pre_login_container = (RelativeLayout) view.findViewById(R.id.pre_login_container);
        action_get_free_trial = (CustomButton) view.findViewById(R.id.action_get_free_trial);
        action_sign_in = (CustomButton) view.findViewById(R.id.action_sign_in);
        action_get_free_trial.setOnClickListener(onClickListener);
        action_sign_in.setOnClickListener(onClickListener);

        post_login_container = (RelativeLayout) view.findViewById(R.id.post_login_container);
        verticalGridView = (VerticalGridView) view.findViewById(R.id.account_details_grid_view);

        // An empty stored user name means no one is signed in, so the guest buttons are shown once
        // the package summary arrives.
        if (preferenceUtils.getUserName().length() < 1) {
            YuppFlixRequest yuppFlixRequest = YuppFlixRequest.createInstance(mContext);
            yuppFlixRequest.getPackageSummary(packageSummaryAPIResponseListener);
        } else {
            post_login_container.setVisibility(View.VISIBLE);

            verticalGridView.addItemDecoration(new CustomItemDecoration(mContext, R.drawable.vertical_grid_horizontal_divider));
            accountVerticalGridAdapter = new AccountVerticalGridAdapter(mContext, AccountVerticalGridAdapter.SHOW_MY_ACCOUNT_DETAILS);
            accountVerticalGridAdapter.setOnCustomButtonClickListener(this);
            verticalGridView.setAdapter(accountVerticalGridAdapter);

            parentAccountFragment.hideProgressBar();
        }
    }

    @Override
    public void onCustomButtonClicked(CustomButton actionClicked) {
        // The button's tag holds an int action id, and the cast unboxes it, so every grid button
        // needs an Integer tag. Ids other than the two below are ignored.
        if ((int) actionClicked.getTag() == AccountVerticalGridAdapter.ACTION_CHANGE_PASSWORD) {
            NavigationUtil.instance(mContext).navigateToChangePassword();
        } else if ((int) actionClicked.getTag() == AccountVerticalGridAdapter.ACTION_CHANGE_MOBILE) {
            NavigationUtil.instance(mContext).navigateToUpdateMobileNumber(Type.account);
        }
    }

    //Localytics
    private void trackLocalyticsEvents(String eventLabel) {
        // Only the country is sent as an attribute. The event name is the My Account prefix
        // followed by the clicked button's label text.
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put(YFLocalytics.ATTRIBUTE_COUNTRY, preferenceUtils.getCountry());

        YFLocalytics.getInstance().trackEvent(YFLocalytics.EVENT_ACCOUNT_MY_ACCOUNT + eventLabel, attributes);
    }
}
