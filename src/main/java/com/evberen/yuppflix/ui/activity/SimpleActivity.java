/*
 * Hosts one screen fragment chosen by the Type passed as the landing_fragment extra, and lets
 * callers turn the back key off and on. If the extra cannot be read or is missing, the activity
 * finishes at once. A Type with no matching case leaves the container empty.
 */
package com.evberen.yuppflix.ui.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

import com.evberen.base.data.model.Type;
import com.evberen.base.util.YuppLog;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.fragment.account.ChangePasswordFragment;
import com.evberen.yuppflix.ui.fragment.account.UpdateMobileNumberFragment;
import com.evberen.yuppflix.ui.fragment.common.CommonViewAllFragment;
import com.evberen.yuppflix.ui.fragment.common.CountrySelectionFragment;
import com.evberen.yuppflix.ui.fragment.common.PackageSubscriptionFragment;
import com.evberen.yuppflix.ui.fragment.error.NetworkErrorFragment;
import com.evberen.yuppflix.ui.fragment.language.LanguageFragment;
import com.evberen.yuppflix.ui.fragment.search.SearchFragment;

public class SimpleActivity extends Activity {

    private final String TAG = "[YuppFlix_TV] : " + SimpleActivity.class.getSimpleName();

    /**
     * Back is handled normally by default; while this is false, back presses are ignored.
     */
    private boolean onBackPress = true;
    private Type type;
    private FragmentManager mFragmentManager;
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YuppLog.d(TAG, "onCreate");
        setContentView(R.layout.activity_simple);
        // A failed read or cast of the extra finishes the activity; type stays null, so the check
        // below finishes again and returns.
        try {
            type = (Type) getIntent().getSerializableExtra("landing_fragment");
        } catch (Exception e) {
            finish();
        }
        // Nothing to show without a landing fragment type
        if (type == null) {
            finish();
            return;
        }
        mFragmentManager = getFragmentManager();
        // Each case replaces the container with a new fragment under the TAG tag, so a lookup by
        // that tag finds whichever fragment was opened.
        switch (type) {
            case nav_viewAll:
                mFragmentManager.beginTransaction()
                        .replace(R.id.fragmentContainer, new CommonViewAllFragment(), TAG).commit();
                break;
            case nav_language:
                LanguageFragment languageFragment = new LanguageFragment();
                mFragmentManager.beginTransaction().replace(R.id.fragmentContainer, languageFragment, TAG)
                        .commit();
                break;
            case nav_update_password:
                mFragmentManager.beginTransaction()
                        .replace(R.id.fragmentContainer, new ChangePasswordFragment(), TAG).commit();
                break;
            case nav_update_mobile_number:
                mFragmentManager.beginTransaction()
                        .replace(R.id.fragmentContainer, new UpdateMobileNumberFragment(), TAG).commit();
                break;
            case nav_country_selection:
                mFragmentManager.beginTransaction()
                        .replace(R.id.fragmentContainer, new CountrySelectionFragment(), TAG).commit();
                break;
            case nav_subscription:
                mFragmentManager.beginTransaction()
                        .replace(R.id.fragmentContainer, new PackageSubscriptionFragment(), TAG).commit();
                break;
            case nav_network_error:
                mFragmentManager.beginTransaction()
                        .replace(R.id.fragmentContainer, new NetworkErrorFragment(), TAG).commit();
                break;
            case nav_search:
                mFragmentManager.beginTransaction()
                        .replace(R.id.fragmentContainer, new SearchFragment(), TAG).commit();
                break;
        }
    }

    /**
     * From here on, back presses are consumed until enableOnBackPress is called.
     */
    public void disableOnBackPress(){
        onBackPress = false;
    }

    /**
     * Restores normal back handling, which closes this activity or pops its back stack as usual.
     */
    public void enableOnBackPress(){
        onBackPress = true;

    }

    @Override
    public void onBackPressed() {
        // When back is disabled, the press is consumed and nothing closes.
        if(onBackPress)
            super.onBackPressed();
        else
            return;
    }
}
