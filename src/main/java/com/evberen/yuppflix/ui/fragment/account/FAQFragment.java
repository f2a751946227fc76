/*
 * Shows a help screen of question-and-answer cards grouped under headings. A horizontal list shows
 * the headings and a vertical list shows the cards for the selected heading. onCreateView builds
 * both lists and requests the FAQ data. The success listener fills the heading list with each
 * FAQ's title and the card list with the content of the heading at selectedHeadingItemIndex, then
 * hides the parent account section's progress bar. Clicking a heading swaps the cards; clicking a
 * card animates its height between minHeight and the configured expanded height, and
 * expandedCardView records the card opened last.
 */
package com.evberen.yuppflix.ui.fragment.account;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evberen.base.data.model.Content;
import com.evberen.base.data.model.FAQ;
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

public class FAQFragment extends Fragment {
    private final String TAG = "[YuppFlix_TV] : " + FAQFragment.class.getSimpleName();

    private Context mContext;
    private Activity mActivity;
    private ParentAccountFragment parentAccountFragment;

    private IRecyclerView faqTabRecyclerView;
    private FAQTabRecyclerViewAdapter faqTabRecyclerViewAdapter;
    private IRecyclerView faqItemRecyclerView;
    private FAQItemRecyclerViewAdapter faqItemRecyclerViewAdapter;

    /**
     * FAQ_ITEM_EXPANDED_HEIGHT comes from an integer resource and is used directly as a layout
     * height. minHeight stays 0 until a card is first selected, and toggleFAQItemCardViewHeight
     * compares card heights against it.
     */
    private int FAQ_ITEM_EXPANDED_HEIGHT, minHeight;
    /**
     * Index into faqArrayList of the heading whose cards are shown; it starts at 0, so the first
     * heading is shown once the data arrives.
     */
    private int selectedHeadingItemIndex = 0;
    /**
     * Set by expandView and cleared by collapseView; clicks and rebinds use it to close the open
     * card before another one opens.
     */
    private View expandedCardView = null;
    /**
     * Read by the expand animation, which keeps scrolling to the end so a growing last card stays
     * in view.
     */
    private boolean isExpandedViewIsLastItem = false;

    private final ArrayList<FAQ> faqArrayList = new ArrayList<>();
    private YuppFlixResponseListener faqAPIResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object successObject, ArrayList arrayList) {
            // Clearing before adding replaces any earlier result instead of appending to it; the
            // raw list is taken to hold FAQ objects.
            faqArrayList.clear();
            faqArrayList.addAll(arrayList);
            int arrayListSize = faqArrayList.size();
            // With an empty result both adapters keep what they had, but the progress bar is still
            // hidden below.
            if (arrayListSize > 0) {
                String[] faqHeadings = new String[arrayListSize];
                for (int i = 0; i < arrayListSize; i++) {
                    FAQ faq = faqArrayList.get(i);
                    faqHeadings[i] = faq.getTitle();
                }
                faqTabRecyclerViewAdapter.setFAQHeadings(faqHeadings);
                faqTabRecyclerViewAdapter.notifyDataSetChanged();

                // On the first load selectedHeadingItemIndex is 0, so the first heading's
                // questions fill the card list.
                FAQ faq = faqArrayList.get(selectedHeadingItemIndex);
                faqItemRecyclerViewAdapter.updateFAQItems(faq.getContent());
                faqItemRecyclerViewAdapter.notifyDataSetChanged();
            }

            parentAccountFragment.hideProgressBar();
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {
            parentAccountFragment.hideProgressBar();
            // The session is no longer valid, so the user has to sign in again
            if (error.getCode() == Constants.SESSION_EXPIRED) {
                NavigationUtil.instance(mActivity).navigateToSignIn(true);
            } else
                Utils.showCustomDialog(mActivity, R.drawable.ic_error, error.getMessage(), null);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        this.mActivity = getActivity();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            this.mContext = getActivity();
            this.mActivity = getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        initFragment(view);

        // The request is sent each time the view is created; its listener fills both adapters,
        // which initFragment has already created.
        YuppFlixRequest yuppFlixRequest = YuppFlixRequest.createInstance(mContext);
        yuppFlixRequest.getFAQs(faqAPIResponseListener);

        // The parent is found by container id in the activity's fragment manager; both response
        // callbacks call hideProgressBar on it.
        parentAccountFragment = (ParentAccountFragment) getActivity().getFragmentManager().findFragmentById(R.id.parentFragment);

        return view;
    }

    private void initFragment(View view) {
        FAQ_ITEM_EXPANDED_HEIGHT = getResources().getInteger(R.integer.faq_card_expanded_height);

        faqTabRecyclerView = (IRecyclerView) view.findViewById(R.id.faqTabRecyclerView);
        faqTabRecyclerView.setHasFixedSize(true);
        faqTabRecyclerView.setScaleType(IRecyclerView.SCALE_TYPE_FOCUSED);
        faqTabRecyclerView.setScrollStrategy(IRecyclerView.SCROLL_STRATEGY_NORMAL);
        faqTabRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        faqTabRecyclerView.setOnItemListener(new IRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(IRecyclerView iRecyclerView, View view, int position) {

            }

            @Override
            public void onItemSelected(IRecyclerView iRecyclerView, View view, int position, int scrollDirection) {

            }

            @Override
            public void onReviseFocusFollow(IRecyclerView iRecyclerView, View view, int position) {

            }

            @Override
            public void onItemClick(IRecyclerView iRecyclerView, View view, int position) {
                // Clicking the heading that is already selected does nothing. Otherwise the rebind
                // moves the highlight, and onBindViewHolder requests focus on the new heading.
                if (selectedHeadingItemIndex != position) {
                    selectedHeadingItemIndex = position;
                    faqTabRecyclerViewAdapter.notifyDataSetChanged();

                    // The open card is closed before its list is refilled with another heading's
                    // questions.
                    if (expandedCardView != null) collapseView(expandedCardView);

                    FAQ faq = faqArrayList.get(selectedHeadingItemIndex);
                    faqItemRecyclerViewAdapter.updateFAQItems(faq.getContent());
                    faqItemRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        });
        faqTabRecyclerViewAdapter = new FAQTabRecyclerViewAdapter();
        faqTabRecyclerView.setAdapter(faqTabRecyclerViewAdapter);

        faqItemRecyclerView = (IRecyclerView) view.findViewById(R.id.faqItemRecyclerView);
        faqItemRecyclerView.setHasFixedSize(true);
        faqItemRecyclerView.setScaleType(IRecyclerView.SCALE_TYPE_NONE);
        faqItemRecyclerView.setScrollStrategy(IRecyclerView.SCROLL_STRATEGY_CENTER);
        faqItemRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        faqItemRecyclerView.setOnItemListener(new IRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(IRecyclerView iRecyclerView, View view, int position) {

            }

            @Override
            public void onItemSelected(IRecyclerView iRecyclerView, View view, int position, int scrollDirection) {
                // The first card to be selected sets minHeight from its current height, and it is
                // never updated after that.
                if (minHeight == 0)
                    minHeight = view.getHeight();
            }

            @Override
            public void onReviseFocusFollow(IRecyclerView iRecyclerView, View view, int position) {

            }

            @Override
            public void onItemClick(IRecyclerView iRecyclerView, View view, int position) {
                // An open card is closed before the toggle. If the clicked card is the open one,
                // its height is still the expanded value when the toggle checks it, so it
                // collapses again and stays closed.
                if(expandedCardView!=null)collapseView(expandedCardView);
                toggleFAQItemCardViewHeight(view);

                // The flag is set after the toggle; the expand animation's update listener reads
                // it.
                if (position == faqItemRecyclerViewAdapter.getItemCount() - 1) isExpandedViewIsLastItem = true;
                else isExpandedViewIsLastItem = false;
            }
        });
        faqItemRecyclerViewAdapter = new FAQItemRecyclerViewAdapter();
        faqItemRecyclerView.setAdapter(faqItemRecyclerViewAdapter);
    }

    /**
     * A card counts as collapsed only when its height equals minHeight exactly. Example: with
     * minHeight 100 and an expanded height of 300, a card at 100 grows to 300, while a card at
     * 300, or one still moving, collapses to 100.
     */
    private void toggleFAQItemCardViewHeight(View cardView) {
        if (cardView.getHeight() == minHeight) {
            expandView(cardView, FAQ_ITEM_EXPANDED_HEIGHT);
        } else {
            collapseView(cardView);
        }
    }

    /**
     * Expand View
     *
     * @param cardView
     * @param to
     */
    private void expandView(final View cardView, int to) {
        // The card is recorded before the animation runs, so a click or a rebind made during the
        // animation can still close it.
        expandedCardView = cardView;

        // The animation runs from the card's current measured height to the target height.
        ValueAnimator anim = ValueAnimator.ofInt(cardView.getMeasuredHeightAndState(), to);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame writes the animated value into the card's layout height, and
                // setLayoutParams triggers a new layout pass with it.
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
                layoutParams.height = val;
                cardView.setLayoutParams(layoutParams);

                // The answer is made visible and the arrow swapped on every frame, not only at the
                // start.
                cardView.findViewById(R.id.answerText).setVisibility(View.VISIBLE);
                ((AppCompatImageView)cardView.findViewById(R.id.icon_accordion_arrow)).setImageResource(R.drawable.ic_accordion_epanded_arrow);

                // For the last card the list is scrolled to its final position on each frame, so
                // the growing bottom edge stays on screen.
                if (isExpandedViewIsLastItem)
                    faqItemRecyclerView.smoothScrollToPosition(faqItemRecyclerViewAdapter.getItemCount() - 1);
            }
        });
        anim.start();
    }

    /**
     * Collapse View
     *
     * @param cardView
     */
    private void collapseView(final View cardView) {
        // The reference is cleared right away, before the shrink finishes.
        expandedCardView = null;

        // The card shrinks back to minHeight, and the answer is hidden on every frame.
        ValueAnimator anim = ValueAnimator.ofInt(cardView.getMeasuredHeightAndState(), minHeight);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
                layoutParams.height = val;
                cardView.setLayoutParams(layoutParams);

                cardView.findViewById(R.id.answerText).setVisibility(View.GONE);
                ((AppCompatImageView)cardView.findViewById(R.id.icon_accordion_arrow)).setImageResource(R.drawable.ic_accordion_collapsed_arrow);
            }
        });
        anim.start();
    }

    /**
     * FAQ Tab Recycler View Adapter
     */
    private class FAQTabRecyclerViewAdapter extends RecyclerView.Adapter<FAQTabRecyclerViewAdapter.FAQHeadingItemViewHolder> {
        /**
         * Holds one title per FAQ, in the same order as faqArrayList, so a heading's position
         * indexes straight into that list.
         */
        private String[] faqHeaders;
        /**
         * Both colours are resolved once, when the adapter is built in initFragment while the
         * fragment is attached.
         */
        private final int WHITE_COLOR = getResources().getColor(R.color.white),
                MANATEE_COLOR = getResources().getColor(R.color.manatee);

        void setFAQHeadings(String[] faqHeadings) {
            this.faqHeaders = faqHeadings;
        }

        class FAQHeadingItemViewHolder extends RecyclerView.ViewHolder {
            private View headingSelectionIndicator;
            private YuppTextView faqHeading;

            FAQHeadingItemViewHolder(View itemView) {
                super(itemView);

                headingSelectionIndicator = itemView.findViewById(R.id.headingSelectionIndicator);
                faqHeading = (YuppTextView) itemView.findViewById(R.id.faqHeading);
            }
        }

        @Override
        public FAQTabRecyclerViewAdapter.FAQHeadingItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_faq_heading, parent, false);
            view.setFocusableInTouchMode(true);
            view.setFocusable(true);
            return new FAQTabRecyclerViewAdapter.FAQHeadingItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FAQTabRecyclerViewAdapter.FAQHeadingItemViewHolder holder, int position) {
            // faqHeaders is only read here when getItemCount is above 0, which needs
            // setFAQHeadings to have run.
            holder.faqHeading.setText(faqHeaders[position]);

            if (selectedHeadingItemIndex == position) {
                holder.faqHeading.setTextColor(WHITE_COLOR);
                holder.headingSelectionIndicator.setVisibility(View.VISIBLE);

                // Requesting focus on the selected heading keeps D-pad focus on the highlighted
                // tab after each rebind.
                holder.itemView.requestFocus();
            } else {
                holder.faqHeading.setTextColor(MANATEE_COLOR);
                holder.headingSelectionIndicator.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Before the data arrives faqHeaders is null, so the list shows no headings.
            return faqHeaders != null ? faqHeaders.length : 0;
        }
    }

    /**
     * Faq Item Recycler View Adapter
     */
    private class FAQItemRecyclerViewAdapter extends RecyclerView.Adapter<FAQItemRecyclerViewAdapter.FAQItemRecyclerViewHolder> {
        /**
         * Holds the questions of the selected heading. updateFAQItems clears and refills it, and
         * callers then call notifyDataSetChanged.
         */
        private List<Content> contentArrayList = new ArrayList<>();

        void updateFAQItems(List<Content> faqItems) {
            contentArrayList.clear();
            contentArrayList.addAll(faqItems);
        }

        class FAQItemRecyclerViewHolder extends RecyclerView.ViewHolder {
            private AppCompatImageView icon_accordion_arrow;
            private YuppTextView questionText, answerText;

            FAQItemRecyclerViewHolder(View itemView) {
                super(itemView);

                icon_accordion_arrow = (AppCompatImageView) itemView.findViewById(R.id.icon_accordion_arrow);
                questionText = (YuppTextView) itemView.findViewById(R.id.questionText);
                answerText = (YuppTextView) itemView.findViewById(R.id.answerText);
            }
        }

        @Override
        public FAQItemRecyclerViewAdapter.FAQItemRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.card_faq, parent, false);
            view.setFocusableInTouchMode(true);
            view.setFocusable(true);
            // Returning true for D-pad right consumes that key, so focus cannot leave a card to
            // the right.
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
                        return true;
                    return false;
                }
            });
            return new FAQItemRecyclerViewAdapter.FAQItemRecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FAQItemRecyclerViewAdapter.FAQItemRecyclerViewHolder holder, int position) {
            Content content = contentArrayList.get(position);
            holder.questionText.setText(content.getQuestion());
            holder.answerText.setText(content.getAnswer());
            // The open card's view, reused for another question, closes.
            if (holder.itemView == expandedCardView) collapseView(holder.itemView);
        }

        @Override
        public int getItemCount() {
            return contentArrayList != null ? contentArrayList.size() : 0;
        }
    }
}
