/*
 * Renders a Summary as a FreeTrialCardView showing a title, a subtitle and one action button. The
 * click listener passed to the constructor is attached to every card this presenter creates. Focus
 * is placed on the action button instead of the card itself. Binding reads only the first button
 * in the summary's button list.
 */
package com.evberen.yuppflix.ui.presenter;

import androidx.leanback.widget.Presenter;
import android.view.ViewGroup;

import com.evberen.base.data.model.Button;
import com.evberen.base.data.model.Summary;
import com.evberen.base.util.YuppLog;
import com.evberen.yuppflix.data.listener.OnCustomButtonClickListener;
import com.evberen.yuppflix.ui.widget.FreeTrialCardView;

/**
 * A {@link Presenter} used to render free trial information as a card with an action button.
 */
public class FreeTrialPresenter extends Presenter {

    private static final String TAG = "[YuppFlix_TV] : " + FreeTrialPresenter.class.getSimpleName();

    /**
     * Stays null when the no-argument constructor is used, and that null is then handed to every
     * card.
     */
    private OnCustomButtonClickListener onCustomButtonClickListener;

    public FreeTrialPresenter() {
    }


    public FreeTrialPresenter(OnCustomButtonClickListener onCustomButtonClickListener) {
        this.onCustomButtonClickListener = onCustomButtonClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        FreeTrialCardView freeTrialCardView = new FreeTrialCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);
            }
        };
        // The listener is attached at creation, not at bind, so all cards from this presenter
        // share the same listener across recycling.
        freeTrialCardView.setActionButtonCliskListener(onCustomButtonClickListener);
        // Only the action button takes focus, not the card itself
        freeTrialCardView.setFocusable(false);
        freeTrialCardView.setFocusableInTouchMode(false);
        freeTrialCardView.getActionButton().setFocusable(true);
        freeTrialCardView.getActionButton().setFocusableInTouchMode(true);
        return new ViewHolder(freeTrialCardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        final Summary summary = (Summary) item;
        final FreeTrialCardView freeTrialCardView = (FreeTrialCardView) viewHolder.view;

        YuppLog.d(TAG, "onBindViewHolder");

        // getTitle() and getDescription() are dereferenced without null checks, so a Summary
        // missing either one fails on bind.
        freeTrialCardView.setFreeTrialTitle(summary.getTitle().getText());
        freeTrialCardView.setFreeTrialSubTitle(summary.getDescription().getText());
        // Only index 0 is read; an empty button list makes List.get throw
        // IndexOutOfBoundsException.
        Button button = summary.getButtons().get(0);
        freeTrialCardView.setActionTitle(button.getText());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

}
