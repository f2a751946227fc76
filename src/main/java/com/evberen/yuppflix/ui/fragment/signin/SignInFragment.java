/*
 * Shows the sign-in entry screen with two choices, email or OTP. onCreateView binds both buttons
 * and hides the host's progress bar, and the host must be a FragmentHelperActivity because it is
 * cast to one. One listener dispatches clicks by view id to the matching NavigationUtil method.
 */
package com.evberen.yuppflix.ui.fragment.signin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evberen.base.util.PreferenceUtils;
import com.evberen.base.util.YuppLog;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.activity.FragmentHelperActivity;
import com.evberen.yuppflix.ui.button.CustomButton;
import com.evberen.yuppflix.util.NavigationUtil;

public class SignInFragment extends Fragment {

    //<editor-fold desc="VARIABLE DECLARATION">

    private final String TAG = "[YuppFlix_TV] : " + SignInFragment.class.getSimpleName();

    private Activity mActivity;
    private PreferenceUtils preferenceUtils;

    private CustomButton action_sign_in_with_email;
    private CustomButton action_sign_in_with_otp;
    //</editor-fold>
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mActivity = getActivity();
        preferenceUtils = PreferenceUtils.instance(mActivity);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 onAttach(Context) reaches this overload through super, so the check keeps
        // the setup from repeating; older platforms call only this overload.
        if (android.os.Build.VERSION.SDK_INT < 23) {
            this.mActivity = getActivity();
            preferenceUtils = PreferenceUtils.instance(mActivity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signin, container, false);

        // Buttons are bound first, because setupListener dereferences them.
        setupFragment(view);
        setupUI();
        setupListener();

        return view;
    }

    private void setupFragment(View v) {
        action_sign_in_with_email = (CustomButton) v.findViewById(R.id.action_sign_in_with_email);
        action_sign_in_with_otp = (CustomButton) v.findViewById(R.id.action_sign_in_with_otp);
    }

    private void setupUI() {
        YuppLog.d(TAG, "#setupUI");
        ((FragmentHelperActivity)mActivity).hideProgressBar();
    }

    private void setupListener() {
        action_sign_in_with_email.setOnClickListener(actionOnClickListener);
        action_sign_in_with_otp.setOnClickListener(actionOnClickListener);
    }

    private View.OnClickListener actionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both buttons share this listener, so the view id selects the navigation target;
            // other ids are ignored.
            switch (v.getId()) {
                case R.id.action_sign_in_with_email:
                    NavigationUtil.instance(mActivity).navigateToSignInWithEmail();
                    break;
                case R.id.action_sign_in_with_otp:
                    NavigationUtil.instance(mActivity).navigateToSignInWithOTP();
                    break;
            }
        }
    };

}
