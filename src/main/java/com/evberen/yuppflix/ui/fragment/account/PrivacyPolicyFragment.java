/*
 * Fetches the privacy policy from the server and shows it as one scrollable card. onCreateView
 * first wires up the recycler view and the enclosing ParentAccountFragment, then sends the
 * request, so both exist when the listener runs. A PrivacyPolicy response is stored, a one-item
 * adapter is attached and the parent's progress bar is hidden. The adapter lays out every policy
 * with its terms as nested views inside a NestedScrollView. The card keeps focus and turns D-pad
 * up and down into animated scrolling of that inner view.
 */
package com.evberen.yuppflix.ui.fragment.account;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evberen.base.data.model.Policy;
import com.evberen.base.data.model.PrivacyPolicy;
import com.evberen.base.data.model.Term;
import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.data.remote.YuppFlixResponseListener;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.util.Constants;
import com.evberen.base.util.IRecyclerView;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.util.NavigationUtil;
import com.evberen.yuppflix.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Purpose : To display the Privacy Policy to the user in account Section.
 * Tasks performed :
 * 1. To call the YuppFlixRequest to call the Privacy Policy API to get the
 * Response from the server.
 * 2. To Display the Response received from the server to the user.
 */

public class PrivacyPolicyFragment extends Fragment {

    /**
     * Null until a successful response. The adapter reads it when binding, so the adapter is only
     * attached after this is set.
     */
    private PrivacyPolicy privacyPolicy;
    private Activity mActivity;
    /**
     * Found through the activity's fragment manager under R.id.parentFragment. It is used to hide
     * the progress bar on success and on error.
     */
    private ParentAccountFragment parentAccountFragment;
    private IRecyclerView privacy_policy_recycler_view;

    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API level M the platform never calls onAttach(Context), so this is where mActivity
        // gets set on those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mActivity = getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        setupUI(view);
        callAPI();
        return view;
    }

    private void setupUI(View view) {
        parentAccountFragment = (ParentAccountFragment)
                mActivity.getFragmentManager().findFragmentById(R.id.parentFragment);
        privacy_policy_recycler_view = (IRecyclerView) view.findViewById(R.id.privacy_policy_recycler_view);
        privacy_policy_recycler_view.setScaleType(IRecyclerView.SCALE_TYPE_NONE);
        privacy_policy_recycler_view.setScrollStrategy(IRecyclerView.SCROLL_STRATEGY_NORMAL);
        privacy_policy_recycler_view.setHasFixedSize(true);
        privacy_policy_recycler_view.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
    }

    private void callAPI() {
        // The request is sent once per view creation, and its result arrives through
        // privacyPolicyAPIResponseListener.
        YuppFlixRequest.createInstance(mActivity).getPrivacyPolicy(privacyPolicyAPIResponseListener);
    }

    /**
     * With no stored policy nothing happens and the progress bar stays up. Otherwise a new adapter
     * builds the card from privacyPolicy.
     */
    private void displayData() {
        if (privacyPolicy != null) {
            privacy_policy_recycler_view.setAdapter(new RecyclerAdapter());
            parentAccountFragment.hideProgressBar();
        }
    }

    /**
     * Callback for the privacy policy request. It uses mActivity and parentAccountFragment, both
     * of which are set before the request is sent.
     */
    private YuppFlixResponseListener privacyPolicyAPIResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object response, ArrayList arrayList) {
            // Responses of any other type are ignored, so the spinner keeps showing.
            if (response instanceof PrivacyPolicy) {
                privacyPolicy = (PrivacyPolicy) response;
                displayData();
            }
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {
            // The spinner is hidden for every error. SESSION_EXPIRED sends the user to sign-in;
            // any other code shows the server's message in a dialog.
            parentAccountFragment.hideProgressBar();
            if (error.getCode() == Constants.SESSION_EXPIRED) {
                NavigationUtil.instance(mActivity).navigateToSignIn(true);
            } else {
                Utils.showCustomDialog(mActivity, R.drawable.ic_error, error.getMessage(), null);
            }
        }
    };

    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.RecyclerViewHolder> {

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_privacy_policy, parent, false);
            // The card itself takes focus, so its key listener receives the D-pad presses.
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return new RecyclerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            // The inner scroll view is kept out of focus, so focus stays on the card, whose key
            // listener does the scrolling.
            holder.policyListScrollView.setFocusable(false);
            holder.policyListScrollView.setFocusableInTouchMode(false);
            ArrayList<Policy> policyArray = new ArrayList<>();
            policyArray.addAll(privacyPolicy.getPolicies());
            // Each policy becomes one inflated block titled with its number counted from 1; for
            // example, the third policy reads "3. " plus its title. Each of its terms is appended
            // to that block's terms layout.
            for (int i = 0; i < policyArray.size(); i++) {
                Policy policy = policyArray.get(i);
                // Blocks and term rows are inflated without a parent and attached afterwards by
                // addView into the layout they belong to.
                View view = LayoutInflater.from(mActivity).inflate(R.layout.item_policy_list_view, null, false);
                YuppTextView titleView = (YuppTextView) view.findViewById(R.id.titleView);
                titleView.setText((i + 1) + ". " + policy.getTitle());
                List<Term> termList = policy.getTerms();
                for (int j = 0; j < termList.size(); j++) {
                    Term term = termList.get(j);
                    View termLayout = LayoutInflater.from(mActivity).inflate(R.layout.layout_policy_term, null, false);
                    YuppTextView subTitleView = (YuppTextView) termLayout.findViewById(R.id.subTitleView);
                    // Terms are lettered from 'a' by adding j to char code 97. The first term
                    // reads "a. " plus its title, the second "b. ".
                    subTitleView.setText((Character.toString((char) (j + 97))).concat(". ").concat(term.getTitle()));
                    // A term title of zero or one character hides the lettered heading, leaving
                    // only the term's content.
                    if (term.getTitle().length() <= 1) {
                        subTitleView.setVisibility(View.GONE);
                    } else {
                        subTitleView.setVisibility(View.VISIBLE);
                    }
                    YuppTextView descriptionView = (YuppTextView) termLayout.findViewById(R.id.descriptionView);
                    descriptionView.setText(term.getContent());
                    ((LinearLayout) view.findViewById(R.id.policyTermsLinerLayout)).addView(termLayout);
                }
                // The finished policy block, with all its terms, joins the card's vertical list in
                // policy order.
                holder.policyListLinearLayout.addView(view);
            }
        }

        @Override
        public int getItemCount() {
            // The whole document is one row. Long content scrolls inside the card's
            // NestedScrollView rather than through the recycler.
            return 1;
        }

        class RecyclerViewHolder extends RecyclerView.ViewHolder {

            /**
             * Inner scroll view that the key listener moves.
             */
            private NestedScrollView policyListScrollView;
            private LinearLayout policyListLinearLayout;

            RecyclerViewHolder(View itemView) {
                super(itemView);
                policyListScrollView = (NestedScrollView) itemView.findViewById(R.id.policyListScrollView);
                policyListLinearLayout = (LinearLayout) itemView.findViewById(R.id.policyListLinearLayout);
                itemView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // A press of D-pad down or up (its key-down alone) moves the inner view
                        // 400 px, animated over 220 ms down and 180 ms up. For example, scrollY 800
                        // goes to 1200 on down. scrollTo keeps the position inside the content, so
                        // up from 200 stops at 0.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                            ValueAnimator realSmoothScrollAnimation = ValueAnimator.ofInt(policyListScrollView.getScrollY(), policyListScrollView.getScrollY() + 400);
                            realSmoothScrollAnimation.setDuration(220);
                            realSmoothScrollAnimation
                                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            int scrollTo = (int) animation.getAnimatedValue();
                                            policyListScrollView.scrollTo(0, scrollTo);
                                        }
                                    });
                            realSmoothScrollAnimation.start();
                        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                            ValueAnimator realSmoothScrollAnimation = ValueAnimator.ofInt(policyListScrollView.getScrollY(), policyListScrollView.getScrollY() - 400);
                            realSmoothScrollAnimation.setDuration(180);
                            realSmoothScrollAnimation
                                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            int scrollTo = (int) animation.getAnimatedValue();
                                            policyListScrollView.scrollTo(0, scrollTo);
                                        }
                                    });
                            realSmoothScrollAnimation.start();
                        }
                        // Returning false leaves every key event unconsumed, so the usual D-pad
                        // handling still runs after the scroll starts.
                        return false;
                    }
                });

            }
        }
    }

}
