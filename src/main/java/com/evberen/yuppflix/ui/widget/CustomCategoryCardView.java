/*
 * Focusable Leanback card that inflates card_custom_category and shows a category image, title,
 * support text and a container background. The image hides when given a null drawable, and
 * otherwise becomes visible and can fade in. The fade works with the attach callbacks: fadeIn sets
 * alpha to 0 and animates only while mAttachedToWindow is true, onAttachedToWindow resumes a fade
 * for an image left at alpha 0, and onDetachedFromWindow cancels the fade and restores full alpha.
 */
package com.evberen.yuppflix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.BaseCardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evberen.base.ui.widget.YuppRoundedImageView;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;

/**
 * Custom card layout
 */
public class CustomCategoryCardView extends BaseCardView {

    private static final String TAG = "[YuppFlix_TV] : " + CustomCategoryCardView.class.getSimpleName();

    // Views
    private YuppRoundedImageView category_image;
    private YuppTextView category_title;
    private YuppTextView category_support_text;
    private RelativeLayout custom_category_container;

    /**
     * True only between onAttachedToWindow and onDetachedFromWindow; it controls whether fadeIn
     * animates at once.
     */
    private boolean mAttachedToWindow;

    public CustomCategoryCardView(Context context) {
        this(context, null);
    }

    public CustomCategoryCardView(Context context, AttributeSet attrs) {
        // Defaults to Leanback's imageCardViewStyle attribute.
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    public CustomCategoryCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Uses Leanback's ImageCardView widget style as the default style resource.
        buildCustomCategoryCardView(attrs, defStyleAttr, R.style.Widget_Leanback_ImageCardView);
    }

    private void buildCustomCategoryCardView(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Both flags let the card take D-pad focus and also focus in touch mode.
        setFocusable(true);
        setFocusableInTouchMode(true);

        // Inflating into this makes the layout's views children of the card, so findViewById below
        // finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.card_custom_category, this);

        // Reads Leanback's lbImageCardView attributes using the given default attribute and style.
        TypedArray cardAttrs = getContext().obtainStyledAttributes(attrs,
                androidx.leanback.R.styleable.lbImageCardView, defStyleAttr, defStyleRes);

        custom_category_container = (RelativeLayout) findViewById(R.id.custom_category_container);
        category_image = (YuppRoundedImageView) findViewById(R.id.category_image);
        category_title = (YuppTextView) findViewById(R.id.category_title);
        category_support_text = (YuppTextView) findViewById(R.id.category_support_text);

        // Returns the TypedArray to the shared pool; it must not be read after this call.
        cardAttrs.recycle();
    }

    public YuppRoundedImageView getCategoryImageView() {
        return category_image;
    }

    public void setCategoryImageAdjustViewBounds(boolean adjustViewBounds) {
        if (category_image != null) {
            category_image.setAdjustViewBounds(adjustViewBounds);
        }
    }

    public void setCategoryImageScaleType(ImageView.ScaleType scaleType) {
        if (category_image != null) {
            category_image.setScaleType(scaleType);
        }
    }

    public void setCategoryImage(Drawable drawable) {
        setCategoryImage(drawable, true);
    }

    /**
     * With fade true the image becomes visible at alpha 0 and fades in once the card is attached.
     */
    public void setCategoryImage(Drawable drawable, boolean fade) {
        if (category_image != null) {
            category_image.setImageDrawable(drawable);
            // A null drawable hides the image and stops any fade, leaving alpha at 1 for the next
            // image.
            if (drawable == null) {
                category_image.animate().cancel();
                category_image.setAlpha(1f);
                category_image.setVisibility(View.INVISIBLE);
            } else {
                category_image.setVisibility(View.VISIBLE);
                if (fade) {
                    fadeIn();
                } else {
                    // Without a fade the image shows at full opacity at once, even if a fade was
                    // running.
                    category_image.animate().cancel();
                    category_image.setAlpha(1f);
                }
            }
        }
    }

    public void setCategoryImageDimensions(int width, int height) {
        // Sizes are in pixels; the image's existing layout params are edited and set back so a new
        // layout pass is requested.
        ViewGroup.LayoutParams lp = category_image.getLayoutParams();
        lp.width = width;
        lp.height = height;
        category_image.setLayoutParams(lp);
    }

    /**
     * Takes a drawable resource id, not a Drawable; the resulting drawable replaces the
     * container's background.
     */
    public void setCardBackgroundImage(int backgroundImage) {
        if (custom_category_container != null) {
            custom_category_container.setBackground(getResources().getDrawable(backgroundImage));
        }
    }

    public void setCategoryTitle(CharSequence categoryTitle) {
        if (category_title != null) {
            // The title view holds the given CharSequence, styled spans included.
            category_title.setText(categoryTitle);
        }
    }

    public void setCategorySupportText(CharSequence categorySupportText) {
        if (category_support_text != null) {
            category_support_text.setText(categorySupportText);
        }
    }

    private void fadeIn() {
        // Alpha is set to 0 even while detached so onAttachedToWindow can tell that a fade is
        // pending.
        category_image.setAlpha(0f);
        if (mAttachedToWindow) {
            // Animates to full opacity over the platform's short animation time.
            category_image.animate().alpha(1f).setDuration(category_image.getResources().getInteger(
                    android.R.integer.config_shortAnimTime));
        }
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
        // Alpha of exactly 0 marks a fade requested while detached, which starts now.
        if (category_image.getAlpha() == 0f) {
            fadeIn();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttachedToWindow = false;
        // Stops the animation and restores alpha, so a reattached card never shows a half-faded
        // image.
        category_image.animate().cancel();
        category_image.setAlpha(1f);
        super.onDetachedFromWindow();
    }
}
