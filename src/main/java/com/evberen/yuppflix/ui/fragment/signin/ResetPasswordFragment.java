/*
 * Runs a three-step forgot-password flow driven by an on-screen keyboard. In step one the user
 * types an email address, which is checked and sent with requestOTP. This fragment is the response
 * listener, and a success dialog moves the screen to the OTP step, which has a numeric keyboard
 * and a countdown. The right action then opens the new-password step with a qwerty keyboard and a
 * re-enter field. The left action goes back one step, or finishes the activity from the first
 * step. fragment_step is the shared state both actions read, and the host must be a
 * FragmentHelperActivity because it is cast to one.
 */
package com.evberen.yuppflix.ui.fragment.signin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.data.remote.YuppFlixResponseListener;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.base.util.UtilsBase;
import com.evberen.base.util.YuppLog;
import com.evberen.keyboard.KeyboardHelper;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.data.listener.OnCustomButtonClickListener;
import com.evberen.yuppflix.ui.activity.FragmentHelperActivity;
import com.evberen.yuppflix.ui.button.CustomButton;
import com.evberen.yuppflix.util.Utils;

import java.util.ArrayList;

public class ResetPasswordFragment extends Fragment implements KeyboardHelper.OnKeyClickListener, YuppFlixResponseListener {

    //<editor-fold desc="VARIABLE DECLARATION">
    private final String TAG = "[YuppFlix_TV] : " + ResetPasswordFragment.class.getSimpleName();

    private Activity mActivity;
    private PreferenceUtils preferenceUtils;

    private RelativeLayout keyboardLayout;
    private RelativeLayout.LayoutParams keyboardLayoutLayoutParams;
    /**
     * Pixel heights for keyboardLayout: the taller one while the email keyboard is shown, the
     * other for the numeric and qwerty keyboards; switchSteps copies one of them into
     * keyboardLayoutLayoutParams.
     */
    private int keyboardLayoutHeightWithEmailKeyboard, keyboardLayoutHeightWithoutEmailKeyboard;

    private YuppTextView inputFieldHint;
    private CustomButton action_left;
    private CustomButton action_right;
    private LinearLayout keyboardView;
    private RecyclerView qwertyKeyboard;
    private RecyclerView numericKeyboard;
    private RecyclerView emailKeyboard;

    private AppCompatImageView firstFieldFocusIndicator;
    private YuppTextView firstInputFieldLabel, firstInputField, firstInputErrorField;

    private LinearLayout otpActionContainer;
    private YuppTextView otpTimer;
    private CustomButton action_re_send_otp;
    private CustomButton action_voice_call;

    private LinearLayout reEnterPasswordContainer;
    private AppCompatImageView reEnterPasswordFocusIndicator;
    private YuppTextView reEnterPasswordField, reEnterPasswordErrorField;

    /**
     * Step ids compared against fragment_step; only switchSteps changes fragment_step, so the
     * screen starts in the email step.
     */
    private final int STEP_ENTER_EMAIL = 1;
    private final int STEP_OTP_VERIFICATION = 2;
    private final int STEP_RESET_PASSWORD = 3;
    private int fragment_step = STEP_ENTER_EMAIL;

    /**
     * Read from the field on the right action in the email step, passed to the OTP request, and
     * written back into the field when returning to step one, since the other steps clear that
     * field.
     */
    private String enteredEmailAddress;
    //</editor-fold>

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mActivity = getActivity();
        preferenceUtils = PreferenceUtils.instance(mActivity);

        // getDimension converts the resource to pixels as a float, and the int cast drops the
        // fraction.
        keyboardLayoutHeightWithEmailKeyboard = (int) mActivity.getResources().getDimension(R.dimen.keyboard_background_image_max_height);
        keyboardLayoutHeightWithoutEmailKeyboard = (int) mActivity.getResources().getDimension(R.dimen.keyboard_background_image_height);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 the platform Fragment's onAttach(Context) calls this overload through super,
        // so the check keeps the setup from running twice; below 23 the platform calls only this
        // overload.
        if (android.os.Build.VERSION.SDK_INT < 23) {
            this.mActivity = getActivity();
            preferenceUtils = PreferenceUtils.instance(mActivity);

            keyboardLayoutHeightWithEmailKeyboard = (int) mActivity.getResources().getDimension(R.dimen.keyboard_background_image_max_height);
            keyboardLayoutHeightWithoutEmailKeyboard = (int) mActivity.getResources().getDimension(R.dimen.keyboard_background_image_height);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        YuppLog.d(TAG, "#onCreateView");
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_forget_password, container, false);

        // Views must be bound before setupUI and setupListener run, since both dereference the
        // fields filled here.
        setupFragment(view);

        setupUI();
        setupListener();

        return view;
    }

    private void setupFragment(View v) {
        inputFieldHint = (YuppTextView) v.findViewById(R.id.inputFieldHint);
        action_left = (CustomButton) v.findViewById(R.id.action_left);
        action_right = (CustomButton) v.findViewById(R.id.action_right);

        keyboardLayout = (RelativeLayout) v.findViewById(R.id.keyboardLayout);
        // The same params object is kept and later changed by switchSteps, so height changes reach
        // the view that owns it.
        keyboardLayoutLayoutParams = (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();
        keyboardView = (LinearLayout) v.findViewById(R.id.keyboardView);
        // Each keyboard gets its own helper with this fragment as key listener, so keys from any
        // of the three reach onKeyClick; only the email keyboard is attached at first, to match
        // step one.
        emailKeyboard = new KeyboardHelper(mActivity, this).requestKeyboard(KeyboardHelper.KB_EMAIL);
        qwertyKeyboard = new KeyboardHelper(mActivity, this).requestKeyboard(KeyboardHelper.KB_QWERTY);
        numericKeyboard = new KeyboardHelper(mActivity, this).requestKeyboard(KeyboardHelper.KB_NUMERIC);
        keyboardView.addView(emailKeyboard);

        firstFieldFocusIndicator = (AppCompatImageView) v.findViewById(R.id.firstFieldFocusIndicator);
        firstInputFieldLabel = (YuppTextView) v.findViewById(R.id.firstInputFieldLabel);
        firstInputField = (YuppTextView) v.findViewById(R.id.firstInputField);
        firstInputErrorField = (YuppTextView) v.findViewById(R.id.firstInputErrorField);

        otpActionContainer = (LinearLayout) v.findViewById(R.id.otpActionContainer);
        otpTimer = (YuppTextView) v.findViewById(R.id.otpTimer);
        action_re_send_otp = (CustomButton) v.findViewById(R.id.action_re_send_otp);
        action_voice_call = (CustomButton) v.findViewById(R.id.action_voice_call);

        reEnterPasswordContainer = (LinearLayout) v.findViewById(R.id.reEnterPasswordContainer);
        reEnterPasswordFocusIndicator = (AppCompatImageView) v.findViewById(R.id.reEnterPasswordFocusIndicator);
        reEnterPasswordField = (YuppTextView) v.findViewById(R.id.reEnterPasswordField);
        reEnterPasswordErrorField = (YuppTextView) v.findViewById(R.id.reEnterPasswordErrorField);
    }

    private void setupUI() {
        YuppLog.d(TAG, "#setupUI");

        emailKeyboard.requestFocus();

        inputFieldHint.setText(getString(R.string.enter_your_email));
        firstInputErrorField.setVisibility(View.INVISIBLE);

        // OTP and password parts start hidden; the re-send and voice-call buttons stay invisible
        // until the countdown finishes.
        otpActionContainer.setVisibility(View.GONE);
        action_re_send_otp.setVisibility(View.INVISIBLE);
        action_voice_call.setVisibility(View.INVISIBLE);

        reEnterPasswordContainer.setVisibility(View.GONE);
        reEnterPasswordErrorField.setVisibility(View.INVISIBLE);

        ((FragmentHelperActivity) mActivity).setHeading(mActivity.getString(R.string.forget_password), mActivity.getString(R.string.email_will_be_sent_to_id));
        ((FragmentHelperActivity) mActivity).hideProgressBar();
    }

    private void setupListener() {
        action_left.setOnClickListener(actionOnClickListener);
        action_right.setOnClickListener(actionOnClickListener);
    }

    private View.OnClickListener actionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Going back: password step to OTP step, OTP step to email step, and from the email
            // step the activity is finished.
            switch (v.getId()) {
                case R.id.action_left:
                    if (fragment_step == STEP_RESET_PASSWORD) {
                        switchSteps(STEP_OTP_VERIFICATION);
                    } else if (fragment_step == STEP_OTP_VERIFICATION) {
                        switchSteps(STEP_ENTER_EMAIL);
                    } else {
                        mActivity.finish();
                    }
                    break;
                case R.id.action_right:
                    if(fragment_step == STEP_ENTER_EMAIL){
                        // An empty entry shows the error text and the error background; a badly
                        // formed address shows only the error text; a valid one hides the error
                        // and requests an OTP. The step itself changes only after the success
                        // dialog is closed.
                        enteredEmailAddress = firstInputField.getText().toString();
                        if (enteredEmailAddress.length() < 1) {
                            firstInputErrorField.setVisibility(View.VISIBLE);
                            firstInputField.setBackgroundResource(R.drawable.text_field_background_error);
                        } else if (!UtilsBase.validateEmail(enteredEmailAddress)) {
                            firstInputErrorField.setVisibility(View.VISIBLE);
                        } else {
                            firstInputErrorField.setVisibility(View.INVISIBLE);
                            requestOTP();
                        }
                    }else if(fragment_step == STEP_OTP_VERIFICATION){
                        // From the OTP step the right action moves straight on to the password
                        // step; in the password step it has no branch and does nothing.
                        switchSteps(STEP_RESET_PASSWORD);
                    }
                    break;
            }
        }
    };

    private void switchSteps(int step){
        switch (step){
            case STEP_ENTER_EMAIL:
                firstInputField.setText(enteredEmailAddress);
                // Only one keyboard is attached at a time, so the old one is removed before the
                // step's keyboard is added; each case below does the same.
                keyboardView.removeAllViews();
                keyboardView.addView(emailKeyboard);
                keyboardLayoutLayoutParams.height = keyboardLayoutHeightWithEmailKeyboard;
                inputFieldHint.setText(getString(R.string.enter_your_email));
                firstInputFieldLabel.setText(getString(R.string.user_email_label));
                otpActionContainer.setVisibility(View.INVISIBLE);
                // Stops the countdown of the OTP step left behind, as STEP_RESET_PASSWORD does.
                otpCountDownTimer.cancel();
                fragment_step = STEP_ENTER_EMAIL;
                break;
            case STEP_OTP_VERIFICATION:
                // Clears the field so OTP digits start from empty; the email address stays in
                // enteredEmailAddress.
                firstInputField.setText("");
                keyboardView.removeAllViews();
                keyboardView.addView(numericKeyboard);
                keyboardLayoutLayoutParams.height = keyboardLayoutHeightWithoutEmailKeyboard;
                inputFieldHint.setText(getString(R.string.enter_otp));
                firstInputFieldLabel.setText(getString(R.string.enter_otp_label));
                otpActionContainer.setVisibility(View.VISIBLE);
                // Shown only in the password step, which this step is also reached back from.
                reEnterPasswordContainer.setVisibility(View.GONE);
                // The countdown starts on every entry to this step, including coming back from the
                // password step.
                otpCountDownTimer.start();
                fragment_step = STEP_OTP_VERIFICATION;
                break;
            case STEP_RESET_PASSWORD:
                firstInputField.setText("");
                keyboardView.removeAllViews();
                keyboardView.addView(qwertyKeyboard);
                keyboardLayoutLayoutParams.height = keyboardLayoutHeightWithoutEmailKeyboard;
                inputFieldHint.setText(getString(R.string.enter_your_password));
                firstInputFieldLabel.setText(getString(R.string.enter_new_password));
                otpActionContainer.setVisibility(View.INVISIBLE);
                otpCountDownTimer.cancel();
                reEnterPasswordContainer.setVisibility(View.VISIBLE);
                fragment_step = STEP_RESET_PASSWORD;
                break;
        }
    }

    /**
     * Runs 31 seconds, ticking about once a second, so the display starts near 00:30 and counts
     * down.
     */
    private CountDownTimer otpCountDownTimer = new CountDownTimer(31000, 1000) {
        public void onTick(long millisUntilFinished) {
            // The cast applies to millisUntilFinished before the division. For example, 9500 ms
            // gives 9 and shows "00:09", while 30999 ms gives 30 and shows "00:30".
            int second = (int) millisUntilFinished / 1000;
            YuppLog.d(TAG, "#onTick:: " + second);
            String otpTime;
            if (second < 10) {
                otpTime = "00:0" + second;
            } else {
                otpTime = "00:" + second;
            }
            otpTimer.setText(otpTime);
        }

        public void onFinish() {
            // Only a finish that finds re-send still invisible shows both buttons and sets the
            // display to 00:00.
            if (action_re_send_otp.getVisibility() == View.INVISIBLE) {
                action_re_send_otp.setVisibility(View.VISIBLE);
                action_voice_call.setVisibility(View.VISIBLE);
                otpTimer.setText("00:00");
            }
        }
    };

    private void requestOTP() {
        ((FragmentHelperActivity) mActivity).showProgressBar();
        // The progress bar stays up until onSuccessResponse or onErrorResponse on this fragment
        // hides it.
        YuppFlixRequest.createInstance(mActivity).requestResetPasswordOTP(this, enteredEmailAddress);
    }

    @Override
    public void onKeyClick(Keyboard.Key clickedKey) {
        // Only the key's first code picks the action.
        int keyCode = clickedKey.codes[0];
        switch (keyCode) {
            case Keyboard.KEYCODE_DELETE:
                deleteCharacter(firstInputField);
                break;
            // Shift and the special-character key leave the text unchanged.
            case Keyboard.KEYCODE_SHIFT:
                //clicked on shift button
                break;
            case KeyboardHelper.KEY_CODE_SPECIAL_CHARACTER:
                break;
            case KeyboardHelper.KEY_CODE_SPACE:
                setText(firstInputField, " ");
                break;
            default:
                // Every other key appends its label. All typing goes into firstInputField,
                // whichever step is showing.
                setText(firstInputField, clickedKey.label);
                break;
        }
    }

    /**
     * Sets the text in given TextView
     *
     * @param focusedTextView  Text view selected
     * @param textToAppend Text to append
     */
    private void setText(YuppTextView focusedTextView, CharSequence textToAppend) {
        String existingText = focusedTextView.getText().toString();
        // Appends rather than replaces: "ab" plus "c" gives "abc".
        String updatedText = existingText + textToAppend;
        focusedTextView.setText(updatedText);
    }

    /**
     * Deletes one character from existing text
     *
     * @param focusedTextView Text view selected
     */
    private void deleteCharacter(YuppTextView focusedTextView) {
        String existingText = focusedTextView.getText().toString();
        // Delete on an empty field leaves it unchanged instead of calling substring with a
        // negative end.
        if (existingText.length() > 0) {
            String updatedText = existingText.substring(0, existingText.length() - 1);
            focusedTextView.setText(updatedText);
        }
    }

    @Override
    public void onSuccessResponse(Object dataResponse, ArrayList listResponse) {
        ((FragmentHelperActivity) mActivity).hideProgressBar();
        // The success payload is cast to String, so it must be a String message. Closing the
        // dialog goes on to the OTP step.
        Utils.showCustomDialog(mActivity, R.drawable.ic_success, (String) dataResponse, new OnCustomButtonClickListener() {
            @Override
            public void onCustomButtonClicked(CustomButton actionClicked) {
                switchSteps(STEP_OTP_VERIFICATION);
            }
        });
    }

    @Override
    public void onErrorResponse(com.evberen.base.data.model.Error error) {
        ((FragmentHelperActivity) mActivity).hideProgressBar();
        // After an error the dialog finishes the activity when it is dismissed through its
        // button.
        Utils.showCustomDialog(mActivity, R.drawable.ic_error, error.getMessage(), onCustomButtonClickListener);
    }

    /**
     * Shared by the error dialog, so any failed request ends the screen once the dialog button is
     * pressed.
     */
    private OnCustomButtonClickListener onCustomButtonClickListener = new OnCustomButtonClickListener() {
        @Override
        public void onCustomButtonClicked(CustomButton actionClicked) {
            mActivity.finish();
        }
    };
}
