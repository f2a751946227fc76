/*
 * Static helpers for UI and input handling. They parse a type name into the Type enum with a
 * fallback, hide the soft keyboard, and check email and phone formats with regular expressions.
 * They also build the terms-and-conditions text with clickable and coloured spans, binary-search a
 * sorted Country list by name, and reset user-related values through PreferenceUtils.
 */
package com.evberen.base.util;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evberen.base.R;
import com.evberen.base.data.model.Country;
import com.evberen.base.data.model.Type;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilsBase {

    /**
     * Whole-string match: a local part from a broad set of letters, digits and punctuation, then
     * '@', then one or more dot-separated labels of letters, digits and hyphens.
     */
    private static final String EMAIL_PATTERN =
            "^[a-zA-Z0-9#_~!$&'()*+,;=:.\"(),:;<>@\\[\\]\\\\]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*$";
    /**
     * One leading digit or '+' followed by 9 to 12 digits, so 10 to 13 characters in all;
     * "0123456789" matches, while a 9-digit string does not.
     */
    private static final String MOBILE_PATTERN =
            "^[0-9\\+][0-9]{9,12}";

    /**
     * Enum.valueOf is case-sensitive, so any name that is not an exact constant falls back to
     * Type.generic; a null argument throws NullPointerException, which the catch does not handle.
     */
    public static Type getType(String mTypeString) {
        Type type;
        try {
            type = Type.valueOf(mTypeString);
        } catch (IllegalArgumentException e) {
            type = Type.generic;
        }
        return type;
    }

    public static void hideKeyboard(Activity activity) {
        // Only hide when some view has focus:
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }



    /**
     * validate your email address format.
     */
    public static boolean validateEmail(final String userEmail) {

        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(userEmail);
        return matcher.matches();

    }

    /**
     * validate your mobile number format.
     */
    public static boolean validateMobile(final String emailOrMobile) {

        Pattern pattern = Pattern.compile(MOBILE_PATTERN);
        Matcher matcher = pattern.matcher(emailOrMobile);
        return matcher.matches();

    }

    /**
     * check whether the input is a single digit or '+'.
     */
    public static boolean isMobileNumber(final String emailOrMobile) {

        // matches() needs the whole input to fit, so only one character passes: "+" or "7" is
        // true, "12" is false.
        Pattern pattern = Pattern.compile("[0-9\\+]");
        Matcher matcher = pattern.matcher(emailOrMobile);
        return matcher.matches();

    }

    public static SpannableString setTermAndConditionsText(final Activity activity){
        String termAndConditionString =  activity.getResources().getString(R.string.termAndCondition);
        SpannableString termAndConditionSpannableString = new SpannableString(termAndConditionString);

        ClickableSpan termAndConditionClick = new ClickableSpan() {
            @Override
            public void onClick(View view) {}
        };

        // indexOf is case-sensitive, so the termAndCondition string resource must contain
        // lowercase "privacy", or the index is -1 and setSpan throws.
        int tNCLength = "privacy".length();
        int tNCIndex = termAndConditionString.indexOf("privacy");
        // The clickable span runs from "privacy" to the end of the string, while the colour span
        // below covers only the seven characters of the word itself.
        termAndConditionSpannableString.setSpan(termAndConditionClick, tNCIndex, termAndConditionString.length(), 0);
        termAndConditionSpannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.bloodOrange)),tNCIndex , (tNCIndex + tNCLength), 0);
        return termAndConditionSpannableString;
    }

    /**
     * Expects a non-empty list sorted ascending by country name, ignoring case. Example with [A,
     * B, C, D] and target "B": probe 2 (C), move ender to 2, probe 1 (B), match, return 1.
     */
    public static int getCountryObjectIndex (List<Country> countryList, String targetCountry) {

        int splitIndex = 0;
        int starter = 0;
        int ender = countryList.size();
        splitIndex = (ender + starter) / 2;

        boolean foundCountry = false;
        do {
            Country countryFromCountryList = countryList.get(splitIndex);
            if(countryFromCountryList.getCountry().compareToIgnoreCase(targetCountry) > 0){
                ender = splitIndex;
                splitIndex = (ender + starter) / 2;
            } else if(countryFromCountryList.getCountry().compareToIgnoreCase(targetCountry) < 0){
                starter = splitIndex;
                splitIndex = (ender + starter) / 2;
            }else {
                YuppLog.e("UtilsBase", "#getCountryObjectIndex :: ELSE");
                foundCountry = true;
            }
        } while (splitIndex != starter && splitIndex != ender && !foundCountry);

        return splitIndex;
    }

    /**
     * Clears login, identity and status values but leaves session id, country and filter
     * preferences as they were.
     */
    public static void clearUserPreferences(PreferenceUtils preferenceUtils) {
        preferenceUtils.setBooleanPreference("pref_key_user_logged_in", false);

        preferenceUtils.setIntPreference("pref_key_user_id", -1);
        preferenceUtils.setUserName("");
        preferenceUtils.setUserMobileNumber("");
        preferenceUtils.setUpdatingMobileNumber("");
        preferenceUtils.setUserDevices("");
        preferenceUtils.setUserPassword("");

        preferenceUtils.setPreferredLanguage("");
        preferenceUtils.setPreferredGenre("");

        preferenceUtils.setCardStatus(0);
        preferenceUtils.setMobileStatus(0);
    }
}
