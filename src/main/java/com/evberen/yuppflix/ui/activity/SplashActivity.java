/*
 * Runs a fixed set of start-up requests behind the splash layout and opens the next screen once
 * each has answered. A token is requested first only when no session id is stored. Its answer then
 * starts the location, user, country-code and intro-page requests, and the intro page is requested
 * only for users who are neither logged in nor past the intro. The user answer in turn starts the
 * partner request. Every success, error or skipped request adds one to a shared counter through a
 * synchronized method, and at six the activity opens either the intro page or home and finishes.
 */
package com.evberen.yuppflix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.evberen.base.data.model.UserResponse;
import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.data.remote.YuppFlixResponseListener;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.base.util.YuppLog;
import com.evberen.yuppflix.BuildConfig;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.util.DeviceConfiguration;
import com.evberen.yuppflix.util.NavigationUtil;
import com.evberen.yuppflix.util.Utils;

import java.util.ArrayList;

/**
 * The SplashActivity extends Activity and
 * displays the splash screen.
 */
public class SplashActivity extends Activity {

    private Context mContext;

    private PreferenceUtils preferenceUtils;

    private final String TAG = "[YuppFlix_TV] : " + SplashActivity.class.getSimpleName();

    /**
     * Answers and skipped requests counted so far. Only incrementAPIResponseCount changes it, and
     * navigation happens once it reaches TOTAL_API_CALLS.
     */
    private int apiResponseCount = 0;

    /**
     * Six slots: token, location, user info, country codes, intro page and partner details. A
     * request that is skipped still counts its slot, so every path to navigation adds exactly six.
     */
    private final int TOTAL_API_CALLS = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        YuppLog.e(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task it closes at once, so the requests and
        // navigation run only for the task's first activity.
        if (!isTaskRoot()) {
            finish();
        } else {
            setContentView(R.layout.activity_splash);
            // Must run before the session check, because it sets mContext and preferenceUtils,
            // which are used below and by every listener.
            initActivity();
            //Send network request to retrieve token
            if (preferenceUtils.getSessionId().length() == 0) {
                YuppFlixRequest.createInstance(mContext).getToken(tokenAPIResponseListener);
            }
            else {
                // With a stored session, the token slot is counted at once and the remaining
                // requests start straight away.
                incrementAPIResponseCount();
                getDataFromAPI();
            }
            // Only the firetv build flavor broadcasts capabilities, and the flavor comparison
            // ignores case.
            if (BuildConfig.FLAVOR.equalsIgnoreCase("firetv")) {
                Utils.broadcastCapabilities(mContext);
            }
        }
    }

    /**
     * Initialize the activity
     */
    private void initActivity() {
        //Initialize Shared preference util class
        mContext = this;
        preferenceUtils = PreferenceUtils.instance(mContext);
        //Store device type in preference and get box id
        preferenceUtils.setStringPreference("pref_key_device_type", DeviceConfiguration.DEVICE_ID);
        preferenceUtils.setStringPreference("pref_key_box_id_for_tv", DeviceConfiguration.getBoxId(mContext));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Get the necessary data from API Response.
     */
    private void getDataFromAPI() {
        // These requests are sent together, so their answers may come back in any order. The
        // counter, not the order of answers, decides when to leave.
        YuppFlixRequest.createInstance(mContext).getLocationInfo(locationInfoAPIResponseListener);
        YuppFlixRequest.createInstance(mContext).getUserInfo(userInfoAPIResponseListener);
        YuppFlixRequest.createInstance(mContext).getCountryCodes(countryCodesAPIResponseListener);
        // Intro content is fetched only for a user who is neither logged in nor has skipped the
        // intro. Otherwise its slot is counted at once so the total can still reach six.
        if (!preferenceUtils.getBooleanPreference("pref_key_user_logged_in") && !preferenceUtils.getBooleanPreference("pref_key_skip_intro_page")) {
            YuppFlixRequest.createInstance(mContext).getIntroPageAPIResponse(introContentAPIResponseListener);
        }
        else {
            incrementAPIResponseCount();
        }
    }

    /**
     * Request to get partner details
     */
    private void requestPartnerDetails() {
        // Started from the user-info answer, whether that succeeded or failed. Its own success and
        // error both count one slot, and the response is not read.
        YuppFlixRequest.createInstance(mContext).getPartnerDetails(new YuppFlixResponseListener() {
            @Override
            public void onSuccessResponse(Object responseObject, ArrayList responseList) {
                incrementAPIResponseCount();
            }

            @Override
            public void onErrorResponse(com.evberen.base.data.model.Error error) {
                incrementAPIResponseCount();
            }
        });
    }

    /**
     * Increment API Response count.
     */
    private synchronized void incrementAPIResponseCount() {
        // Synchronized so that concurrent callbacks cannot lose an increment before the threshold
        // check runs.
        apiResponseCount++;
        YuppLog.d(TAG, "incrementAPIResponseCount:: apiResponseCount - " + apiResponseCount);
        activityNavigation();
    }

    /**
     * Navigate to respective activity depending on
     * API response received or not.
     */
    private void activityNavigation() {
        // Example: a returning user with a session and the intro skipped counts the token and
        // intro slots at once (2). The location, user, country-code and partner answers then bring
        // it to 6, and navigation runs.
        if (apiResponseCount >= TOTAL_API_CALLS) {
            if (preferenceUtils.getUserName().length() == 0 && !preferenceUtils.getBooleanPreference("pref_key_skip_intro_page")) { //Launch intro page when no user name is stored and the intro page is not skipped
                NavigationUtil.instance(this).navigateToIntroPage();
            } else {
                NavigationUtil.instance(this).navigateToHome();
            }
            // Finishing removes the splash screen from the back stack, so going back from the next
            // screen does not return here.
            finish();
        }
    }

    /**
     * Initialize the listeners for API response
     */

    private YuppFlixResponseListener tokenAPIResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object responseObject, ArrayList responseList) {
            // The other requests start only after the token request has answered.
            incrementAPIResponseCount();
            getDataFromAPI();
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {
            // Like the other steps, a token error is shown and counted, and the start goes on.
            Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
            incrementAPIResponseCount();
            getDataFromAPI();
        }
    };

    /**
     * Only counts its slot. Both outcomes are handled alike and no toast is shown.
     */
    private YuppFlixResponseListener locationInfoAPIResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object responseObject, ArrayList responseList) {
            incrementAPIResponseCount();
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {
            incrementAPIResponseCount();
        }
    };

    private YuppFlixResponseListener userInfoAPIResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object responseObject, ArrayList responseList) {
            // A UserResponse is only logged here. Any outcome still counts one slot and then
            // chains the partner-details request.
            if (responseObject instanceof UserResponse) {
                YuppLog.e(TAG, "#userInfoAPIResponseListener::onSuccessResponse - " + responseObject);
            }
            incrementAPIResponseCount();
            requestPartnerDetails();
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {
            incrementAPIResponseCount();
            requestPartnerDetails();
        }
    };

    private YuppFlixResponseListener countryCodesAPIResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object responseObject, ArrayList responseList) {
            incrementAPIResponseCount();
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {
            // Country-code errors are shown to the user before the slot is counted, and the start
            // still goes on.
            Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
            incrementAPIResponseCount();
        }
    };

    private YuppFlixResponseListener introContentAPIResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object responseObject, ArrayList responseList) {
            YuppLog.d(TAG, "#introContentAPIResponseListener::onWebAPISuccessResponse - " + responseObject);
            incrementAPIResponseCount();
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {
            Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
            incrementAPIResponseCount();
        }
    };
}
