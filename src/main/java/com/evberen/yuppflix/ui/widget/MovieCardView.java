package com.evberen.yuppflix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import androidx.annotation.ColorInt;
import androidx.leanback.widget.BaseCardView;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evberen.yuppflix.R;

/**
 * Movie card with a thumbnail, title, rating and release year. It can switch to a "view all" tile
 * that shows only a background on the thumbnail.
 */
public class MovieCardView extends BaseCardView {
	private ImageView thumbnail_image;
	private ViewGroup mInfoArea;
	private AppCompatImageView verticalDivider;
	private TextView movieTitle;
	private TextView movieRating;
	private TextView movieReleasedYear;
	private boolean mAttachedToWindow;

	public MovieCardView(Context context) {
		this(context, null);
	}

	public MovieCardView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.imageCardViewStyle);
	}

	@Deprecated
	public MovieCardView(Context context, int themeResId) {
		// The wrapper applies themeResId to the inflated layout. Attributes are null, so only
		// style defaults apply.
		this(new ContextThemeWrapper(context, themeResId));
	}

	public MovieCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		buildMovieCardView(attrs, defStyleAttr, R.style.Widget_Leanback_ImageCardView);
	}

	private void buildMovieCardView(AttributeSet attrs, int defStyleAttr, int defStyle) {
		setFocusable(true);
		setFocusableInTouchMode(true);

		// Embed custom media card view
		LayoutInflater.from(getContext()).inflate(R.layout.card_movie, this);

		TypedArray cardAttrs = getContext().obtainStyledAttributes(attrs, androidx.leanback.R.styleable.lbImageCardView, defStyleAttr, defStyle);

		thumbnail_image = findViewById(R.id.thumbnail_image);
		// An empty thumbnail stays hidden until setThumbnailImage supplies a drawable.
		if (thumbnail_image.getDrawable() == null) {
			thumbnail_image.setVisibility(INVISIBLE);
		}
		mInfoArea = findViewById(R.id.info_field);
		verticalDivider = findViewById(R.id.verticalDivider);
		movieRating = findViewById(R.id.movie_rating);
		movieTitle = findViewById(R.id.movie_title);
		movieReleasedYear = findViewById(R.id.released_year);

		cardAttrs.recycle();
	}

	/**
	 * The view-all art is set as the background, not the image drawable, so setThumbnailImage does
	 * not replace it.
	 */
	public final void showViewAll() {
		verticalDivider.setVisibility(GONE);
		movieTitle.setVisibility(GONE);
		movieRating.setVisibility(GONE);
		movieReleasedYear.setVisibility(GONE);
		thumbnail_image.setBackgroundResource(R.drawable.movie_view_all);
		thumbnail_image.setVisibility(VISIBLE);
	}

	/**
	 * Only the text views and divider come back. The view-all background and thumbnail visibility
	 * stay until the caller resets them.
	 */
	public final void hideViewAll() {
		verticalDivider.setVisibility(VISIBLE);
		movieTitle.setVisibility(VISIBLE);
		movieRating.setVisibility(VISIBLE);
		movieReleasedYear.setVisibility(VISIBLE);
	}

	/**
	 * INVISIBLE rather than GONE keeps the layout space, so the title does not shift. The title
	 * itself stays visible.
	 */
	public final void hideMetadata() {
		movieRating.setVisibility(INVISIBLE);
		movieReleasedYear.setVisibility(INVISIBLE);
		verticalDivider.setVisibility(INVISIBLE);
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

	/** Sets the movie title of the card. */
	public void setMovieTitle(CharSequence text) {
		if (movieTitle != null) {
			movieTitle.setText(text);
		}
	}

	/** Sets the movie released year of the card. */
	public void setMovieReleasedYear(CharSequence text) {
		if (movieReleasedYear != null) {
			movieReleasedYear.setText(text);
		}
	}

	/** Sets the movie rating of the card. */
	public void setMovieRating(float rating) {
		if (movieRating != null) {
			// The float is shown as-is, e.g. 4.5f gives "4.5" and 4f gives "4.0".
			movieRating.setText(String.valueOf(rating));
		}
	}
	/**
	* Makes the thumbnail transparent and, when attached, animates it back to opaque.
	 */
	private void fadeIn() {
		// Alpha is set to 0 even when detached; the animation waits for onAttachedToWindow.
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

		// Alpha 0 means a fade was requested while detached.
		if(thumbnail_image.getAlpha() == 0f) {
			fadeIn();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling and restoring alpha 1 keeps a reattached card from fading in again or staying
		// transparent.
		mAttachedToWindow = false;
		thumbnail_image.animate().cancel();
		thumbnail_image.setAlpha(1f);
		super.onDetachedFromWindow();
	}
}
