/*
 * Runs the main TV screen: a side menu whose entries either swap a content fragment into the
 * container or open other screens, plus sign-in and free-trial buttons shown only when no user
 * name is stored, a shared background, and a privacy-consent check. onCreate builds the views,
 * then selects and opens menu entry 1. selectedMenuItem is the shared state behind the adapter's
 * highlight, the selection restored on resume and the target of left focus moves. On each resume
 * with no consent dialog open, it asks the server for consent status while the stored consent flag
 * is unset, and the reply picks which dialog to show and which preference flags to store.
 */
package com.evberen.yuppflix.ui.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evberen.base.data.model.PolicyURL;
import com.evberen.base.data.model.UserConsent;
import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.data.remote.YuppFlixResponseListener;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.util.Constants;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.base.util.UtilsBase;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.analytics.YFLocalytics;
import com.evberen.yuppflix.data.listener.OnCustomButtonClickListener;
import com.evberen.yuppflix.ui.button.CustomButton;
import com.evberen.yuppflix.ui.fragment.home.HomeFragment;
import com.evberen.yuppflix.ui.fragment.movie.MoviesFragment;
import com.evberen.yuppflix.ui.fragment.tvshow.TVShowsFragment;
import androidx.leanback.app.BackgroundManager;
import com.evberen.yuppflix.util.NavigationUtil;
import com.evberen.yuppflix.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the focus-search hook so that a left move out of the content frame is sent to the
 * menu list.
 */
public class MainActivity extends Activity implements BrowseFrameLayout.OnFocusSearchListener {

    private final String TAG = "[YuppFlix_TV] : " + MainActivity.class.getSimpleName();

    private FragmentManager fragmentManager;
    private Bundle bundle;
    private String[] menuItems;
    private ListView menuList;
    private MenuListAdapter menuListAdapter;
    /**
     * Index shared by menuItems, navMenuType and Utils.menuIconsArray for the highlighted content
     * entry; it starts at 1, and clicks never set it to the first or last position.
     */
    private int selectedMenuItem = 1;
    private Resources resources;
    private PreferenceUtils preferenceUtils;
    private CustomButton action_sign_in;
    private CustomButton action_get_free_trial;
    private ProgressBar progressBar;
    private String[] navMenuType;
    /**
     * Counts back presses since the last resume: the first press only warns, and the second exits.
     */
    private int backpressCount = 0;

    /**
     * True while a consent dialog opened here is on screen, so onResume does not start a second
     * consent request; each dialog's button callback clears it.
     */
    private boolean gdprPopupIsVisible = false;
    private ImageView backgroundImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initActivity();
        prepareBackgroundManager();
        // The selection is set before the first switch so that the list opens on the same entry
        // whose content is being loaded.
        menuList.setSelection(selectedMenuItem);
        switchFragment(selectedMenuItem);
    }




    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here means a warning shown before the user left the screen does not count
        // toward exiting.
        backpressCount = 0;
        if (menuList != null) {
            menuList.setSelection(selectedMenuItem);
        }
        // A dialog still open from an earlier check blocks a new request; otherwise the consent
        // check runs on every resume, including right after onCreate.
        if(!gdprPopupIsVisible) {
            getUserConsentStatus();
        }
    }

    private void initActivity() {
        resources = getResources();
        preferenceUtils = PreferenceUtils.instance(this);
        fragmentManager = getFragmentManager();
        bundle = new Bundle();
        // Labels and type strings are both read by menu position, so the two arrays must have the
        // same length and order.
        menuItems = resources.getStringArray(R.array.menu_array);
        navMenuType = resources.getStringArray(R.array.menu_type_array);
        menuList = (ListView) findViewById(R.id.menuList);
        menuListAdapter = new MenuListAdapter();
        menuList.setAdapter(menuListAdapter);
        menuList.setOnItemClickListener(onItemClickListener);
        // When nobody is signed in, moving through the menu makes the header buttons focusable
        // again after onFocusSearch turned them off.
        menuList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (preferenceUtils.getUserName().length()<1) {
                    action_sign_in.setFocusable(true);
                    action_get_free_trial.setFocusable(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        action_sign_in = (CustomButton) findViewById(R.id.action_sign_in);
        action_get_free_trial = (CustomButton) findViewById(R.id.action_get_free_trial);
        action_sign_in.setOnClickListener(actionOnClickListener);
        action_get_free_trial.setOnClickListener(actionOnClickListener);
        // An empty stored user name means signed out; any stored name hides both buttons for the
        // life of this activity.
        if (preferenceUtils.getUserName().length() > 0) {
            action_sign_in.setVisibility(View.GONE);
            action_get_free_trial.setVisibility(View.GONE);
        }
        BrowseFrameLayout fragmentContainer = (BrowseFrameLayout) findViewById(R.id.fragmentContainer);
        // Focus searches inside the content frame go through onFocusSearch below.
        fragmentContainer.setOnFocusSearchListener(this);
        backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    private void prepareBackgroundManager() {
        /*
         * Prepare the manager that maintains the same background image between activities.
         */
        BackgroundManager mBackgroundManager = BackgroundManager.getInstance(this);
        // attachToView is called only while the manager for this activity is not yet attached.
        if (!mBackgroundManager.isAttached()) {
            mBackgroundManager.attachToView(backgroundImage);
        }
        // The dark color is set first, and the default background drawable is then set over it.
        mBackgroundManager.setColor(getResources().getColor(R.color.dark_jungle_green));
        Drawable mDefaultBackground = getResources().getDrawable(R.drawable.app_background);
        DisplayMetrics mMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

        mBackgroundManager.setDrawable(mDefaultBackground);

    }

    public ImageView getBackgroundImageView() {
        return backgroundImage;
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Apart from the consent-update callbacks below, this is the only place in this class that
     * hides the bar that switchFragment shows.
     */
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicking the entry that is already highlighted does nothing.
            if (selectedMenuItem != position) {

                // The first and last entries open their target without becoming the highlight.
                // With five items, clicks on 0 and 4 leave selectedMenuItem unchanged, so the
                // previous content entry stays highlighted, while clicks on 1 to 3 update it and
                // redraw the rows.
                if (position != (menuListAdapter.getCount() - 1) && position != 0) {
                    selectedMenuItem = position;
                    menuListAdapter.notifyDataSetChanged();
                }
                switchFragment(position);
            }
        }
    };

    private View.OnClickListener actionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_sign_in:
                    // The event label is the button's visible text.
                    trackLocalyticsEvents(action_sign_in.getText().toString());
                    NavigationUtil.instance(MainActivity.this).navigateToSignIn(false);
                    break;
                case R.id.action_get_free_trial:
                    // The flow preference is stored as the menu event prefix plus the button text,
                    // before the event is tracked and sign-up opens.
                    preferenceUtils.setStringPreference("pref_key_localytics_event_flow", YFLocalytics.EVENT_MENU + action_get_free_trial.getText().toString());
                    trackLocalyticsEvents(action_get_free_trial.getText().toString());
                    NavigationUtil.instance(MainActivity.this).navigateToSignUp();
                    break;
            }
        }
    };

    private void switchFragment(int position) {
        // The type string at this position is mapped by UtilsBase.getType. A type with no case
        // here opens nothing but is still tracked below.
        switch (UtilsBase.getType(navMenuType[position])) {
            case nav_search:
                // The scroll-to-top preference is set before search opens.
                preferenceUtils.setBooleanPreference("pref_key_scroll_to_top", true);
                NavigationUtil.instance(this).navigateToSearchFragment();
                break;
            case nav_home:
                // Each content case shows the progress bar and replaces the container with a new
                // fragment instance, so choosing an entry again creates a fresh fragment.
                progressBar.setVisibility(View.VISIBLE);
                fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new HomeFragment()).commit();
                break;
            case nav_movies:
                progressBar.setVisibility(View.VISIBLE);
                fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new MoviesFragment()).commit();
                break;
            case nav_tvshows:
                progressBar.setVisibility(View.VISIBLE);
                fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new TVShowsFragment()).commit();
                break;
            case nav_account:
                NavigationUtil.instance(this).navigateToAccount();
                break;
        }
        // Any exception thrown while tracking is caught, so analytics cannot interrupt the switch
        // that has already happened.
        try {
            trackLocalyticsEvents(menuItems[position]);
        }catch (Exception e){}

    }

    @Override
    public View onFocusSearch(View focused, int direction) {
        // Only a left move is intercepted. The header buttons become unfocusable so focus lands on
        // the menu, which then reselects the highlighted entry. Returning null lets the frame fall
        // back to its default focus search.
        if (direction == View.FOCUS_LEFT) {
            action_sign_in.setFocusable(false);
            action_get_free_trial.setFocusable(false);
            menuList.requestFocus();
            menuList.setSelection(selectedMenuItem);
        }
        return null;
    }

    /**
     * Adapter over menuItems whose items and ids are their positions. It draws the highlight from
     * selectedMenuItem, so a change to that field needs notifyDataSetChanged before the rows
     * repaint.
     */
    private class MenuListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuItems.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a row is inflated and its holder stored as the tag only when no
            // old row is passed in.
            if (convertView == null) {
                convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_menu, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.menu_icon = (AppCompatImageView) convertView.findViewById(R.id.menu_icon);
                viewHolder.menu_text = (YuppTextView) convertView.findViewById(R.id.menu_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.menu_text.setText(menuItems[position]);
            // Icons use the same position as the labels, so Utils.menuIconsArray needs an entry
            // for every menu item.
            viewHolder.menu_icon.setImageResource(Utils.menuIconsArray[position]);
            // The highlighted row gets an orange icon and white text; every other row gets grey
            // icon and text.
            if (position == selectedMenuItem) {
                viewHolder.menu_icon.setColorFilter(MainActivity.this.resources.getColor(R.color.international_orange));
                viewHolder.menu_text.setTextColor(MainActivity.this.resources.getColor(R.color.white));
            } else {
                viewHolder.menu_icon.setColorFilter(MainActivity.this.resources.getColor(R.color.manatee));
                viewHolder.menu_text.setTextColor(MainActivity.this.resources.getColor(R.color.manatee));
            }

            return convertView;
        }

        /**
         * Caches the row's icon and label so recycled rows skip findViewById.
         */
        private class ViewHolder {
            private AppCompatImageView menu_icon;
            private YuppTextView menu_text;
        }
    }

    private void trackLocalyticsEvents(String event) {
        HashMap<String, String> analyticsAttributes = new HashMap<>();
        // The stored country is the only attribute sent with the event.
        analyticsAttributes.put(YFLocalytics.ATTRIBUTE_COUNTRY, preferenceUtils.getCountry());
        // The event name is the menu prefix joined to the label; a label of Movies gives
        // EVENT_MENU followed by Movies.
        YFLocalytics.getInstance().trackEvent(YFLocalytics.EVENT_MENU+event, analyticsAttributes);
    }
    @Override
    public void onBackPressed() {
        // A press counted since the last resume exits through the default handling.
        if (backpressCount > 0)
            super.onBackPressed();
        else {
            backpressCount++;
            Toast.makeText(this, "Press back again to exit.", Toast.LENGTH_SHORT).show();
        }
    }

    //GDPR Check
    private void getUserConsentStatus() {

        // The whole check is skipped once the consented flag is stored. Several branches below set
        // that flag, and after that no request is made on resume.
        if (!PreferenceUtils.instance(this).getBooleanPreference("pref_key_is_user_consented")) {
            YuppFlixRequest.createInstance(this).getUserConsentStatus(new YuppFlixResponseListener() {
                @Override
                @SuppressWarnings("unchecked")
                public void onSuccessResponse(Object response, ArrayList nextPageRequest) {
                    // Replies of any other type are ignored.
                    if (response instanceof UserConsent) {
                        UserConsent userConsent = (UserConsent) response;
                        // A server consent of 1 together with stored cookie consent needs no
                        // dialog, so both flags are stored as true.
                        if (userConsent.getConsented() == 1 && PreferenceUtils.instance(MainActivity.this).getBooleanPreference("pref_key_is_user_consented_for_cookie")) {
                            PreferenceUtils.instance(MainActivity.this).setBooleanPreference("pref_key_is_user_consented", true);
                            PreferenceUtils.instance(MainActivity.this).setBooleanPreference("pref_key_is_user_consented_for_cookie", true);
                        } else {
                            HashMap<String, String> data = new HashMap<>();
                            List<PolicyURL> policyURLSList;
                            // The dialog gets the server consent value as text; for example, 0
                            // becomes the string 0.
                            data.put("dialog_key_customer_consent_id", "" + userConsent.getConsented());
                            // Consent 1 without stored cookie consent shows only the cookie
                            // message and the first link whose title contains Cookie Policy.
                            if (userConsent.getConsented() == 1 && !PreferenceUtils.instance(MainActivity.this).getBooleanPreference("pref_key_is_user_consented_for_cookie")) {
                                data.put("dialog_key_message", userConsent.getPoliciesInfo().getCookieMessage());
                                policyURLSList = userConsent.getPoliciesInfo().getPolicyURLs();
                                if (policyURLSList != null) {
                                    for (PolicyURL policyURL : policyURLSList) {
                                        if (policyURL.getTitle().contains("Cookie Policy") && !PreferenceUtils.instance(MainActivity.this).getBooleanPreference("pref_key_is_user_consented_for_cookie")) {
                                            data.put("dialog_key_cookie_policy_url", policyURL.getUrl());
                                            break;
                                        }
                                    }
                                }
                                gdprPopupIsVisible = true;
                                Utils.showGDPRCustomDialog(MainActivity.this, data, new OnCustomButtonClickListener() {
                                    @Override
                                    public void onCustomButtonClicked(CustomButton actionClicked) {
                                        // Pressing the dialog button stores cookie consent only.
                                        PreferenceUtils.instance(MainActivity.this).setBooleanPreference("pref_key_is_user_consented_for_cookie", true);
                                        gdprPopupIsVisible = false;
                                    }
                                });

                                 // The consented flag is stored as soon as the dialog is shown,
                                 // before its button is pressed; only the cookie flag waits for
                                 // the press.
                                 PreferenceUtils.instance(MainActivity.this).setBooleanPreference("pref_key_is_user_consented", true);


                            } else {
                                // Any consent value other than 1 reaches this branch, and the
                                // message depends on whether cookie consent is already stored.
                                policyURLSList = userConsent.getPoliciesInfo().getPolicyURLs();
                                if (!PreferenceUtils.instance(MainActivity.this).getBooleanPreference("pref_key_is_user_consented_for_cookie")) {
                                    // Without cookie consent, both policy links are gathered. If a
                                    // later title matches again, it replaces the earlier URL,
                                    // because put overwrites the key.
                                    data.put("dialog_key_message", userConsent.getPoliciesInfo().getPrivacyAndCookieMessage());
                                    if (policyURLSList != null) {
                                        for (PolicyURL policyURL : policyURLSList) {
                                            if (policyURL.getTitle().contains("Privacy Policy")) {
                                                data.put("dialog_key_privacy_policy_url", policyURL.getUrl());
                                            }else if (policyURL.getTitle().contains("Cookie Policy") && !PreferenceUtils.instance(MainActivity.this).getBooleanPreference("pref_key_is_user_consented_for_cookie")) {
                                                data.put("dialog_key_cookie_policy_url", policyURL.getUrl());
                                            }
                                        }
                                    }
                                } else {
                                    // With cookie consent already stored, only the privacy message
                                    // and privacy link are shown.
                                    data.put("dialog_key_message", userConsent.getPoliciesInfo().getPrivacyMessage());
                                    if (policyURLSList != null) {
                                        for (PolicyURL policyURL : policyURLSList) {
                                            if (policyURL.getTitle().contains("Privacy Policy")) {
                                                data.put("dialog_key_privacy_policy_url", policyURL.getUrl());
                                            }
                                        }
                                    }
                                }
                                gdprPopupIsVisible = true;
                                // Pressing the dialog button sends the consent update. Only a
                                // successful reply stores both flags; an error shows its message
                                // and leaves the flags unset, so the next resume asks again.
                                Utils.showGDPRCustomDialog(MainActivity.this, data, new OnCustomButtonClickListener() {
                                    @Override
                                    public void onCustomButtonClicked(CustomButton actionClicked) {
                                        gdprPopupIsVisible = false;
                                        progressBar.setVisibility(View.VISIBLE);
                                        YuppFlixRequest.createInstance(MainActivity.this).updateUserConsent(new YuppFlixResponseListener() {
                                            @Override
                                            public void onSuccessResponse(Object success, ArrayList nextPageRequest) {
                                                progressBar.setVisibility(View.GONE);
                                                PreferenceUtils.instance(MainActivity.this).setBooleanPreference("pref_key_is_user_consented", true);
                                                PreferenceUtils.instance(MainActivity.this).setBooleanPreference("pref_key_is_user_consented_for_cookie", true);
                                            }

                                            @Override
                                            public void onErrorResponse(com.evberen.base.data.model.Error error) {
                                                progressBar.setVisibility(View.GONE);
                                                Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onErrorResponse(com.evberen.base.data.model.Error error) {
                    // A null error changes nothing, so the next resume repeats the request.
                    if (error != null) {
                        HashMap<String, String> data;
                        // COOKIE_CONSENT_IS_REQUIRED shows a cookie dialog built from the error data.
                        // Without data, the dialog gets only the code.
                        if (error.getCode() == Constants.COOKIE_CONSENT_IS_REQUIRED && !PreferenceUtils.instance(MainActivity.this).getBooleanPreference("pref_key_is_user_consented_for_cookie")) {
                            data = new HashMap<>();
                            // Here the consent id passed to the dialog is the error code itself.
                            data.put("dialog_key_customer_consent_id", "" + error.getCode());
                            if (error.getData() != null) {
                                data.put("dialog_key_message", error.getData().getCookieMessage());
                                data.put("dialog_key_cookie_policy_url", error.getData().getCookieUrl());
                            }
                            // As on the success path, the flag blocks new requests until the
                            // button clears it and stores cookie consent.
                            gdprPopupIsVisible = true;
                            Utils.showGDPRCustomDialog(MainActivity.this, data, new OnCustomButtonClickListener() {
                                @Override
                                public void onCustomButtonClicked(CustomButton actionClicked) {
                                    gdprPopupIsVisible = false;
                                    PreferenceUtils.instance(MainActivity.this).setBooleanPreference("pref_key_is_user_consented_for_cookie", true);
                                }
                            });


                        }else if (error.getCode() == 105 || error.getCode() == 401) {
                            // Codes 105 and 401 store both flags, so no dialog appears and later
                            // resumes skip the request.
                            PreferenceUtils.instance(MainActivity.this).setBooleanPreference("pref_key_is_user_consented_for_cookie", true);
                            PreferenceUtils.instance(MainActivity.this).setBooleanPreference("pref_key_is_user_consented", true);
                        }
                    }
                }
            });
        }
    }
}
