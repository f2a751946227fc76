/*
 * Runs a three-step sign-up form: email, then mobile number, then password. Text is typed on
 * in-app keyboards, not the system one. No variable holds the current step: it is whichever of the
 * three focus indicator images is visible, and key handling, validation and the left and right
 * buttons all branch on that. onCreateView binds the views, requests the sign-up package content
 * whose answer fills the heading, and wires the listeners, while onResume fills the country
 * dialling code and flag from stored preferences. The right button validates the current step,
 * then either moves on or, at the password step, sends the sign-up request, whose success opens
 * the OTP screen.
 */
package com.evberen.yuppflix.ui.fragment.signup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evberen.base.data.model.Country;
import com.evberen.base.data.model.Feature;
import com.evberen.base.data.model.PackageContent;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.model.UserResponse;
import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.data.remote.YuppFlixResponseListener;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.base.util.UtilsBase;
import com.evberen.base.util.YuppLog;
import com.evberen.keyboard.KeyboardHelper;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.analytics.YFLocalytics;
import com.evberen.yuppflix.data.listener.OnCustomButtonClickListener;
import com.evberen.yuppflix.ui.activity.FragmentHelperActivity;
import com.evberen.yuppflix.ui.button.CustomButton;
import com.evberen.yuppflix.util.NavigationUtil;
import com.evberen.yuppflix.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SignUpFragment extends Fragment implements KeyboardHelper.OnKeyClickListener {
    private final String TAG = SignUpFragment.class.getSimpleName();
    /**
     * Request codes for moveFocusTo; each one selects the field, keyboard and button states for
     * one step.
     */
    private final int REQUEST_FOCUS_TO_EMAIL = 1;
    private final int REQUEST_FOCUS_TO_MOBILE_NUMBER = 2;
    private final int REQUEST_FOCUS_TO_PASSWORD = 3;
    private Activity mActivity;
    private PackageContent packageContent;
    private FragmentHelperActivity mFragmentHelperActivity;
    private Resources mResources;
    private PreferenceUtils preferenceUtils;
    private YuppFlixRequest yuppFlixRequest;
    /**
     * Sent with the sign-up request. It starts true and only follows the promotional checkbox once
     * that checkbox's checked state changes.
     */
    private boolean sendPromotions = true;
    private LinearLayout promotional_term_layout;
    /**
     * The visibility of these three indicators is the form's step state. moveFocusTo shows one,
     * the step methods hide the one being left, and every handler tests them in email, mobile,
     * password order.
     */
    private AppCompatImageView emailFocusIndicator;
    private AppCompatImageView mobileNumberFocusIndicator;
    private AppCompatImageView passwordFocusIndicator;
    private RelativeLayout countryCodeContainer;
    private YuppTextView countryMobileCode;
    private AppCompatImageView countryFlagIcon;
    private YuppTextView inputFieldHint;
    private YuppTextView emailFieldLabel;
    private EditText emailField;
    private YuppTextView mobileNumberFieldLabel;
    private YuppTextView mobileNumberField;
    private YuppTextView passwordFieldLabel;
    private YuppTextView passwordField;
    private CustomButton action_left;
    private CustomButton action_right;
    private CustomButton action_change_country_code;
    private CustomButton action_sign_in;
    private RelativeLayout keyboardLayout;
    private LinearLayout keyboardView;
    private RecyclerView emailKeyboard;
    private RecyclerView qwertyKeyboard;
    private RecyclerView numericKeyboard;
    private YuppTextView emailErrorField;
    private YuppTextView mobileNumberErrorField;
    private YuppTextView passwordErrorField;
    /**
     * Label colours resolved once in setupFragment: white marks the active step's label, manatee
     * the other two.
     */
    private int COLOR_MANATEE;
    private int COLOR_WHITE;
    private CheckBox promotional_term_checkbox;
    private CheckBox show_password_checkbox;
    private TextView promotional_term;
    private TextView privacy_policy_hyper_link;
    private TextView cookie_policy_hyper_link;
    private TextView terms_condition_hyper_link;
    /**
     * Pixel heights read from dimension resources at attach time. moveFocusTo gives the keyboard
     * area the larger one with the email keyboard and the smaller one with the numeric keyboard.
     */
    private int keyboardLayoutHeightWithEmailKeyboard;
    private int keyboardLayoutHeightWithoutEmailKeyboard;
    /**
     * The layout's own params object, kept so moveFocusTo can change the keyboard area's height
     * for each step.
     */
    private RelativeLayout.LayoutParams keyboardLayoutLayoutParams;
    /**
     * Receives the package content requested in onCreateView. Only a PackageContent result leads
     * to setupUI; any other object is ignored.
     */
    private YuppFlixResponseListener signUpPackageContentResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object response, ArrayList arrayList) {
            if (response instanceof PackageContent) {
                packageContent = (PackageContent) response;
                setupUI();
            }
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error response) {
            YuppLog.d(TAG, "#onErrorResponse:: " + response.getCode());
            // A failed load leaves the form without its heading, so the error dialog's button
            // closes the whole activity rather than just the dialog.
            Utils.showCustomDialog(mActivity, R.drawable.ic_error, response.getMessage(), new OnCustomButtonClickListener() {
                @Override
                public void onCustomButtonClicked(CustomButton actionClicked) {
                    mActivity.finish();
                }
            });
        }
    };

    /**
     * One-time setup from the host activity. The host must be a FragmentHelperActivity or the cast
     * fails with a ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        mResources = getResources();
        mFragmentHelperActivity = (FragmentHelperActivity) mActivity;
        preferenceUtils = PreferenceUtils.instance(mActivity);
        yuppFlixRequest = YuppFlixRequest.createInstance(mActivity);
        keyboardLayoutHeightWithEmailKeyboard = (int) mActivity.getResources().getDimension(R.dimen.keyboard_background_image_max_height);
        keyboardLayoutHeightWithoutEmailKeyboard = (int) mActivity.getResources().getDimension(R.dimen.keyboard_background_image_height);
    }

    /**
     * Repeats the same setup only below API 23, where the platform does not call the Context
     * overload. On newer versions both callbacks fire, and the version check keeps the setup from
     * running twice.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mActivity = getActivity();
            mResources = getResources();
            mFragmentHelperActivity = (FragmentHelperActivity) mActivity;
            preferenceUtils = PreferenceUtils.instance(mActivity);
            yuppFlixRequest = YuppFlixRequest.createInstance(mActivity);
            keyboardLayoutHeightWithEmailKeyboard = (int) mActivity.getResources().getDimension(R.dimen.keyboard_background_image_max_height);
            keyboardLayoutHeightWithoutEmailKeyboard = (int) mActivity.getResources().getDimension(R.dimen.keyboard_background_image_height);
        }
    }

    /**
     * Order matters here: setupFragment must bind the views before the request whose answer calls
     * setupUI, and before setupListener attaches listeners to those views.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup, container, false);
        // Appends this screen's event name to the stored event-flow string and tracks the whole
        // path. For example, a stored flow "A" becomes "A" followed by the event constant, and
        // that longer string is saved back for the next screen.
        String trackingEvent = preferenceUtils.getStringPreference("pref_key_localytics_event_flow");
        trackingEvent += YFLocalytics.EVENT_CREATE_EVBEREN_ACCOUNT;
        preferenceUtils.setStringPreference("pref_key_localytics_event_flow", trackingEvent);
        YFLocalytics.getInstance().trackEvent(trackingEvent);
        setupFragment(view);
        getPackageContent();
        setupListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume rather than once, so the dialling code and flag follow any change
        // to the stored country, such as one made after the change-country-code button.
        getCountryList();
    }

    private void getPackageContent() {
        // The answer comes back through signUpPackageContentResponseListener, which calls setupUI.
        yuppFlixRequest.getPackageContent(signUpPackageContentResponseListener, "signup");
    }

    private void setupFragment(View view) {
        promotional_term_layout = (LinearLayout) view.findViewById(R.id.promotional_term_layout);
        emailFocusIndicator = (AppCompatImageView) view.findViewById(R.id.emailFocusIndicator);
        mobileNumberFocusIndicator = (AppCompatImageView) view.findViewById(R.id.mobileNumberFocusIndicator);
        passwordFocusIndicator = (AppCompatImageView) view.findViewById(R.id.passwordFocusIndicator);
        countryFlagIcon = (AppCompatImageView) view.findViewById(R.id.countryFlagIcon);
        inputFieldHint = (YuppTextView) view.findViewById(R.id.inputFieldHint);
        countryCodeContainer = (RelativeLayout) view.findViewById(R.id.countryCodeContainer);
        countryMobileCode = (YuppTextView) view.findViewById(R.id.countryMobileCode);
        emailFieldLabel = (YuppTextView) view.findViewById(R.id.emailFieldLabel);
        emailField = (EditText) view.findViewById(R.id.emailField);
        mobileNumberFieldLabel = (YuppTextView) view.findViewById(R.id.mobileNumberFieldLabel);
        mobileNumberField = (YuppTextView) view.findViewById(R.id.mobileNumberField);
        passwordFieldLabel = (YuppTextView) view.findViewById(R.id.passwordFieldLabel);
        passwordField = (YuppTextView) view.findViewById(R.id.passwordField);
        emailErrorField = (YuppTextView) view.findViewById(R.id.emailErrorField);
        mobileNumberErrorField = (YuppTextView) view.findViewById(R.id.mobileNumberErrorField);
        passwordErrorField = (YuppTextView) view.findViewById(R.id.passwordErrorField);
        promotional_term = (TextView) view.findViewById(R.id.promotional_term);
        promotional_term_checkbox = (CheckBox) view.findViewById(R.id.promotional_term_checkbox);
        show_password_checkbox = (CheckBox) view.findViewById(R.id.show_password_checkbox);
        privacy_policy_hyper_link = (TextView) view.findViewById(R.id.privacy_policy_hyper_link);
        cookie_policy_hyper_link = (TextView) view.findViewById(R.id.cookie_policy_hyper_link);
        terms_condition_hyper_link = (TextView) view.findViewById(R.id.terms_condition_hyper_link);
        action_left = (CustomButton) view.findViewById(R.id.action_left);
        action_right = (CustomButton) view.findViewById(R.id.action_right);
        action_change_country_code = (CustomButton) view.findViewById(R.id.action_change_country_code);
        action_sign_in = (CustomButton) view.findViewById(R.id.action_sign_in);
        keyboardLayout = (RelativeLayout) view.findViewById(R.id.keyboardLayout);
        // The same params object stays attached to the keyboard layout, so moveFocusTo changes its
        // height in place.
        keyboardLayoutLayoutParams = (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();
        keyboardView = (LinearLayout) view.findViewById(R.id.keyboardView);
        // Each keyboard gets its own KeyboardHelper, and all three report key presses to this
        // fragment's onKeyClick. Only one keyboard is attached to keyboardView at a time.
        emailKeyboard = new KeyboardHelper(mActivity, this).requestKeyboard(KeyboardHelper.KB_EMAIL);
        qwertyKeyboard = new KeyboardHelper(mActivity, this).requestKeyboard(KeyboardHelper.KB_QWERTY);
        numericKeyboard = new KeyboardHelper(mActivity, this).requestKeyboard(KeyboardHelper.KB_NUMERIC);
        // The email keyboard goes in first, matching the email hint and white email label that
        // setupUI shows.
        keyboardView.addView(emailKeyboard);
        COLOR_WHITE = getResources().getColor(R.color.white);
        COLOR_MANATEE = getResources().getColor(R.color.manatee);
    }

    private void setupUI() {
        // The answer may come after the user has left the screen: nothing is left to set up then.
        if (!isAdded()) {
            return;
        }
        emailKeyboard.requestFocus();
        // The heading is the step-one string, a space and the content title. The subheading takes
        // the first feature's text, so the response must carry at least one feature or get(0)
        // throws.
        mFragmentHelperActivity.setHeading(getString(R.string.step_one_of_three) + " " + packageContent.getTitle().getText(), ((Feature) packageContent.getFeatures().get(0)).getText());
        inputFieldHint.setText(getString(R.string.enter_your_email));
        // The country code button and the show-password box belong to later steps; moveFocusTo
        // shows them again when those steps are reached.
        action_change_country_code.setVisibility(View.INVISIBLE);
        show_password_checkbox.setVisibility(View.INVISIBLE);
        mFragmentHelperActivity.hideProgressBar();
        emailFieldLabel.setTextColor(COLOR_WHITE);
        mobileNumberFieldLabel.setTextColor(COLOR_MANATEE);
        passwordFieldLabel.setTextColor(COLOR_MANATEE);
        // Draws the four link texts in their unfocused styling; their focus listeners redraw them
        // as focus moves.
        promotionalTermTextFocused(false);
        privacyPolicyURLFocused(false);
        cookiePolicyURLFocused(false);
        termsConditionURLFocused(false);
    }

    /**
     * Rebuilds the promotional text on every focus change. A clickable span runs from "terms." to
     * the end of the text, and a colour span covers just "terms.": bloodOrange when focused, the
     * default terms colour otherwise. The resource must contain "terms.", since indexOf would
     * return -1 and setSpan rejects a negative start.
     */
    private void promotionalTermTextFocused(boolean isSelected) {
        String promotionalTermString = getResources().getString(R.string.accept_promotional_term);
        SpannableString promotionalTermSpannableString = new SpannableString(promotionalTermString);
        // The span's onClick does nothing; taps are handled by the view's OnClickListener set in
        // setupListener.
        ClickableSpan termAndConditionClick = new ClickableSpan() {
            @Override
            public void onClick(View view) {
            }
        };
        String terms = "terms.";
        int termsLength = terms.length();
        int termsIndex = promotionalTermString.indexOf(terms);
        // For a text ending in "these terms.", the clickable span starts at the "t" of "terms."
        // and ends at the full length. Both spans then end at the same place. If more text
        // followed "terms.", it would be clickable but not coloured.
        promotionalTermSpannableString.setSpan(termAndConditionClick, termsIndex, promotionalTermString.length(), 0);
        if (isSelected) {
            promotionalTermSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bloodOrange)), termsIndex, termsIndex + termsLength, 0);
        } else {
            promotionalTermSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_default_color)), termsIndex, termsIndex + termsLength, 0);
        }
        promotional_term.setText(promotionalTermSpannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * Builds the fixed text ", Privacy Policy and " with the privacy_policy string styled inside
     * it. That string must occur in the fixed text, or indexOf gives -1 and setSpan throws.
     */
    private void privacyPolicyURLFocused(boolean isSelected) {
        SpannableString privacyPolicySpannableString = new SpannableString(", Privacy Policy and ");
        // The unfocused span turns the underline off. The focused one keeps ClickableSpan's
        // default drawing, which underlines the link.
        ClickableSpan defaultTermAndConditionSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
            }
        };
        ClickableSpan focusedTermAndConditionSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }

            @Override
            public void onClick(View view) {
            }
        };
        String privacyPolicy = getResources().getString(R.string.privacy_policy);
        int privacyPolicyLength = privacyPolicy.length();
        int privacyPolicyIndex = privacyPolicySpannableString.toString().indexOf(privacyPolicy);
        // Both branches apply the same bloodOrange colour, so focus only swaps which clickable
        // span is used, that is, whether the words are underlined.
        if (isSelected) {
            privacyPolicySpannableString.setSpan(focusedTermAndConditionSpan, privacyPolicyIndex, privacyPolicyIndex + privacyPolicyLength, 0);
            privacyPolicySpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bloodOrange)), privacyPolicyIndex, privacyPolicyIndex + privacyPolicyLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            privacyPolicySpannableString.setSpan(defaultTermAndConditionSpan, privacyPolicyIndex, privacyPolicyIndex + privacyPolicyLength, 0);
            privacyPolicySpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bloodOrange)), privacyPolicyIndex, privacyPolicyIndex + privacyPolicyLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        privacy_policy_hyper_link.setText(privacyPolicySpannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * Same focus styling as the privacy link, but applied to the whole cookie_policy string rather
     * than a substring, so no lookup can fail here.
     */
    private void cookiePolicyURLFocused(boolean isSelected) {

        String cookiePolicyString = getResources().getString(R.string.cookie_policy);
        SpannableString cookiePolicySpannableString = new SpannableString(cookiePolicyString);
        ClickableSpan defaultTermAndConditionSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
            }
        };
        ClickableSpan focusedTermAndConditionSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);

            }

            @Override
            public void onClick(View view) {
            }
        };
        if (isSelected) {
            cookiePolicySpannableString.setSpan(focusedTermAndConditionSpan, 0, cookiePolicyString.length(), 0);
            cookiePolicySpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bloodOrange)), 0, cookiePolicyString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            cookiePolicySpannableString.setSpan(defaultTermAndConditionSpan, 0, cookiePolicyString.length(), 0);
            cookiePolicySpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bloodOrange)), 0, cookiePolicyString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        cookie_policy_hyper_link.setText(cookiePolicySpannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * Same scheme for the terms and conditions string, spanning its full length.
     */
    private void termsConditionURLFocused(boolean isSelected) {
        String termsConditionString = getResources().getString(R.string.terms_and_conditions);
        SpannableString termsConditionSpannableString = new SpannableString(termsConditionString);
        ClickableSpan defaultTermAndConditionSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
            }
        };
        ClickableSpan focusedTermAndConditionSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }

            @Override
            public void onClick(View view) {
            }
        };
        if (isSelected) {
            termsConditionSpannableString.setSpan(focusedTermAndConditionSpan, 0, termsConditionString.length(), 0);
            termsConditionSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bloodOrange)), 0, termsConditionString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            termsConditionSpannableString.setSpan(defaultTermAndConditionSpan, 0, termsConditionString.length(), 0);
            termsConditionSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bloodOrange)), 0, termsConditionString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        terms_condition_hyper_link.setText(termsConditionSpannableString, TextView.BufferType.SPANNABLE);
    }


    /**
     * Attaches one shared click listener to the four action buttons; the listener tells them apart
     * by view id.
     */
    private void setupListener() {
        action_left.setOnClickListener(actionOnClickListener);
        action_right.setOnClickListener(actionOnClickListener);
        action_change_country_code.setOnClickListener(actionOnClickListener);
        action_sign_in.setOnClickListener(actionOnClickListener);
        // Mirrors the checkbox into sendPromotions, which is read when the sign-up request is
        // built.
        promotional_term_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    sendPromotions = true;
                } else {
                    sendPromotions = false;
                }
            }
        });
        // Focus changes restyle the text. A click opens a dialog showing the promotional_term
        // string, with only a close button and no callback.
        promotional_term.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                promotionalTermTextFocused(hasFocus);
            }
        });

        promotional_term.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.showCustomDialogWithoutImage(mActivity, (getString(R.string.promotional_term)), getString(R.string.action_close), null);
            }
        });

        // Toggles between visible and masked password input, both in the text class.
        show_password_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                int inputType;
                if (b) {
                    inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                } else {
                    inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD;
                }
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT | inputType);
                // setInputType can switch a password field to a monospace face, so the mobile
                // field's typeface is copied back to keep the two fields' fonts alike.
                passwordField.setTypeface(mobileNumberField.getTypeface());
            }
        });
        // Each link follows the same pattern: focus restyles it through its Focused method, and a
        // click shows the matching URL string in a dialog with a close button.
        privacy_policy_hyper_link.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                privacyPolicyURLFocused(hasFocus);
            }
        });
        privacy_policy_hyper_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.showCustomDialogWithoutImage(mActivity, (getString(R.string.privacy_url)), getString(R.string.action_close), null);
            }
        });
        cookie_policy_hyper_link.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                cookiePolicyURLFocused(hasFocus);
            }
        });
        cookie_policy_hyper_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.showCustomDialogWithoutImage(mActivity, (getString(R.string.cookie_url)), getString(R.string.action_close), null);
            }
        });
        terms_condition_hyper_link.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                termsConditionURLFocused(hasFocus);
            }
        });
        terms_condition_hyper_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.showCustomDialogWithoutImage(mActivity, (getString(R.string.term_condition_url)), getString(R.string.action_close), null);
            }
        });
    }

    /**
     * Shared handler for the four action buttons. The left and right cases read the visible focus
     * indicator to learn the current step.
     */
    private View.OnClickListener actionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.action_sign_in:
                    // Records the path as the stored flow plus ">" and the button's label. It is
                    // tracked together with the stored country as an attribute.
                    String trackingEvent = preferenceUtils.getStringPreference("pref_key_localytics_event_flow");
                    trackingEvent += ">" + action_sign_in.getText().toString();
                    preferenceUtils.setStringPreference("pref_key_localytics_event_flow", trackingEvent);
                    HashMap<String, String> analyticsAttributes = new HashMap<String, String>();
                    analyticsAttributes.put(YFLocalytics.ATTRIBUTE_COUNTRY, preferenceUtils.getCountry());
                    YFLocalytics.getInstance().trackEvent(trackingEvent, analyticsAttributes);
                    // Opens sign-in and finishes the helper activity, so going back does not
                    // return to this form.
                    NavigationUtil.instance(mActivity).navigateToSignIn(false);
                    mFragmentHelperActivity.finish();
                    break;
                case R.id.action_left:
                    // At the email step the left button reads cancel and closes the activity; at
                    // later steps it goes back one step.
                    if (emailFocusIndicator.getVisibility() == View.VISIBLE) {
                        mActivity.finish();
                    } else {
                        performClickOnActionLeft();
                    }
                    break;
                case R.id.action_right:
                    // Nothing happens unless the current step validates. At the password step the
                    // request is sent; otherwise the form moves to the next step.
                    if (validateFields()) {
                        if (passwordFocusIndicator.getVisibility() == View.VISIBLE) {
                            mFragmentHelperActivity.showProgressBar();
                            // The mobile number sent is the stored dialling code followed directly
                            // by the typed digits, with no plus sign; for example, code "44" and
                            // "7700900123" give "447700900123". The answer goes to
                            // signUpUserResponseListener, which hides the progress bar shown here.
                            YuppFlixRequest.createInstance(mActivity)
                                    .signUpUser(signUpUserResponseListener, emailField.getText().toString(), passwordField.getText().toString(), preferenceUtils.getMobileCode() + mobileNumberField.getText().toString(), "1", sendPromotions);
                        } else {
                            performClickOnActionRight();
                        }

                    }
                    break;
                case R.id.action_change_country_code:
                    // The country picked there reaches this form through getCountryList when the
                    // fragment resumes.
                    NavigationUtil.instance(mActivity).navigateToCountrySelectionFragment();
                    break;
            }
        }
    };

    /**
     * Handles the sign-up answer. Both consent preferences are written on any success callback,
     * before the type check; only a UserResponse moves on to the OTP step.
     */
    private YuppFlixResponseListener signUpUserResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object response, ArrayList arrayList) {
            mFragmentHelperActivity.hideProgressBar();
            PreferenceUtils.instance(mActivity).setBooleanPreference("pref_key_is_user_consented", false);
            PreferenceUtils.instance(mActivity).setBooleanPreference("pref_key_is_user_consented_for_cookie", true);
            if (response instanceof UserResponse) {
                ((FragmentHelperActivity) mActivity).addFragment(Type.nav_otp);
            }
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error response) {
            // On failure the form stays on the password step with its input intact, and the
            // server's message is shown in a dialog with no callback.
            mFragmentHelperActivity.hideProgressBar();
            Utils.showCustomDialog(mActivity, R.drawable.ic_error, response.getMessage(), null);
        }
    };

    /**
     * Finds the stored country in the stored country JSON and saves its dialling code, which the
     * sign-up request later puts in front of the mobile number.
     */
    private void getCountryList() {
        String countryListJSON = preferenceUtils.getCountryDetailsJson();
        List<Country> countryList = yuppFlixRequest.parseCountryJSONArray(countryListJSON);
        int indexOfUserCountry = UtilsBase.getCountryObjectIndex(countryList, preferenceUtils.getCountry());
        Country userCountryObject = countryList.get(indexOfUserCountry);
        preferenceUtils.setMobileCode(userCountryObject.getMobileCode());
        // Set mobile code to the field
        countryMobileCode.setText("+" + userCountryObject.getMobileCode());
        // Load the flag icon
        Glide.with(mActivity).load(userCountryObject.getFlagIcon()).into(countryFlagIcon);
    }

    /**
     * Steps back one field and is only reached when the email indicator is hidden. From the mobile
     * step it returns to email and shows the promotional terms again; otherwise the step is
     * password and it returns to mobile.
     */
    private void performClickOnActionLeft() {
        // Move focus to the Email TextField
        if (mobileNumberFocusIndicator.getVisibility() == View.VISIBLE) {
            moveFocusTo(REQUEST_FOCUS_TO_EMAIL);
            mobileNumberField.setBackgroundResource(R.drawable.text_field_background_normal);
            mobileNumberFocusIndicator.setVisibility(View.INVISIBLE);
            promotional_term_layout.setVisibility(View.VISIBLE);
            emailFieldLabel.setTextColor(COLOR_WHITE);
            mobileNumberFieldLabel.setTextColor(COLOR_MANATEE);
            passwordFieldLabel.setTextColor(COLOR_MANATEE);


        }

        // Move focus to the Mobile Number TextField
        else {
            moveFocusTo(REQUEST_FOCUS_TO_MOBILE_NUMBER);
            passwordField.setBackgroundResource(R.drawable.text_field_background_normal);
            passwordFocusIndicator.setVisibility(View.INVISIBLE);
            inputFieldHint.setText(getString(R.string.enter_your_mobile));
            emailFieldLabel.setTextColor(COLOR_MANATEE);
            mobileNumberFieldLabel.setTextColor(COLOR_WHITE);
            passwordFieldLabel.setTextColor(COLOR_MANATEE);
        }
        // Both back paths land on a step before password, so the right button goes back to next.
        // All error messages are cleared because the step has changed.
        action_right.setText(getText(R.string.action_next));
        emailErrorField.setVisibility(View.INVISIBLE);
        mobileNumberErrorField.setVisibility(View.INVISIBLE);
        passwordErrorField.setVisibility(View.INVISIBLE);
    }

    /**
     * Steps forward one field after validateFields has passed. Each branch hides the old
     * indicator, since every handler tests indicators in email, mobile, password order and a
     * still-visible email indicator would win over the new step.
     */
    private void performClickOnActionRight() {
        // Move focus to the Mobile Number TextField
        if (emailFocusIndicator.getVisibility() == View.VISIBLE) {
            emailFocusIndicator.setVisibility(View.INVISIBLE);
            emailField.setBackgroundResource(R.drawable.text_field_background_normal);
            action_left.setText(getString(R.string.action_previous));
            moveFocusTo(REQUEST_FOCUS_TO_MOBILE_NUMBER);
            inputFieldHint.setText(getString(R.string.enter_your_mobile));
            // The promotional terms are shown only at the email step; performClickOnActionLeft
            // restores them.
            promotional_term_layout.setVisibility(View.GONE);
            emailFieldLabel.setTextColor(COLOR_MANATEE);
            mobileNumberFieldLabel.setTextColor(COLOR_WHITE);
            passwordFieldLabel.setTextColor(COLOR_MANATEE);

        }

        // Move focus to the Password TextField
        else if (mobileNumberFocusIndicator.getVisibility() == View.VISIBLE) {
            moveFocusTo(REQUEST_FOCUS_TO_PASSWORD);
            inputFieldHint.setText(getString(R.string.enter_your_password));
            mobileNumberField.setBackgroundResource(R.drawable.text_field_background_normal);
            mobileNumberFocusIndicator.setVisibility(View.INVISIBLE);
            // The password step uses the qwerty keyboard; the keyboard area keeps the height set
            // for the numeric one.
            keyboardView.removeAllViews();
            keyboardView.addView(qwertyKeyboard);
            emailFieldLabel.setTextColor(COLOR_MANATEE);
            mobileNumberFieldLabel.setTextColor(COLOR_MANATEE);
            passwordFieldLabel.setTextColor(COLOR_WHITE);
        }
    }

    /**
     * Shows the target step's indicator, focused background and keyboard, and sets the buttons for
     * that step. It does not hide the indicator of the step being left, except that the password
     * case also hides the mobile one, so callers hide the rest.
     */
    private void moveFocusTo(int requestFocusTo) {
        switch (requestFocusTo) {
            case REQUEST_FOCUS_TO_EMAIL:
                emailField.setBackgroundResource(R.drawable.text_field_background_focused);
                inputFieldHint.setText(getString(R.string.enter_your_email));
                keyboardView.removeAllViews();
                keyboardView.addView(emailKeyboard);
                // Only the email keyboard gets the taller keyboard area; the mobile case sets the
                // shorter height.
                keyboardLayoutLayoutParams.height = keyboardLayoutHeightWithEmailKeyboard;
                action_left.setText(getString(R.string.action_cancel));
                emailFocusIndicator.setVisibility(View.VISIBLE);
                action_change_country_code.setVisibility(View.INVISIBLE);
                break;

            case REQUEST_FOCUS_TO_MOBILE_NUMBER:
                mobileNumberField.setBackgroundResource(R.drawable.text_field_background_focused);
                mobileNumberFocusIndicator.setVisibility(View.VISIBLE);
                keyboardView.removeAllViews();
                keyboardView.addView(numericKeyboard);
                keyboardLayoutLayoutParams.height = keyboardLayoutHeightWithoutEmailKeyboard;
                action_change_country_code.setVisibility(View.VISIBLE);
                show_password_checkbox.setVisibility(View.INVISIBLE);
                break;

            case REQUEST_FOCUS_TO_PASSWORD:
                passwordField.setBackgroundResource(R.drawable.text_field_background_focused);
                passwordFocusIndicator.setVisibility(View.VISIBLE);
                mobileNumberFocusIndicator.setVisibility(View.INVISIBLE);
                // At the password step the right button becomes the sign-up action;
                // performClickOnActionLeft resets it to next.
                action_right.setText(getString(R.string.sing_up));
                action_change_country_code.setVisibility(View.INVISIBLE);
                show_password_checkbox.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Checks only the current step, found from the first visible indicator in email, mobile,
     * password order. A failure marks that field with its error text and error background and
     * returns false. A pass clears all three error texts and returns true. With no indicator
     * visible it also returns true.
     */
    private boolean validateFields() {
        boolean valid = false;
        if (emailFocusIndicator.getVisibility() == View.VISIBLE && !UtilsBase.validateEmail(emailField.getText().toString())) {
            emailErrorField.setVisibility(View.VISIBLE);
            emailField.setBackgroundResource(R.drawable.text_field_background_error);
        } else if (mobileNumberFocusIndicator.getVisibility() == View.VISIBLE && (mobileNumberField.length() > mResources.getInteger(R.integer.mobile_number_length_max) || mobileNumberField.length() < mResources.getInteger(R.integer.mobile_number_length_min))) {
            mobileNumberErrorField.setVisibility(View.VISIBLE);
            mobileNumberField.setBackgroundResource(R.drawable.text_field_background_error);
        } else if (passwordFocusIndicator.getVisibility() == View.VISIBLE && (passwordField.getText().length() < mResources.getInteger(R.integer.password_length_min) || passwordField.getText().length() > mResources.getInteger(R.integer.password_length_max))) {
            passwordErrorField.setVisibility(View.VISIBLE);
            passwordField.setBackgroundResource(R.drawable.text_field_background_error);
        } else {
            emailErrorField.setVisibility(View.INVISIBLE);
            mobileNumberErrorField.setVisibility(View.INVISIBLE);
            passwordErrorField.setVisibility(View.INVISIBLE);
            valid = true;
        }
        return valid;
    }

    /**
     * Routes each key from the three keyboards by its first code into the field of the current
     * step, using the same indicator order as the rest of the fragment.
     */
    @Override
    public void onKeyClick(Keyboard.Key key) {
        int primaryCode = key.codes[0];
        switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE:
                if (emailFocusIndicator.getVisibility() == View.VISIBLE) {
                    deleteCharacter(emailField);
                } else if (mobileNumberFocusIndicator.getVisibility() == View.VISIBLE) {
                    deleteCharacter(mobileNumberField);
                } else if (passwordFocusIndicator.getVisibility() == View.VISIBLE) {
                    deleteCharacter(passwordField);
                }
                break;

            // Shift and the special-character key change nothing in the fields here.
            case Keyboard.KEYCODE_SHIFT:
            case KeyboardHelper.KEY_CODE_SPECIAL_CHARACTER:
                // Do nothing
                break;

            // Email domain keys replace any domain already typed
            case KeyboardHelper.KEY_CODE_YAHOO_DOT_COM:
            case KeyboardHelper.KEY_CODE_GMAIL_DOT_COM:
            case KeyboardHelper.KEY_CODE_HOTMAIL_DOT_COM:
                // Text is cut at the last '@' only when that '@' comes after the first character;
                // for example, "ann@old" becomes "ann" before the key's label is appended. With no
                // '@', or one at index 0, the label is simply appended. These keys always write to
                // the email field; the email keyboard is attached only at the email step.
                String email = emailField.getText().toString();
                if (email.lastIndexOf('@') > 0) {
                    emailField.setText(email.substring(0, email.lastIndexOf('@')));
                }
                setText(emailField, key.label);
                break;

            // Space goes only to the email or password field; at the mobile step it is dropped.
            case KeyboardHelper.KEY_CODE_SPACE:
                if (emailFocusIndicator.getVisibility() == View.VISIBLE) {
                    setText(emailField, " ");
                } else if (passwordFocusIndicator.getVisibility() == View.VISIBLE) {
                    setText(passwordField, " ");
                }
                break;

            // Any other key appends its label, so a key's label is exactly what gets typed.
            default:
                if (emailFocusIndicator.getVisibility() == View.VISIBLE) {
                    setText(emailField, key.label);
                } else if (mobileNumberFocusIndicator.getVisibility() == View.VISIBLE) {
                    setText(mobileNumberField, key.label);
                } else if (passwordFocusIndicator.getVisibility() == View.VISIBLE) {
                    setText(passwordField, key.label);
                }
                break;
        }
    }

    // Method to set text to YuppTextView
    private void setText(YuppTextView focusedTextView, CharSequence textToAppend) {
        String existingText = focusedTextView.getText().toString();
        // Appends by replacing the whole text with the old text plus the key label.
        focusedTextView.setText(existingText + textToAppend);
    }

    // Method to set text to EditText
    private void setText(EditText focusedEditText, CharSequence textToAppend) {
        String existingText = focusedEditText.getText().toString();
        // setText on an EditText puts the cursor at the start, so it is moved to the end to keep
        // the caret after the newly typed characters.
        focusedEditText.setText(existingText + textToAppend);

        // Focus to the end of the EditText
        focusedEditText.setSelection(focusedEditText.getText().length());
    }

    // Method to delete single character from the YuppTextView
    private void deleteCharacter(YuppTextView focusedTextView) {
        String existingText = focusedTextView.getText().toString();
        // Deleting from an empty field does nothing, so extra delete presses have no further
        // effect.
        if (existingText.length() > 0) {
            focusedTextView.setText(existingText.substring(0, existingText.length() - 1));
        }
    }

    // Method to delete single character from the EditText
    private void deleteCharacter(EditText focusedEditText) {
        String existingText = focusedEditText.getText().toString();
        if (existingText.length() > 0) {
            // The cursor is moved to the end afterwards, even when nothing was deleted, for the
            // same reason as in the EditText setText.
            focusedEditText.setText(existingText.substring(0, existingText.length() - 1));
        }

        // Focus to the end of the EditText
        focusedEditText.setSelection(focusedEditText.getText().length());
    }
}
