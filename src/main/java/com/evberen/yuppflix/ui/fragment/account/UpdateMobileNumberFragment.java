/*
 * Runs a TV screen where the user changes their mobile number and confirms it with a one-time code
 * typed on an on-screen numeric keyboard. Two panels share the screen, and the visibility of the
 * OTP panel decides both where key presses go and what the right button does. The number panel
 * checks the typed digits and sends them with the stored country code; the success dialog's button
 * then switches to the OTP panel and starts a 30-second timer, after which resend becomes
 * available. Verifying the code successfully saves the number and finishes the activity. When
 * launched with the nav_otp type, the screen opens straight on the OTP panel and requests a code
 * for the stored number, and whether the number field holds text decides which number every
 * request uses.
 */
package com.evberen.yuppflix.ui.fragment.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.evberen.base.data.model.Country;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.data.remote.YuppFlixResponseListener;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.util.Constants;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.base.util.UtilsBase;
import com.evberen.base.util.YuppLog;
import com.evberen.keyboard.KeyboardHelper;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.data.listener.OnCustomButtonClickListener;
import com.evberen.yuppflix.ui.button.CustomButton;
import com.evberen.yuppflix.util.NavigationUtil;
import com.evberen.yuppflix.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment class representing update mobile number.
 */
public class UpdateMobileNumberFragment extends Fragment implements KeyboardHelper.OnKeyClickListener {

    /**
     * Prefix for every log line written by this fragment through YuppLog.
     */
    private final String TAG = "[YuppFlix_TV] : " + UpdateMobileNumberFragment.class.getSimpleName();

    /**
     * Set in onAttach and used for resources, the launching intent, dialogs and finishing the
     * screen.
     */
    private Activity mActivity;

    /* UI Components */
    private RelativeLayout updateMobileNumberContainer;
    private YuppTextView pageHeading;
    private YuppTextView inputFieldHint;
    /**
     * Shows the currently saved number; setupUI hides it when no number is stored.
     */
    private LinearLayout currentPasswordContainer;
    private YuppTextView currentMobileField;
    private AppCompatImageView countryFlagIcon;
    private YuppTextView countryMobileCode;
    private YuppTextView mobileNumberField;
    private YuppTextView mobileNumberErrorField;
    /**
     * Visible only while the OTP panel is shown, so the user can go back and type a different
     * number.
     */
    private CustomButton action_change_mobile_number;

    /**
     * Its visibility is the mode switch read by the right button and by onKeyClick: visible means
     * OTP entry, otherwise number entry.
     */
    private RelativeLayout otpVerificationContainer;
    private CustomButton action_left;
    /**
     * Means next on the number panel and done on the OTP panel, with the label changed on each
     * switch.
     */
    private CustomButton action_right;
    private CustomButton action_change_country_code;
    private YuppTextView otpFieldLabel;
    private YuppTextView otpField;
    private YuppTextView otpTimer;
    private YuppTextView otpErrorField;
    /**
     * Kept unfocusable with black text until the countdown finishes, so a new code cannot be
     * requested too early.
     */
    private CustomButton action_re_send_otp;

    private ProgressBar progressBar;

    private RelativeLayout keyboardLayout;
    private LinearLayout keyboardView;
    /**
     * Created by KeyboardHelper in setupFragment; its key presses arrive in onKeyClick.
     */
    private RecyclerView numericKeyboard;

    /* Preference Utils for storing and getting preferences */
    private PreferenceUtils preferenceUtils;

    /**
     * Created in onAttach and used only to parse the country list; the network calls below each
     * create a fresh instance.
     */
    private YuppFlixRequest yuppFlixRequest;

    /**
     * True when the launching intent asks only for OTP verification, which makes setupUI start on
     * the OTP panel.
     */
    private boolean onlyOTP = false;

    /*
     * OnAttach called when fragment is associated with activity; initializes
     * the activity reference, preferences and request helper.
     * 
     * @param context The context the fragment is attached to
     */
    @Override
    public void onAttach(Context context) {
        // On API 23 and up the framework calls this overload, and its super call also reaches the
        // Activity overload below.
        super.onAttach(context);
        mActivity = getActivity();
        preferenceUtils = PreferenceUtils.instance(mActivity);
        yuppFlixRequest = YuppFlixRequest.createInstance(mActivity);
    }

    /*
     * OnAttach called when fragment is associated with activity on API levels
     * below 23; initializes the activity reference, preferences and request helper.
     * 
     * @param activity The reference to activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API 23 and up the Context overload has already set these fields, so the check keeps
        // them from being set twice; below 23 only this overload runs.
        if (Build.VERSION.SDK_INT < 23) {
            mActivity = getActivity();
            preferenceUtils = PreferenceUtils.instance(mActivity);
            yuppFlixRequest = YuppFlixRequest.createInstance(mActivity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from country selection refreshes the shown code,
        // the flag and the stored mobile code.
        getCountryList();
    }

    /*
     * OnCreateView called to create the fragments layout.
     * 
     * @param inflater The reference to layout inflator
     * 
     * @param container The reference to ViewGroup in which fragments view
     * added.
     * 
     * @param savedInstanceState The previously saved state, if any
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_mobile_number, container, false);
        // setupFragment must run first because setupUI reads the views and the onlyOTP flag that
        // it sets.
        setupFragment(view);
        setupUI();
        setupListener();
        progressBar.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so onTick and onFinish do not write to views after the fragment is
        // gone.
        otpCountDownTimer.cancel();
        super.onDestroy();
    }

    /*
     * Method to setup the initial fragment objects and references.
     * 
     * Finds the UI components, sizes the keyboard layout and attaches the
     * numeric keyboard.
     * 
     * @param v The reference to the fragments root view for finding components.
     */
    private void setupFragment(View v) {
        pageHeading = v.findViewById(R.id.pageHeading);
        inputFieldHint = v.findViewById(R.id.inputFieldHint);
        updateMobileNumberContainer = v.findViewById(R.id.updateMobileNumberContainer);
        currentPasswordContainer = v.findViewById(R.id.currentPasswordContainer);
        currentMobileField = v.findViewById(R.id.currentMobileField);
        countryFlagIcon = v.findViewById(R.id.countryFlagIcon);
        countryMobileCode = v.findViewById(R.id.countryMobileCode);
        mobileNumberField = v.findViewById(R.id.mobileNumberField);
        mobileNumberErrorField = v.findViewById(R.id.mobileNumberErrorField);
        action_change_mobile_number = v.findViewById(R.id.action_change_mobile_number);
        otpVerificationContainer = v.findViewById(R.id.otpVerificationContainer);
        action_left = v.findViewById(R.id.action_left);
        action_right = v.findViewById(R.id.action_right);
        action_change_country_code = v.findViewById(R.id.action_change_country_code);
        otpFieldLabel = v.findViewById(R.id.otpFieldLabel);
        otpField = v.findViewById(R.id.otpField);
        otpTimer = v.findViewById(R.id.otpTimer);
        otpErrorField = v.findViewById(R.id.otpErrorField);
        action_re_send_otp = v.findViewById(R.id.action_re_send_otp);
        keyboardLayout = v.findViewById(R.id.keyboardLayout);
        RelativeLayout.LayoutParams keyboardLayoutLayoutParams = (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();
        // Sizes the keyboard area from a dimension resource.
        keyboardLayoutLayoutParams.height = (int) mActivity.getResources().getDimension(R.dimen.keyboard_background_image_height);
        keyboardView = v.findViewById(R.id.keyboardView);
        // Registers this fragment as the key listener, so every key press comes back through
        // onKeyClick.
        numericKeyboard = new KeyboardHelper(mActivity, this).requestKeyboard(KeyboardHelper.KB_NUMERIC);
        keyboardView.addView(numericKeyboard);
        progressBar = v.findViewById(R.id.progressBar);

        /* Check whether this screen was opened only for OTP verification */
        try {
            // A missing nav_type extra gives null, the equals call then throws, and the empty
            // catch leaves onlyOTP false.
            final Type navType = (Type) mActivity.getIntent().getSerializableExtra("nav_type");
            if (navType.equals(Type.nav_otp)) {
                onlyOTP = true;
            }
        } catch (Exception ignored) {
        }
    }

    /* Method to setup initial user interface for first launch */
    private void setupUI() {
        // Waits 100 ms before asking for focus, so the keyboard takes it once the returned view is
        // in place.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                numericKeyboard.requestFocus();
            }
        }, 100);

        inputFieldHint.setText(getString(R.string.enter_your_new_mobile_number));
        // When no number is saved, the current-number row is hidden instead of showing an empty
        // value.
        if (preferenceUtils.getUserMobileNumber().isEmpty()) {
            currentPasswordContainer.setVisibility(View.GONE);
        } else {
            currentMobileField.setText(preferenceUtils.getUserMobileNumber());
        }
        // Resend stays disabled until a countdown has run out.
        resendButtonFocusability(false);

        // OTP-only mode sets up the same panel state as successPopupClickListener, but reads the
        // stored number instead of the typed one.
        if (onlyOTP) {
            pageHeading.setText(getString(R.string.verify_mobile_number));
            action_right.setText(getText(R.string.action_done));
            action_change_country_code.setVisibility(View.GONE);
            action_change_mobile_number.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            updateMobileNumberContainer.setVisibility(View.GONE);
            otpVerificationContainer.setVisibility(View.VISIBLE);
            inputFieldHint.setText(getString(R.string.otpFieldhint));
            String storedMobileNumber = preferenceUtils.getUserMobileNumber();
            int mobileNumberLength = storedMobileNumber.length();
            String lastFourDigitsOfMobileNumber = "";
            if (mobileNumberLength > 0) {
                // Takes the last four characters, so a stored number "+919876543210" (length 13)
                // gives substring(9, 13) = "3210".
                lastFourDigitsOfMobileNumber = storedMobileNumber.substring(mobileNumberLength - 4, mobileNumberLength);
            }
            otpFieldLabel.setText(getString(R.string.otpHasSentToYourMobile) + lastFourDigitsOfMobileNumber + ". " +
                    getString(R.string.please_enter_the_same_here_to_verify));
            // The number field is still empty here, so requestAnOTP sends the stored number.
            requestAnOTP();
        }

    }

    /* Method to focus/un-focus the ReSend OTP Button */
    private void resendButtonFocusability(boolean focusable) {
        // The text colour shows the state: white when the button can be focused, black when it
        // cannot.
        if (focusable) {
            action_re_send_otp.setFocusable(true);
            action_re_send_otp.setTextColor(mActivity.getResources().getColor(R.color.white));
        } else {
            action_re_send_otp.setFocusable(false);
            action_re_send_otp.setTextColor(mActivity.getResources().getColor(R.color.black));
        }
    }

    /* Method to get list of Countries and set Mobile code for selected country to mobileCode field from PreferenceUtils */
    private void getCountryList() {
        String countryListJson = preferenceUtils.getCountryDetailsJson();
        // Reads the country list from preferences and picks the entry that matches the user's
        // saved country.
        List<Country> countryList = yuppFlixRequest.parseCountryJSONArray(countryListJson);

        int userCountryIndex = UtilsBase.getCountryObjectIndex(countryList, preferenceUtils.getCountry());
        Country userCountry = countryList.get(userCountryIndex);
        // The stored mobile code is later put in front of the typed digits when updating,
        // requesting and verifying, and when the verified number is saved.
        preferenceUtils.setMobileCode(userCountry.getMobileCode());
        // Shows the code with a leading plus sign, for example "+91" for a code of "91".
        countryMobileCode.setText("+" + userCountry.getMobileCode());
        Glide.with(getActivity()).load(userCountry.getFlagIcon()).into(countryFlagIcon);
    }

    /*
     * Method to assign onClick listener to Action Buttons.
     */
    private void setupListener() {
        // OnClick event Listener to the below views
        action_left.setOnClickListener(actionOnClickListener);
        // All five buttons share one listener, which switches on the view id.
        action_right.setOnClickListener(actionOnClickListener);
        action_change_country_code.setOnClickListener(actionOnClickListener);
        action_re_send_otp.setOnClickListener(actionOnClickListener);
        action_change_mobile_number.setOnClickListener(actionOnClickListener);
    }

    /**
     * Countdown timer with time period of 30 seconds and with 1 second count-down interval.
     *
     * Started when an OTP has been requested; enables the resend button when finished.
     */
    private CountDownTimer otpCountDownTimer = new CountDownTimer(30000, 1000) {

        // Called about once a second while the 30-second countdown runs.
        public void onTick(long millisUntilFinished) {
            // The result is whole seconds, so 9500 ms shows as 9 and 15000 ms as 15.
            int timeInSeconds = (int) millisUntilFinished / 1000;
            YuppLog.d(TAG, "#onTick:: " + timeInSeconds);
            String seconds = "";

            // Pads single digits, so 9 seconds reads "00:09" and 15 seconds reads "00:15"; the
            // timer never goes above 30, so minutes stay at 00.
            if (timeInSeconds < 10) {
                seconds = "00:0".concat(String.valueOf(timeInSeconds));
            } else {
                seconds = "00:"+String.valueOf(timeInSeconds);
            }
            otpTimer.setText(seconds);
        }

        public void onFinish() {
            // Only the finished countdown makes resend focusable again.
            resendButtonFocusability(true);
            otpTimer.setText("00:00");
        }
    };

    /**
     * On Click listener for UI components
     * <p>
     * {@link #action_re_send_otp} |
     * {@link #action_left} |
     * {@link #action_right} |
     * {@link #action_change_mobile_number} |
     * {@link #action_change_country_code} |
     */
    private View.OnClickListener actionOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_re_send_otp:
                    // Cancels the running countdown first; requestAnOTP disables resend again, and
                    // a successful request restarts the timer.
                    otpCountDownTimer.cancel();
                    requestAnOTP();
                    break;
                case R.id.action_left:
                    // Cancel simply closes the whole activity.
                    mActivity.finish();
                    break;
                case R.id.action_right:
                    if (otpVerificationContainer.getVisibility() == View.VISIBLE) {
                        // Verifies the code when the OTP panel is shown; otherwise the typed
                        // number is checked and submitted.
                        verifyOTP();
                    } else {
                        // Accepts 8 to 14 digits inclusive, so a 7-digit entry shows the error and
                        // the request is not sent.
                        if (mobileNumberField.getText().length() >= 8 && mobileNumberField.getText().length() <= 14) {
                            mobileNumberErrorField.setVisibility(View.INVISIBLE);
                            // The spinner stays visible until updateMobileNumberResponseListener
                            // hides it.
                            progressBar.setVisibility(View.VISIBLE);
                            YuppFlixRequest.createInstance(mActivity).updateMobileNumber(updateMobileNumberResponseListener, preferenceUtils.getMobileCode() + mobileNumberField.getText().toString());
                        } else {
                            mobileNumberErrorField.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case R.id.action_change_mobile_number:
                    // Goes back to the number panel: it stops the countdown, disables resend,
                    // clears the typed code and hides its error, while the typed number stays in
                    // place.
                    otpCountDownTimer.cancel();
                    resendButtonFocusability(false);
                    inputFieldHint.setText(getString(R.string.enter_your_new_mobile_number));
                    action_change_country_code.setVisibility(View.VISIBLE);
                    action_change_mobile_number.setVisibility(View.GONE);
                    pageHeading.setText(getString(R.string.change_mobile_number));
                    updateMobileNumberContainer.setVisibility(View.VISIBLE);
                    otpVerificationContainer.setVisibility(View.GONE);
                    otpField.setText("");
                    otpErrorField.setVisibility(View.INVISIBLE);
                    action_left.setText(getString(R.string.action_cancel));
                    action_right.setText(getText(R.string.action_next));
                    break;
                case R.id.action_change_country_code:
                    // Opens country selection; onResume then reloads the chosen country's code and
                    // flag.
                    NavigationUtil.instance(mActivity).navigateToCountrySelectionFragment();
                    break;
            }
        }
    };

    /**
     * Yupp Flix Response Listener to receive Success and Error Responses
     */
    private YuppFlixResponseListener updateMobileNumberResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object object, ArrayList arrayList) {
            progressBar.setVisibility(View.GONE);
            // The server's message is shown, and pressing the dialog button runs
            // successPopupClickListener to move on to the OTP panel.
            Utils.showCustomDialog(mActivity, R.drawable.ic_success, (String) object, successPopupClickListener);
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {
            progressBar.setVisibility(View.GONE);
            // The error dialog has no button listener, so the screen stays on the number panel.
            Utils.showCustomDialog(mActivity, R.drawable.ic_error, error.getMessage(), null);
        }
    };

    /**
     * On Click listener for Popup action buttons
     */
    private OnCustomButtonClickListener successPopupClickListener = new OnCustomButtonClickListener() {
        @Override
        public void onCustomButtonClicked(CustomButton actionClicked) {
            // Switches to the OTP panel, in the same way as the OTP-only branch of setupUI.
            pageHeading.setText(getString(R.string.verify_mobile_number));
            action_right.setText(getText(R.string.action_done));
            action_change_country_code.setVisibility(View.GONE);
            updateMobileNumberContainer.setVisibility(View.GONE);
            otpVerificationContainer.setVisibility(View.VISIBLE);
            inputFieldHint.setText(getString(R.string.otpFieldhint));
            action_change_mobile_number.setVisibility(View.VISIBLE);
            // Uses the typed number without the country code, so typing "9876543210" gives "3210"
            // in the label.
            String storedMobileNumber = mobileNumberField.getText().toString();
            int mobileNumberLength = storedMobileNumber.length();
            String lastFourDigitsOfMobileNumber = "";
            if (mobileNumberLength > 0) {
                lastFourDigitsOfMobileNumber = storedMobileNumber.substring(mobileNumberLength - 4, mobileNumberLength);
            }
            otpFieldLabel.setText(getString(R.string.otpHasSentToYourMobile) + lastFourDigitsOfMobileNumber + ". " +
                    getString(R.string.please_enter_the_same_here_to_verify));
            // Starts the countdown here; no new code request is sent from this callback.
            otpCountDownTimer.start();
        }
    };

    /**
     * Yupp Flix Response Listener to receive OTP
     */
    private YuppFlixResponseListener requestOTPResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object object, ArrayList arrayList) {
            // The countdown starts only after the server accepts the code request.
            otpCountDownTimer.start();
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {
            Utils.showCustomDialog(mActivity, R.drawable.ic_error, error.getMessage(), null);
        }
    };

    /**
     * Yupp Flix Response Listener to Verify OTP
     */
    private YuppFlixResponseListener verifyOTPResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object object, ArrayList arrayList) {
            progressBar.setVisibility(View.GONE);
            // Only a String equal to "success", ignoring case, counts; any other value just hides
            // the spinner and leaves the screen open.
            if (object instanceof String && ((String) object).equalsIgnoreCase("success")) {
                // Saved with the same code-plus-digits form that was sent to the server. In OTP-only
                // mode no number was typed and the stored one was verified, so it stays.
                if (mobileNumberField.length() > 0)
                    preferenceUtils.setUserMobileNumber(preferenceUtils.getMobileCode() + mobileNumberField.getText().toString());
                // Closes the activity once the number is verified.
                mActivity.finish();
            }
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {
            progressBar.setVisibility(View.GONE);
            // Codes 401 and NETWORK_ERROR are shown in a dialog. Every other error is shown
            // inline under the OTP field.
            if (error.getCode() == 401 || error.getCode() == Constants.NETWORK_ERROR) {
                Utils.showCustomDialog(mActivity, R.drawable.ic_error, error.getMessage(), null);
            } else {
                otpErrorField.setText(error.getMessage());
                otpErrorField.setVisibility(View.VISIBLE);
            }
        }
    };

    /* Method to request an OTP for the typed new mobile number, else for the currently saved one */
    private void requestAnOTP() {
        // Clears any earlier OTP error and disables resend while the request is made.
        otpErrorField.setVisibility(View.INVISIBLE);
        resendButtonFocusability(false);
        // A typed number goes in the same code-plus-digits form that verifyOTP checks it in.
        StringBuilder storedMobileNumber = new StringBuilder(mobileNumberField.length() > 0
                ? preferenceUtils.getMobileCode() + mobileNumberField.getText().toString() : preferenceUtils.getUserMobileNumber());
        // Removes only the first hyphen, so "12-345" becomes "12345" but "1-2-3" becomes "12-3".
        if (storedMobileNumber.indexOf("-") > -1) {
            storedMobileNumber.deleteCharAt(storedMobileNumber.indexOf("-"));
        }
        // The request result goes to requestOTPResponseListener, which starts the countdown on
        // success.
        YuppFlixRequest.createInstance(mActivity).requestAnOTP(requestOTPResponseListener, storedMobileNumber.toString());
    }

    /* Method to verify entered OTP */
    private void verifyOTP() {
        // An empty code shows the hint text as the error, and nothing is sent.
        if (otpField.length() < 1) {
            otpErrorField.setVisibility(View.VISIBLE);
            otpErrorField.setText(mActivity.getResources().getString(R.string.otpFieldhint));
        } else {
            otpErrorField.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // With no typed number, the stored number is verified after the same first-hyphen
            // removal used in requestAnOTP, so both calls send the same value.
            if (mobileNumberField.length() < 1) {
                StringBuilder storedMobileNumber = new StringBuilder(preferenceUtils.getUserMobileNumber());
                if (storedMobileNumber.indexOf("-") > -1) {
                    storedMobileNumber.deleteCharAt(storedMobileNumber.indexOf("-"));
                }
                YuppFlixRequest.createInstance(mActivity).verifyOTP(verifyOTPResponseListener, storedMobileNumber.toString(), otpField.getText().toString());
            } else {
                // Otherwise the code is checked against the stored country code plus the typed
                // digits, the same form used when requesting and saving.
                YuppFlixRequest.createInstance(mActivity).verifyOTP(verifyOTPResponseListener, preferenceUtils.getMobileCode() + mobileNumberField.getText().toString(), otpField.getText().toString());
            }
        }
    }

    @Override
    public void onKeyClick(Keyboard.Key clickedKey) {
        // Only the key's first code is read, to tell delete apart from digit keys.
        int pressedKey = clickedKey.codes[0];
        YuppLog.d(TAG, "#onKeyClick:: - " + pressedKey);
        switch (pressedKey) {
            case Keyboard.KEYCODE_DELETE:
                // Edits go to the field of whichever panel is visible; deleting in the OTP field
                // also hides any earlier OTP error.
                if (otpVerificationContainer.getVisibility() != View.VISIBLE) {
                    deleteCharacter(mobileNumberField);
                } else {
                    deleteCharacter(otpField);
                    otpErrorField.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                if (otpVerificationContainer.getVisibility() != View.VISIBLE) {
                    // Digits are appended with no length limit; the 8 to 14 check happens only
                    // when the right button is pressed.
                    setText(mobileNumberField, clickedKey.label);
                } else {
                    setText(otpField, clickedKey.label);
                }
                break;
        }
    }

    /**
     * Method to set the keyboard pressed character to focused UI text field
     *
     * @param focusedTextView {@link YuppTextView} to which the character to be appended.
     */
    private void setText(YuppTextView focusedTextView, CharSequence textToAppend) {
        String text = focusedTextView.getText().toString();
        // Appends the key label to the field's current text, so "98" plus "7" becomes "987".
        focusedTextView.setText(text + textToAppend);
    }

    /**
     * Method to delete the character from the focused {@link YuppTextView}
     *
     * @param focusedTextView {@link YuppTextView} to which the character to be deleted.
     */
    private void deleteCharacter(YuppTextView focusedTextView) {
        String text = focusedTextView.getText().toString();
        // An empty field is left unchanged, so delete on nothing does nothing.
        if (text.length() > 0)
            focusedTextView.setText(text.substring(0, text.length() - 1));
    }
}
