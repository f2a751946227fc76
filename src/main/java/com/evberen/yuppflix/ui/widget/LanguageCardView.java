/*
 * A focusable leanback card that inflates card_language into itself and shows a language title and
 * a selection icon. Setting an icon drawable makes it transparent and fades it back to opaque. If
 * the drawable is set before the card is attached, the alpha stays at 0 until onAttachedToWindow
 * starts the fade. Detaching cancels any running fade and restores full opacity.
 */
package com.evberen.yuppflix.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.BaseCardView;
import androidx.appcompat.widget.AppCompatImageView;
import android.view.LayoutInflater;

import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;

public class LanguageCardView extends BaseCardView {

	private YuppTextView language_title;
	private AppCompatImageView icon_selection;
	/**
	 * True only between attach and detach; fadeIn starts the alpha animation only while this is
	 * set.
	 */
	private boolean mAttachedToWindow;

	public LanguageCardView(Context context) {
		super(context);
		buildLanguageCardView();
	}

	private void buildLanguageCardView() {
		setFocusable(true);
		setFocusableInTouchMode(true);

		// Embed custom language card view
		LayoutInflater.from(getContext()).inflate(R.layout.card_language, this);

		language_title = findViewById(R.id.language_title);
		icon_selection = findViewById(R.id.icon_selection);
	}

	public void setLanguageTitle(String text) {
		if(language_title != null) {
			language_title.setText(text);
		}
	}

	public void setLanguageSelectionImage(Drawable drawable) {
		setLanguageSelectionImage(drawable, true);
	}

	public void setLanguageSelectionImage(Drawable drawable, boolean fade) {
		if (this.icon_selection != null) {
			this.icon_selection.setImageDrawable(drawable);

			// A null drawable hides the icon with INVISIBLE, which keeps its layout space, and
			// resets alpha so a later unfaded set shows it opaque.
			if (drawable == null) {
				this.icon_selection.animate().cancel();
				this.icon_selection.setAlpha(1f);
				this.icon_selection.setVisibility(INVISIBLE);
			} else {
				this.icon_selection.setVisibility(VISIBLE);

				if (fade) {
					fadeIn();
				} else {
					this.icon_selection.animate().cancel();
					this.icon_selection.setAlpha(1f);
				}
			}
		}
	}

	/**
	 * Makes the selection icon transparent and, when attached, animates it back to opaque.
	 */
	private void fadeIn() {
		this.icon_selection.setAlpha(0f);

		if(mAttachedToWindow) {
			this.icon_selection.animate().alpha(1f).setDuration(
					this.icon_selection.getResources().getInteger(android.R.integer.config_shortAnimTime)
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

		// An alpha of exactly 0 means fadeIn ran while the card was detached, so the pending fade
		// starts here.
		if(icon_selection.getAlpha() == 0f) {
			fadeIn();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Alpha goes back to 1, so a card that is reattached later does not start a fade again.
		mAttachedToWindow = false;
		icon_selection.animate().cancel();
		icon_selection.setAlpha(1f);
		super.onDetachedFromWindow();
	}
}
