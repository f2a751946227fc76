/*
 * Applies one of two bundled font files to TextViews, chosen either from a customFont XML
 * attribute or from an int index. The attribute overload works out the index and passes it to the
 * index overload, which gets the Typeface through getTypeface. That method maps the index to an
 * asset file name and keeps loaded typefaces in a static cache keyed by that name, so later views
 * reuse them.
 */
package com.evberen.yuppflix.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evberen.yuppflix.R;

import java.util.Hashtable;

public final class CustomFontUtil {
    public static final int FONT_LATO_REGULAR = 0;
    public static final int FONT_LATO_BOLD = 1;

    /**
     * Shared by all callers for the life of the process, and keyed by asset file name rather than
     * by index.
     */
    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

    public static void setupCustomFont(TextView textView, AttributeSet attrs) {
        int fontIndex = FONT_LATO_REGULAR;
        if (attrs != null) {
            TypedArray typedArray = textView.getContext().obtainStyledAttributes(attrs, R.styleable.CustomFont, 0, 0);
            // Without the attribute, or with no attrs at all, the view gets the regular font.
            if (typedArray.hasValue(R.styleable.CustomFont_customFont)) {
                fontIndex = typedArray.getInt(R.styleable.CustomFont_customFont, FONT_LATO_REGULAR);
            }
            // The TypedArray must be recycled after reading and not used afterwards.
            typedArray.recycle();
        }

        setupCustomFont(textView, fontIndex);
    }

    public static void setupCustomFont(TextView textView, int fontIndex) {
        Typeface typeface = getTypeface(textView.getContext(), fontIndex);
        textView.setTypeface(typeface);
    }

    public static Typeface getTypeface(Context context, int fontIndex) {
        String fontName = getFontName(fontIndex);
        Typeface typeface = null;
        if (typefaceCache.containsKey(fontName)) {
            typeface = typefaceCache.get(fontName);
        } else {
            // Only a cache miss reads the asset, and the result is stored before it is returned.
            typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            typefaceCache.put(fontName, typeface);
        }
        return typeface;
    }

    private static String getFontName(int fontIndex) {
        String fontName = null;
        switch (fontIndex) {
            case FONT_LATO_REGULAR:
                fontName = "Lato-Regular.ttf";
                break;

            case FONT_LATO_BOLD:
                fontName = "Lato-Bold.ttf";
                break;
        }
        if (fontName != null) {
            return fontName;
        }

        // Any index other than 0 or 1, such as 2, reaches this line and throws.
        throw new IllegalArgumentException("Invalid font index: " + fontIndex);
    }
}
