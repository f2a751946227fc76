/*
 * Focusable FrameLayout card that inflates card_free_trial and offers setters for a title, a
 * subtitle, and the text and click handling of a CustomButton. setActionButtonCliskListener wraps
 * the given listener in a view click listener that passes the button itself to
 * onCustomButtonClicked, and skips the call when the listener is null. The attach and detach
 * callbacks keep mAttachedToWindow in step with the window state.
 */
package com.evberen.yuppflix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.data.listener.OnCustomButtonClickListener;
import com.evberen.yuppflix.ui.button.CustomButton;

/**
 * Custom card layout
 */
public class FreeTrialCardView extends FrameLayout {

    private CustomButton action_free_trial;
    private YuppTextView free_trial_title;
    private YuppTextView free_trial_sub_title;
    private boolean mAttachedToWindow;

    public FreeTrialCardView(Context context) {
        this(context, null);
    }

    @Deprecated
    public FreeTrialCardView(Context context, int themeResId) {
        // Wraps the context in the given theme so the inflated layout's attributes resolve against
        // it.
        this(new ContextThemeWrapper(context, themeResId));
    }

    public FreeTrialCardView(Context context, AttributeSet attrs) {
        // Defaults to Leanback's imageCardViewStyle attribute.
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    public FreeTrialCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildFreeTiralCardView();
    }

    private void buildFreeTiralCardView() {
        // Both flags let the card take D-pad focus and also focus in touch mode.
        setFocusable(true);
        setFocusableInTouchMode(true);

        // Inflating into this makes the layout's views children of the card, so the lookups below
        // search the card.
        LayoutInflater.from(getContext()).inflate(R.layout.card_free_trial, this);

        free_trial_title = (YuppTextView) findViewById(R.id.free_trial_title);
        free_trial_sub_title = (YuppTextView) findViewById(R.id.free_trial_sub_title);
        action_free_trial = (CustomButton) findViewById(R.id.action_free_trial);
    }


    public void setFreeTrialTitle(String title) {
        if (free_trial_title != null) {
            free_trial_title.setText(title);
        }
    }

    public void setFreeTrialSubTitle(String subTitle) {
        if (free_trial_sub_title != null) {
            free_trial_sub_title.setText(subTitle);
        }
    }

    /**
     * Sets the label of the action button.
     */
    public void setActionTitle(String actionTitle) {
        if (action_free_trial != null) {
            action_free_trial.setText(actionTitle);
        }
    }

    public void setActionButtonCliskListener(OnCustomButtonClickListener onCustomButtonClickListener) {
        // Needs action_free_trial in the layout; each call replaces the button's previous click
        // listener.
        action_free_trial.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is accepted: clicks then reach this handler but call nothing.
                if (onCustomButtonClickListener != null) {
                    onCustomButtonClickListener.onCustomButtonClicked(action_free_trial);
                }
            }
        });
    }

    public CustomButton getActionButton() {
        return action_free_trial != null ? action_free_trial : null;
    }

    @Override
    public boolean hasOverlappingRendering() {
        // False tells the framework alpha changes need no offscreen layer for this card.
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set here and cleared in onDetachedFromWindow before the base detach runs.
        mAttachedToWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttachedToWindow = false;
        super.onDetachedFromWindow();
    }
}
