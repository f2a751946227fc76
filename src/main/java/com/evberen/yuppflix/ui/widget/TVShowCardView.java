package com.evberen.yuppflix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import androidx.annotation.ColorInt;
import androidx.leanback.widget.BaseCardView;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;

/**
 * TV show card with a thumbnail, title, description and a focus overlay. It can switch to a "view
 * all" tile, and while it does, the overlay is suppressed.
 */
public class TVShowCardView extends BaseCardView {
	private ImageView thumbnail_image;
	private RelativeLayout focus_overlay;
	private ViewGroup mInfoArea;
	private YuppTextView tvShowDescription;
	private YuppTextView tvShowTitle;
	private boolean mAttachedToWindow;
	/**
	 * True while the view-all tile is showing; setFocusOverlay then keeps the overlay hidden.
	 */
	private boolean isViewAllVisible;

	public TVShowCardView(Context context) {
		this(context, null);
	}

	public TVShowCardView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.imageCardViewStyle);
	}

	@Deprecated
	public TVShowCardView(Context context, int themeResId) {
		this(new ContextThemeWrapper(context, themeResId));
	}

	public TVShowCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Set before building so the flag is known false from the start.
		isViewAllVisible = false;
		buildTVShowCardView(attrs, defStyleAttr, R.style.Widget_Leanback_ImageCardView);
	}

	private void buildTVShowCardView(AttributeSet attrs, int defStyleAttr, int defStyle) {
		setFocusable(true);
		setFocusableInTouchMode(true);

		// Embed custom tvshow card view
		LayoutInflater.from(getContext()).inflate(R.layout.card_tv_show, this);

		// getStyleables from XML
		TypedArray cardAttrs = getContext().obtainStyledAttributes(attrs, androidx.leanback.R.styleable.lbImageCardView, defStyleAttr, defStyle);

		thumbnail_image = findViewById(R.id.thumbnail_image);
		if (thumbnail_image.getDrawable() == null) {
			thumbnail_image.setVisibility(INVISIBLE);
		}
		focus_overlay = findViewById(R.id.focus_overlay);
		mInfoArea = findViewById(R.id.info_field);
		tvShowDescription = findViewById(R.id.description);
		tvShowTitle = findViewById(R.id.tv_show_title);

		// apply the styled info area background
		Drawable drawable = cardAttrs.getDrawable(androidx.leanback.R.styleable.lbImageCardView_infoAreaBackground);
		if (drawable != null) {
			setInfoAreaBackground(drawable);
		}

		cardAttrs.recycle();
	}

	public final void setFocusOverlay(boolean hasFocus) {
		// The overlay shows only on a focused card that is not the view-all tile.
		if (hasFocus && !isViewAllVisible) {
			focus_overlay.setVisibility(VISIBLE);
		} else {
			focus_overlay.setVisibility(GONE);
		}
	}

	public final void showViewAll() {
		isViewAllVisible = true;
		focus_overlay.setVisibility(GONE);
		// INVISIBLE keeps the info area's space, so the tile keeps its size.
		mInfoArea.setVisibility(INVISIBLE);
		tvShowTitle.setVisibility(GONE);
		tvShowDescription.setVisibility(GONE);
		// The view-all art is a background, so setThumbnailImage does not replace it.
		thumbnail_image.setBackgroundResource(R.drawable.tv_show_view_all);
		thumbnail_image.setVisibility(VISIBLE);
	}

	/**
	 * The focus overlay is not restored here; the next setFocusOverlay call decides it. The
	 * view-all background also stays.
	 */
	public final void hideViewAll() {
		isViewAllVisible = false;
		mInfoArea.setVisibility(VISIBLE);
		tvShowTitle.setVisibility(VISIBLE);
		tvShowDescription.setVisibility(VISIBLE);
	}

	/**
	 * Returns the thumbnail image view for modifications.
	 */
	public final ImageView getThumbnailImageView() {
		return thumbnail_image;
	}

	/**
	 * Control If Adjust Thumbnail Image's ViewBounds When Set Thumbnail Image Drawable
	 *
	 * @param adjustViewBounds If Set To True, Thumbnail Image View's Bounds Will Be Adjusted When
	 *                         Set Thumbnail Image Drawable
	 */
	public void setThumbnailImageAdjustViewBounds(boolean adjustViewBounds) {
		if (thumbnail_image != null) {
			thumbnail_image.setAdjustViewBounds(adjustViewBounds);
		}
	}

	/**
	 * Control Thumbnail Image Scale Type
	 *
	 * @param scaleType Thumbnail Image ScaleType
	 */
	public void setThumbnailImageScaleType(ImageView.ScaleType scaleType) {
		if (thumbnail_image != null) {
			thumbnail_image.setScaleType(scaleType);
		}
	}

	/**
	 * Sets the drawable for the thumbnail image.
	 */
	public void setThumbnailImage(Drawable drawable) {
		setThumbnailImage(drawable, true);
	}

	/**
	 * Sets the drawable for the thumbnail image.
	 */
	public void setThumbnailImage(Drawable drawable, boolean fade) {
		if (thumbnail_image != null) {
			thumbnail_image.setImageDrawable(drawable);

			if (drawable == null) {
				thumbnail_image.animate().cancel();
				thumbnail_image.setAlpha(1f);
				thumbnail_image.setVisibility(INVISIBLE);
			} else {
				thumbnail_image.setVisibility(VISIBLE);

				if (fade) {
					fadeIn();
				} else {
					thumbnail_image.animate().cancel();
					thumbnail_image.setAlpha(1f);
				}
			}
		}
	}

	/**
	 * Set the pixel dimensions of the thumbnail image in the card layout.
	 *
	 * @param width Width of view in pixels
	 * @param height Height of view in pixels
	 */
	public void setThumbnailImageDimensions(int width, int height) {
		// No null guard: thumbnail_image must exist and have layout params.
		ViewGroup.LayoutParams lp = thumbnail_image.getLayoutParams();
		lp.width = width;
		lp.height = height;
		thumbnail_image.setLayoutParams(lp);
	}

	/** Sets the drawable for the info area. */
	public void setInfoAreaBackground(Drawable drawable) {
		if (mInfoArea != null) {
			mInfoArea.setBackground(drawable);
		}
	}

	/** Sets the color for the info area. */
	public void setInfoAreaBackgroundColor(@ColorInt int color) {
		if (mInfoArea != null) {
			mInfoArea.setBackgroundColor(color);
		}
	}

	/** Sets the tvshow title of the card. */
	public void setTVShowTitle(CharSequence text) {
		if (tvShowTitle != null) {
			tvShowTitle.setText(text);
		}
	}

	public void setTvShowDescription(CharSequence text) {
		// text must be non-null, because length() is called on it. Empty text leaves the previous
		// description and its visibility as they were.
		if (tvShowDescription != null && text.length() >= 1) {
			tvShowDescription.setText(text);
			tvShowDescription.setVisibility(VISIBLE);
		}
	}

	/**
	 * Makes the thumbnail transparent and, when attached, animates it back to opaque.
	 */
	private void fadeIn() {
		// Alpha is set to 0 even when detached; onAttachedToWindow starts the fade.
		thumbnail_image.setAlpha(0f);

		if(mAttachedToWindow) {
			thumbnail_image.animate().alpha(1f).setDuration(
					thumbnail_image.getResources().getInteger(android.R.integer.config_shortAnimTime)
			);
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

		// Alpha 0 here means a fade was requested before attach.
		if(thumbnail_image.getAlpha() == 0f) {
			fadeIn();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The flag is cleared before super, and the image is left fully opaque so reattaching does
		// not fade again.
		mAttachedToWindow = false;
		thumbnail_image.animate().cancel();
		thumbnail_image.setAlpha(1f);
		super.onDetachedFromWindow();
	}
}
