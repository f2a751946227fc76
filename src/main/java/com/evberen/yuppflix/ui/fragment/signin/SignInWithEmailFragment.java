/*
 * Runs a two-step sign-in screen that is driven by an on-screen keyboard instead of the system
 * input method. onCreateView binds the views, requests the "signin" package content and attaches
 * listeners. When that content arrives, setupUI fills the screen and restores any cached username.
 * The active step is tracked only by whether userNameFocusIndicator is visible: visible means the
 * username step with the email keyboard, otherwise the password step with the qwerty keyboard. Key
 * handling, validation and both action buttons all branch on that visibility, while callSignInAPI
 * blocks repeated sign-in requests until a response comes back.
 */
package com.evberen.yuppflix.ui.fragment.signin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.evberen.base.data.model.Country;
import com.evberen.base.data.model.PackageContent;
import com.evberen.base.data.model.UserResponse;
import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.data.remote.YuppFlixResponseListener;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.base.util.UtilsBase;
import com.evberen.base.util.YuppLog;
import com.evberen.keyboard.KeyboardHelper;
import com.evberen.yuppflix.BuildConfig;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.data.listener.OnCustomButtonClickListener;
import com.evberen.yuppflix.ui.activity.FragmentHelperActivity;
import com.evberen.yuppflix.ui.button.CustomButton;
import com.evberen.yuppflix.util.NavigationUtil;
import com.evberen.yuppflix.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the key listener for both keyboards and as the listener for the sign-in request;
 * package content is handled by a separate listener field.
 */
public class SignInWithEmailFragment extends Fragment implements KeyboardHelper.OnKeyClickListener, YuppFlixResponseListener {

    private final String TAG = "[YuppFlix_TV] : " + SignInWithEmailFragment.class.getSimpleName();

    private Activity mActivity;
    private Resources mResources;

    private RecyclerView emailKeyboard, qwertyKeyboard;
    private EditText userNameField;

    private YuppTextView inputFieldHint, userNameFieldLabel, passwordFieldLabel, userNameErrorField,
            passwordErrorField, passwordField, countryMobileCode;

    private AppCompatImageView userNameFocusIndicator, passwordFocusIndicator, countryFlagIcon;

    private CustomButton action_left, action_right, action_change_country_code, action_forget_password;
    private PreferenceUtils preferenceUtils;

    private CheckBox show_password_checkbox, remember_me_checkbox;

    // Variables to manipulate the keyboard height
    private RelativeLayout.LayoutParams keyboardLayoutLayoutParams;
    /**
     * Filled in onAttach from dimension resources and written into
     * keyboardLayoutLayoutParams.height whenever the email or qwerty keyboard is swapped in.
     */
    private int keyboardLayoutHeightWithEmailKeyboard, keyboardLayoutHeightWithoutEmailKeyboard;

    // Color Integers
    private int COLOR_WHITE, COLOR_MANATEE;

    // Fragment & Keyboard Layout
    private LinearLayout keyboardView;
    private RelativeLayout keyboardLayout;

    private FragmentHelperActivity mFragmentHelperActivity;

    /**
     * Both values are read from the fields just before makeLoginRequest; userName is also set when
     * moving to the password step, but it is overwritten at submit.
     */
    private String userName, userPassword;

    // "1" = sign in with email, "2" = sign in with mobile number
    private String signInWith = "1";

    /**
     * Set by the package content response; setupUI reads its title and its first feature for the
     * heading.
     */
    private PackageContent packageContent;

    private RelativeLayout countryCodeContainer;
    /**
     * Captured in setupUI and re-applied after every input type change, because changing the input
     * type can replace the field's typeface.
     */
    private Typeface passwordFieldTypeFace;

    /**
     * Cleared in makeLoginRequest and set again in both response callbacks, so a second press of
     * the sign-in action while a request is pending does nothing.
     */
    private boolean callSignInAPI = true;

    /**
     * Receives the package content requested in callAPI; only a PackageContent result triggers
     * setupUI, and any other response type is ignored.
     */
    private YuppFlixResponseListener signInPackageContentResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object packageContentObject, ArrayList arrayList) {
            YuppLog.d(TAG, "#onSuccessResponse");
            if (packageContentObject instanceof PackageContent) {
                packageContent = (PackageContent) packageContentObject;
                if (packageContent != null) {
                    // The views already exist at this point because callAPI is issued after
                    // setupFragment in onCreateView.
                    setupUI();
                }
            }
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {
            YuppLog.d(TAG, "#onErrorResponse:: " + error.getCode());
            // The dialog's button finishes the host activity, since the screen cannot set its
            // heading without the content.
            Utils.showCustomDialog(mActivity,
                    R.drawable.ic_error, error.getMessage(), new OnCustomButtonClickListener() {
                        @Override
                        public void onCustomButtonClicked(CustomButton actionClicked) {
                            mActivity.finish();
                        }
                    });
        }
    };


    /**
     * Caches the activity, its resources and the preferences, and computes both keyboard heights;
     * the cast fails with ClassCastException if the host is not a FragmentHelperActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        mResources = getResources();
        mFragmentHelperActivity = (FragmentHelperActivity) mActivity;
        preferenceUtils = PreferenceUtils.instance(mActivity);

        keyboardLayoutHeightWithEmailKeyboard = (int) mActivity.getResources().getDimension(R.dimen.keyboard_background_image_max_height);
        keyboardLayoutHeightWithoutEmailKeyboard = (int) mActivity.getResources().getDimension(R.dimen.keyboard_background_image_height);
    }

    /**
     * Below API 23 the platform does not call onAttach(Context), so the same setup is repeated
     * here; the version check keeps newer platforms from running it twice.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            mActivity = getActivity();
            mResources = getResources();
            mFragmentHelperActivity = (FragmentHelperActivity) mActivity;
            preferenceUtils = PreferenceUtils.instance(mActivity);

            keyboardLayoutHeightWithEmailKeyboard = (int) mActivity.getResources().getDimension(R.dimen.keyboard_background_image_max_height);
            keyboardLayoutHeightWithoutEmailKeyboard = (int) mActivity.getResources().getDimension(R.dimen.keyboard_background_image_height);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        YuppLog.d(TAG, "#onCreateView");

        View view = inflater.inflate(R.layout.fragment_signin_with_email, container, false);

        // Must run before callAPI and setupListener, because both use the views bound here.
        setupFragment(view);

        callAPI();

        setupListener();

        return view;
    }

    /**
     * Refreshes the country code and flag every time the fragment resumes, so a choice made in the
     * country selection screen shows up on return.
     */
    @Override
    public void onResume() {
        super.onResume();

        getCountryList();
    }

    /**
     * initialise widgets
     *
     * @param view the inflated fragment layout
     */
    private void setupFragment(View view) {

        userNameFocusIndicator = view.findViewById(R.id.userNameFocusIndicator);
        passwordFocusIndicator = view.findViewById(R.id.passwordFocusIndicator);

        inputFieldHint = view.findViewById(R.id.inputFieldHint);

        countryFlagIcon = view.findViewById(R.id.countryFlagIcon);
        countryCodeContainer = view.findViewById(R.id.countryCodeContainer);
        countryMobileCode = view.findViewById(R.id.countryMobileCode);


        userNameFieldLabel = view.findViewById(R.id.userNameFieldLabel);
        passwordFieldLabel = view.findViewById(R.id.passwordFieldLabel);

        userNameField = view.findViewById(R.id.userNameField);
        passwordField = view.findViewById(R.id.passwordField);

        userNameErrorField = view.findViewById(R.id.userNameErrorField);
        passwordErrorField = view.findViewById(R.id.passwordErrorField);

        action_left = view.findViewById(R.id.action_left);
        action_right = view.findViewById(R.id.action_right);
        action_change_country_code = view.findViewById(R.id.action_change_country_code);
        action_forget_password = view.findViewById(R.id.action_forget_password);

        keyboardLayout = view.findViewById(R.id.keyboardLayout);
        // Keeps a reference to the layout's own params object so that later height changes act on
        // it directly.
        keyboardLayoutLayoutParams = (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();

        keyboardView = view.findViewById(R.id.keyboardView);

        // Initialise Keyboards
        emailKeyboard = new KeyboardHelper(mActivity, this).requestKeyboard(KeyboardHelper.KB_EMAIL);
        // Only one keyboard is attached to keyboardView at a time; the action buttons swap them
        // with removeAllViews and addView.
        qwertyKeyboard = new KeyboardHelper(mActivity, this).requestKeyboard(KeyboardHelper.KB_QWERTY);

        keyboardView.addView(emailKeyboard);

        remember_me_checkbox = view.findViewById(R.id.remember_me_checkbox);
        show_password_checkbox = view.findViewById(R.id.show_password_checkbox);

        COLOR_WHITE = getResources().getColor(R.color.white);
        COLOR_MANATEE = getResources().getColor(R.color.manatee);
    }

    /**
     * Requests the content keyed "signin"; the result arrives in
     * signInPackageContentResponseListener, not in this fragment's own callbacks.
     */
    private void callAPI() {
        YuppFlixRequest.createInstance(mActivity).
                getPackageContent(signInPackageContentResponseListener,
                        "signin");
    }

    /**
     * Puts the screen into the username step's visual state, restores cached credentials, sets the
     * activity heading and hides its progress bar.
     */
    private void setupUI() {
        YuppLog.d(TAG, "#setupUI");
        emailKeyboard.requestFocus();

        // Hide country code for EMAIL
        countryCodeContainer.setVisibility(View.GONE);

        // Update input_field_title
        inputFieldHint.setText(getString(R.string.enter_your_email_or_mobile));

        // Textview title Color
        userNameFieldLabel.setTextColor(COLOR_WHITE);
        passwordFieldLabel.setTextColor(COLOR_MANATEE);

        // Hide Error Fields
        userNameErrorField.setVisibility(View.INVISIBLE);
        passwordErrorField.setVisibility(View.INVISIBLE);

        // Hide Actions
        action_change_country_code.setVisibility(View.GONE);
        show_password_checkbox.setVisibility(View.GONE);

        // check if username and password is cached
        if (preferenceUtils.getStringPreference("pref_key_cached_user_name").length() > 0) {
            userNameField.setText(preferenceUtils.getStringPreference("pref_key_cached_user_name"));
            remember_me_checkbox.setChecked(true);
        }
        if (preferenceUtils.getStringPreference("pref_key_cached_password").length() > 0) {
            passwordField.setText(preferenceUtils.getStringPreference("pref_key_cached_password"));
        }

        // Requires at least one feature in the package content; get(0) throws on an empty list.
        mFragmentHelperActivity.setHeading(packageContent.getTitle().getText(), packageContent.getFeatures().get(0).getText());
        mFragmentHelperActivity.hideProgressBar();

        // Store original Typeface.
        passwordFieldTypeFace = passwordField.getTypeface();
    }

    private void setupListener() {
        userNameField.addTextChangedListener(userNameTextWatcher);

        action_left.setOnClickListener(actionOnClickListener);
        action_right.setOnClickListener(actionOnClickListener);

        action_change_country_code.setOnClickListener(actionOnClickListener);
        action_forget_password.setOnClickListener(actionOnClickListener);

        show_password_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggle between visible and hidden password text
                int inputType = isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
                // For example, checking the box gives TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                // TYPE_CLASS_TEXT, and unchecking gives TYPE_TEXT_VARIATION_PASSWORD |
                // TYPE_CLASS_TEXT.
                passwordField.setInputType(inputType | InputType.TYPE_CLASS_TEXT);

                // Re-apply the original typeface after changing the input type.
                passwordField.setTypeface(passwordFieldTypeFace);
            }
        });

    }

    /**
     * Parses the country list stored as JSON in preferences and picks the entry matching the
     * stored country. It then saves that entry's mobile code, shows it with a leading "+", and
     * loads its flag through Glide. The lookup index must be valid for the parsed list.
     */
    private void getCountryList() {

        String countriesJSONString = preferenceUtils.getCountryDetailsJson();

        List<Country> countries = YuppFlixRequest.createInstance(mActivity).parseCountryJSONArray(countriesJSONString);

        int index = UtilsBase.getCountryObjectIndex(countries, preferenceUtils.getCountry());
        Country country = countries.get(index);

        preferenceUtils.setMobileCode(country.getMobileCode());
        countryMobileCode.setText("+" + country.getMobileCode());

        Glide.with(mActivity)
                .load(country.getFlagIcon())
                .into(countryFlagIcon);

    }

    /**
     * Switches between email and mobile sign-in on every edit of the username field.
     */
    private TextWatcher userNameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!s.toString().matches("[0-9/+]+")) {
                countryCodeContainer.setVisibility(View.GONE);
                signInWith = "1";
                action_change_country_code.setVisibility(View.GONE);
            } else {
                countryCodeContainer.setVisibility(View.VISIBLE);
                signInWith = "2";
                action_change_country_code.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Handles the four action buttons; left and right move between the two steps, and the right
     * action also submits on the password step.
     */
    private View.OnClickListener actionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // Action Cancel/Previous
                case R.id.action_left:
                    // On the username step, the left action leaves the screen by finishing the
                    // activity; otherwise it restores the username step's focus, keyboard, hint,
                    // labels and actions.
                    if (userNameFocusIndicator.getVisibility() == View.VISIBLE) {
                        mActivity.finish();
                    } else {
                        // Hide password Indicator & Show email indicator
                        userNameField.setBackgroundResource(R.drawable.text_field_background_focused);
                        passwordField.setBackgroundResource(R.drawable.text_field_background_normal);
                        passwordFocusIndicator.setVisibility(View.INVISIBLE);
                        userNameFocusIndicator.setVisibility(View.VISIBLE);

                        action_left.setText(getString(R.string.action_cancel));

                        // Update Keyboard
                        keyboardView.removeAllViews();
                        keyboardView.addView(emailKeyboard);
                        // Gives the layout the taller height used with the email keyboard.
                        keyboardLayoutLayoutParams.height = keyboardLayoutHeightWithEmailKeyboard;

                        // Update input_field_title
                        inputFieldHint.setText(getString(R.string.enter_your_email));

                        // Update Actions
                        action_right.setText(getText(R.string.action_next));
                        show_password_checkbox.setVisibility(View.GONE);

                        // Show Change Country Code
                        if (signInWith.equalsIgnoreCase("2"))
                            action_change_country_code.setVisibility(View.VISIBLE);

                        // Text Color
                        userNameFieldLabel.setTextColor(COLOR_WHITE);
                        passwordFieldLabel.setTextColor(COLOR_MANATEE);

                    }
                    break;

                //  Action Next/Sign In
                case R.id.action_right:
                    // Validation covers only the current step, so the username is checked on Next
                    // and the password on Sign In.
                    if (validateFields()) {
                        if (passwordFocusIndicator.getVisibility() == View.VISIBLE) {
                            userPassword = passwordField.getText().toString();

                            userName = userNameField.getText().toString();
                            // Prepends the stored mobile code without a "+". For example, code
                            // "44" and field "7700900123" give userName "447700900123".
                            if (signInWith.equalsIgnoreCase("2"))
                                userName = preferenceUtils.getMobileCode() + userName;

                            // Skips the request if one is already pending.
                            if(callSignInAPI)
                            {
                                makeLoginRequest();
                            }
                        } else {
                            // Moves to the password step by swapping in the qwerty keyboard,
                            // showing the password toggle and hiding the country code action.
                            userName = userNameField.getText().toString();

                            // Show passoword Indicator & Hide email indicator
                            userNameField.setBackgroundResource(R.drawable.text_field_background_normal);
                            passwordField.setBackgroundResource(R.drawable.text_field_background_focused);
                            passwordFocusIndicator.setVisibility(View.VISIBLE);
                            userNameFocusIndicator.setVisibility(View.INVISIBLE);

                            action_left.setText(getString(R.string.action_previous));

                            // Update Keyboard
                            keyboardView.removeAllViews();
                            keyboardView.addView(qwertyKeyboard);
                            show_password_checkbox.setVisibility(View.VISIBLE);
                            action_change_country_code.setVisibility(View.GONE);
                            // Gives the layout the shorter height used with the qwerty keyboard.
                            keyboardLayoutLayoutParams.height = keyboardLayoutHeightWithoutEmailKeyboard;

                            // Update input_field_title
                            inputFieldHint.setText(getString(R.string.enter_your_password));

                            // Update Actions
                            action_right.setText(getString(R.string.sing_in));

                            // Text Color
                            userNameFieldLabel.setTextColor(COLOR_MANATEE);
                            passwordFieldLabel.setTextColor(COLOR_WHITE);
                        }
                    }
                    break;

                // Action Change Country Code
                case R.id.action_change_country_code:
                    // Opens country selection; onResume then reloads the chosen code when this
                    // fragment returns.
                    NavigationUtil.instance(mActivity).navigateToCountrySelectionFragment();
                    break;

                // Action Forget Password
                case R.id.action_forget_password:
                    NavigationUtil.instance(mActivity).navigateToResetPassword();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Validates the field of the current step, showing an error background and message on failure.
     * On success it hides both error fields. Email mode checks the address format, and mobile mode
     * checks that the length lies between the resource bounds, with lengths equal to either bound
     * passing. The password step also checks length bounds but uses whatever text the error field
     * already holds.
     */
    private boolean validateFields() {

        if (userNameFocusIndicator.getVisibility() == View.VISIBLE) {
            // Validate Email
            if (signInWith.equalsIgnoreCase("1") && !UtilsBase.validateEmail(userNameField.getText().toString())) {
                userNameField.setBackgroundResource(R.drawable.text_field_background_error);
                userNameErrorField.setText(getString(R.string.errorWrongEmailField));
                userNameErrorField.setVisibility(View.VISIBLE);
                return false;

            }
            // Validate Mobile Number
            else if (signInWith.equalsIgnoreCase("2")) {
                String mobileNumber = userNameField.getText().toString();

                if (mobileNumber.length() < mResources.getInteger(R.integer.mobile_number_length_min) || mobileNumber.length() > mResources.getInteger(R.integer.mobile_number_length_max)) {
                    userNameField.setBackgroundResource(R.drawable.text_field_background_error);
                    userNameErrorField.setText(getString(R.string.error_valid_mobile_number));
                    userNameErrorField.setVisibility(View.VISIBLE);
                    return false;
                }

            }
        } else {
            // Password Length
            if (passwordField.getText().length() < mResources.getInteger(R.integer.password_length_min) ||
                    passwordField.getText().length() > mResources.getInteger(R.integer.password_length_max)) {
                passwordField.setBackgroundResource(R.drawable.text_field_background_error);
                passwordErrorField.setVisibility(View.VISIBLE);
                return false;
            }
        }

        // Reached only when the current step's check passed, so errors left over from earlier
        // attempts are cleared.
        userNameErrorField.setVisibility(View.INVISIBLE);
        passwordErrorField.setVisibility(View.INVISIBLE);

        return true;
    }

    /**
     * Applies a key from either keyboard to the field of the current step, decided by the username
     * indicator's visibility.
     */
    @Override
    public void onKeyClick(Keyboard.Key key) {
        // Only the key's primary code is considered.
        switch (key.codes[0]) {

            // Keys without an action
            case Keyboard.KEYCODE_SHIFT:
            case KeyboardHelper.KEY_CODE_SPECIAL_CHARACTER:
                break;
            // EMAIL SPECIAL CHARS: replace any existing domain part
            case KeyboardHelper.KEY_CODE_YAHOO_DOT_COM:
            case KeyboardHelper.KEY_CODE_GMAIL_DOT_COM:
            case KeyboardHelper.KEY_CODE_HOTMAIL_DOT_COM:
                String email = userNameField.getText().toString();
                if (email.lastIndexOf('@') > 0) {
                    userNameField.setText(email.substring(0, email.lastIndexOf('@')));
                }
                setText(userNameField, key.label);
                break;

            // COMMON KEYS
            // Delete
            case Keyboard.KEYCODE_DELETE:
                // Removes the last character of the current step's field; an empty field is left
                // as is.
                if (userNameFocusIndicator.getVisibility() == View.VISIBLE) {
                    deleteCharacter(userNameField);
                } else {
                    deleteCharacter(passwordField);
                }
                break;
            // Space
            case KeyboardHelper.KEY_CODE_SPACE:
                if (userNameFocusIndicator.getVisibility() == View.VISIBLE) {
                    setText(userNameField, " ");
                } else {
                    setText(passwordField, " ");
                }
                break;
            default:
                // Any other key appends its label to the current step's field.
                if (userNameFocusIndicator.getVisibility() == View.VISIBLE) {
                    setText(userNameField, key.label);
                } else {
                    setText(passwordField, key.label);
                }
                break;
        }
    }

    /**
     * Appends without moving a cursor; the password field is a YuppTextView, so its input goes
     * through this overload.
     */
    private void setText(YuppTextView title, CharSequence chars) {
        String s = title.getText().toString();
        title.setText(s + chars);
    }

    /**
     * Rewrites the whole text and then moves the selection to the end, because setText resets the
     * cursor and the next append or delete should act at the end.
     */
    private void setText(EditText editText, CharSequence chars) {
        String s = editText.getText().toString();
        editText.setText(s + chars);
        editText.setSelection(editText.getText().length());
    }

    /**
     * Delete a character from the TextView
     */
    private void deleteCharacter(YuppTextView title) {
        String s = title.getText().toString();
        if (s.length() > 0) {
            s = s.substring(0, s.length() - 1);
            title.setText(s);
        }
    }

    /**
     * Drops the last character when there is one, and always moves the selection to the end
     * afterwards.
     */
    private void deleteCharacter(EditText editText) {
        String s = editText.getText().toString();
        if (s.length() > 0) {
            s = s.substring(0, s.length() - 1);
            editText.setText(s);
        }
        editText.setSelection(editText.getText().length());
    }

    /**
     * Shows the activity's progress bar and clears callSignInAPI before sending the request, so
     * the result arrives in this fragment's onSuccessResponse or onErrorResponse.
     */
    private void makeLoginRequest() {
        ((FragmentHelperActivity) getActivity()).showProgressBar();
        callSignInAPI = false;
        YuppFlixRequest.createInstance(mActivity).
                doSignIn(this, signInWith, userName, userPassword);
    }

    /**
     * Handles only a UserResponse; any other type leaves the progress bar showing and
     * callSignInAPI false.
     */
    @Override
    public void onSuccessResponse(Object response, ArrayList arrayList) {

        if (response instanceof UserResponse) {

            // Reset the user consent values
            PreferenceUtils.instance(mActivity).setBooleanPreference("pref_key_is_user_consented", false);

            mFragmentHelperActivity.hideProgressBar();

            // Broadcasts capabilities only for the build flavor named here.
            if (BuildConfig.FLAVOR.equalsIgnoreCase("firetv")) {
                Utils.broadcastCapabilities(mActivity);
            }

            // Navigation is requested before the credential cache is written, and the cache writes
            // below still run afterwards.
            NavigationUtil.instance(mActivity).navigateToHome();

            // Caches the raw field text, not the userName with the mobile code prefix, so setupUI
            // restores exactly what was typed. The cached password is set to empty in both
            // branches.
            if (remember_me_checkbox.isChecked()) {
                preferenceUtils.setStringPreference("pref_key_cached_user_name", userNameField.getText().toString());
                preferenceUtils.setStringPreference("pref_key_cached_password", "");
            } else {
                preferenceUtils.setStringPreference("pref_key_cached_user_name", "");
                preferenceUtils.setStringPreference("pref_key_cached_password", "");
            }

            callSignInAPI = true;
        }
    }

    @Override
    public void onErrorResponse(com.evberen.base.data.model.Error error) {
        // A dialog with no button listener, unlike the package content error; it hides the
        // progress bar and re-enables sign-in so the user can retry.
        Utils.showCustomDialog(mActivity, R.drawable.ic_error, error.getMessage(), null);
        mFragmentHelperActivity.hideProgressBar();
        callSignInAPI = true;
    }


}
