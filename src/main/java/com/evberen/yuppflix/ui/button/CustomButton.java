/*
 * Button that applies a custom font from its layout attributes in every constructor, skipping that
 * setup while drawn in the layout editor's preview mode. The code-only constructor has no
 * attributes and passes null to the font setup.
 */
package com.evberen.yuppflix.ui.button;

import android.content.Context;
import androidx.appcompat.widget.AppCompatButton;
import android.util.AttributeSet;

import com.evberen.yuppflix.util.CustomFontUtil;

/**
 * CustomButton that applies custom font
 */
@SuppressWarnings("unused")
public final class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
        if (!isInEditMode()) {
            CustomFontUtil.setupCustomFont(this, null);
        }
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            CustomFontUtil.setupCustomFont(this, attrs);
        }
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            CustomFontUtil.setupCustomFont(this, attrs);
        }
    }
}
