/*
 * Forwards customer ids, screen views and events to the Localytics library through one lazily
 * created instance. Nothing is forwarded until init has been called with tracking enabled; before
 * that, or when the flag is false, every track method does nothing. The public string fields give
 * event names and attribute keys for callers to pass to the track methods.
 */
package com.evberen.yuppflix.analytics;

import android.content.Context;

import com.localytics.android.Localytics;
import com.evberen.yuppflix.YuppFlixApplication;

import java.util.Map;

public class YFLocalytics {

    private static final String TAG = "[YuppFlix_TV] : " + YFLocalytics.class.getSimpleName();

    private static YFLocalytics _self = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static YFLocalytics getInstance() {
        if (_self == null) {
            _self = new YFLocalytics();
        }
        return _self;
    }

    /**
     * Event names for trackScreen or trackEvent; these fields are public and not final, so any
     * caller can reassign them.
     */
    public static String EVENT_MENU = "Menu>";
    public static String EVENT_INTRO = "Intro>";
    public static String EVENT_VIEW_ALL = ">View all";
    public static String EVENT_OTP_VERIFICATION = ">OTP Verification";
    public static String EVENT_OTP_SUCCESS = ">OTP Success";
    public static String EVENT_CREATE_EVBEREN_ACCOUNT = ">Create EvbeRen Account";
    public static String EVENT_PAYMENT_INFO = ">Payment Info";
    public static String EVENT_PAYMENT_SUCCESS = ">Payment Success";
    public static String EVENT_HOME = "Home>";
    public static String EVENT_HOME_BANNER = "Home>Banner";
    public static String EVENT_HOME_SIGNIN = "Home>Sign in";
    public static String EVENT_MOVIES = "Movies>";
    public static String EVENT_TV_SHOWS = "TV Shows>";
    public static String EVENT_TV_SHOWS_BANNER = "TV Shows>Banner";
    public static String EVENT_SEARCH = "Search";
    public static String EVENT_ACCOUNT = "Account>";
    public static String EVENT_ACCOUNT_MY_ACCOUNT = "Account>My Account>";
    public static String EVENT_MOVIE_PLAYER = "Movie Player";
    public static String EVENT_MOVIE_PLAYER_RECOMMENDATIONS = "Movie Player Recommendations";
    public static String EVENT_MOVIE_DETAILS_PAGE = "Movie Details Page";
    public static String EVENT_TV_SHOWS_PLAYER = "TV Shows Player";
    public static String EVENT_TV_SHOWS_PLAYER_RECOMMENDATIONS = "TV Shows Player Recommendations";
    public static String EVENT_TV_SHOWS_DETAILS_PAGE = "TV Show Details Page";


    /**
     * Attribute keys meant for the map passed to trackEvent(String, Map).
     */
    public static String ATTRIBUTE_BANNER_NAME = "Banner Name";
    public static String ATTRIBUTE_BANNER_ID = "Banner ID";
    public static String ATTRIBUTE_BANNER_LANGUAGE = "Banner Language";
    public static String ATTRIBUTE_MOVIE_NAME = "Movie Name";
    public static String ATTRIBUTE_MOVIE_ID = "Movie ID";
    public static String ATTRIBUTE_MOVIE_LANGUAGE = "Movie Language";
    public static String ATTRIBUTE_MOVIE_GENRE = "Movie Genre";
    public static String ATTRIBUTE_TV_SHOW_NAME = "TV Show Name";
    public static String ATTRIBUTE_TV_SHOW_ID = "TV Show ID";
    public static String ATTRIBUTE_TV_SHOW_LANGUAGE = "TV Show Language";
    public static String ATTRIBUTE_TV_SHOW_GENRE = "TV Show Genre";
    public static String ATTRIBUTE_EPISODE_NUMBER = "Episode Number";
    public static String ATTRIBUTE_EPISODE_NAME = "Episode Name";
    public static String ATTRIBUTE_COUNTRY = "Country";
    public static String ATTRIBUTE_SEARCH_KEYWORD = "Search Keyword";

    /**
     * Gates every track method; it stays false until init is called with true.
     */
    private boolean mEnableLocalytics = false;

    /**
     * Private so that instances come only from getInstance.
     */
    private YFLocalytics() {

    }

    /**
     * The flag is stored before integration, so a later call with false turns off all further
     * tracking. The context is cast to YuppFlixApplication only when enabled, so passing another
     * Context such as an Activity throws ClassCastException in that case alone.
     */
    public void init(Context context, boolean enableLocalytics) {
        this.mEnableLocalytics = enableLocalytics;
        if (this.mEnableLocalytics) {
            Localytics.autoIntegrate((YuppFlixApplication) context);
        }
    }

    public void trackCustomerId(String id) {
        // The null test comes before length(), so a null id is skipped rather than throwing; an
        // empty id is skipped too.
        if (id != null && id.length() >= 1 && this.mEnableLocalytics) {
            Localytics.setCustomerId(id);
        }
    }

    public void trackScreen(String screenName) {
        // Null or empty screen names are dropped without reaching the library.
        if (screenName != null && screenName.length() >= 1 && this.mEnableLocalytics) {
            Localytics.tagScreen(screenName);
        }
    }

    public void trackEvent(String eventName) {
        if (eventName != null && eventName.length() >= 1 && this.mEnableLocalytics) {
            Localytics.tagEvent(eventName);
        }
    }

    /**
     * Only the event name is validated; attributes goes to the library as given, null or not.
     */
    public void trackEvent(String eventName, Map<String, String> attributes) {
        if (eventName != null && eventName.length() >= 1 && this.mEnableLocalytics) {
            Localytics.tagEvent(eventName, attributes);
        }
    }
}
