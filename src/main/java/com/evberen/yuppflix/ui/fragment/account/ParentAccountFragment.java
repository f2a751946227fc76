/*
 * Hosts the account area. It inflates a page with a title, a progress bar and a container, and
 * shows one child screen in that container, chosen by mType, which starts as nav_my_account. Each
 * screen goes in with a fade through the child fragment manager and replaces whatever was there.
 * Callers switch screens through updateFragment, which shows the progress bar first. The child
 * screens find this fragment by R.id.parentFragment and call hideProgressBar once their content is
 * ready. initFragment must run before loadFragment, because it sets the title view and the
 * fragment manager that loadFragment uses.
 */
package com.evberen.yuppflix.ui.fragment.account;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.leanback.widget.BrowseFrameLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evberen.base.data.model.Type;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.util.YuppLog;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.activity.AccountActivity;

public class ParentAccountFragment extends Fragment {

    private final String TAG = "[YuppFlix_TV] : " + ParentAccountFragment.class.getSimpleName();

    private BrowseFrameLayout fragmentContainer;
    private FragmentManager fragmentManager;
    private ProgressBar progressBar;
    private YuppTextView pageTitle;
    /**
     * Section currently shown. updateFragment compares against it, so asking for the section
     * already on screen does nothing.
     */
    private Type mType;
    /**
     * Host activity, set on attach. initFragment casts it to AccountActivity, so the host must be
     * an AccountActivity.
     */
    private Activity mActivity;


    @Override
    public void onAttach(Context context) {
        YuppLog.d(TAG, "onAttach");
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API level M the platform Fragment never calls onAttach(Context), so this overload
        // is the only place mActivity gets set. From M on, the Context overload has already set
        // it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mActivity = getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        YuppLog.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_parent_account, container, false);
        initFragment(view);
        loadFragment();
        return view;
    }

    private void initFragment(View view) {
        pageTitle = (YuppTextView) view.findViewById(R.id.page_title);
        fragmentContainer = (BrowseFrameLayout) view.findViewById(R.id.fragmentContainer);
        // The host activity acts as the focus-search listener for the container, so it is
        // consulted when D-pad focus moves within the child screens.
        fragmentContainer.setOnFocusSearchListener((AccountActivity)mActivity);
        mType = Type.nav_my_account;
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // With the child manager, screens placed in R.id.fragmentContainer belong to this
        // fragment, not to the activity.
        fragmentManager = getChildFragmentManager();
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void updateFragment(Type nav_item) {
        // Only a different section reloads. With mType at nav_faq, updateFragment(nav_contact_us)
        // shows the spinner and swaps in ContactUsFragment, while updateFragment(nav_faq) changes
        // nothing.
        if (mType != nav_item) {
            try {
                mType = nav_item;
            } catch (Exception e) {
                e.printStackTrace();
                mType = Type.nav_my_account;
            }
            showProgressBar();
            loadFragment();
        }
    }

    private void loadFragment() {
        // Each case sets the title and replaces the container's child with a new instance. A Type
        // with no case here leaves both as they were.
        switch (mType) {
            case nav_my_account:
                pageTitle.setText(getResources().getString(R.string.my_account));
                fragmentManager.beginTransaction().replace(R.id.fragmentContainer,
                        new MyAccountFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                break;
            case nav_preferences:
                pageTitle.setText(getString(R.string.preferences));
                fragmentManager.beginTransaction().replace(R.id.fragmentContainer,
                        new PreferenceFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                break;
            case nav_value_proposition:
                pageTitle.setText(getString(R.string.value_proposition));
                fragmentManager.beginTransaction().replace(R.id.fragmentContainer,
                        new ValuePropositionFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                break;
            case nav_ways_to_watch:
                pageTitle.setText(getString(R.string.waystowatch));
                fragmentManager.beginTransaction().replace(R.id.fragmentContainer,
                        new WaysToWatchFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                break;
            case nav_faq:
                pageTitle.setText(getString(R.string.frequently_asked_questions));
                fragmentManager.beginTransaction().replace(R.id.fragmentContainer,
                        new FAQFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                break;
            case nav_contact_us:
                pageTitle.setText(R.string.contact_us);
                fragmentManager.beginTransaction().replace(R.id.fragmentContainer,
                        new ContactUsFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                break;
            case nav_privacy_and_terms:
                pageTitle.setText(getString(R.string.privacyandterms));
                fragmentManager.beginTransaction().replace(R.id.fragmentContainer,
                        new PrivacyPolicyFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                break;
        }
    }
}
