/*
 * Runs a three-step password change (current, new, confirm) typed on an on-screen QWERTY keyboard.
 * The active step is kept only as which of the three focus indicator images is VISIBLE, and key
 * input, validation and both buttons branch on that. The right button validates the active step
 * and moves forward; on the confirm step it checks that the two new passwords match and sends the
 * update request. The left button steps back, or finishes the activity from the first step. The
 * request's listener hides the progress bar and either finishes the activity or shows an error
 * dialog.
 */
package com.evberen.yuppflix.ui.fragment.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.data.remote.YuppFlixResponseListener;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.util.YuppLog;
import com.evberen.keyboard.KeyboardHelper;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.button.CustomButton;
import com.evberen.yuppflix.util.Utils;

import java.util.ArrayList;

public class ChangePasswordFragment extends Fragment implements KeyboardHelper.OnKeyClickListener {

    private final String TAG = "[YuppFlix_TV] : "+ChangePasswordFragment.class.getSimpleName();
    private Activity mActivity;
    private AppCompatImageView currentPasswordFocusIndicator, newPasswordFocusIndicator, confirmPasswordFocusIndicator;
    private YuppTextView inputFieldHint, currentPasswordField, currentPasswordErrorField, newPasswordField,
            newPasswordErrorField, confirmPasswordField, confirmPasswordErrorField;
    private CustomButton action_left, action_right;
    private RelativeLayout keyboardLayout;
    private LinearLayout keyboardView;
    private RecyclerView qwertyKeyboard;

    private YuppFlixRequest yuppFlixRequest;
    private ProgressBar progressBar;

    private final int REQUEST_FOCUS_TO_CURRENT_PASSWORD = 1;
    private final int REQUEST_FOCUS_TO_NEW_PASSWORD = 2;
    private final int REQUEST_FOCUS_TO_CONFIRM_PASSWORD = 3;

    /**
     * On API 23 and later this overload runs and sets up the host activity and the request object
     * used to send the password update.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        yuppFlixRequest = YuppFlixRequest.createInstance(mActivity);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // In the platform Fragment, super.onAttach(Context) also calls this overload, so the guard
        // keeps newer APIs from creating the request object a second time; older APIs reach only
        // this overload.
        if (Build.VERSION.SDK_INT < 23) {
            mActivity = getActivity();
            yuppFlixRequest = YuppFlixRequest.createInstance(mActivity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View changePasswordFragmentView = inflater.inflate(R.layout.fragment_change_password, container, false);
        // setupFragment must run first, because setupUI, setupListener and the next line use the
        // views it binds.
        setupFragment(changePasswordFragmentView);
        setupUI();
        setupListener();
        // Hidden until a save request is sent; updatePasswordResponseListener hides it again.
        progressBar.setVisibility(View.GONE);

        return changePasswordFragmentView;
    }

    private void setupFragment(View changePasswordFragmentView) {
        currentPasswordFocusIndicator = (AppCompatImageView) changePasswordFragmentView.findViewById(R.id.currentPasswordFocusIndicator);
        newPasswordFocusIndicator = (AppCompatImageView) changePasswordFragmentView.findViewById(R.id.newPasswordFocusIndicator);
        confirmPasswordFocusIndicator = (AppCompatImageView) changePasswordFragmentView.findViewById(R.id.confirmPasswordFocusIndicator);
        inputFieldHint = (YuppTextView) changePasswordFragmentView.findViewById(R.id.inputFieldHint);
        currentPasswordField = (YuppTextView) changePasswordFragmentView.findViewById(R.id.currentPasswordField);
        currentPasswordErrorField = (YuppTextView) changePasswordFragmentView.findViewById(R.id.currentPasswordErrorField);
        newPasswordField = (YuppTextView) changePasswordFragmentView.findViewById(R.id.newPasswordField);
        newPasswordErrorField = (YuppTextView) changePasswordFragmentView.findViewById(R.id.newPasswordErrorField);
        confirmPasswordField = (YuppTextView) changePasswordFragmentView.findViewById(R.id.confirmPasswordField);
        confirmPasswordErrorField = (YuppTextView) changePasswordFragmentView.findViewById(R.id.confirmPasswordErrorField);
        action_left = (CustomButton) changePasswordFragmentView.findViewById(R.id.action_left);
        action_right = (CustomButton) changePasswordFragmentView.findViewById(R.id.action_right);

        keyboardLayout = (RelativeLayout) changePasswordFragmentView.findViewById(R.id.keyboardLayout);
        RelativeLayout.LayoutParams keyboardLayoutLayoutParams = (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();
        // The params object is changed in place with no setLayoutParams call, so this only takes
        // effect because it runs before the first layout pass.
        keyboardLayoutLayoutParams.height = (int)mActivity.getResources().getDimension(R.dimen.keyboard_background_image_height);
        keyboardView = (LinearLayout) changePasswordFragmentView.findViewById(R.id.keyboardView);
        // Passing this as the listener sends every key press on the built keyboard to onKeyClick.
        qwertyKeyboard = new KeyboardHelper(mActivity, this).requestKeyboard(KeyboardHelper.KB_QWERTY);
        keyboardView.addView(qwertyKeyboard);
        progressBar = (ProgressBar) changePasswordFragmentView.findViewById(R.id.progressBar);
    }

    private void setupUI() {
        // The focus request is posted 100 ms later so it runs after onCreateView has returned the
        // view, not while the view is still being built.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                qwertyKeyboard.requestFocus();
            }
        }, 100);
        inputFieldHint.setText(getString(R.string.enter_current_password));
    }

    private void setupListener() {
        action_left.setOnClickListener(actionOnClickListener);
        action_right.setOnClickListener(actionOnClickListener);
    }

    /**
     * Both buttons share this listener and are told apart by view id.
     */
    private View.OnClickListener actionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_left:
                    // Current step: cancel and close. New step: go back to current. Otherwise
                    // (confirm step): go back to new, reset the confirm field's look, and change
                    // the right label from save back to next.
                    if(currentPasswordFocusIndicator.getVisibility() == View.VISIBLE){
                        mActivity.finish();
                    }else if(newPasswordFocusIndicator.getVisibility() == View.VISIBLE){
                        requestFocus(REQUEST_FOCUS_TO_CURRENT_PASSWORD);
                    }else{
                        requestFocus(REQUEST_FOCUS_TO_NEW_PASSWORD);
                        confirmPasswordField.setBackgroundResource(R.drawable.text_field_background_normal);
                        confirmPasswordFocusIndicator.setVisibility(View.INVISIBLE);
                        action_right.setText(getString(R.string.action_next));
                    }
                    break;
                case R.id.action_right:
                    // isCurrentStepInvalid also shows or hides the error labels, so nothing moves
                    // forward while an error is showing.
                    if(!isCurrentStepInvalid()){
                        if(confirmPasswordFocusIndicator.getVisibility() == View.VISIBLE){
                            String newPassword = newPasswordField.getText().toString();
                            String confirmPassword = confirmPasswordField.getText().toString();
                            // This is the only place the match is checked; a mismatch shows the
                            // confirm error and sends no request.
                            if(newPassword.equals(confirmPassword)){
                                confirmPasswordErrorField.setVisibility(View.INVISIBLE);
                                progressBar.setVisibility(View.VISIBLE);
                                String currentPassword = currentPasswordField.getText().toString();

                                // Update user password
                                yuppFlixRequest.updateUserPassword(updatePasswordResponseListener, currentPassword, newPassword);
                            }else{
                                confirmPasswordErrorField.setVisibility(View.VISIBLE);
                            }
                        }else if(currentPasswordFocusIndicator.getVisibility() == View.VISIBLE) {
                            requestFocus(REQUEST_FOCUS_TO_NEW_PASSWORD);
                            currentPasswordFocusIndicator.setVisibility(View.INVISIBLE);
                            currentPasswordField.setBackgroundResource(R.drawable.text_field_background_normal);

                            action_left.setText(getString(R.string.action_previous));
                        }else{
                            requestFocus(REQUEST_FOCUS_TO_CONFIRM_PASSWORD);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Returns true when the active step's text fails its rule. Current and new passwords must be 6
     * to 10 characters inclusive: "abc12" (5) fails and "abcdef" (6) passes. New must also differ
     * from current, and confirm only needs one character. When it returns false, all three error
     * labels are hidden.
     */
    private boolean isCurrentStepInvalid() {
        boolean result;
        if(currentPasswordFocusIndicator.getVisibility() == View.VISIBLE &&
                (currentPasswordField.getText().length() < 6 ||
                currentPasswordField.getText().length() > 10)){
            currentPasswordErrorField.setVisibility(View.VISIBLE);
            result = true;
        }else if(newPasswordFocusIndicator.getVisibility() == View.VISIBLE){
            if(newPasswordField.getText().length() < 6 ||
                    newPasswordField.getText().length() > 10){
                // One label shows two different messages, so its text is set each time before it
                // is shown.
                newPasswordErrorField.setText(getString(R.string.error_valid_password));
                newPasswordErrorField.setVisibility(View.VISIBLE);
                result = true;
            }else if(newPasswordField.getText().toString().equals(currentPasswordField.getText().toString())){
                newPasswordErrorField.setText(getString(R.string.errorNewPasswordShouldNotSame));
                newPasswordErrorField.setVisibility(View.VISIBLE);
                result = true;
            }else{
                result = false;
            }
        }else if(confirmPasswordFocusIndicator.getVisibility() == View.VISIBLE){
            if(confirmPasswordField.getText().length() < 1){
                confirmPasswordErrorField.setVisibility(View.VISIBLE);
                result = true;
            }else{
                result = false;
            }
        }else{
            result = false;
        }

        if(!result){
            currentPasswordErrorField.setVisibility(View.INVISIBLE);
            newPasswordErrorField.setVisibility(View.INVISIBLE);
            confirmPasswordErrorField.setVisibility(View.INVISIBLE);
        }

        return(result);
    }

    /**
     * Updates the hint, indicator, field background and button labels for the target step. Each
     * case only updates the target and the field it replaces, and callers hide or reset the rest.
     */
    private void requestFocus(int requestFocusTo) {
        switch (requestFocusTo){
            case REQUEST_FOCUS_TO_CURRENT_PASSWORD:
                inputFieldHint.setText(getString(R.string.enter_current_password));

                currentPasswordFocusIndicator.setVisibility(View.VISIBLE);
                currentPasswordField.setBackgroundResource(R.drawable.text_field_background_focused);

                newPasswordFocusIndicator.setVisibility(View.INVISIBLE);
                newPasswordField.setBackgroundResource(R.drawable.text_field_background_normal);

                action_left.setText(getString(R.string.action_cancel));
                break;
            // The other indicators are left as they are: the current-to-new caller hides the
            // current indicator, and the back-from-confirm caller hides the confirm indicator.
            case REQUEST_FOCUS_TO_NEW_PASSWORD:
                inputFieldHint.setText(getString(R.string.enter_new_password));

                newPasswordFocusIndicator.setVisibility(View.VISIBLE);
                newPasswordField.setBackgroundResource(R.drawable.text_field_background_focused);
                break;
            case REQUEST_FOCUS_TO_CONFIRM_PASSWORD:
                // Already ensured by isCurrentStepInvalid on the normal path. If it fails, only a
                // toast is shown and the step stays on new.
                if(newPasswordField.length() < 6){
                    Toast.makeText(mActivity, getString(R.string.errorPasswordLengthField), Toast.LENGTH_SHORT).show();
                }else{
                    inputFieldHint.setText(getString(R.string.enter_your_re_password));

                    confirmPasswordFocusIndicator.setVisibility(View.VISIBLE);
                    confirmPasswordField.setBackgroundResource(R.drawable.text_field_background_focused);

                    newPasswordFocusIndicator.setVisibility(View.INVISIBLE);
                    newPasswordField.setBackgroundResource(R.drawable.text_field_background_normal);

                    action_right.setText(getString(R.string.action_save));
                }
                break;
        }
    }

    @Override
    public void onKeyClick(Keyboard.Key clickedKey) {
        // Only the key's first code is used to decide what the key does.
        int keyCode = clickedKey.codes[0];
        YuppLog.d(TAG, "#onKeyClick");
        switch (keyCode) {
            // The special-character key is ignored.
            case KeyboardHelper.KEY_CODE_SPECIAL_CHARACTER:
                break;
            // Delete and the default case check the indicators in the same order, so input always
            // goes to the single visible step's field.
            case Keyboard.KEYCODE_DELETE:
                if(currentPasswordFocusIndicator.getVisibility() == View.VISIBLE){
                    deleteCharacter(currentPasswordField);
                } else if(newPasswordFocusIndicator.getVisibility() == View.VISIBLE){
                    deleteCharacter(newPasswordField);
                } else if(confirmPasswordFocusIndicator.getVisibility() == View.VISIBLE){
                    deleteCharacter(confirmPasswordField);
                }
                break;
            // The space key appends a literal space.
            case KeyboardHelper.KEY_CODE_SPACE:
                if(currentPasswordFocusIndicator.getVisibility() == View.VISIBLE){
                    setText(currentPasswordField, " ");
                } else if(newPasswordFocusIndicator.getVisibility() == View.VISIBLE){
                    setText(newPasswordField, " ");
                } else if(confirmPasswordFocusIndicator.getVisibility() == View.VISIBLE){
                    setText(confirmPasswordField, " ");
                }
                break;
            // Any other key appends its label. No length limit applies here; the 6 to 10 rule is
            // only checked when moving forward.
            default:
                if(currentPasswordFocusIndicator.getVisibility() == View.VISIBLE){
                    setText(currentPasswordField, clickedKey.label);
                } else if(newPasswordFocusIndicator.getVisibility() == View.VISIBLE){
                    setText(newPasswordField, clickedKey.label);
                } else if(confirmPasswordFocusIndicator.getVisibility() == View.VISIBLE){
                    setText(confirmPasswordField, clickedKey.label);
                }

        }
    }

    /**
     * Appends to the shown text rather than replacing it, which is how typing builds up the
     * password one key at a time.
     */
    private void setText(YuppTextView focusedTextView, CharSequence textToAppend) {
        String existingText= focusedTextView.getText().toString();

        focusedTextView.setText(existingText+textToAppend);
    }

    private void deleteCharacter(YuppTextView focusedTextView) {
        String existingText= focusedTextView.getText().toString();

        // Deleting from an empty field does nothing, so substring never gets a negative end index.
        if (existingText.length()>0){
            focusedTextView.setText(existingText.substring(0, existingText.length() - 1));
        }

    }

    /**
     * On success the response object is cast to String and shown in a toast, then the activity
     * closes. On error the fragment stays on the confirm step with the typed values kept, so
     * saving can be tried again.
     */
    private YuppFlixResponseListener updatePasswordResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object objectResponse, ArrayList customObjects) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(mActivity, (String) objectResponse, Toast.LENGTH_SHORT).show();
            mActivity.finish();
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {
            progressBar.setVisibility(View.GONE);
            Utils.showCustomDialog(mActivity, R.drawable.ic_error, error.getMessage(),null);
        }
    };
}
