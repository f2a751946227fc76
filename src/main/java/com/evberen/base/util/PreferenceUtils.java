/*
 * Persists an app's user, session, country and content-filter settings in one private
 * SharedPreferences file, through a single shared PreferenceUtils object. Every setter writes one
 * key through the same shared Editor and commits at once, so a value is on disk before the call
 * returns. Every getter reads the same key with a fixed default. A setter and its getter only pair
 * up when their key strings match exactly. Lists of Item are stored as Gson JSON strings and
 * parsed back on read. A few derived reads, the language filter and tenant id, replace missing
 * values with fixed fallbacks.
 */
package com.evberen.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evberen.base.data.model.Item;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Lazily created singleton; the same instance, prefs file and editor serve every caller after the
 * first call to instance.
 */
public class PreferenceUtils {

    /**
     * Name of the preferences file; every key below lives in this one file.
     */
    public static final String PREF_NAME = "YuppFlix_Preference";
    /**
     * Created on the first instance call and never replaced, so the Context given first is the one
     * kept for the life of the process.
     */
    private static PreferenceUtils mInstance;
    private Context mContext;
    private SharedPreferences sharedPreferences;
    /**
     * One Editor reused by all setters; each setter commits its own change right away, so no
     * batching across calls.
     */
    private SharedPreferences.Editor editor;

    /**
     * Mode 0 is Context.MODE_PRIVATE, which keeps the file readable only by this app.
     */
    private PreferenceUtils(Context context) {
        mContext = context;
        sharedPreferences = mContext.getSharedPreferences(PREF_NAME, 0);
        editor = sharedPreferences.edit();
    }

    /**
     * Any Context passed after the first call is ignored, because the instance already exists and
     * still holds the first one.
     */
    public static PreferenceUtils instance(Context context) {
        if(null == mInstance)
            mInstance = new PreferenceUtils(context);

        return mInstance;
    }

    /**
     * Read live from the system settings on each call, not cached in the prefs file, so it needs
     * the stored Context to still resolve a ContentResolver.
     */
    public String getBoxId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     * commit() writes synchronously and its boolean result is dropped, so a failed write is not
     * reported to the caller.
     */
    public void setSessionId(String sessionId) {
        editor.putString("sessionId", sessionId).commit();
    }

    /**
     * Read back by getFirstLaunch with -1 when never set, so callers can tell "never stored" from
     * any value they write.
     */
    public void setFirstLaunch(int firstLaunch) {
        editor.putInt("firstLaunch", firstLaunch).commit();
    }

    public void setCountry(String country) {
        editor.putString("country", country).commit();
    }

    public void setCountryCode(String countryCode) {
        editor.putString("countryCode", countryCode).commit();
    }

    public void setCountryDetailsJson(String countryDetailsJson) {
        editor.putString("countryDetailsJson", countryDetailsJson).commit();
    }

    public void setIntroJson(String introJson) {
        editor.putString("introJson", introJson).commit();
    }

    /**
     * Stored as an int; getMobileCode returns -1 when nothing has been saved.
     */
    public void setMobileCode(int mobileCode) {
        editor.putInt("mobileCode", mobileCode).commit();
    }

    /**
     * Stored under key "mobileNumber", not "userMobileNumber"; getUserMobileNumber reads the same
     * key.
     */
    public void setUserMobileNumber(String mobileNumber) {
        editor.putString("mobileNumber", mobileNumber).commit();
    }

    /**
     * Kept apart from "mobileNumber", so an in-progress number change does not overwrite the
     * current one until a caller copies it over.
     */
    public void setUpdatingMobileNumber(String updatingMobileNumber) {
        editor.putString("updatingMobileNumber", updatingMobileNumber).commit();
    }

    public void setCountryName(String countryName) {
        editor.putString("countryName", countryName).commit();
    }

    public void setFlagIcon(String flagIcon) {
        editor.putString("flagIcon", flagIcon).commit();
    }

    /**
     * Reset to 0 by UtilsBase.clearUserPreferences, while getCardStatus defaults to -1, so 0 means
     * "cleared" and -1 means "never set".
     */
    public void setCardStatus(int cardStatus) {
        editor.putInt("cardStatus", cardStatus).commit();
    }

    public void setMobileStatus(int mobileStatus) {
        editor.putInt("mobileStatus", mobileStatus).commit();
    }

    public void setLoginStatus(int loginStatus) {
        editor.putInt("loginStatus", loginStatus).commit();
    }

    public void setMessage(String message) {
        editor.putString("message", message).commit();
    }

    public void setNumberOfDevices(int numberOfDevices) {
        editor.putInt("numberOfDevices", numberOfDevices).commit();
    }

    public void setPreLoginText(String preLoginText) {
        editor.putString("preLoginText", preLoginText).commit();
    }

    public void setTransactionId(String transactionId) {
        editor.putString("transactionId", transactionId).commit();
    }

    public void setUserName(String userName) {
        editor.putString("userName", userName).commit();
    }

    public void setName(String name) {
        editor.putString("name", name).commit();
    }

    public void setUserPassword(String userPassword) {
        editor.putString("userPassword", userPassword).commit();
    }

    public void setPreferredLanguage(String preferredLanguage) {
        editor.putString("preferredLanguage", preferredLanguage).commit();
    }

    /**
     * Key is "preferredGenre"; the getter is named getPreferredGenres but reads this same singular
     * key.
     */
    public void setPreferredGenre(String preferredGenre) {
        editor.putString("preferredGenre", preferredGenre).commit();
    }

    public void setUserDevices(String userDevices) {
        editor.putString("userDevices", userDevices).commit();
    }

    public void setEpisodeRating(String episodeRating) {
        editor.putString("episodeRating", episodeRating).commit();
    }

    /**
     * The filter arrays are stored as opaque strings; whatever format the caller passes is what
     * the matching getter returns.
     */
    public void setMoviesSortFilterArray(String moviesSortFilterArray) {
        editor.putString("moviesSortFilterArray", moviesSortFilterArray).commit();
    }

    public void setMoviesCategoryFilterArray(String moviesCategoryFilterArray) {
        editor.putString("moviesCategoryFilterArray", moviesCategoryFilterArray).commit();
    }

    public void setMoviesGenreFilterArray(String moviesGenreFilterArray) {
        editor.putString("moviesGenreFilterArray", moviesGenreFilterArray).commit();
    }

    public void setMoviesCategoryFilter(String moviesCategoryFilter) {
        editor.putString("moviesCategoryFilter", moviesCategoryFilter).commit();
    }

    public void setMoviesGenreFilter(String moviesGenreFilter) {
        editor.putString("moviesGenreFilter", moviesGenreFilter).commit();
    }

    public void setTvShowsCategoryFilter(String tvShowsCategoryFilter) {
        editor.putString("tvShowsCategoryFilter", tvShowsCategoryFilter).commit();
    }

    public void setTvShowsGenreFilter(String tvShowsGenreFilter) {
        editor.putString("tvShowsGenreFilter", tvShowsGenreFilter).commit();
    }

    /**
     * Serialized with Gson into one JSON array string under "completeLanguagesList", and read back
     * by getLanguageList with a TypeToken for List<Item>.
     */
    public void setLanguageList(List<Item> languagesList){
        Gson gson = new Gson();
        String languages_json = gson.toJson(languagesList);
        editor.putString("completeLanguagesList", languages_json).commit();
    }

    /**
     * The key is spelled "sessoinLanguageFilter"; getSessionLanguageFilter uses the identical
     * spelling, so both must change together or stored values become unreachable.
     */
    public void setSessionLanguageFilter(String sessionLanguageFilter) {
        editor.putString("sessoinLanguageFilter", sessionLanguageFilter).commit();
    }

    /**
     * Same scheme as setLanguageList, but under "completeGenresList".
     */
    public void setGenresList (List<Item> genresList) {
        Gson gson = new Gson();
        String genres_json = gson.toJson(genresList);
        editor.putString("completeGenresList", genres_json).commit();
    }

    public void setTVShowsSortFilterArray(String tvShowsSortFilterArray) {
        editor.putString("tvShowsSortFilterArray", tvShowsSortFilterArray).commit();
    }

    public void setTVShowsCategoryFilterArray(String tvShowsCategoryFilterArray) {
        editor.putString("tvShowsCategoryFilterArray", tvShowsCategoryFilterArray).commit();
    }

    public void setTVShowsGenreFilterArray(String tvShowsGenreFilterArray) {
        editor.putString("tvShowsGenreFilterArray", tvShowsGenreFilterArray).commit();
    }


    /**
     * String getters return "" rather than null when the key is absent, so callers can call equals
     * or length without a null check.
     */
    public String getSessionId(){
        return  sharedPreferences.getString("sessionId", "");
    }

    /**
     * -1 means the key has never been written.
     */
    public int getFirstLaunch() {
        return sharedPreferences.getInt("firstLaunch", -1);
    }

    public String getCountry() {
        return  sharedPreferences.getString("country", "");
    }

    public String getCountryCode() {
        return  sharedPreferences.getString("countryCode", "");
    }

    public String getCountryDetailsJson() {
        return  sharedPreferences.getString("countryDetailsJson", "");
    }

    public String getIntroJson() {
        return  sharedPreferences.getString("introJson", "");
    }

    public int getMobileCode() {
        return  sharedPreferences.getInt("mobileCode", -1);
    }

    public String getCountryName() {
        return sharedPreferences.getString("countryName", "");
    }

    public String getFlagIcon() {
        return  sharedPreferences.getString("flagIcon", "");
    }

    public String getUserMobileNumber() {
        return  sharedPreferences.getString("mobileNumber", "");
    }

    /**
     * Defaults to -1, unlike getMobileStatus and getLoginStatus, which default to 0.
     */
    public int getCardStatus() {
        return  sharedPreferences.getInt("cardStatus", -1);
    }

    public int getMobileStatus() {
        return  sharedPreferences.getInt("mobileStatus", 0);
    }

    /**
     * Reads key "payStatus", which no setter in this class writes; it can only hold a value stored
     * through setIntPreference("payStatus", ...).
     */
    public int getPaymentStatus() {
        return  sharedPreferences.getInt("payStatus", 0);
    }

    public int getLoginStatus() {
        return  sharedPreferences.getInt("loginStatus", 0);
    }

    public String getTransactionId() {
        return  sharedPreferences.getString("transactionId", "");
    }

    public String getUserName() {
        return  sharedPreferences.getString("userName", "");
    }

    public String getName() {
        return  sharedPreferences.getString("name", "");
    }

    public String getUserPassword() {
        return  sharedPreferences.getString("userPassword", "");
    }

    public String getPreferredLanguage() {
        return  sharedPreferences.getString("preferredLanguage", "");
    }

    public String getPreferredGenres() {
        return  sharedPreferences.getString("preferredGenre", "");
    }

    public String getUserDevices() {
        return  sharedPreferences.getString("userDevices", "");
    }

    /**
     * Reads key "genreList", which is separate from the "completeGenresList" JSON written by
     * setGenresList.
     */
    public String getGenreList() {
        return  sharedPreferences.getString("genreList", "");
    }

    public String getPreLoginText () {
        return  sharedPreferences.getString("preLoginText", "");
    }

    public String getEpisodeRating () {
        return  sharedPreferences.getString("episodeRating", "");
    }

    public String getUpdatingMobileNumber () {
        return  sharedPreferences.getString("updatingMobileNumber", "");
    }

    public String getMoviesSortFilterArray() {
        return  sharedPreferences.getString("moviesSortFilterArray", "");
    }

    public String getMoviesCategoryFilterArray() {
        return  sharedPreferences.getString("moviesCategoryFilterArray", "");
    }

    public String getMoviesGenreFilterArray() {
        return  sharedPreferences.getString("moviesGenreFilterArray", "");
    }

    public String getMoviesCategoryFilter() {
        return  sharedPreferences.getString("moviesCategoryFilter", "");
    }

    public String getMoviesGenreFilter() {
        return  sharedPreferences.getString("moviesGenreFilter", "");
    }

    public String getTvShowsCategoryFilter() {
        return  sharedPreferences.getString("tvShowsCategoryFilter", "");
    }

    public String getTvShowsGenreFilter() {
        return  sharedPreferences.getString("tvShowsGenreFilter", "");
    }

    public String getTVShowsSortFilterArray() {
        return  sharedPreferences.getString("tvShowsSortFilterArray", "");
    }

    public String getTVShowsCategoryFilterArray() {
        return  sharedPreferences.getString("tvShowsCategoryFilterArray", "");
    }

    public String getTVShowsGenreFilterArray() {
        return  sharedPreferences.getString("tvShowsGenreFilterArray", "");
    }

    /**
     * An absent or empty stored filter becomes "all"; for example, with nothing saved it returns
     * "all", and after setSessionLanguageFilter("en") it returns "en".
     */
    public String getSessionLanguageFilter() {
        String sessionLanguageFilter = "";
        if(sharedPreferences.getString("sessoinLanguageFilter", "").equalsIgnoreCase("")){
            sessionLanguageFilter =  "all";
        } else {
            sessionLanguageFilter = sharedPreferences.getString("sessoinLanguageFilter", "");
        }
        return sessionLanguageFilter;
    }

    /**
     * When nothing is stored the JSON string is "", and Gson returns null for empty input, so
     * callers must handle a null list.
     */
    public List<Item> getLanguageList() {
        Gson gson = new Gson();
        String lanugae_json = sharedPreferences.getString("completeLanguagesList", "");
        Type type = new TypeToken<List<Item>>(){}.getType();
        List<Item> language_List = gson.fromJson(lanugae_json, type);
        return language_List;
    }

    /**
     * Mirrors getLanguageList: null when "completeGenresList" was never written.
     */
    public List<Item> getGenresList() {
        Gson gson = new Gson();
        String genre_json = sharedPreferences.getString("completeGenresList", "");
        Type type = new TypeToken<List<Item>>(){}.getType();
        List<Item> genre_List = gson.fromJson(genre_json, type);
        return genre_List;
    }


    /**
     * A non-empty "pref_key_vendor_id" always wins. Otherwise the stored country code picks the
     * id, compared case-insensitively: "IN" or "in" gives "3", and any other value, including an
     * empty one, gives "2".
     */
    public  String getTenantId() {
        String tenantId = "";
        if (getStringPreference("pref_key_vendor_id") != null && getStringPreference("pref_key_vendor_id").length() > 0) {
            tenantId = getStringPreference("pref_key_vendor_id");
        }else if(getCountryCode().equalsIgnoreCase("IN")){
            tenantId = "3";
        }else{
            tenantId = "2";
        }
        return tenantId;
    }

    /**
     * set string preference to SharedPref
     * @param preferenceKey : key of preference to save
     * @param preferenceValue : value of provided preference
     */
    public void setStringPreference(String preferenceKey, String preferenceValue) {
        // Generic setter for keys without a dedicated method, such as the "pref_key_vendor_id"
        // read by getTenantId.
        editor.putString(preferenceKey, preferenceValue).commit();
    }

    /**
     * get string preference from SharedPref
     * @param preferenceKey : key of preference to get
     * @return preference string
     */
    public String getStringPreference(String preferenceKey) {
        return sharedPreferences.getString(preferenceKey, "");
    }

    /**
     * set boolean preference to SharedPref
     * @param preferenceKey : key of preference to save
     * @param preferenceValue : value of provided preference
     */
    public void setBooleanPreference(String preferenceKey, Boolean preferenceValue) {
        // Passing a null Boolean unboxes and throws NullPointerException before anything is
        // written.
        editor.putBoolean(preferenceKey, preferenceValue).commit();
    }

    /**
     * get boolean preference from SharedPref
     * @param preferenceKey : key of preference to get
     * @return preference boolean
     */
    public Boolean getBooleanPreference(String preferenceKey) {
        return sharedPreferences.getBoolean(preferenceKey, false);
    }

    /**
     * set integer preference to SharedPref
     * @param preferenceKey : key of preference to save
     * @param preferenceValue : value of provided preference
     */
    public void setIntPreference(String preferenceKey, int preferenceValue) {
        editor.putInt(preferenceKey, preferenceValue).commit();
    }

    /**
     * get integer preference from SharedPref
     * @param preferenceKey : key of preference to get
     * @return preference integer
     */
    public int getIntPreference(String preferenceKey) {
        // The -1 default matches the value clearUserPreferences writes for "pref_key_user_id", so
        // a cleared id and a never-set id read the same.
        return sharedPreferences.getInt(preferenceKey, -1);
    }


    /**
     * set float preference to SharedPref
     * @param preferenceKey : key of preference to save
     * @param preferenceValue : value of provided preference
     */
    public void setFloatPreference(String preferenceKey, float preferenceValue) {
        editor.putFloat(preferenceKey, preferenceValue).commit();
    }

    /**
     * get float preference from SharedPref
     * @param preferenceKey : key of preference to get
     * @return preference float
     */
    public float getFloatPreference(String preferenceKey) {
        // Like the int getter, a missing key reads as -1.
        return sharedPreferences.getFloat(preferenceKey, -1);
    }
}
