/*
 * Sends the app's remote requests and turns each reply into a model object or an Error. Each
 * public request method builds a URL, form body or JSON body and sends it through HttpRequest. A
 * private parse helper then converts the reply text, and the caller's listener gets either
 * onSuccessResponse or onErrorResponse. While parsing, the helpers write values that later
 * requests and screens depend on, such as session id, country code, language, user id and the
 * logged-in flag, into PreferenceUtils. Most methods share one recovery path: an authentication
 * error leads to a single getToken call, after which a signed-out user's request is replayed and a
 * signed-in user gets a session-expired Error. The tokenRefreshCount field limits this to one
 * refresh per chain.
 */
package com.evberen.base.data.remote;

import android.content.Context;

import com.evberen.base.R;
import com.evberen.base.data.model.Banner;
import com.evberen.base.data.model.CastCrew;
import com.evberen.base.data.model.CastCrewDetails;
import com.evberen.base.data.model.CategoryItem;
import com.evberen.base.data.model.Country;
import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.Episode;
import com.evberen.base.data.model.Error;
import com.evberen.base.data.model.FAQ;
import com.evberen.base.data.model.Field;
import com.evberen.base.data.model.Language;
import com.evberen.base.data.model.MovieDetails;
import com.evberen.base.data.model.PackageContent;
import com.evberen.base.data.model.PrivacyPolicy;
import com.evberen.base.data.model.Prorated;
import com.evberen.base.data.model.Search;
import com.evberen.base.data.model.SearchSuggestion;
import com.evberen.base.data.model.SectionData;
import com.evberen.base.data.model.SectionV2;
import com.evberen.base.data.model.Show;
import com.evberen.base.data.model.StreamResponse;
import com.evberen.base.data.model.Summary;
import com.evberen.base.data.model.TVShowDetailsV2;
import com.evberen.base.data.model.Transaction;
import com.evberen.base.data.model.UserConsent;
import com.evberen.base.data.model.UserPreferences;
import com.evberen.base.data.model.UserResponse;
import com.evberen.base.data.model.ValueProposition;
import com.evberen.base.data.model.WaysToWatch;
import com.evberen.base.util.Constants;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.base.util.UtilsBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public method is asynchronous and returns nothing, so results arrive only through the
 * listener passed in. Object results come in the first listener argument and list results in the
 * second, with the other argument null. The same instance serves every caller, so the token
 * counter and the form map below are shared by all requests in flight.
 */
public class YuppFlixRequest {
    /**
     * Key names that the parse helpers look up in reply JSON. Each constant is the exact,
     * case-sensitive key passed to has, get or opt, so changing one changes which field every
     * parser using it reads.
     */
    private static final String PREFERENCES = "preferences";
    private static final String STATUS = "status";
    private static final String MESSAGE = "message";
    private static final String RESPONSE = "response";
    private static final String ERROR = "error";
    private static final String COUNTRY = "country";
    private static final String COUNTRY_CODE = "countryCode";
    private static final String EMAIL = "email";
    private static final String SESSION_ID = "sessionId";
    private static final String LANG = "lang";
    private static final String GENRE = "genre";
    private static final String MOBILE_STATUS = "mobileStatus";
    private static final String COUNT = "count";
    private static final String MOBILE = "mobile";
    private static final String CARD_STATUS = "cardStatus";
    private static final String SORT = "sort";
    private static final String FIELDS = "fields";
    private static final String CODE = "code";
    private static final String ITEMS = "items";
    private static final String STREAMS = "streams";
    private static final String LANGUAGES = "languages";
    private static final String DATA = "data";
    private static final String REGION = "region";
    private static final String CITY = "city";
    private static final String TRUE_IP = "true_ip";
    private static final String GENRES = "genres";
    private static final String FILTERS = "filters";
    private static final String DEVICES = "devices";
    private static final String BANNERS = "banners";
    private static final String YUPPFLIX_PROMO = "yuppflixpromo";
    private static final String SECTION_COUNT = "sectionCount";
    private static final String SECTIONS = "sections";
    private static final String VENDOR_ID = "vendor_id";
    private static final String VENDOR_CODE = "vendor_code";
    private static final String COLLECTOR_API = "collector_api";
    private static final String AUTH_KEY = "auth_key";
    private static final String CLIENT_ID = "client_id";
    private static final String AUTH_API = "auth_api";
    private static final String LIVE_API = "live_api";
    private static final String SOCIAL_API = "social_api";
    private static final String QUERIES = "queries";
    private static final String HB_RATE = "hb_rate";
    private static final String PARTNER_ID = "partnerId";
    private static final String PARTNER_NAME = "partnerName";

    /**
     * The single shared instance. The first createInstance call sets it and nothing here replaces
     * it, so the Context captured then serves all later calls.
     */
    private static YuppFlixRequest mInstance;

    /**
     * Used to obtain HttpRequest and to load localized messages for the Error helpers. It is
     * whatever Context was given on first creation.
     */
    private Context mContext;

    /**
     * Store for session, location and user values. Parsers write to it, and request methods read
     * country code, language, tenant id and user id from it each time they build a URL or form.
     */
    private PreferenceUtils preferenceUtils;

    /**
     * Shared form body for the POST methods. Each method clears it and then fills it, so keys from
     * an earlier request never carry into a later one. A replay after a token refresh calls the
     * method again, which refills the map from the same captured arguments instead of reusing what
     * was left in it.
     */
    private final HashMap<String, String> inputParam = new HashMap<>();

    /**
     * Raised by getToken. While it is set, an HTTP 401 ends as session expired instead of fetching
     * yet another token; an answered (2xx) request clears it, so a later 401 may fetch one again.
     */
    private int tokenRefreshCount = 0;

    private static final String TAG = YuppFlixRequest.class.getSimpleName();

    /**
     * Private, so instances come only from createInstance. PreferenceUtils is looked up once, with
     * the same Context, and kept for the instance's life.
     */
    private YuppFlixRequest(Context context) {
        mContext = context;
        preferenceUtils = PreferenceUtils.instance(mContext);
    }

    /**
     * Returns the existing instance when there is one and ignores the context passed now. Only the
     * first call's context is ever stored.
     */
    public static YuppFlixRequest createInstance(Context context) {
        if (mInstance == null) {
            mInstance = new YuppFlixRequest(context);
        }
        return mInstance;
    }

    /**
     * Fetches service info and passes it to parseLocationInfoAPIResponse, which stores endpoint
     * hosts, vendor values and location fields. The listener then gets the raw reply text. A reply
     * that fails to parse still reaches onSuccessResponse, because the parser swallows its own
     * exceptions. Failures are forwarded unchanged with no token refresh, and the counter is left
     * as it was.
     */
    public void getLocationInfo(final YuppFlixResponseListener yuppFlixResponseListener) {
        HttpRequest.getInstance(mContext).executeGetRequest("https://location.api.mediacdn.example/auth/v1/serviceinfo", new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                // Preferences are written before the listener runs, so the listener can read the
                // new endpoint and location values straight away.
                parseLocationInfoAPIResponse(responseString);
                yuppFlixResponseListener.onSuccessResponse(responseString, null);
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
            }
        });
    }

    /**
     * Requests a fresh session token using the stored box id and device type. It blanks the stored
     * session id and raises tokenRefreshCount before sending. It never lowers the count itself, so
     * whichever caller started the refresh must reset it. On success the listener gets the raw
     * reply text; if the reply is not a JSON object it gets the generic Error.
     */
    public void getToken(final YuppFlixResponseListener yuppFlixResponseListener) {
        // Blanked first, so a token reply without a sessionId key leaves the stored id empty
        // instead of keeping the old one.
        preferenceUtils.setSessionId("");
        // After this increment the count is 1, not 0. That lets a replayed request that hits a
        // second authentication error see that a refresh was already tried, and give up instead of
        // fetching again.
        tokenRefreshCount++;
        // Clearing removes fields left by any earlier POST, so the token request carries only the
        // three values set next.
        inputParam.clear();
        inputParam.put("box_id", preferenceUtils.getStringPreference("pref_key_box_id_for_tv"));
        inputParam.put("device_type", preferenceUtils.getStringPreference("pref_key_device_type"));
        inputParam.put("source", "yuppflix");
        HttpRequest.getInstance(mContext).executePostRequest("https://api1.vodservice.example/auth/api/v1/get/token", inputParam, new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                // parseTokenAPIResponse stores session id, country and country code when the keys
                // are present and returns the reply string itself. Only a JSON parse failure
                // becomes an Error, and a null reply reaches onSuccessResponse as a null object.
                Object obj = parseTokenAPIResponse(responseString);
                if (obj instanceof Error) {
                    yuppFlixResponseListener.onErrorResponse((Error) obj);
                } else {
                    yuppFlixResponseListener.onSuccessResponse(obj, null);
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
            }
        });
    }

    /**
     * Posts the stored user id and tenant id and, from a JSON reply, stores partnerId and
     * partnerName when the keys are present. A missing key leaves the value stored earlier in
     * place. Failures are forwarded with no token refresh, and a success does not reset
     * tokenRefreshCount.
     */
    public void getPartnerDetails(final YuppFlixResponseListener yuppFlixResponseListener) {
        inputParam.clear();
        // Adding the int preference to an empty string turns it into form text. For example, a
        // stored user id of 57 is sent as the value "57".
        inputParam.put("vuserId", "" + preferenceUtils.getIntPreference("pref_key_user_id"));
        inputParam.put("vtenantId", "" + preferenceUtils.getTenantId());
        inputParam.put("format", "json");

        HttpRequest.getInstance(mContext).executePostRequest("http://api.tvportal.example/mobileService_staging.svc/getPartnerDetails", inputParam, new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                if (responseString != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        if (jsonObject.has(PARTNER_ID)) {
                            preferenceUtils.setStringPreference("pref_key_partner_id", jsonObject.getString(PARTNER_ID));
                        }
                        if (jsonObject.has(PARTNER_NAME)) {
                            preferenceUtils.setStringPreference("pref_key_partner_name", jsonObject.getString(PARTNER_NAME));
                        }
                        // The listener gets the raw reply text, not a parsed object. Partner
                        // values are read from preferences afterwards.
                        yuppFlixResponseListener.onSuccessResponse(responseString, null);
                    } catch (Exception e) {
                        // A reply that is not a JSON object, or whose partner fields cannot be
                        // read as strings, becomes the generic error with code -1. Any value
                        // stored before the failing read stays stored.
                        yuppFlixResponseListener.onErrorResponse(genericError());
                    }
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
            }
        });
    }

    /**
     * Downloads the country list, checks that it is a JSON array, caches it with
     * setCountryDetailsJson and passes the raw reply to the listener. Its error handler is the
     * template most request methods here repeat: an authentication error gets at most one token
     * refresh before the method gives up, and every other failure is forwarded with its own
     * message and code.
     */
    public void getCountryCodes(final YuppFlixResponseListener yuppFlixResponseListener) {
        HttpRequest.getInstance(mContext).executeGetRequest("https://api.vodservice.example/portal/vod/api/v1/static/content/countries/info", new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                // Any answered request clears the counter and ends a refresh chain. For example,
                // after a refresh the count is 1; if the replayed request then succeeds, it drops
                // back to 0 here.
                tokenRefreshCount = 0;
                if (responseString != null) {
                    try {
                        // Parsing as an array is the only validity check. A JSON object, empty
                        // text or malformed text throws and is reported as the generic error.
                        JSONArray countriesJsonArray = new JSONArray(responseString);
                        // The parsed array is turned back into text before it is stored, so the
                        // cache holds its serialised form rather than the exact characters
                        // received.
                        preferenceUtils.setCountryDetailsJson(String.valueOf(countriesJsonArray));
                        yuppFlixResponseListener.onSuccessResponse(responseString, null);
                    } catch (Exception e) {
                        yuppFlixResponseListener.onErrorResponse(genericError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(genericError());
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                // Only the authentication error code starts recovery. Every other code goes
                // straight to the final else and is forwarded as received.
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    // A count of zero means no refresh is in progress. Trace: the first failure
                    // sees 0 and getToken raises it to 1. If the replay fails the same way, it
                    // reaches the else branch below, which resets the count to 0 and reports
                    // session expiry. So one chain fetches at most one token.
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                // After a successful token fetch, a signed-in user's request is
                                // not replayed. Instead their stored user data is wiped and
                                // session expiry is reported. Only a signed-out user's request is
                                // sent again, and only once.
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    // user is logged in and now session is out
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    // user is not logged in
                                    getCountryCodes(yuppFlixResponseListener);
                                }
                            }

                            // Runs when getToken itself fails, either on the network or because
                            // its reply is not JSON.
                            @Override
                            public void onErrorResponse(Error error) {
                                // A failed token fetch also wipes a signed-in user's data. The
                                // counter is then reset, so the next unrelated authentication
                                // error may try a refresh again.
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                // The token call's own message is kept, but the code becomes
                                // TOKEN_NOT_FOUND. This lets listeners tell a failed refresh apart
                                // from an ordinary request error.
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        // Reached when a replay hits the authentication error again while the
                        // count is still 1 from getToken. Resetting here keeps later, unrelated
                        // requests from being denied their own single refresh.
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    // Failures other than authentication keep the transport's message and code
                    // unchanged.
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Fetches intro content for the stored country and caches the reply text, unparsed, through
     * setIntroJson. An authentication error follows the single-refresh path. Because a replay
     * rebuilds the URL, a country code that the token reply just changed is used on the retry.
     */
    public void getIntroPageAPIResponse(final YuppFlixResponseListener yuppFlixResponseListener) {
        // The country code is read from preferences each time the method runs, not fixed at the
        // first attempt. This is why a replay after getToken can carry a different code.
        HttpRequest.getInstance(mContext).executeGetRequest("https://api.vodservice.example/portal/vod/api/v1/static/content/intro?&country=" + preferenceUtils.getCountryCode(), new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                if (responseString != null) {
                    try {
                        // Stored without any check, so any text, including text that is not JSON,
                        // is cached and passed on as success.
                        preferenceUtils.setIntroJson(responseString);
                        yuppFlixResponseListener.onSuccessResponse(responseString, null);
                    } catch (Exception e) {
                        yuppFlixResponseListener.onErrorResponse(genericError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(genericError());
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                // A signed-in user is not retried: their data is wiped and session
                                // expiry is reported, just as in every other method using this
                                // path.
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    // user is not logged in
                                    getIntroPageAPIResponse(yuppFlixResponseListener);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Requests recommendations for the stored user and tenant ids. The listener gets a filtered
     * CategoryItem list in its items argument, with a null object. Parsing never reports an error:
     * a bad or empty reply becomes an empty list, which reaches the listener as success.
     */
    public void getUserRecommendations(final YuppFlixResponseListener yuppFlixResponseListener) {
        HttpRequest.getInstance(mContext).executeGetRequest("https://api.vodservice.example/portal/vod/api/v1/movies/user/recommendations?userid="+ preferenceUtils.getIntPreference("pref_key_user_id")
                + "&tenantid=" + preferenceUtils.getTenantId(), new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                // parseSectionAPIResponse keeps only sections whose data exists and has a count
                // above zero, so the list may be shorter than the sections the server returned.
                yuppFlixResponseListener.onSuccessResponse(null, parseSectionAPIResponse(responseString));
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    // The replay reads user and tenant ids from preferences again,
                                    // so the second attempt uses whatever values are stored at
                                    // that moment.
                                    getUserRecommendations(yuppFlixResponseListener);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Loads home-page sections for the stored country and language, with count fixed at 8, and
     * sends the filtered CategoryItem list as items. Recovery is the shared single-refresh path.
     * The method takes no arguments besides the listener, so a replay only rebuilds the URL from
     * preferences.
     */
    public void getHomePageData(final YuppFlixResponseListener yuppFlixResponseListener) {
        HttpRequest.getInstance(mContext).executeGetRequest("https://api.vodservice.example/portal/vod/api/v1/sections/list?country=" + preferenceUtils.getCountryCode()
                + "&lang=" + preferenceUtils.getPreferredLanguage() + "&count=" + 8, new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                // List results come with a null first argument, so listeners of list-returning
                // methods must read the items argument instead.
                yuppFlixResponseListener.onSuccessResponse(null, parseSectionAPIResponse(responseString));
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    // The replay reads country and language from preferences
                                    // again, so a country code changed by the token reply is used.
                                    getHomePageData(yuppFlixResponseListener);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Chooses the v2 banner endpoint when sourceType equals "tvshowshome" ignoring case, and the
     * v1 endpoint otherwise. Both are given the stored language and the source type as query
     * values. The parsed list drops promo banners. A replay after a token refresh resends
     * sourceType unchanged, so the same endpoint is chosen again.
     */
    public void getBanners(final YuppFlixResponseListener yuppFlixResponseListener, final String sourceType) {
        // sourceType must not be null. equalsIgnoreCase is called on it while the URL is built,
        // before any request is sent.
        HttpRequest.getInstance(mContext).executeGetRequest((sourceType.equalsIgnoreCase("tvshowshome")
                ? "https://api.vodservice.example/portal/api/v2/banner/list"
                : "https://api.vodservice.example/portal/vod/api/v1/banners/list")
                + "?lang=" + preferenceUtils.getPreferredLanguage()
                + "&source_type=" + sourceType, new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                // parseBannerAPIResponse returns an empty list for a zero count or an unreadable
                // reply, so the listener is told of success even then.
                yuppFlixResponseListener.onSuccessResponse(null, parseBannerAPIResponse(responseString));
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    // The source type is passed again as given, so the replay
                                    // targets the same banner list as the failed attempt.
                                    getBanners(yuppFlixResponseListener, sourceType);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Fetches the package summary for the stored country, with page_name fixed to "movies", and
     * maps the whole reply object to Summary. No status field is checked, so any JSON object is
     * accepted as a Summary. Only null or non-JSON text becomes an error.
     */
    public void getPackageSummary(final YuppFlixResponseListener yuppFlixResponseListener) {
        HttpRequest.getInstance(mContext).executeGetRequest("https://api.vodservice.example/portal/vod/api/v1/static/content/package/summary?country=" + preferenceUtils.getCountryCode() + "&page_name=movies", new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                // A null reply produces the generic error, because parsePackageSummaryResponse
                // starts with that value and only replaces it after a successful mapping.
                Object obj = parsePackageSummaryResponse(responseString);
                if (obj instanceof Error) {
                    yuppFlixResponseListener.onErrorResponse(((Error) obj));
                } else {
                    yuppFlixResponseListener.onSuccessResponse(obj, null);
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    getPackageSummary(yuppFlixResponseListener);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Reads the current user's profile. The side effects happen in parseUserInfoAPIResponse. On
     * status 1 it stores email, card status, user id, mobile data, language and genres and sets
     * the logged-in flag. On any other status it wipes the user preferences and returns the
     * server's Error.
     */
    public void getUserInfo(final YuppFlixResponseListener yuppFlixResponseListener) {
        HttpRequest.getInstance(mContext).executeGetRequest("https://api1.vodservice.example/auth/api/v1/user/info", new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                // The logged-in flag set or cleared by this parse is the one every recovery branch
                // tests. So the result of this call decides whether a later authentication error
                // replays the request or reports expiry.
                Object obj = parseUserInfoAPIResponse(responseString);
                if (obj instanceof Error) {
                    yuppFlixResponseListener.onErrorResponse((Error) obj);
                } else {
                    yuppFlixResponseListener.onSuccessResponse(obj, null);
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    // After a refresh, a signed-out user gets one replay. If that
                                    // reply still says not logged in, the user data is cleared
                                    // again and the server's Error is forwarded.
                                    getUserInfo(yuppFlixResponseListener);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Posts the sign-up form and parses the reply with parseUserInfoAPIResponse, the same parser
     * sign-in uses. A successful sign-up therefore stores the profile and marks the user logged
     * in. A reply with status other than 1 clears stored user data before the Error is delivered.
     */
    public void signUpUser(final YuppFlixResponseListener yuppFlixResponseListener, final String userEmail, final String userPassword, final String mobileNumber, final String signUpType, final boolean showCommunications) {
        inputParam.clear();
        inputParam.put("source", "yuppflix");
        inputParam.put("email", userEmail);
        inputParam.put("password", userPassword);
        inputParam.put("mobile", mobileNumber);
        inputParam.put("type", signUpType);
        // String.valueOf turns the boolean into lowercase text; for example, false is sent as
        // "false".
        inputParam.put("send_promotions", String.valueOf(showCommunications));

        HttpRequest.getInstance(mContext).executePostRequest("https://api1.vodservice.example/auth/api/v1/signup", inputParam, new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                // This parse writes preferences as a side effect, so a successful sign-up changes
                // stored user state before the listener runs.
                Object obj = parseUserInfoAPIResponse(responseString);
                if (obj instanceof Error) {
                    yuppFlixResponseListener.onErrorResponse((Error)obj);
                } else {
                    yuppFlixResponseListener.onSuccessResponse(obj, null);
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    // All six sign-up arguments were captured as finals. That is
                                    // what lets the replay rebuild and resend exactly the same
                                    // form after inputParam was cleared by getToken.
                                    signUpUser(yuppFlixResponseListener, userEmail, userPassword, mobileNumber, signUpType, showCommunications);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Posts the mobile number to request a one-time code. On success the listener gets the reply's
     * response.message string. Nothing is stored locally here; the number is stored only when
     * verifyOTP succeeds.
     */
    public void requestAnOTP(final YuppFlixResponseListener yuppFlixResponseListener, final String userMobileNumber) {
        inputParam.clear();
        inputParam.put("mobile", userMobileNumber);

        HttpRequest.getInstance(mContext).executePostRequest("https://api1.vodservice.example/auth/api/v1/get/otp", inputParam, new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                // parseAPIResponseWithMessage returns a String on status 1, the server's Error on
                // any other status, and the generic error for a null or malformed reply. The
                // instanceof test therefore separates the outcomes.
                Object obj = parseAPIResponseWithMessage(responseString);
                if (obj instanceof Error) {
                    yuppFlixResponseListener.onErrorResponse((Error)obj);
                } else {
                    yuppFlixResponseListener.onSuccessResponse(obj, null);
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    // The number is captured, so the replay posts the same value
                                    // even though getToken has since cleared and refilled
                                    // inputParam.
                                    requestAnOTP(yuppFlixResponseListener, userMobileNumber);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Posts the number and the code. On success it marks the mobile as verified by storing mobile
     * status 1 and stores the number, both before the listener runs, so the listener sees the
     * updated preferences. Both arguments are resent unchanged if a token refresh leads to a
     * replay.
     */
    public void verifyOTP(final YuppFlixResponseListener yuppFlixResponseListener, final String userMobileNumber, final String userOTP) {
        inputParam.clear();
        inputParam.put("mobile", userMobileNumber);
        inputParam.put("otp", userOTP);

        HttpRequest.getInstance(mContext).executePostRequest("https://api1.vodservice.example/auth/api/v1/verify/otp", inputParam, new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                Object obj = parseAPIResponseWithMessage(responseString);
                if (obj instanceof Error) {
                    yuppFlixResponseListener.onErrorResponse((Error)obj);
                } else {
                    // Written only when the result is a message String. An Error from the server
                    // leaves the stored mobile status and number as they were.
                    preferenceUtils.setMobileStatus(1);
                    preferenceUtils.setUserMobileNumber(userMobileNumber);
                    yuppFlixResponseListener.onSuccessResponse(obj, null);
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    verifyOTP(yuppFlixResponseListener, userMobileNumber, userOTP);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Posts credentials with the given sign-in type and passes the reply to
     * parseUserInfoAPIResponse. On status 1 that parser stores the profile and sets the logged-in
     * flag; otherwise it wipes user data and returns the server's Error.
     */
    public void doSignIn(final YuppFlixResponseListener yuppFlixResponseListener, final String signInType, final String userName, final String userPassword) {
        inputParam.clear();
        inputParam.put("source", "yuppflix");
        inputParam.put("type", signInType);
        inputParam.put("user", userName);
        inputParam.put("password", userPassword);

        HttpRequest.getInstance(mContext).executePostRequest("https://api1.vodservice.example/auth/api/v1/login", inputParam, new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                Object obj = parseUserInfoAPIResponse(responseString);
                if (obj instanceof Error) {
                    yuppFlixResponseListener.onErrorResponse((Error)obj);
                } else {
                    yuppFlixResponseListener.onSuccessResponse(obj, null);
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                // This flag is read after getToken returns. A sign-in that hit an
                                // authentication error is replayed only while the user is still
                                // marked signed out, which is normally the case before sign-in
                                // succeeds.
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    doSignIn(yuppFlixResponseListener, signInType, userName, userPassword);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Posts an empty body to log out. When the reply is a message String, it wipes user
     * preferences and then fetches a new token, and reports the logout message only after that
     * token call ends. An Error reply or a transport failure is forwarded with no wiping and no
     * token fetch.
     */
    public void doSignOut(final YuppFlixResponseListener yuppFlixResponseListener) {
        // Cleared and left empty, so the logout request carries no form fields.
        inputParam.clear();

        HttpRequest.getInstance(mContext).executePostRequest("https://api1.vodservice.example/auth/api/v1/logout", inputParam, new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                // Declared final so the nested token listener can pass the same logout message on
                // after its own call finishes.
                final Object obj = parseAPIResponseWithMessage(responseString);
                if (obj instanceof String) {
                    // Wiped before getToken, so the user is signed out locally whatever the token
                    // result is.
                    UtilsBase.clearUserPreferences(preferenceUtils);

                    getToken(new YuppFlixResponseListener() {
                        @Override
                        public void onSuccessResponse(Object success, ArrayList items) {
                            // getToken raised the counter and nothing else in this chain lowers
                            // it, so it is reset on both outcomes.
                            tokenRefreshCount = 0;
                            yuppFlixResponseListener.onSuccessResponse(obj, null);
                        }

                        @Override
                        public void onErrorResponse(Error error) {
                            tokenRefreshCount = 0;
                            // The logout itself was accepted, but a failed token fetch afterwards
                            // is reported as an error with code TOKEN_NOT_FOUND rather than as
                            // success.
                            yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                        }
                    });
                } else {
                    // This cast holds because parseAPIResponseWithMessage returns either a String
                    // or an Error, and the String case was handled above.
                    yuppFlixResponseListener.onErrorResponse((Error)obj);
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
            }
        });
    }

    /**
     * Posts the email to start a password reset. On success the listener gets the server's message
     * String. The email is captured and resent unchanged on a replay after a token refresh.
     */
    public void requestResetPasswordOTP(final YuppFlixResponseListener yuppFlixResponseListener, final String userEmail) {
        inputParam.clear();
        inputParam.put("email", userEmail);

        HttpRequest.getInstance(mContext).executePostRequest("https://api1.vodservice.example/auth/api/v1/forgot/password", inputParam, new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                Object obj = parseAPIResponseWithMessage(responseString);
                if (obj instanceof Error) {
                    yuppFlixResponseListener.onErrorResponse((Error)obj);
                } else {
                    yuppFlixResponseListener.onSuccessResponse(obj, null);
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    requestResetPasswordOTP(yuppFlixResponseListener, userEmail);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Fetches the payment form description. The listener gets a list of Field objects read from
     * the reply's "fields" array; any parse problem gives an empty list, still reported as
     * success.
     */
    public void getPaymentInfoFields (final YuppFlixResponseListener yuppFlixResponseListener) {
        HttpRequest.getInstance(mContext).executeGetRequest("https://api.vodservice.example/portal/vod/api/v1/payment/get", new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                // Success carries no object, only the list, so an empty list is the only sign that
                // the fields could not be read.
                yuppFlixResponseListener.onSuccessResponse(null, parsePaymentInfoFieldsAPIResponse(responseString));
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    getPaymentInfoFields(yuppFlixResponseListener);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Sends the card form as a JSON body and expects the status/response/error envelope, mapping
     * the response to Transaction. The zip code is included only when it is non-null and
     * non-empty. The surrounding try reports the generic error only for exceptions thrown while
     * the request is being built or sent; exceptions inside the callbacks are outside it.
     */
    public void submitCardDetails(final YuppFlixResponseListener yuppFlixResponseListener, final String userNameOnCard, final String userCardNumber, final String userCardExpiryDate, final String userCardCVV, final String zipCode) {
        try {
            inputParam.clear();
            inputParam.put("name", userNameOnCard);
            inputParam.put("cardnumber", userCardNumber);
            inputParam.put("expirydate", userCardExpiryDate);
            inputParam.put("cvv", userCardCVV);
            // An empty zip code is left out of the body entirely instead of being sent as an empty
            // value. For example, passing "" or null gives a body with only four keys.
            if (zipCode != null && !zipCode.isEmpty()) {
                inputParam.put("zipcode", zipCode);
            }

            // The form map is converted into a JSON object, so every value, including the card
            // number, is sent as a JSON string.
            HttpRequest.getInstance(mContext).executePostJSONRequest("https://api.vodservice.example/portal/vod/api/v1/payment/submit", new JSONObject(inputParam), new WebAPIResponseListener() {
                @Override
                public void onWebAPISuccessResponse(String responseString) {
                    tokenRefreshCount = 0;
                    // On status 1, parseGenericAPIResponse returns a Transaction. A missing status
                    // or response key becomes the generic error.
                    Object obj = parseGenericAPIResponse(responseString, Transaction.class);
                    if (obj instanceof Error) {
                        yuppFlixResponseListener.onErrorResponse((Error)obj);
                    } else {
                        yuppFlixResponseListener.onSuccessResponse(obj, null);
                    }
                }

                @Override
                public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                    if (errorCode == Constants.AUTHENTICATION_ERROR) {
                        if (tokenRefreshCount == 0) {
                            getToken(new YuppFlixResponseListener() {
                                @Override
                                public void onSuccessResponse(Object obj, ArrayList items) {
                                    if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                        UtilsBase.clearUserPreferences(preferenceUtils);
                                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                    } else {
                                        // Replaying resends the whole card form from the captured
                                        // arguments, and the zip code rule is applied again.
                                        submitCardDetails(yuppFlixResponseListener, userNameOnCard, userCardNumber, userCardExpiryDate, userCardCVV, zipCode);
                                    }
                                }

                                @Override
                                public void onErrorResponse(Error error) {
                                    if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                        UtilsBase.clearUserPreferences(preferenceUtils);
                                    }
                                    tokenRefreshCount = 0;
                                    yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                                }
                            });
                        } else {
                            tokenRefreshCount = 0;
                            yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                        }
                    } else {
                        yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                    }
                }
            });
        } catch (Exception e) {
            yuppFlixResponseListener.onErrorResponse(genericError());
        }
    }

    /**
     * Checks a transaction by id using the same envelope parsing and Transaction mapping as
     * submitCardDetails. The id is appended to the query exactly as given.
     */
    public void getTransactionStatus(final YuppFlixResponseListener yuppFlixResponseListener, final String transactionId) {
        HttpRequest.getInstance(mContext).executeGetRequest("https://api.vodservice.example/portal/vod/api/v1/payment/transaction/status?transaction_id=" + transactionId, new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                Object obj = parseGenericAPIResponse(responseString, Transaction.class);
                if (obj instanceof Error) {
                    yuppFlixResponseListener.onErrorResponse((Error)obj);
                } else {
                    yuppFlixResponseListener.onSuccessResponse(obj, null);
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    // The same transaction id is replayed, so a refresh does not
                                    // change which transaction is queried.
                                    getTransactionStatus(yuppFlixResponseListener, transactionId);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Requests package details for the given entity id and maps the envelope's response to
     * Prorated. The int id is written in decimal; for example, 42 gives entity_id=42.
     */
    public void getProratedAPIResponse (final YuppFlixResponseListener yuppFlixResponseListener, final int entryId) {
        HttpRequest.getInstance(mContext).executeGetRequest("https://api.vodservice.example/portal/vod/api/v1/payment/package/details?entity_id=" + entryId, new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                Object obj = parseGenericAPIResponse(responseString, Prorated.class);
                if (obj instanceof Error) {
                    yuppFlixResponseListener.onErrorResponse((Error)obj);
                } else {
                    yuppFlixResponseListener.onSuccessResponse(obj, null);
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    getProratedAPIResponse(yuppFlixResponseListener, entryId);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Posts the package id as a form field and maps the envelope's response to Transaction. It
     * works like submitCardDetails, except that the body is form-encoded instead of JSON.
     */
    public void upgradePackage(final YuppFlixResponseListener yuppFlixResponseListener, final String packageId) {
        inputParam.clear();
        inputParam.put("package_id", packageId);

        HttpRequest.getInstance(mContext).executePostRequest("https://api.vodservice.example/portal/vod/api/v1/payment/package/upgrade", inputParam, new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                Object obj = parseGenericAPIResponse(responseString, Transaction.class);
                if (obj instanceof Error) {
                    yuppFlixResponseListener.onErrorResponse((Error)obj);
                } else {
                    yuppFlixResponseListener.onSuccessResponse(obj, null);
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    upgradePackage(yuppFlixResponseListener, packageId);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Fetches package content for the stored country and the given page name and maps the whole
     * reply to PackageContent. A reply that does not parse stays as the generic error the parser
     * starts with.
     */
    public void getPackageContent(final YuppFlixResponseListener yuppFlixResponseListener, final String pageName) {
        HttpRequest.getInstance(mContext).executeGetRequest("https://api.vodservice.example/portal/vod/api/v1/static/content/package/content?country=" + preferenceUtils.getCountryCode() + "&page_name=" + pageName, new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                Object obj = parsePackageContentAPIResponse(responseString);
                if (obj instanceof Error) {
                    yuppFlixResponseListener.onErrorResponse((Error)obj);
                } else {
                    yuppFlixResponseListener.onSuccessResponse(obj, null);
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    getPackageContent(yuppFlixResponseListener, pageName);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Loads movie sections for the stored language, with count fixed at 20. The sections are
     * filtered as on the home page by parseSectionAPIResponse and delivered as items.
     */
    public void getMovieSections(final YuppFlixResponseListener yuppFlixResponseListener) {
        HttpRequest.getInstance(mContext).executeGetRequest("https://api.vodservice.example/portal/vod/api/v1/sections/list/movies?&lang=" + preferenceUtils.getPreferredLanguage() + "&count=" + 20, new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                yuppFlixResponseListener.onSuccessResponse(null, parseSectionAPIResponse(responseString));
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    getMovieSections(yuppFlixResponseListener);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Fetches a movie by content code and maps the whole reply to MovieDetails without checking a
     * status field. Only a null or malformed reply becomes an error.
     */
    public void getMovieDetails(final YuppFlixResponseListener yuppFlixResponseListener, final String contentId) {
        HttpRequest.getInstance(mContext).executeGetRequest("https://api.vodservice.example/portal/vod/api/v1/movies/movie/details?code=" + contentId, new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                Object obj = parseMovieDetailsAPIResponse(responseString);
                if (obj instanceof Error) {
                    yuppFlixResponseListener.onErrorResponse((Error)obj);
                } else {
                    yuppFlixResponseListener.onSuccessResponse(obj, null);
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    getMovieDetails(yuppFlixResponseListener, contentId);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Requests section metadata for the given target page and the stored language. The envelope's
     * response array becomes SectionV2 items. A status other than 1 gives an empty list delivered
     * as success, not an error.
     */
    public void getSectionList(final YuppFlixResponseListener yuppFlixResponseListener, final String screen) {
        HttpRequest.getInstance(mContext).executeGetRequest("https://api.vodservice.example/portal/api/v2/section/metadata/list?target_page=" + screen + "&lang=" + preferenceUtils.getPreferredLanguage(), new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                yuppFlixResponseListener.onSuccessResponse(null, parseSectionListResponse(responseString));
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    getSectionList(yuppFlixResponseListener, screen);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Fetches one page of section data. The sections value, count and lastIndex are passed
     * straight into the query and resent unchanged after a token refresh. The listener gets
     * SectionData items, each with shows or episodes attached according to its data type.
     */
    public void getSectionDataList(final YuppFlixResponseListener yuppFlixResponseListener, final String sections, final int lastIndex, final String count) {
        HttpRequest.getInstance(mContext).executeGetRequest("https://api.vodservice.example/portal/api/v2/section/data?sections=" + sections + "&count=" + count + "&last_index=" + lastIndex + "&lang=" + preferenceUtils.getPreferredLanguage(), new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                yuppFlixResponseListener.onSuccessResponse(null, parseSectionDataResponse(responseString));
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    // The same lastIndex is replayed, so a refresh does not move
                                    // the page forward.
                                    getSectionDataList(yuppFlixResponseListener, sections, lastIndex, count);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Fetches a show by code, with episodes sorted oldest first and episodeCount as the number
     * requested. The envelope's reply becomes TVShowDetailsV2 on status 1, or the server's Error
     * otherwise.
     */
    public void getTVShowDetails(final YuppFlixResponseListener yuppFlixResponseListener, final String contentId, final int episodeCount) {
        HttpRequest.getInstance(mContext).executeGetRequest("https://api.vodservice.example/portal/vod/api/v2/tvshows/tvshow/details?code=" + contentId + "&sort=oldest&episode_count=" + episodeCount, new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                Object obj = parseTVShowDetailsAPIResponse(responseString);
                if (obj instanceof Error) {
                    yuppFlixResponseListener.onErrorResponse((Error)obj);
                } else {
                    yuppFlixResponseListener.onSuccessResponse(obj, null);
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    getTVShowDetails(yuppFlixResponseListener, contentId, episodeCount);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Fetches one page of a season's episodes, oldest first, using lastIndex and count, and maps
     * the response object to Data. The show id, season id, index and count are all replayed
     * unchanged after a refresh.
     */
    public void getTVShowSeasonEpisodes(final YuppFlixResponseListener yuppFlixResponseListener, final int showId, final int seasonId, final int lastIndex, final int count) {
        HttpRequest.getInstance(mContext).executeGetRequest("https://api.vodservice.example/portal/vod/api/v2/tvshows/tvshow/episodes?tvshow_id=" + showId + "&season_id=" + seasonId + "&sort=oldest&last_index=" + lastIndex + "&count=" + count, new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                Object obj = parseTVShowSeasonEpisodeAPIResponse(responseString);
                if (obj instanceof Error) {
                    yuppFlixResponseListener.onErrorResponse((Error)obj);
                } else {
                    yuppFlixResponseListener.onSuccessResponse(obj, null);
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    getTVShowSeasonEpisodes(yuppFlixResponseListener, showId, seasonId, lastIndex, count);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Requests stream information for a movie id. parseStreamResponse treats a StreamResponse
     * whose count is zero or less as the generic error, so success always means at least one
     * stream was returned.
     */
    public void getMovieStreamURL(final YuppFlixResponseListener yuppFlixResponseListener, final String contentId) {
        HttpRequest.getInstance(mContext).executeGetRequest("https://api.vodservice.example/portal/vod/api/v1/movies/movie/stream?id=" + contentId, new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                Object obj = parseStreamResponse(responseString);
                if (obj instanceof Error) {
                    yuppFlixResponseListener.onErrorResponse((Error)obj);
                } else {
                    yuppFlixResponseListener.onSuccessResponse(obj, null);
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    getMovieStreamURL(yuppFlixResponseListener, contentId);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Fetches recommendations for a movie with no token recovery and no counter reset. The reply
     * is mapped to Data only when its top-level count is above zero. Every other case, including a
     * count of 0, reaches the listener as the generic error.
     */
    public void getMovieRecommendationForPlayer(final YuppFlixResponseListener yuppFlixResponseListener, final String contentId) {
        HttpRequest.getInstance(mContext).executeGetRequest("https://api.vodservice.example/portal/vod/api/v1/movies/movie/recommendations?code=" + contentId, new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                Object obj = parseMovieRecommendation(responseString);
                if (obj instanceof Error) {
                    yuppFlixResponseListener.onErrorResponse((Error)obj);
                } else {
                    yuppFlixResponseListener.onSuccessResponse(obj, null);
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
            }
        });
    }

    /**
     * Posts an episode id with count fixed at 8 and maps the envelope's reply to Data. This method
     * never refreshes the token, so an authentication error goes straight to the listener, and a
     * success leaves the counter unchanged.
     */
    public void getTVShowNextEpisodes(final YuppFlixResponseListener yuppFlixResponseListener, final String episodeId) {
        inputParam.clear();
        inputParam.put("episode_id", episodeId);
        // Written as the text "8" because every value in inputParam is a String.
        inputParam.put("count", "8");

        HttpRequest.getInstance(mContext).executePostRequest("https://api.vodservice.example/portal/vod/api/v2/tvshows/next/episodes", inputParam, new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                Object obj = parseTVShowNextEpisodesAPIResponse(responseString);
                if (obj instanceof Error) {
                    yuppFlixResponseListener.onErrorResponse((Error)obj);
                } else {
                    yuppFlixResponseListener.onSuccessResponse(obj, null);
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
            }
        });
    }

    /**
     * Fetches one episode by id and maps the envelope's response to Episode, with the shared
     * single-refresh recovery.
     */
    public void getTVShowEpisodeDetails(final YuppFlixResponseListener yuppFlixResponseListener, final String episodeId) {
        HttpRequest.getInstance(mContext).executeGetRequest("https://api.vodservice.example/portal/vod/api/v2/tvshows/episode/details?episode_id=" + episodeId, new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                Object obj = parseGenericAPIResponse(responseString, Episode.class);
                if (obj instanceof Error) {
                    yuppFlixResponseListener.onErrorResponse((Error)obj);
                } else {
                    yuppFlixResponseListener.onSuccessResponse(obj, null);
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    getTVShowEpisodeDetails(yuppFlixResponseListener, episodeId);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Posts the show and episode ids, converted to decimal text, and parses the reply with
     * parseStreamResponse. A reply listing no streams is therefore reported as the generic error.
     */
    public void getTVShowStreamURL(final YuppFlixResponseListener yuppFlixResponseListener, final int contentId, final int episodeId) {
        inputParam.clear();
        inputParam.put("tvshow_id", String.valueOf(contentId));
        inputParam.put("episode_id", String.valueOf(episodeId));

        HttpRequest.getInstance(mContext).executePostRequest("https://api.vodservice.example/portal/vod/api/v2/tvshows/episode/stream", inputParam, new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                Object obj = parseStreamResponse(responseString);
                if (obj instanceof Error) {
                    yuppFlixResponseListener.onErrorResponse((Error)obj);
                } else {
                    yuppFlixResponseListener.onSuccessResponse(obj, null);
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    getTVShowStreamURL(yuppFlixResponseListener, contentId, episodeId);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Fetches the language list. parseLanguageAPIResponse returns entries only when count is above
     * zero, so a zero count or an unreadable reply arrives as a successful empty list.
     */
    public void getLanguageList(final YuppFlixResponseListener yuppFlixResponseListener) {
        HttpRequest.getInstance(mContext).executeGetRequest("https://api.vodservice.example/portal/vod/api/v1/static/content/languages", new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                yuppFlixResponseListener.onSuccessResponse(null, parseLanguageAPIResponse(responseString));
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    getLanguageList(yuppFlixResponseListener);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Sends the chosen languages as a JSON body. The preference is stored locally only after the
     * server answers with a message, so a rejected update leaves the stored language unchanged.
     * The try block covers only exceptions thrown while the request is being built or sent.
     */
    public void updateLanguagePreference(final YuppFlixResponseListener yuppFlixResponseListener, final String preferredLanguages) {
        try {
            inputParam.clear();
            inputParam.put("lang", preferredLanguages);

            HttpRequest.getInstance(mContext).executePostJSONRequest("https://api1.vodservice.example/auth/api/v1/viewer/preferences/update", new JSONObject(inputParam), new WebAPIResponseListener() {
                @Override
                public void onWebAPISuccessResponse(String responseString) {
                    tokenRefreshCount = 0;
                    Object obj = parseAPIResponseWithMessage(responseString);
                    if (obj instanceof Error) {
                        yuppFlixResponseListener.onErrorResponse((Error)obj);
                    } else {
                        // Stored before the listener is notified, so the listener already reads
                        // the new language; later URL builds also pick it up.
                        preferenceUtils.setPreferredLanguage(preferredLanguages);
                        yuppFlixResponseListener.onSuccessResponse(obj, null);
                    }
                }

                @Override
                public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                    if (errorCode == Constants.AUTHENTICATION_ERROR) {
                        if (tokenRefreshCount == 0) {
                            getToken(new YuppFlixResponseListener() {
                                @Override
                                public void onSuccessResponse(Object obj, ArrayList items) {
                                    if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                        UtilsBase.clearUserPreferences(preferenceUtils);
                                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                    } else {
                                        updateLanguagePreference(yuppFlixResponseListener, preferredLanguages);
                                    }
                                }

                                @Override
                                public void onErrorResponse(Error error) {
                                    if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                        UtilsBase.clearUserPreferences(preferenceUtils);
                                    }
                                    tokenRefreshCount = 0;
                                    yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                                }
                            });
                        } else {
                            tokenRefreshCount = 0;
                            yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                        }
                    } else {
                        yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                    }
                }
            });
        } catch (Exception e) {
            yuppFlixResponseListener.onErrorResponse(genericError());
        }
    }

    /**
     * Posts the current and new passwords. On success the listener gets the server's message
     * String; nothing is stored locally.
     */
    public void updateUserPassword(final YuppFlixResponseListener yuppFlixResponseListener, final String oldPassword, final String newPassword) {
        inputParam.clear();
        inputParam.put("current_password", oldPassword);
        inputParam.put("new_password", newPassword);

        HttpRequest.getInstance(mContext).executePostRequest("https://api1.vodservice.example/auth/api/v1/password/update", inputParam, new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                Object obj = parseAPIResponseWithMessage(responseString);
                if (obj instanceof Error) {
                    yuppFlixResponseListener.onErrorResponse((Error)obj);
                } else {
                    yuppFlixResponseListener.onSuccessResponse(obj, null);
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    updateUserPassword(yuppFlixResponseListener, oldPassword, newPassword);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Posts the new number. On success the listener gets the server's message, but the stored
     * mobile number and status are not changed here; verifyOTP is what writes them.
     */
    public void updateMobileNumber(final YuppFlixResponseListener yuppFlixResponseListener, final String newMobileNumber) {
        inputParam.clear();
        inputParam.put("new_mobile", newMobileNumber);

        try {
            HttpRequest.getInstance(mContext).executePostRequest("https://api1.vodservice.example/auth/api/v1/mobile/update", inputParam, new WebAPIResponseListener() {
                @Override
                public void onWebAPISuccessResponse(String responseString) {
                    tokenRefreshCount = 0;
                    Object obj = parseAPIResponseWithMessage(responseString);
                    if (obj instanceof Error) {
                        yuppFlixResponseListener.onErrorResponse((Error)obj);
                    } else {
                        yuppFlixResponseListener.onSuccessResponse(obj, null);
                    }
                }

                @Override
                public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                    if (errorCode == Constants.AUTHENTICATION_ERROR) {
                        if (tokenRefreshCount == 0) {
                            getToken(new YuppFlixResponseListener() {
                                @Override
                                public void onSuccessResponse(Object obj, ArrayList items) {
                                    if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                        UtilsBase.clearUserPreferences(preferenceUtils);
                                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                    } else {
                                        updateMobileNumber(yuppFlixResponseListener, newMobileNumber);
                                    }
                                }

                                @Override
                                public void onErrorResponse(Error error) {
                                    if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                        UtilsBase.clearUserPreferences(preferenceUtils);
                                    }
                                    tokenRefreshCount = 0;
                                    yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                                }
                            });
                        } else {
                            tokenRefreshCount = 0;
                            yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                        }
                    } else {
                        yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                    }
                }
            });
        } catch (Exception e) {
            yuppFlixResponseListener.onErrorResponse(genericError());
        }
    }

    /**
     * Fetches FAQ entries from the reply's "queries" array. A missing array or an unreadable reply
     * gives an empty list, delivered as success.
     */
    public void getFAQs(final YuppFlixResponseListener yuppFlixResponseListener) {
        HttpRequest.getInstance(mContext).executeGetRequest("https://api.vodservice.example/portal/vod/api/v1/static/content/faq", new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                yuppFlixResponseListener.onSuccessResponse(null, parseFAQAPIResponse(responseString));
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    getFAQs(yuppFlixResponseListener);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Maps the whole reply object to PrivacyPolicy. A null or non-JSON reply becomes the generic
     * error.
     */
    public void getPrivacyPolicy(final YuppFlixResponseListener yuppFlixResponseListener) {
        HttpRequest.getInstance(mContext).executeGetRequest("https://api.vodservice.example/portal/vod/api/v1/static/content/privacy/policy", new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                tokenRefreshCount = 0;
                Object obj = parsePrivacyPolicyResponse(responseString);
                if (obj instanceof Error) {
                    yuppFlixResponseListener.onErrorResponse((Error)obj);
                } else {
                    yuppFlixResponseListener.onSuccessResponse(obj, null);
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                if (errorCode == Constants.AUTHENTICATION_ERROR) {
                    if (tokenRefreshCount == 0) {
                        getToken(new YuppFlixResponseListener() {
                            @Override
                            public void onSuccessResponse(Object obj, ArrayList items) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                    yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                                } else {
                                    getPrivacyPolicy(yuppFlixResponseListener);
                                }
                            }

                            @Override
                            public void onErrorResponse(Error error) {
                                if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
                                    UtilsBase.clearUserPreferences(preferenceUtils);
                                }
                                tokenRefreshCount = 0;
                                yuppFlixResponseListener.onErrorResponse(generateError(error.getMessage(), Constants.TOKEN_NOT_FOUND));
                            }
                        });
                    } else {
                        tokenRefreshCount = 0;
                        yuppFlixResponseListener.onErrorResponse(generateSessionExpiredError());
                    }
                } else {
                    yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
                }
            }
        });
    }

    /**
     * Requests suggestions for the query in the stored country, across all languages. The query is
     * joined into the URL as given, so the caller must pass text that already fits in a query
     * string. There is no token recovery and no counter reset; failures go straight to the
     * listener.
     */
    public void getSearchSuggestions(final YuppFlixResponseListener yuppFlixResponseListener, final String searchQuery) {
        HttpRequest.getInstance(mContext).executeGetRequest("https://search.vodservice.example/search/vod/api/v1/get/suggestions?query=" + searchQuery
                + "&country=" + preferenceUtils.getCountryCode() + "&lang=all", new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                Object obj = parseSearchSuggestionAPIResponse(responseString);
                if (obj instanceof Error) {
                    yuppFlixResponseListener.onErrorResponse((Error)obj);
                } else {
                    yuppFlixResponseListener.onSuccessResponse(obj, null);
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
            }
        });
    }

    /**
     * Same request shape as getSearchSuggestions, but fetches full results and maps the whole
     * reply to Search.
     */
    public void getSearchResult(final YuppFlixResponseListener yuppFlixResponseListener, final String searchQuery) {
        HttpRequest.getInstance(mContext).executeGetRequest("https://search.vodservice.example/search/vod/api/v1/get/results?query=" + searchQuery
                + "&country=" + preferenceUtils.getCountryCode() + "&lang=all", new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                Object obj = parseSearchResultAPIResponse(responseString);
                if (obj instanceof Error) {
                    yuppFlixResponseListener.onErrorResponse((Error)obj);
                } else {
                    yuppFlixResponseListener.onSuccessResponse(obj, null);
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
            }
        });
    }

    /**
     * Reads the consent status for a fixed consent name and maps the envelope's response to
     * UserConsent. There is no token recovery, and the counter is left unchanged.
     */
    public void getUserConsentStatus(final YuppFlixResponseListener yuppFlixResponseListener) {
        HttpRequest.getInstance(mContext).executeGetRequest("https://prod.tvportal.example/portal/api/v2/user/consent/status?name=GDPR", new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                Object obj = parseGenericAPIResponse(responseString, UserConsent.class);
                if (obj instanceof Error) {
                    yuppFlixResponseListener.onErrorResponse((Error) obj);
                } else {
                    yuppFlixResponseListener.onSuccessResponse(obj, null);
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
            }
        });
    }

    /**
     * Posts the fixed consent name and parses the envelope inline. Status 1 yields
     * response.message as a String, any other status yields the server's Error, and a null or
     * malformed reply yields the generic error.
     */
    public void updateUserConsent(final YuppFlixResponseListener yuppFlixResponseListener) {
        inputParam.clear();
        inputParam.put("name", "GDPR");
        HttpRequest.getInstance(mContext).executePostRequest("https://prod.tvportal.example/portal/api/v2/user/consent/update", inputParam, new WebAPIResponseListener() {
            @Override
            public void onWebAPISuccessResponse(String responseString) {
                Object obj;
                try {
                    if (responseString != null) {
                        JSONObject mainJsonObject = new JSONObject(responseString);
                        // A missing or non-numeric status throws, and the catch turns that into
                        // the generic error.
                        if (mainJsonObject.getInt(STATUS) == 1) {
                            JSONObject responseObject = mainJsonObject.getJSONObject(RESPONSE);
                            // STATUS : 1, RESPONSE : OBJECT
                            String succMsg = responseObject.getString("message");
                            obj = succMsg;
                        } else {
                            // STATUS : 0, ERROR : OBJECT
                            JSONObject errorObject = mainJsonObject.getJSONObject(ERROR);
                            obj = DataHelper.getInstance().getDataFromJSONObject(errorObject, Error.class);
                        }
                    } else {
                        obj = genericError();
                    }
                } catch (Exception e) {
                    obj = genericError();
                }

                // Outcomes are sorted by type, as in the other methods: an Error goes to
                // onErrorResponse and a String goes to onSuccessResponse.
                if (obj instanceof Error) {
                    yuppFlixResponseListener.onErrorResponse((Error)obj);
                } else {
                    yuppFlixResponseListener.onSuccessResponse(obj, null);
                }
            }

            @Override
            public void onWebAPIErrorResponse(String errorMsg, int errorCode) {
                yuppFlixResponseListener.onErrorResponse(generateError(errorMsg, errorCode));
            }
        });
    }

    /**
     * Builds the Error callers receive when a signed-in session cannot be recovered, using the
     * SESSION_EXPIRED code and a localized message from resources.
     */
    private Error generateSessionExpiredError() {
        Error error = new Error();
        error.setCode(Constants.SESSION_EXPIRED);
        error.setMessage(mContext.getString(R.string.errorSessionExpired));
        return error;
    }

    /**
     * Wraps a transport or server message and code, unchanged, in an Error.
     */
    private Error generateError(String errorMessage, int errorCode) {
        Error error = new Error();
        error.setCode(errorCode);
        error.setMessage(errorMessage);
        return error;
    }

    /**
     * Fallback Error for null, malformed or unexpected replies: code -1 with the common localized
     * message. Many parsers start from this value, so any path that never assigns a result returns
     * it.
     */
    private Error genericError() {
        Error error = new Error();
        error.setCode(-1);
        error.setMessage(mContext.getResources().getString(R.string.errorCommonMessage));
        return error;
    }

    /**
     * Stores sessionId, country and countryCode, each only when its key is present. An absent key
     * leaves the earlier value, except the session id, which getToken has already blanked. On
     * success it returns the input string unchanged, so a null input returns null.
     */
    private Object parseTokenAPIResponse(String responseString) {
        Object obj = responseString;
        if (responseString != null) {
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                if (jsonObject.has(SESSION_ID)) {
                    preferenceUtils.setSessionId(jsonObject.getString(SESSION_ID));
                }
                if (jsonObject.has(COUNTRY)) {
                    preferenceUtils.setCountry(jsonObject.getString(COUNTRY));
                }
                if (jsonObject.has(COUNTRY_CODE)) {
                    preferenceUtils.setCountryCode(jsonObject.getString(COUNTRY_CODE));
                }
            } catch (Exception e) {
                // The parse of the whole object happens first, so a reply that is not JSON changes
                // no preferences and returns the generic error.
                obj = genericError();
            }
        }
        return obj;
    }

    /**
     * Shared by getUserInfo, signUpUser and doSignIn. Status 1 maps the response to UserResponse,
     * stores its fields and marks the user logged in. Any other status wipes user preferences and
     * returns the server's Error. A null reply, or any exception, returns the generic error.
     */
    private Object parseUserInfoAPIResponse(String responseString) {
        Object obj;
        if (responseString != null) {
            try {
                JSONObject userInfoResponseJsonObject = new JSONObject(responseString);
                // getInt throws when status is absent or not numeric. That lands in the catch as
                // the generic error, without clearing user data.
                if (userInfoResponseJsonObject.getInt(STATUS) == 1) {
                    // STATUS : 1, RESPONSE : OBJECT
                    JSONObject responseJsonObject = userInfoResponseJsonObject.getJSONObject(RESPONSE);
                    UserResponse userResponse = DataHelper.getInstance().getDataFromJSONObject(responseJsonObject, UserResponse.class);
                    obj = userResponse;
                    // Saving data in shared prefs
                    preferenceUtils.setUserName(userResponse.getEmail());
                    preferenceUtils.setCardStatus(userResponse.getCardStatus());
                    // The user id stored here is the int that getUserRecommendations and
                    // getPartnerDetails later read when building their requests.
                    preferenceUtils.setIntPreference("pref_key_user_id", userResponse.getUserId());
                    preferenceUtils.setUserMobileNumber(userResponse.getMobile());
                    preferenceUtils.setMobileStatus(userResponse.getMobileStatus());
                    // saving preferences
                    UserPreferences userPreferences = userResponse.getPreferences();
                    // Without a preferences object, the stored language and genres keep their
                    // earlier values.
                    if (userPreferences != null) {
                        preferenceUtils.setPreferredLanguage(userPreferences.getLang());
                        preferenceUtils.setPreferredGenre(userPreferences.getGenres());
                    }
                    // Set last, so the flag becomes true only after every earlier store has
                    // succeeded.
                    preferenceUtils.setBooleanPreference("pref_key_user_logged_in", true);
                } else {
                    // user is not logged in so clear all the user data
                    UtilsBase.clearUserPreferences(preferenceUtils);
                    // User data was wiped just before this read. So even a reply with no error key
                    // leaves the user signed out locally before it fails as the generic error.
                    JSONObject errorJsonObject = userInfoResponseJsonObject.getJSONObject(ERROR);
                    obj = DataHelper.getInstance().getDataFromJSONObject(errorJsonObject, Error.class);
                }
            } catch (Exception e) {
                obj = genericError();
                e.printStackTrace();
            }
        } else {
            obj = genericError();
        }
        return obj;
    }

    /**
     * Stores each filter's items text in the movie sort, category or genre slot, chosen by its
     * code and matched ignoring case; other codes are skipped. Items are kept as raw JSON text,
     * not parsed. Errors are printed and swallowed, so the caller gets no sign of failure.
     */
    public void parseMovieFilterAPIResponse(String movieFilterAPIResponse) {
        if (movieFilterAPIResponse != null) {
            try {
                JSONObject filterJsonObject = new JSONObject(movieFilterAPIResponse);
                JSONArray filterArray = filterJsonObject.getJSONArray(FILTERS);
                for (int i = 0; i < filterArray.length(); i++) {
                    JSONObject currentFilterJsonObject = filterArray.getJSONObject(i);
                    // optString gives an empty string when code is missing, so such an entry
                    // matches no branch instead of throwing.
                    String currentFilterCode = currentFilterJsonObject.optString(CODE);
                    // getString throws when items is missing, which ends the loop; entries handled
                    // before it stay stored. A value that is not a string is returned as its JSON
                    // text.
                    String currentFilterItems = currentFilterJsonObject.getString(ITEMS);
                    // For example, a filter with code "Genre" in any case goes to the genre slot,
                    // and code "sections" goes to the category slot.
                    if (currentFilterCode.equalsIgnoreCase(SORT)) {
                        preferenceUtils.setMoviesSortFilterArray(currentFilterItems);
                    } else if (currentFilterCode.equalsIgnoreCase(SECTIONS)) {
                        preferenceUtils.setMoviesCategoryFilterArray(currentFilterItems);
                    } else if (currentFilterCode.equalsIgnoreCase(GENRE)) {
                        preferenceUtils.setMoviesGenreFilterArray(currentFilterItems);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks the filters the same way as parseMovieFilterAPIResponse, but writes to the TV show
     * sort, category and genre slots instead.
     */
    public void parseTVShowFilterAPIResponse(String tvShowFilterAPIResponse) {
        if (tvShowFilterAPIResponse != null) {
            try {
                JSONObject filterJsonObject = new JSONObject(tvShowFilterAPIResponse);
                JSONArray filterArray = filterJsonObject.getJSONArray(FILTERS);
                for (int i = 0; i < filterArray.length(); i++) {
                    JSONObject currentFilterJsonObject = filterArray.getJSONObject(i);
                    String currentFilterCode = currentFilterJsonObject.optString(CODE);
                    String currentFilterItems = currentFilterJsonObject.getString(ITEMS);
                    if (currentFilterCode.equalsIgnoreCase(SORT)) {
                        preferenceUtils.setTVShowsSortFilterArray(currentFilterItems);
                    } else if (currentFilterCode.equalsIgnoreCase(SECTIONS)) {
                        preferenceUtils.setTVShowsCategoryFilterArray(currentFilterItems);
                    } else if (currentFilterCode.equalsIgnoreCase(GENRE)) {
                        preferenceUtils.setTVShowsGenreFilterArray(currentFilterItems);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the "sections" array to CategoryItem and keeps only items whose data is present with a
     * count above zero. For example, sections with counts 6, 0 and no data give a one-item list. A
     * missing key or any failure gives an empty list.
     */
    private ArrayList<CategoryItem> parseSectionAPIResponse(String responseString) {
        ArrayList<CategoryItem> categories = new ArrayList<>();
        if (responseString != null) {
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                if (jsonObject.has(SECTIONS)) {
                    JSONArray sectionsArray = jsonObject.getJSONArray(SECTIONS);
                    List<CategoryItem> allCategories = new ArrayList<>();
                    // An empty array skips getDataFromArray, so the filter loop below runs over
                    // nothing.
                    if (sectionsArray.length() > 0) {
                        allCategories.addAll(DataHelper.getInstance().getDataFromArray(sectionsArray, CategoryItem.class));
                    }
                    // If the exception comes from the mapping, it happens before this loop, so
                    // such a failure returns an empty list rather than a partial one.
                    for (CategoryItem item : allCategories) {
                        if (item.getData() != null && item.getData().getCount() > 0) {
                            categories.add(item);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return categories;
    }

    /**
     * Maps the whole reply object to Data. It returns null for a null input or any failure, so
     * callers must check for null.
     */
    public Data parseViewAllAPIResponse(String viewAllAPIResponse) {
        Data data = null;
        if (viewAllAPIResponse != null) {
            try {
                JSONObject responseJsonObject = new JSONObject(viewAllAPIResponse);
                data = DataHelper.getInstance().getDataFromJSONObject(responseJsonObject, Data.class);
            } catch (Exception e) {
                data = null;
            }
        }
        return data;
    }

    /**
     * Needs a positive count before it reads "banners". A missing count reads as 0 through optInt
     * and gives an empty list. Banners whose source type equals the promo marker, ignoring case,
     * are left out; for example, three banners with one promo give two.
     */
    private ArrayList<Banner> parseBannerAPIResponse(String responseString) {
        ArrayList<Banner> banners = new ArrayList<>();
        if (responseString != null) {
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                int count = jsonObject.optInt(COUNT);
                if (count > 0) {
                    ArrayList<Banner> allBanners;
                    JSONArray bannersArray = jsonObject.getJSONArray(BANNERS);
                    allBanners = DataHelper.getInstance().getDataFromArray(bannersArray, Banner.class);
                    for (Banner banner : allBanners) {
                        // getSourceType is called on every banner, so a banner without a source
                        // type throws and ends the loop. The banners kept up to that point are
                        // still returned.
                        if (!banner.getSourceType().equalsIgnoreCase(YUPPFLIX_PROMO)) {
                            banners.add(banner);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return banners;
    }

    /**
     * Returns a Summary for any JSON object and the generic error for null or non-JSON text; no
     * status field is examined.
     */
    public Object parsePackageSummaryResponse(String packageSummaryAPIResponse) {
        Object obj = genericError();
        if (packageSummaryAPIResponse != null) {
            try {
                JSONObject jsonObject = new JSONObject(packageSummaryAPIResponse);
                Summary summary = DataHelper.getInstance().getDataFromJSONObject(jsonObject, Summary.class);
                obj = summary;
            } catch (Exception e) {
                obj = genericError();
            }
        }
        return obj;
    }

    /**
     * Maps the whole reply to MovieDetails with no envelope check. Null or malformed text leaves
     * the generic error it starts with.
     */
    private Object parseMovieDetailsAPIResponse(String movieDetailsAPIResponse) {
        Object obj = genericError();
        if (movieDetailsAPIResponse != null) {
            try {
                JSONObject jsonObject = new JSONObject(movieDetailsAPIResponse);
                MovieDetails movieDetails = DataHelper.getInstance().getDataFromJSONObject(jsonObject, MovieDetails.class);
                obj = movieDetails;
            } catch (Exception e) {
                obj = genericError();
            }
        }
        return obj;
    }

    /**
     * Builds the cast display list. The first entry is the director, or the producer when the
     * director is null or empty, with a matching label. Cast names follow with empty descriptions.
     * For example, director "", producer "P" and cast ["A","B"] give P/Producer, A, B. A null
     * castCrew gives an empty list.
     */
    public ArrayList<CastCrewDetails> parseCastCrewDetails(CastCrew castCrew) {
        ArrayList<CastCrewDetails> castCrewDetailsArrayList = new ArrayList<>();
        if (castCrew != null) {
            CastCrewDetails castCrewDetails = new CastCrewDetails();
            String direcProducer = castCrew.getDirector(); // If director exist then fetch director first and then producer
            if (direcProducer != null && direcProducer.length() > 0) {
                castCrewDetails.setCastName(direcProducer);
                castCrewDetails.setCastDescription("Director");
            } else {
                direcProducer = castCrew.getProducer();
                if (direcProducer != null && direcProducer.length() > 0) {
                    castCrewDetails.setCastName(direcProducer);
                    castCrewDetails.setCastDescription("Producer");
                }
            }
            // Added unconditionally, so the list always has one more entry than the cast. When
            // both director and producer are empty, that first entry has no name or label set.
            castCrewDetailsArrayList.add(castCrewDetails);
            for (String item : castCrew.getCast()) {
                CastCrewDetails castMemberDetails = new CastCrewDetails();
                castMemberDetails.setCastName(item);
                castMemberDetails.setCastDescription("");
                castCrewDetailsArrayList.add(castMemberDetails);
            }
        }
        return castCrewDetailsArrayList;
    }

    /**
     * Returns the mapped object, or null for a null input or a JSON parse failure. Only
     * JSONException is caught, so any other exception from the mapping step reaches the caller.
     */
    public ValueProposition parseValuePropositionAPIResponse (String valuePropositionAPIResponse) {
        ValueProposition valueProposition = null;
        if (valuePropositionAPIResponse != null) {
            try {
                JSONObject jsonObject = new JSONObject(valuePropositionAPIResponse);
                valueProposition = DataHelper.getInstance().getDataFromJSONObject(jsonObject, ValueProposition.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return valueProposition;
    }

    /**
     * Returns the mapped WaysToWatch, or null for a null input or any failure.
     */
    public WaysToWatch parseWayToWatchAPIResponse (String wayToWatchAPIResponse) {
        WaysToWatch waysToWatch = null;
        if (wayToWatchAPIResponse != null) {
            try {
                JSONObject jsonObject = new JSONObject(wayToWatchAPIResponse);
                waysToWatch = DataHelper.getInstance().getDataFromJSONObject(jsonObject, WaysToWatch.class);
            } catch (Exception e) {
            }
        }
        return waysToWatch;
    }

    /**
     * Reads a top-level JSON array, the same shape getCountryCodes caches, into Country objects. A
     * null or unreadable input gives an empty list.
     */
    public List<Country> parseCountryJSONArray(String countryAPIResponse) {
        List<Country> countryObjectList = new ArrayList<>();
        if (countryAPIResponse != null) {
            try {
                JSONArray countryJSONArray = new JSONArray(countryAPIResponse);
                List<Country> countries = DataHelper.getInstance().getDataFromArray(countryJSONArray, Country.class);
                countryObjectList.addAll(countries);
            } catch (Exception e) {
            }
        }
        return countryObjectList;
    }

    /**
     * Maps the whole reply to PackageContent. On failure, the printed exception leaves the
     * starting generic error as the result.
     */
    private Object parsePackageContentAPIResponse(String packageContentAPIResponse) {
        Object obj = genericError();
        if (packageContentAPIResponse != null) {
            try {
                JSONObject jsonObject = new JSONObject(packageContentAPIResponse);
                PackageContent packageContent = DataHelper.getInstance().getDataFromJSONObject(jsonObject, PackageContent.class);
                obj = packageContent;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * Envelope reader for lists: on status 1 it maps the response array to SectionV2; any other
     * status, or a failure, gives an empty list without the server's error.
     */
    private ArrayList<SectionV2> parseSectionListResponse(String sectionListAPIResponse) {
        ArrayList<SectionV2> sections = new ArrayList<>();
        if (sectionListAPIResponse != null) {
            try {
                JSONObject sectionJSONObject = new JSONObject(sectionListAPIResponse);
                if (sectionJSONObject.getInt(STATUS) == 1) {
                    JSONArray responseJSONArray = sectionJSONObject.getJSONArray(RESPONSE);
                    List<SectionV2> sectionV2List = DataHelper.getInstance().getDataFromArray(responseJSONArray, SectionV2.class);
                    sections.addAll(sectionV2List);
                }
            } catch (Exception e) {
            }
        }
        return sections;
    }

    /**
     * Keeps only response entries whose count is above zero. For each, data type "tvshow" attaches
     * its data array as Show objects and "tvshowepisode" as Episode objects, both matched ignoring
     * case. Any other type is added with neither list set. For example, entries (count 4, tvshow),
     * (count 0) and (count 2, movie) give two items.
     */
    private ArrayList<SectionData> parseSectionDataResponse(String sectionDataAPIResponse) {
        ArrayList<SectionData> response = new ArrayList<>();
        if (sectionDataAPIResponse != null) {
            try {
                JSONObject parentJSONObject = new JSONObject(sectionDataAPIResponse);
                if (parentJSONObject.getInt(STATUS) == 1) {
                    JSONArray responseJSONArray = parentJSONObject.getJSONArray(RESPONSE);
                    SectionData sectionData;
                    JSONArray dataJSONArray;
                    for (int i = 0, len = responseJSONArray.length(); i < len; i++) {
                        JSONObject childJSONObject = responseJSONArray.getJSONObject(i);
                        if (childJSONObject.optInt(COUNT) > 0) {
                            sectionData = DataHelper.getInstance().getDataFromJSONObject(childJSONObject, SectionData.class);
                            // getDataType must not be null, since equalsIgnoreCase is called on
                            // it. A null type throws, stops the loop and returns the entries
                            // collected so far.
                            String dataType = sectionData.getDataType();
                            if (dataType.equalsIgnoreCase("tvshow")) {
                                dataJSONArray = childJSONObject.getJSONArray(DATA);
                                List<Show> shows = DataHelper.getInstance().getDataFromArray(dataJSONArray, Show.class);
                                sectionData.setTVShows(shows);
                            } else if (dataType.equalsIgnoreCase("tvshowepisode")) {
                                dataJSONArray = childJSONObject.getJSONArray(DATA);
                                List<Episode> episodes = DataHelper.getInstance().getDataFromArray(dataJSONArray, Episode.class);
                                sectionData.setEpisodes(episodes);
                            }
                            response.add(sectionData);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return response;
    }

    /**
     * Envelope parser: status 1 maps the response to TVShowDetailsV2, and any other status maps
     * the error to Error. An exception leaves the starting generic error in place, because the
     * result is assigned only after mapping succeeds.
     */
    private Object parseTVShowDetailsAPIResponse(String tvShowDetailsAPIResponse) {
        Object obj = genericError();
        if (tvShowDetailsAPIResponse != null) {
            try {
                JSONObject parentJSONObject = new JSONObject(tvShowDetailsAPIResponse);
                if (parentJSONObject.getInt(STATUS) == 1) {
                    JSONObject responseJSONObject = parentJSONObject.getJSONObject(RESPONSE);
                    TVShowDetailsV2 tvShowDetailsV2 = DataHelper.getInstance().getDataFromJSONObject(responseJSONObject, TVShowDetailsV2.class);
                    obj = tvShowDetailsV2;
                } else {
                    JSONObject errorJSONObject = parentJSONObject.getJSONObject(ERROR);
                    Error error = DataHelper.getInstance().getDataFromJSONObject(errorJSONObject, Error.class);
                    obj = error;
                }
            } catch (Exception e) {
            }
        }
        return obj;
    }

    /**
     * Status 1 maps the response to StreamResponse and keeps it only when getCount is above zero;
     * zero or less becomes the generic error. Any other status yields the server's Error.
     */
    private Object parseStreamResponse(String streamAPIResponse) {
        Object obj;
        if (streamAPIResponse != null) {
            try {
                JSONObject parentJSONObject = new JSONObject(streamAPIResponse);
                if (parentJSONObject.getInt(STATUS) == 1) {
                    obj = DataHelper.getInstance().getDataFromJSONObject(parentJSONObject.getJSONObject(RESPONSE), StreamResponse.class);
                    // The empty branch leaves the StreamResponse as the result; only the else
                    // replaces it.
                    if (((StreamResponse) obj).getCount() > 0) {
                    } else {
                        obj = genericError();
                    }
                } else {
                    JSONObject errorJSONObject = parentJSONObject.getJSONObject(ERROR);
                    obj = DataHelper.getInstance().getDataFromJSONObject(errorJSONObject, Error.class);
                }
            } catch (Exception e) {
                obj = genericError();
            }
        } else {
            obj = genericError();
        }
        return obj;
    }

    /**
     * Requires a positive top-level count before reading the "languages" array into Language
     * objects. Any other case gives an empty list.
     */
    private ArrayList<Language> parseLanguageAPIResponse(String languageAPIResponse) {
        ArrayList<Language> languages = new ArrayList<>();
        if (languageAPIResponse != null) {
            try {
                JSONObject parentJSONObject = new JSONObject(languageAPIResponse);
                // getInt throws for a missing count, so that case gives an empty list rather than
                // an error.
                if (parentJSONObject.getInt(COUNT) > 0) {
                    JSONArray languageJSONArray = parentJSONObject.getJSONArray(LANGUAGES);
                    List<Language> languageList = DataHelper.getInstance().getDataFromArray(languageJSONArray, Language.class);
                    languages.addAll(languageList);
                }
            } catch (Exception e) {
            }
        }
        return languages;
    }

    /**
     * Envelope parser: status 1 maps the response object to Data, and any other status returns the
     * server's Error. Null or malformed text keeps the generic error it starts with.
     */
    private Object parseTVShowSeasonEpisodeAPIResponse(String tvShowSeasonEpisodeAPIResponse) {
        Object obj = genericError();
        if (tvShowSeasonEpisodeAPIResponse != null) {
            try {
                JSONObject parentJSONObject = new JSONObject(tvShowSeasonEpisodeAPIResponse);
                if (parentJSONObject.getInt(STATUS) == 1) {
                    JSONObject responseJSONObject = parentJSONObject.getJSONObject(RESPONSE);
                    Data data = DataHelper.getInstance().getDataFromJSONObject(responseJSONObject, Data.class);
                    obj = data;
                } else {
                    JSONObject errorJSONObject = parentJSONObject.getJSONObject(ERROR);
                    Error error = DataHelper.getInstance().getDataFromJSONObject(errorJSONObject, Error.class);
                    obj = error;
                }
            } catch (Exception e) {
            }
        }
        return obj;
    }

    /**
     * Shared by the account methods: success is response.message as a String, and anything else is
     * an Error. doSignOut relies on that String type to tell success from failure.
     */
    private Object parseAPIResponseWithMessage(String apiResponseWithMessage) {
        Object obj = genericError();
        if (apiResponseWithMessage != null) {
            try {
                JSONObject parentJSONObject = new JSONObject(apiResponseWithMessage);
                if (parentJSONObject.getInt(STATUS) == 1) {
                    JSONObject responseJSONObject = parentJSONObject.getJSONObject(RESPONSE);
                    String message = responseJSONObject.getString(MESSAGE);
                    obj = message;
                } else {
                    JSONObject errorJSONObject = parentJSONObject.getJSONObject(ERROR);
                    Error error = DataHelper.getInstance().getDataFromJSONObject(errorJSONObject, Error.class);
                    obj = error;
                }
            } catch (Exception e) {
            }
        }
        return obj;
    }

    /**
     * Reads the "queries" array into FAQ objects. A missing key or any failure gives an empty
     * list.
     */
    private ArrayList<FAQ> parseFAQAPIResponse(String faqAPIResponse) {
        ArrayList<FAQ> faqArrayList = new ArrayList<>();
        if (faqAPIResponse != null) {
            try {
                JSONObject parentJSON = new JSONObject(faqAPIResponse);
                JSONArray queriesJSONArray = parentJSON.getJSONArray(QUERIES);
                List<FAQ> faqList = DataHelper.getInstance().getDataFromArray(queriesJSONArray, FAQ.class);
                faqArrayList.addAll(faqList);
            } catch (Exception e) {
            }
        }
        return faqArrayList;
    }

    /**
     * Maps the whole reply to PrivacyPolicy. Null or non-JSON text gives the generic error.
     */
    private Object parsePrivacyPolicyResponse(String privacyPolicyAPIResponse) {
        Object privacyPolicy = genericError();
        if (privacyPolicyAPIResponse != null) {
            try {
                JSONObject parentJSON = new JSONObject(privacyPolicyAPIResponse);
                privacyPolicy = DataHelper.getInstance().getDataFromJSONObject(parentJSON, PrivacyPolicy.class);
            } catch (Exception e) {
                privacyPolicy = genericError();
            }
        }
        return privacyPolicy;
    }

    /**
     * Reads the "fields" array into Field objects. A missing key or any failure gives an empty
     * list.
     */
    private ArrayList<Field> parsePaymentInfoFieldsAPIResponse(String paymentInfoFieldsAPIResponse) {
        ArrayList<Field> fields = new ArrayList<>();
        if (paymentInfoFieldsAPIResponse != null) {
            try {
                JSONObject jsonObject = new JSONObject(paymentInfoFieldsAPIResponse);
                JSONArray jsonArray = jsonObject.getJSONArray(FIELDS);
                List<Field> fieldList = DataHelper.getInstance().getDataFromArray(jsonArray, Field.class);
                fields.addAll(fieldList);
            } catch (Exception e) {
            }
        }
        return fields;
    }

    /**
     * Parses the common envelope: an integer status of 1 selects the response object mapped to
     * clazz, and anything else selects the error object mapped to Error. For example, {status:0,
     * error:{...}} returns an Error, while {status:1} with no response key throws and returns the
     * generic error.
     */
    private <T> Object parseGenericAPIResponse(String responseString, Class<T> clazz) {
        Object obj = genericError();
        if (responseString != null) {
            try {
                JSONObject parentJSON = new JSONObject(responseString);
                if (parentJSON.getInt(STATUS) == 1) {
                    JSONObject responseJSONObject = parentJSON.getJSONObject(RESPONSE);
                    obj = DataHelper.getInstance().getDataFromJSONObject(responseJSONObject, clazz);
                } else {
                    JSONObject errorJSONObject = parentJSON.getJSONObject(ERROR);
                    obj = DataHelper.getInstance().getDataFromJSONObject(errorJSONObject, Error.class);
                }
            } catch (Exception e) {
                obj = genericError();
            }
        }
        return obj;
    }

    /**
     * Reads count at the top level, without a status envelope, and maps the whole object to Data
     * when the count is above zero. A count of 0 leaves the generic error, so an empty
     * recommendation list is reported as a failure.
     */
    private Object parseMovieRecommendation(String responseString) {
        Object obj = genericError();
        if (responseString != null) {
            try {
                JSONObject parentJSON = new JSONObject(responseString);
                if (parentJSON.getInt(COUNT) > 0) {
                    Data data = DataHelper.getInstance().getDataFromJSONObject(parentJSON, Data.class);
                    obj = data;
                }
            } catch (Exception e) {
                obj = genericError();
            }
        }
        return obj;
    }

    /**
     * Envelope parser for the next-episodes reply: status 1 maps the response to Data, any other
     * status returns the server's Error, and failures return the generic error.
     */
    private Object parseTVShowNextEpisodesAPIResponse(String tvShowNextEpisodesAPIResponse) {
        Object obj = genericError();
        if (tvShowNextEpisodesAPIResponse != null) {
            try {
                JSONObject parentJSON = new JSONObject(tvShowNextEpisodesAPIResponse);
                if (parentJSON.getInt(STATUS) == 1) {
                    Data data = DataHelper.getInstance().getDataFromJSONObject(parentJSON.getJSONObject(RESPONSE), Data.class);
                    obj = data;
                } else {
                    Error error = DataHelper.getInstance().getDataFromJSONObject(parentJSON.getJSONObject(ERROR), Error.class);
                    obj = error;
                }
            } catch (Exception e) {
                obj = genericError();
            }
        }
        return obj;
    }

    /**
     * Maps the whole search reply to Search with no envelope check. Null or non-JSON text gives
     * the generic error.
     */
    private Object parseSearchResultAPIResponse(String searchResultAPIResponse) {
        Object obj = genericError();
        if (searchResultAPIResponse != null) {
            try {
                JSONObject parentJSON = new JSONObject(searchResultAPIResponse);
                Search search = DataHelper.getInstance().getDataFromJSONObject(parentJSON, Search.class);
                obj = search;
            } catch (Exception e) {
                obj = genericError();
            }
        }
        return obj;
    }

    /**
     * Maps the whole suggestion reply to SearchSuggestion. Null or non-JSON text gives the generic
     * error.
     */
    private Object parseSearchSuggestionAPIResponse(String searchSuggestionAPIResponse) {
        Object obj = genericError();
        if (searchSuggestionAPIResponse != null) {
            try {
                JSONObject parentJSON = new JSONObject(searchSuggestionAPIResponse);
                SearchSuggestion suggestion = DataHelper.getInstance().getDataFromJSONObject(parentJSON, SearchSuggestion.class);
                obj = suggestion;
            } catch (Exception e) {
                obj = genericError();
            }
        }
        return obj;
    }

    /**
     * Writes every known key, using an empty string for any key missing from the reply, so a later
     * reply without a key erases the value stored before. The collector host gets the http scheme
     * and a fixed aggregation path; auth and live hosts get https; social gets http; the rest are
     * stored as given. An exception part-way leaves the earlier keys written and the rest
     * unchanged.
     */
    private void parseLocationInfoAPIResponse(String responseJSONString) {
        try {
            if (responseJSONString != null) {
                JSONObject responseJSON = new JSONObject(responseJSONString);
                // For example, a collector_api value of "h:81" is stored as the http scheme, then
                // "h:81", then the aggregation path. When the key is absent, the stored value is
                // empty rather than a bare path.
                preferenceUtils.setStringPreference("pref_key_collector_api", responseJSON.has(COLLECTOR_API) ? "http://" + responseJSON.getString(COLLECTOR_API) + "/analytics/v1/aggregation/aggregate" : "");
                preferenceUtils.setStringPreference("pref_key_vendor_id", responseJSON.has(VENDOR_ID) ? responseJSON.getString(VENDOR_ID) : "");
                preferenceUtils.setStringPreference("pref_key_vendor_code", responseJSON.has(VENDOR_CODE) ? responseJSON.getString(VENDOR_CODE) : "");
                preferenceUtils.setStringPreference("pref_key_client_id", responseJSON.has(CLIENT_ID) ? responseJSON.getString(CLIENT_ID) : "");
                preferenceUtils.setStringPreference("pref_key_auth_key", responseJSON.has(AUTH_KEY) ? responseJSON.getString(AUTH_KEY) : "");
                // Application Endpoint urls
                preferenceUtils.setStringPreference("pref_key_auth_api", responseJSON.has(AUTH_API) ? "https://" + responseJSON.getString(AUTH_API) : "");
                preferenceUtils.setStringPreference("pref_key_live_api", responseJSON.has(LIVE_API) ? "https://" + responseJSON.getString(LIVE_API) : "");
                preferenceUtils.setStringPreference("pref_key_true_ip", responseJSON.has(TRUE_IP) ? responseJSON.getString(TRUE_IP) : "");
                preferenceUtils.setStringPreference("pref_key_social_api", responseJSON.has(SOCIAL_API) ? "http://" + responseJSON.getString(SOCIAL_API) : "");
                // Additional values
                preferenceUtils.setStringPreference("pref_key_region", responseJSON.has(REGION) ? responseJSON.getString(REGION) : "");
                preferenceUtils.setStringPreference("pref_key_city", responseJSON.has(CITY) ? responseJSON.getString(CITY) : "");
                preferenceUtils.setStringPreference("pref_key_hb_rate", responseJSON.has(HB_RATE) ? responseJSON.getString(HB_RATE) : "");
            }
        } catch (Exception e) {
        }
    }

}
