/*
 * Leanback card showing a cast member's avatar, title and description from the card_casting
 * layout. The avatar starts INVISIBLE and becomes visible only when setAvatarImage gets a positive
 * resource id, optionally fading in. The fade depends on attachment: fadeIn sets alpha to 0 and
 * animates only while mAttachedToWindow is true, and onAttachedToWindow restarts the fade for an
 * avatar left at alpha 0. onDetachedFromWindow cancels the animation and restores full alpha.
 */
package com.evberen.yuppflix.ui.widget;

import android.content.Context;
import androidx.leanback.widget.BaseCardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evberen.yuppflix.R;

/**
 * Custom card layout
 */
public class CastingCardView extends BaseCardView{

    // Views
    private ImageView avatar_icon;
    private TextView cast_title;
    private TextView cast_description;

    /**
     * True between onAttachedToWindow and onDetachedFromWindow; fadeIn starts its animation only
     * while this is set.
     */
    private boolean mAttachedToWindow;

    public CastingCardView(Context context) {
        this(context, null);
    }

    public CastingCardView(Context context, AttributeSet attrs) {
        // Defaults to Leanback's imageCardViewStyle attribute.
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    public CastingCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflating with this as root attaches the children to the card itself, so the lookups
        // below search the card.
        View view = LayoutInflater.from(context).inflate(R.layout.card_casting, this);

        avatar_icon = (ImageView) view.findViewById(R.id.avatar_icon);
        cast_title = (TextView) view.findViewById(R.id.cast_title);
        cast_description = (TextView) view.findViewById(R.id.cast_description);

        // Stays hidden until setAvatarImage receives a positive resource id.
        avatar_icon.setVisibility(View.INVISIBLE);
    }

    public final ImageView getAvatarImageView() {
        return avatar_icon;
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        if(avatar_icon != null) {
            avatar_icon.setScaleType(scaleType);
        }
    }

    public void setAvatarImage(int imageResource) {
        setAvatarImage(imageResource, true);
    }

    public void setAvatarImage(int imageResource, boolean fade) {
        if(avatar_icon != null) {
            avatar_icon.setImageResource(imageResource);
            // A zero or negative id means no image: the fade stops, alpha resets and the avatar
            // hides, so setAvatarImage(0) during a fade leaves an invisible, fully opaque view.
            if(imageResource <= 0) {
                avatar_icon.animate().cancel();
                avatar_icon.setAlpha(1f);
                avatar_icon.setVisibility(View.INVISIBLE);
            } else {
                avatar_icon.setVisibility(View.VISIBLE);
                if(fade) {
                    fadeIn();
                } else {
                    // Without a fade, any running fade is cancelled and alpha forced to 1, so the
                    // image appears at once.
                    avatar_icon.animate().cancel();
                    avatar_icon.setAlpha(1f);
                }
            }
        }
    }

    public void setAvatarImageDimensions(int width, int height) {
        // Width and height go straight into the layout params, in pixels or the MATCH_PARENT and
        // WRAP_CONTENT constants.
        ViewGroup.LayoutParams lp = avatar_icon.getLayoutParams();
        lp.width = width;
        lp.height = height;
        avatar_icon.setLayoutParams(lp);
    }

    private void fadeIn() {
        // Alpha drops to 0 even while detached, so onAttachedToWindow can see the pending fade and
        // start it then.
        avatar_icon.setAlpha(0f);
        if(mAttachedToWindow) {
            // Animates to full opacity over the platform's short animation time.
            avatar_icon.animate().alpha(1f).setDuration(avatar_icon.getResources().getInteger(
                    android.R.integer.config_shortAnimTime));
        }
    }

    public void setCastTitle(String castTitle) {
        if(cast_title != null) {
            cast_title.setText(castTitle);
        }
    }

    public void setCastDescription(String castDescription) {
        if(cast_description != null) {
            cast_description.setText(castDescription);
            // Setting text also shows again a description hidden by hideCastDescription.
            cast_description.setVisibility(View.VISIBLE);
        }
    }

    public void hideCastDescription() {
        if(cast_description != null) {
            // GONE rather than INVISIBLE, so the description takes no layout space.
            cast_description.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean hasOverlappingRendering() {
        // False tells the framework an alpha change needs no offscreen layer, which spares a
        // buffer during fades.
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
        // An alpha of exactly 0 marks a fade that was asked for while detached; it resumes here.
        if(avatar_icon.getAlpha() == 0f) {
            fadeIn();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttachedToWindow = false;
        // Cancelling and restoring alpha keeps a half-run fade from leaving the avatar partly
        // transparent after it is reattached.
        avatar_icon.animate().cancel();
        avatar_icon.setAlpha(1f);
        super.onDetachedFromWindow();
    }
}
