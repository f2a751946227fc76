/*
 * Builds a row adapter of custom category sections drawn by a custom category presenter. Before
 * each section is added, it is given one of three background drawables in turn.
 */
package com.evberen.yuppflix.data.factory;

import android.content.Context;
import androidx.leanback.widget.ArrayObjectAdapter;

import com.evberen.base.data.model.Section;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.presenter.CustomCategoryPresenter;

import java.util.List;

class CustomCategoryRowAdapter implements RowAdapter {
    private final String TAG = "[YuppFlix_TV] : " + CustomCategoryRowAdapter.class.getSimpleName();

    private List<Section> customCategory;
    private int backgroundImageArray[];
    /**
     * Index of the next drawable to use. Because it is a field, a second build carries on the
     * rotation from where the first one stopped.
     */
    private int backgroundImageArrayIndex = 0;

    CustomCategoryRowAdapter(Context mContext, List<Section> customCategory) {
        this.customCategory = customCategory;
        backgroundImageArray = new int[3];
        backgroundImageArray[0] = R.drawable.bg_custom_category_1;
        backgroundImageArray[1] = R.drawable.bg_custom_category_2;
        backgroundImageArray[2] = R.drawable.bg_custom_category_3;
    }

    @Override
    public ArrayObjectAdapter createListRowAdapter(boolean showViewAll) {
        CustomCategoryPresenter customCategoryPresenter = new CustomCategoryPresenter();
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(customCategoryPresenter);
        for (Section category : customCategory) {
            category.setCardBackgroundImage(backgroundImageArray[backgroundImageArrayIndex++]);
            listRowAdapter.add(category);
            // Wraps back to the first drawable after the third. For four sections the images go 1,
            // 2, 3, 1, and the index ends at 1.
            if (backgroundImageArrayIndex >= 3) backgroundImageArrayIndex = 0;
        }
        return listRowAdapter;
    }
}
