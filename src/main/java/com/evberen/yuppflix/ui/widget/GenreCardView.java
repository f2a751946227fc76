package com.evberen.yuppflix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import androidx.annotation.ColorInt;
import androidx.leanback.widget.BaseCardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;

/**
 * Leanback card showing a genre image and title over a container whose background colour can be
 * set. The image fades in when set, but only once the card is attached.
 */
public class GenreCardView extends BaseCardView {
	private static final String TAG = "[YuppFlix_TV] : " + GenreCardView.class.getSimpleName();

	private RelativeLayout genre_container;
	private ImageView genre_image;
	private YuppTextView genre_title;
	private boolean mAttachedToWindow;

	public GenreCardView(Context context) {
		this(context, null);
	}

	public GenreCardView(Context context, AttributeSet attrs) {
		// Without a style attribute, the card takes its defaults from imageCardViewStyle and then
		// Widget_Leanback_ImageCardView.
		this(context, attrs, R.attr.imageCardViewStyle);
	}

	public GenreCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		buildGenreCardView(attrs, defStyleAttr, R.style.Widget_Leanback_ImageCardView);
	}


	private void buildGenreCardView(AttributeSet attrs, int defStyleAttr, int defStyle) {
		setFocusable(true);
		setFocusableInTouchMode(true);

		// Embed custom genre card view
		LayoutInflater.from(getContext()).inflate(R.layout.card_genre, this);

		TypedArray cardAttrs = getContext().obtainStyledAttributes(attrs, androidx.leanback.R.styleable.lbImageCardView, defStyleAttr, defStyle);

		// Genre container only needed to apply background-color
		genre_container = findViewById(R.id.genre_container);
		genre_image = findViewById(R.id.genre_image);
		genre_title = findViewById(R.id.genre_title);

		// A TypedArray must be recycled once done with and not used afterwards.
		cardAttrs.recycle();
	}

	public ImageView getGenreImageView() {
		return genre_image;
	}

	/**
	 * Control If Adjust Genre Image's ViewBounds When Set Genre Image Drawable
	 *
	 * @param adjustViewBounds If Set To True, Genre Image View's Bounds Will Be Adjusted When
	 *                         Set Genre Image Drawable
	 */
	public void setGenreImageAdjustViewBounds(boolean adjustViewBounds) {
		if (genre_image != null) {
			genre_image.setAdjustViewBounds(adjustViewBounds);
		}
	}

	/**
	 * Control Genre Image Scale Type
	 *
	 * @param scaleType Genre Image ScaleType
	 */
	public void setGenreImageScaleType(ImageView.ScaleType scaleType) {
		if (genre_image != null) {
			genre_image.setScaleType(scaleType);
		}
	}

	/**
	 * Sets the drawable for the genre image.
	 */
	public void setGenreImage(Drawable drawable) {
		setGenreImage(drawable, true);
	}

	/**
	 * Sets the drawable for the genre image.
	 */
	public void setGenreImage(Drawable drawable, boolean fade) {
		if (genre_image != null) {
			genre_image.setImageDrawable(drawable);

			// A null drawable stops any running fade and restores full alpha, so the next image
			// does not start half transparent. INVISIBLE keeps the card's layout space.
			if (drawable == null) {
				genre_image.animate().cancel();
				genre_image.setAlpha(1f);
				genre_image.setVisibility(INVISIBLE);
			} else {
				genre_image.setVisibility(VISIBLE);

				if (fade) {
					fadeIn();
				} else {
					genre_image.animate().cancel();
					genre_image.setAlpha(1f);
				}
			}
		}
	}

	/**
	 * Set the pixel dimensions of the genre image in the card layout.
	 *
	 * @param width Width of view in pixels
	 * @param height Height of view in pixels
	 */
	public void setGenreImageDimensions(int width, int height) {
		// Unlike the other setters, this has no null guard: genre_image must exist and already
		// have layout params.
		ViewGroup.LayoutParams lp = genre_image.getLayoutParams();
		lp.width = width;
		lp.height = height;
		genre_image.setLayoutParams(lp);
	}

	/**
	 * Sets the card background color.
	 *
	 * @param color ARGB color
	 */
	public void setCardBackgroundColor(@ColorInt int color) {
		if (genre_container != null) {
			genre_container.setBackgroundColor(color);
		}
	}

	/** Sets the genre title of the card. */
	public void setGenreTitle(CharSequence title) {
		if (genre_title != null) {
			genre_title.setText(title);
		}
	}

	/**
	 * Makes the genre image transparent and, when attached, animates it back to opaque.
	 */
	private void fadeIn() {
		// Alpha drops to 0 even while detached; onAttachedToWindow sees that 0 and starts the
		// animation then.
		genre_image.setAlpha(0f);

		if(mAttachedToWindow) {
			genre_image.animate().alpha(1f).setDuration(
					genre_image.getResources().getInteger(android.R.integer.config_shortAnimTime)
			);
		}
	}

	/**
	 * Returning false lets alpha changes be drawn without an offscreen buffer.
	 */
	@Override
	public boolean hasOverlappingRendering() {
		return false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttachedToWindow = true;

		// Alpha 0 here means a fade was requested while the card was detached.
		if(genre_image.getAlpha() == 0f) {
			fadeIn();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the flag and restoring alpha 1 means a reattached card shows its image at once
		// instead of fading again.
		mAttachedToWindow = false;
		genre_image.animate().cancel();
		genre_image.setAlpha(1f);
		super.onDetachedFromWindow();
	}
}
