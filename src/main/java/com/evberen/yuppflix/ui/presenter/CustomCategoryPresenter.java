/*
 * Shows Section items as focusable CustomCategoryCardView cards. Binding copies the section's
 * title and card background image value onto the card. Creating and unbinding only log, and
 * unbinding resets no card state.
 */
package com.evberen.yuppflix.ui.presenter;

import androidx.leanback.widget.Presenter;
import android.view.ViewGroup;

import com.evberen.base.data.model.Section;
import com.evberen.base.util.YuppLog;
import com.evberen.yuppflix.ui.widget.CustomCategoryCardView;

public class CustomCategoryPresenter extends Presenter {

    private final String TAG = "[YuppFlix_TV] : " + CustomCategoryPresenter.class.getSimpleName();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        YuppLog.d(TAG, "onCreateViewHolder");

        // The anonymous subclass only forwards setSelected, so selection works as in the base
        // card.
        CustomCategoryCardView customCategoryCardView = new CustomCategoryCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);
            }
        };
        customCategoryCardView.setFocusable(true);
        customCategoryCardView.setFocusableInTouchMode(true);
        return new ViewHolder(customCategoryCardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {

        final Section customCategory = (Section) item;
        final CustomCategoryCardView customCategoryCardView = (CustomCategoryCardView) viewHolder.view;

        customCategoryCardView.setCategoryTitle(customCategory.getTitle());
        // The background image value is passed on exactly as Section returns it; turning it into a
        // picture is left to the card view.
        customCategoryCardView.setCardBackgroundImage(customCategory.getCardBackgroundImage());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        YuppLog.d(TAG, "onUnbindViewHolder");
        final CustomCategoryCardView customCategoryCardView = (CustomCategoryCardView) viewHolder.view;
    }

}
