/*
 * Builds a TV sign-in screen where a mobile number or email is typed on an on-screen keyboard.
 * Attaching caches the host activity, the preference store and a request client. onCreateView then
 * binds the views, asks the server for the "signin" package content, fills the dial code and flag
 * from the stored country data, and wires the listeners. When the package content arrives, the
 * heading is set from its title and first feature. A sign-in request registers the fragment itself
 * as listener, and a UserResponse success leads to the home screen; the casts need the host to be
 * a FragmentHelperActivity.
 */
package com.evberen.yuppflix.ui.fragment.signin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evberen.base.data.model.Country;
import com.evberen.base.data.model.Feature;
import com.evberen.base.data.model.PackageContent;
import com.evberen.base.data.model.UserResponse;
import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.data.remote.YuppFlixResponseListener;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.base.util.UtilsBase;
import com.evberen.base.util.YuppLog;
import com.evberen.keyboard.KeyboardHelper;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.activity.FragmentHelperActivity;
import com.evberen.yuppflix.ui.button.CustomButton;
import com.evberen.yuppflix.util.NavigationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own sign-in response listener and as the key listener for both on-screen
 * keyboards.
 */
public class SignInWithOTPFragment extends Fragment implements KeyboardHelper.OnKeyClickListener,
        YuppFlixResponseListener {

    private final String TAG = "[YuppFlix_TV] : " + SignInWithOTPFragment.class.getSimpleName();
    private Activity mActivity;
    private LinearLayout keyboardView;
    private RelativeLayout keyboardLayout, countryCodeContainer;
    private AppCompatImageView countryFlagIcon;
    private YuppTextView inputFieldHint, userNameField, countryMobileCode;
    private CustomButton action_left, action_right;
    private RelativeLayout.LayoutParams keyboardLayoutLayoutParams;
    private RecyclerView emailKeyboard, numericKeyboard;
    private PackageContent packageContent;
    private YuppFlixRequest yuppFlixRequest;
    private PreferenceUtils preferenceUtils;
    /**
     * Credentials handed to doSignIn by makeLoginRequest.
     */
    private String userName, userPassword;

    public SignInWithOTPFragment() {

    }

    /**
     * From API 23 the framework calls this overload, and its super call then reaches
     * onAttach(Activity) below.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity= getActivity();
        preferenceUtils = PreferenceUtils.instance(mActivity);
        yuppFlixRequest = YuppFlixRequest.createInstance(mActivity);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 only this overload runs, so it does the setup itself; from 23 on, the check
        // stops the setup from running a second time after onAttach(Context).
        if(Build.VERSION.SDK_INT < 23){
            mActivity = getActivity();
            preferenceUtils = PreferenceUtils.instance(mActivity);
            yuppFlixRequest = YuppFlixRequest.createInstance(mActivity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views must be bound before getCountryList and setupListener touch them. preferenceUtils
        // and yuppFlixRequest were already set in onAttach.
        View view = inflater.inflate(R.layout.fragment_signin_with_otp, container, false);
        setupFragment(view);
        callAPI();
        getCountryList();
        setupListener();
        return view;
    }

    private void setupFragment(View view){

        countryCodeContainer = (RelativeLayout) view.findViewById(R.id.countryCodeContainer);
        countryFlagIcon = (AppCompatImageView) view.findViewById(R.id.countryFlagIcon);
        inputFieldHint = (YuppTextView) view.findViewById(R.id.inputFieldHint);
        countryMobileCode = (YuppTextView) view.findViewById(R.id.countryMobileCode);
        userNameField = (YuppTextView) view.findViewById(R.id.userNameField);

        action_left = (CustomButton) view.findViewById(R.id.action_left);
        action_right = (CustomButton) view.findViewById(R.id.action_right);

        keyboardLayout = (RelativeLayout) view.findViewById(R.id.keyboardLayout);
        // The cast requires keyboardLayout's parent to be a RelativeLayout.
        keyboardLayoutLayoutParams = (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();

        keyboardView = (LinearLayout) view.findViewById(R.id.keyboardView);

        // Each keyboard gets its own KeyboardHelper, and both report key presses to this fragment
        // through onKeyClick.
        emailKeyboard = new KeyboardHelper(mActivity,this).requestKeyboard(KeyboardHelper.KB_EMAIL);
        numericKeyboard = new KeyboardHelper(mActivity,this).requestKeyboard(KeyboardHelper.KB_NUMERIC);

        // Only the email keyboard is attached at first; the numeric one is built but held outside
        // the view tree.
        keyboardView.addView(emailKeyboard);
    }

    private void callAPI() {
        // The reply goes to the dedicated listener below rather than the fragment, so package
        // content never reaches the sign-in handlers.
        YuppFlixRequest.createInstance(mActivity).getPackageContent(signInPackageContentResponseListener, "signin");
    }

    private YuppFlixResponseListener signInPackageContentResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object response, ArrayList paginationArray) {
            YuppLog.d(TAG, "#onSuccessResponse");

            // Only a PackageContent reply updates the screen; any other type is logged and
            // dropped.
            if (response instanceof PackageContent){
                packageContent = (PackageContent) response;

                if (packageContent != null){
                    setupUI();
                }
            }
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {
            YuppLog.d(TAG, "#onErrorResponse:: " + error.getCode());
            // Shows the server's message in a short toast.
            Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    private void setupUI(){
        YuppLog.d(TAG, "#setupUI");
        // Moves focus onto the email keyboard so remote navigation starts on its keys.
        emailKeyboard.requestFocus();
        ((FragmentHelperActivity) mActivity).setHeading(
                packageContent.getTitle().getText(),
                ((Feature) packageContent.getFeatures().get(0)).getText()
        );

        ((FragmentHelperActivity) mActivity).hideProgressBar();
    }

    private void setupListener(){
        userNameField.addTextChangedListener(userNameTextWatcher);
        action_left.setOnClickListener(actionOnClickListener);
        action_right.setOnClickListener(actionOnClickListener);
    }

    private void getCountryList(){

        // Country data comes from the JSON string kept in preferences, not from a network call.
        String countryListJSON = preferenceUtils.getCountryDetailsJson();

        List<Country> countryList = yuppFlixRequest.parseCountryJSONArray(countryListJSON);
        // The index is used unchecked, so the stored country must resolve to a valid position in
        // the parsed list.
        int indexOfUserCountry = UtilsBase.getCountryObjectIndex(countryList,preferenceUtils.getCountry());
        Country userCountryObject = countryList.get(indexOfUserCountry);
        // Writes the chosen country's dial code back to preferences for later use.
        preferenceUtils.setMobileCode(userCountryObject.getMobileCode());

        // A mobile code of 91, for example, is shown as "+91".
        countryMobileCode.setText("+" + userCountryObject.getMobileCode());

        // Glide loads the flag asynchronously, tied to the host activity's lifecycle.
        Glide.with(getActivity())
                .load(userCountryObject.getFlagIcon())
                .into(countryFlagIcon);

    }

    private TextWatcher userNameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The whole text must be one or more digits, '/' or '+': "+9198" shows the country
            // code box, while "ab1" or an empty field hides it.
            if (s.toString().matches("[0-9/+]+")){
                countryCodeContainer.setVisibility(View.VISIBLE);
            } else {
                countryCodeContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnClickListener actionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }
    };

    @Override
    public void onKeyClick(Keyboard.Key key) {
        //preparing keycodes
        int primaryCode = key.codes[0];

        switch (primaryCode) {

        }
    }

    private void setText(YuppTextView textView, CharSequence keyString) {
        String oldStringText = textView.getText().toString();
        // Appends to the existing text, so "ab" plus "c" gives "abc".
        textView.setText(oldStringText + keyString);
    }

    private void deleteCharacter(YuppTextView inputField) {
        String stringText = inputField.getText().toString();
        // An empty field is left as is, so a delete on it does nothing.
        if (stringText.length() > 0) {
            inputField.setText(stringText.substring(0, stringText.length() - 1));
        }
    }

    private void makeLoginRequest() {
        ((FragmentHelperActivity) getActivity()).showProgressBar();
        // The fragment itself is the listener, so the result arrives in onSuccessResponse or
        // onErrorResponse below.
        YuppFlixRequest.createInstance(mActivity).doSignIn (
                this,
                "2",
                userName,
                userPassword
        );
    }

    @Override
    public void onSuccessResponse(Object response, ArrayList paginationArray) {
        YuppLog.e(TAG, "#onSuccessResponse");
        // Only a UserResponse hides the progress bar and navigates home; other response types are
        // ignored.
        if (response instanceof UserResponse){
            YuppLog.e(TAG, "#onSuccessResponse :: " + ((UserResponse) response).getEmail());
            ((FragmentHelperActivity) getActivity()).hideProgressBar();
            NavigationUtil.instance(mActivity).navigateToHome();
        }
    }

    @Override
    public void onErrorResponse(com.evberen.base.data.model.Error error) {
        // Sign-in failures are only logged here, with no message shown to the user.
        YuppLog.e(TAG, "#onErrorResponse:: " + error.getCode());
    }
}
