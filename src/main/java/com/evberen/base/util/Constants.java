/*
 * Holds the string and int constants the app shares. These cover endpoint URLs built from a few
 * private base prefixes, request and JSON key names, stored-preference keys, navigation path tags,
 * and numeric status, action and request codes. Every field is static final and set from literals
 * or other constants, so each is a compile-time constant that Java copies into the classes that
 * read it. After changing a value, every class using it must be recompiled, not just this one.
 * Endpoint fields ending in "=" or "?" are only complete once a value is appended.
 */
package com.evberen.base.util;

public class Constants {

    public static final String DEVICE_TYPE = "device_type";
    public static final String MOBILE = "mobile";
    public static final String TYPE = "type";
    public static final String REQUEST_GET = "get";
    public static final String REQUEST_POST = "post";
    public static final String YUPPFLIX = "yuppflix";

    //tv shows keys
    public static final String DATA_TYPE_TVSHOW = "tvshow";

    /**
     * Holds the same text as YUPPFLIX but as a separate literal. Changing YUPPFLIX, which also
     * rewrites the host names below, leaves this value as it is.
     */
    public static final String CONTENT_TYPE_MOVIE = "yuppflix";
    public static final String CONTENT_TYPE_TVSHOW = "yupptvshows";
    public static final String DATA_TYPE_TVSHOW_EPISODE = "tvshowepisode";
    public static final String SOURCE_TYPE_TVSHOW_HOME = "tvshowshome";
    public static final String TARGET_TV_SHOW_PAGE = "tvshows";

    /**
     * Base prefix for the auth endpoints that follow. It ends in "/", so each suffix starts
     * without one; a leading slash in a suffix would produce "//" in the path. Because YUPPFLIX is
     * part of the host, editing YUPPFLIX moves every endpoint built on this prefix.
     */
    private static final String SERVER_ONE = "https://api1." + YUPPFLIX + ".com/auth/api/v1/";
    public static final String GET_OTP_API = SERVER_ONE + "get/otp";
    public static final String VERIFY_OTP_API = SERVER_ONE + "verify/otp";
    public static final String SIGNOUT_API = SERVER_ONE + "logout";
    public static final String SIGN_IN_API = SERVER_ONE + "login";
    public static final String SIGN_UP_API = SERVER_ONE + "signup";
    public static final String UPDATE_VIEWER_PREFERENCES = SERVER_ONE + "viewer/preferences/update";
    public static final String UPDATE_MOBILE_NUMBER_API = SERVER_ONE + "mobile/update";
    public static final String FORGOT_PASSWORD_API = SERVER_ONE + "forgot/password";
    public static final String CHANGE_PASSWORD_API = SERVER_ONE + "password/update";
    public static final String USER_INFO_API = SERVER_ONE + "user/info";
    public static final String GET_SESSION_ID = SERVER_ONE + "get/token";

    /**
     * Constants.HTTPS is declared further down, but this reference is qualified and HTTPS is a
     * constant variable. That keeps the forward reference legal and inlines the literal. If HTTPS
     * were ever made non-constant, for example computed at runtime, this line would read it before
     * initialization and the URL would start with "null".
     */
    private static final String EVBEREN_SERVER = Constants.HTTPS + "prod.evberen.com/";
    private static final String SERVER_TWO = Constants.HTTPS + "api." + YUPPFLIX + ".com/evberen/" + YUPPFLIX + "/api/v1/";
    private static final String SERVER_THREE = Constants.HTTPS + "search." + YUPPFLIX + ".com/search/" + YUPPFLIX + "/api/v1/";
    public static final String HOME_PAGE_API = SERVER_TWO + "sections/list?country=";
    public static final String GENRES = "genres";
    public static final String MOVIES_SECTION_API = SERVER_TWO + "sections/list/movies?";
    public static final String TV_SHOWS_SECTION_API = SERVER_TWO + "sections/list/tvshows?";
    /**
     * Ends in "?&" plus Constants.COUNT plus "=". Appending DEFAULT_ITEM_COUNT gives a query of
     * "?&count=8". COUNT is a forward reference that works for the same constant-variable reason
     * as EVBEREN_SERVER.
     */
    public static final String ALL_MOVIES_API = SERVER_TWO + "movies/list?&" + Constants.COUNT + "=";
    public static final String ALL_TVSHOWS_API = SERVER_TWO + "tvshows/list?&" + Constants.COUNT + "=";
    public static final String MOVIE_DETAILS_API = SERVER_TWO + "movies/movie/details?code=";
    public static final String TVSHOWS_STREAM_URL_API = SERVER_TWO + "tvshows/tvshow/episodes/episode/stream?tvshow_id=";
    public static final String TVSHOW_EPISODES_API = SERVER_TWO + "tvshows/tvshow/episodes?tvshow_id=";
    public static final String TVSHOW_DETAILS_API = SERVER_TWO + "tvshows/tvshow/details?code=";

    public static final String HOME_PAGE_BANNER_API = SERVER_TWO + "banners/list?lang=";
    public static final String MOVIES_FILTER_API = SERVER_TWO + "movies/filters/list?lang=";
    public static final String TVSHOWS_FILTER_API = SERVER_TWO + "tvshows/filters/list?lang=";
    public static final String PACKAGE_PRORATED_PRICE_API = SERVER_TWO + "payment/package/details?entity_id=";
    public static final String PAYMENT_DETAILS_API = SERVER_TWO + "payment/get";
    public static final String PAYMENT_VERIFY_API = SERVER_TWO + "payment/submit";
    public static final String TRANSACTION_STATUS = SERVER_TWO + "payment/transaction/status?transaction_id=";
    public static final String PRIVACY_POLICY_API = SERVER_TWO + "static/content/privacy/policy";
    public static final String WAYS_TO_WATCH_API = SERVER_TWO + "static/content/ways/to/watch";
    public static final String FAQ_API = SERVER_TWO + "static/content/faq";
    public static final String COUNTRY_CODES_API = SERVER_TWO + "static/content/countries/info";
    /**
     * GENRES is "genres", so this resolves to exactly the same string as GET_GENRES_LIST_API on
     * the next line. Changing GENRES changes only this field.
     */
    public static final String GENRE_API = SERVER_TWO + "static/content/" + GENRES;
    public static final String GET_GENRES_LIST_API = SERVER_TWO + "static/content/genres";
    public static final String GET_LANGUAGES_LIST_API = SERVER_TWO + "static/content/languages";
    public static final String USER_RECOMMENDATION_API = SERVER_TWO + "movies/user/recommendations?userid=";
    public static final String MOVIE_RECOMMENDATION_API = SERVER_TWO + "movies/movie/recommendations?code=";
    public static final String MOVIES_STREAM_URL_API = SERVER_TWO + "movies/movie/stream?id=";
    public static final String SEARCH_SUGGESTION_API = SERVER_THREE + "get/suggestions?query=";
    public static final String SEARCH_RESULTS_API = SERVER_THREE + "get/results?query=";


    //TV SHOW APIS
    private static final String SERVER_TV_SHOW = Constants.HTTPS + "api." + YUPPFLIX + ".com/evberen/";
    /**
     * Of the v2 paths on SERVER_TV_SHOW, some insert YUPPFLIX plus "/api/v2/" and others go
     * straight to "api/v2/" (section list, section data, banner list). The two groups are not
     * interchangeable when adding a new endpoint.
     */
    public static final String TVSHOW_SEASON_EPISODES_API = SERVER_TV_SHOW + YUPPFLIX + "/api/v2/tvshows/tvshow/episodes?tvshow_id=";
    public static final String TVSHOW_DETAILS_API_V2 = SERVER_TV_SHOW + YUPPFLIX + "/api/v2/tvshows/tvshow/details?code=";
    public static final String TVSHOW_SECTION_LIST_API = SERVER_TV_SHOW + "api/v2/section/metadata/list?target_page=";
    public static final String TVSHOW_SECTION_DATA_API = SERVER_TV_SHOW + "api/v2/section/data?sections=";
    public static final String UPDATE_USER_CONSENT_API = EVBEREN_SERVER + "evberen/api/v2/user/consent/update";
    /**
     * The query is already complete, with a fixed name parameter, unlike the fields around it that
     * end in "=".
     */
    public static final String USER_CONSENT_STATUS_API = EVBEREN_SERVER + "evberen/api/v2/user/consent/status?name=GDPR";
    public static final String TVSHOW_PAGE_BANNER_API = SERVER_TV_SHOW + "api/v2/banner/list?lang=";
    /**
     * Ends without "?" or "=", as does TVSHOW_NEXT_EPISODE_API. Appending a bare value here would
     * change the path rather than add a parameter.
     */
    public static final String TVSHOW_STREAM_URL_API_V2 = SERVER_TV_SHOW + YUPPFLIX + "/api/v2/tvshows/episode/stream";
    public static final String TVSHOW_NEXT_EPISODE_API = SERVER_TV_SHOW + YUPPFLIX + "/api/v2/tvshows/next/episodes";
    public static final String TVSHOW_EPISODE_DETAILS = SERVER_TV_SHOW + YUPPFLIX + "/api/v2/tvshows/episode/details?episode_id=";

    public static final String BOX_ID = "box_id";
    public static final String USER = "user";
    public static final String NAME = "name";
    public static final String PASSWORD = "password";
    public static final String CURRENT_PASSWORD = "current_password";
    public static final String NEW_PASSWORD = "new_password";
    public static final String EMAIL = "email";
    public static final String OTP = "otp";
    public static final String V_TENANT_ID = "vtenantId";
    public static final String V_USER_ID = "vuserId";
    public static final String PACKAGE_UPDATE_API = SERVER_TWO + "payment/package/upgrade";
    /**
     * Absolute URL that does not use any base prefix above and uses the plain http scheme. Edits
     * to the prefixes or to YUPPFLIX do not affect it, and the same holds for PARTNER_DETAILS_API.
     */
    public static final String LOCATION_INFO_API = "http://location.api.yuppcdn.net/auth/v1/serviceinfo";
    /**
     * Only a path with a leading slash and no scheme or host. It becomes a usable URL only after
     * it is joined to a base.
     */
    public static final String COLLECTOR_API = "/analytics/v1/aggregation/aggregate";
    public static final String PARTNER_DETAILS_API = "http://api.evberen.com/yuppslatemobileService_staging.svc/getPartnerDetails";
    /**
     * The sign-in and sign-up type codes overlap. SIGN_IN_WITH_EMAIL and SIGN_UP_WITH_USER_DETAILS
     * are both "1", so the two can be told apart only by which flow compares them, not by value.
     */
    public static final String SIGN_IN_WITH_EMAIL = "1";
    public static final String SIGN_IN_WITH_MOBILE_NUMBER = "2";
    public static final String SIGN_UP_WITH_FB = "4";
    public static final String SIGN_UP_WITH_USER_DETAILS = "1";
    public static final String ZIP_CODE = "zipcode";
    public static final String CARD_NUMBER = "cardnumber";
    public static final String CVV = "cvv";
    public static final String EXPIRY_DATE = "expirydate";


    //COMMON KEYS
    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";
    public static final String FORMAT = "format";
    public static final String HLS = "hls";
    public static final String MPD = "mpd";
    public static final String VIEW_ALL = "viewAll";
    public static final String KEY_TYPE = "type";
    public static final String KEY_TITLE = "title";
    public static final String KEY_SORT = "sort";
    public static final String TVSHOW_ID = "tvshow_id";
    public static final String EPISODE_ID = "episode_id";
    public static final String SHARED_ELEMENT_NAME = "hero";

    // SharedPref
    public static final String PREF_KEY_RELOAD_DATA = "pref_key_reload_data";
    public static final String PREF_KEY_CACHED_USER_NAME = "pref_key_cached_user_name";
    public static final String PREF_KEY_CACHED_PASSWORD = "pref_key_cached_password";
    public static final String PREF_KEY_SCROLL_TO_TOP = "pref_key_scroll_to_top";
    public static final String PREF_KEY_SOCIAL_API = "pref_key_social_api";
    public static final String PREF_KEY_LIVE_API = "pref_key_live_api";
    public static final String PREF_KEY_AUTH_API = "pref_key_auth_api";
    public static final String PREF_KEY_COLLECTOR_API = "pref_key_collector_api";
    public static final String PREF_KEY_HB_RATE = "pref_key_hb_rate";
    public static final String PREF_KEY_BOX_ID_FOR_TV = "pref_key_box_id_for_tv";
    public static final String PREF_KEY_CLIENT_ID = "pref_key_client_id";
    public static final String PREF_KEY_VENDOR_ID = "pref_key_vendor_id";
    public static final String PREF_KEY_VENDOR_CODE = "pref_key_vendor_code";
    public static final String PREF_KEY_PARTNER_ID = "pref_key_partner_id";
    public static final String PREF_KEY_PARTNER_NAME = "pref_key_partner_name";
    public static final String PREF_KEY_CITY = "pref_key_city";
    public static final String PREF_KEY_REGION = "pref_key_region";
    public static final String PREF_KEY_TRUE_IP = "pref_key_true_ip";
    public static final String PREF_KEY_USER_LOGGED_IN = "pref_key_user_logged_in";
    /**
     * The stored key is "pref_key_user_id", which does not follow the field name. Code that builds
     * keys from field names would not find it.
     */
    public static final String PREF_KEY_PREFERENCE_USER_ID = "pref_key_user_id";
    public static final String PREF_KEY_DEVICE_TYPE = "pref_key_device_type";
    public static final String PREF_KEY_SKIP_INTRO_PAGE = "pref_key_skip_intro_page";
    public static final String PREF_KEY_LOCALYTICS_EVENT_FLOW = "pref_key_localytics_event_flow";
    public static final String PREF_KEY_AUTH_KEY = "pref_key_auth_key";
    public static final String PREF_KEY_IS_USER_CONSENTED = "pref_key_is_user_consented";
    public static final String PREF_KEY_IS_USER_CONSENTED_FOR_COOKIE = "pref_key_is_user_consented_for_cookie";

    //Action keys
    public static final int TOKEN_NOT_FOUND = 45678;
    public static final int SESSION_EXPIRED = 45679;
    public static final int NETWORK_ERROR = 45680;
    /**
     * These four values equal the standard HTTP status codes for unauthorized, bad request, not
     * found and method not allowed. They can be compared directly with a response status.
     */
    public static final int AUTHENTICATION_ERROR = 401;
    public static final int BAD_REQUEST = 400;
    public static final int ACTION_SKIP = 120;
    public static final int ACTION_NEXT = 121;
    public static final int ACTION_CANCEL = 122;
    public static final int ACTION_DONE = 123;
    public static final int ACTION_SAVE = 124;
    public static final int ACTION_SIGN_IN = 150;
    public static final int ACTION_SIGN_OUT = 151;
    public static final int COOKIE_CONSENT_IS_REQUIRED = 106;
    public static final int RESOURCE_NOT_FOUND = 404;
    public static final int METHOD_NOT_ALLOWED = 405;

    //wait time/timer
    public static final int DEFAULT_WAIT_100 = 100;
    public static final int WAIT_5000 = 5000;

    //request codes
    public static final int REQUEST_CARD_DETAILS = 321;
    public static final int PRORATED_REQUEST = 111;
    public static final int PAYMENT_INFO_REQUEST = 112;

    //navigation paths
    public static final String NAVIGATION_PATH_HOME_ = "yuppflix_home_";
    public static final String NAVIGATION_PATH_MOVIE_ = "yuppflix_movie_";
    public static final String NAVIGATION_PATH_TVSHOW_ = "yuppflix_tvshow_";
    public static final String NAVIGATION_PATH_EPISODE_ = "yuppflix_episode_";
    public static final String NAVIGATION_PATH_PLAYER_ = "yuppflix_player_";
    public static final String NAVIGATION_PATH_HOME_VIEWALL_ = "yuppflix_home_viewall_";
    public static final String NAVIGATION_PATH_BANNER_ = "yuppflix_home_banner_";
    public static final String NAVIGATION_PATH_VIEWALL_MOVIE = "yuppflix_movie_viewall";
    public static final String NAVIGATION_PATH_VIEWALL_EPISODE = "yuppflix_episode_viewall";
    public static final String NAVIGATION_PATH_VIEWALL_TVSHOW = "yuppflix_tvshow_viewall";
    /**
     * This value is a leading part of NAVIGATION_PATH_MOVIE_, NAVIGATION_PATH_VIEWALL_MOVIE and
     * NAVIGATION_PATH_MOVIEDETAILS. NAVIGATION_PATH_TVSHOW likewise leads several tvshow tags. Any
     * startsWith checks must test the longer tags first, or the shorter one matches them all.
     */
    public static final String NAVIGATION_PATH_MOVIE = "yuppflix_movie";
    public static final String NAVIGATION_PATH_TVSHOW_BANNER = "yuppflix_tvshow_banner";
    public static final String NAVIGATION_PATH_EPISODE = "yuppflix_episode";
    public static final String NAVIGATION_PATH_TVSHOW = "yuppflix_tvshow";
    public static final String NAVIGATION_PATH_CONTINUEWATCHING_TVSHOW = "yuppflix_tvshow_continuewatching";
    public static final String NAVIGATION_PATH_MOVIEDETAILS = "yuppflix_moviedetails";
    public static final String NAVIGATION_PATH_SHOWDETAILS = "yuppflix_tvshowdetails";
    public static final String NAVIGATION_PATH_SEARCH = "yuppflix_search";
    public static final String NAVIGATION_PATH_AMAZON_CATALOG = "yuppflix_amazon_catalog";


    //network call variables
    public static final String SUCCESS = "success";
    /**
     * Capitalized, unlike the lowercase type strings above, and String.equals is case-sensitive,
     * so "movie" would not match.
     */
    public static final String DETAIL_ITEM = "Movie";
    /**
     * A single uppercase letter, compared exactly. A lowercase "f" would not count as free.
     */
    public static final String PAY_TYPE_FREE = "F";
    public static final String FREE_TRAIL = "freetrial";

    public static final String KEY_DATA = "data";
    public static final String DESCRIPTION = "description";
    public static final String KEY_CODE = "code";

    //Resources key
    public static final String KEY_LANDING_FRAGMENT = "landing_fragment";
    public static final String KEY_PLAY_ITEM = "play_item";
    public static final String KEY_PLAY_ITEM_POSITION = "play_item_position";
    public static final String KEY_NAV_FROM = "nav_from";
    public static final String KEY_NAV_TYPE = "nav_type";

    public static final String BROWSE = "browse";
    public static final String BACKGROUND_IMAGE = "backgroundImage";
    public static final String PAGE_NAME_SIGN_IN = "signin";
    public static final String PAGE_NAME_PAYMENT = "payment";
    public static final String PAGE_NAME_SIGN_UP = "signup";
    /**
     * Kept as a String rather than an int so it can be concatenated straight onto ALL_MOVIES_API
     * or ALL_TVSHOWS_API, whose values end with "count=".
     */
    public static final String DEFAULT_ITEM_COUNT = "8";
    public static final String COUNT = "count";
    public static final String FEATURES = "features";
    public static final String IMAGE = "image";
    public static final String SUMMARY = "summary";
    public static final String TEXT = "text";
    public static final String BUTTONS = "buttons";
    public static final String BUTTON_TYPE = "buttonType";
    public static final String PACKAGE_CONTENT = "packageContent";
    /**
     * Ends with "?", so parameters go on as key=value pairs. For example, appending PACKAGE_ID,
     * "=", an id, "&", LANG, "=" and a code yields a query with package_id and lang.
     * PACKAGE_SUMMARY_API takes parameters the same way.
     */
    public static final String PACKAGE_CONTENT_API = Constants.SERVER_TWO + "static/content/package/content?";
    public static final String PACKAGE_SUMMARY_API = Constants.SERVER_TWO + "static/content/package/summary?";
    public static final String PACKAGE_ID = "package_id";
    public static final String LANG = "lang";
    public static final String SOURCE = "source";
    public static final String NEW_MOBILE = "new_mobile";
    /**
     * These hold only the key names. Each key must be spelled identically wherever its value is
     * put and later read back.
     */
    public static final String DIALOG_KEY_COOKIE_POLICY_URL = "dialog_key_cookie_policy_url";
    public static final String DIALOG_KEY_PRIVACY_POLICY_URL = "dialog_key_privacy_policy_url";
    public static final String DIALOG_KEY_TERMS_CONDITION_URL = "dialog_key_terms_condition_url";
    public static final String DIALOG_KEY_CUSTOMER_CONSENT_ID = "dialog_key_customer_consent_id";
    public static final String DIALOG_KEY_MESSAGE = "dialog_key_message";
    public static final String SEND_PROMOTIONS = "send_promotions";
    /**
     * Like INTRO_API, this ends with "?" and carries no parameters of its own, so a request to it
     * is complete only after key=value pairs are appended.
     */
    public static final String ABOUTFLIX_API = SERVER_TWO + "static/content/about/page?";
    public static final String INTRO_API = SERVER_TWO + "static/content/intro?";

}
