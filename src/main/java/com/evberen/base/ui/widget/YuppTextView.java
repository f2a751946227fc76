/*
 * Gives every instance a typeface loaded from an asset whose file name comes from the layout
 * attribute. It keeps one Typeface per name in a static cache that all instances share.
 */
package com.evberen.base.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evberen.base.R;

import java.util.HashMap;

/**
 * A TextView in the app's font: the asset named by the fontName attribute, Lato-Regular.ttf when
 * none is given. Typefaces are loaded once per asset name.
 */
public class YuppTextView extends TextView {

    private static final String DEFAULT_FONT = "Lato-Regular.ttf";
    /**
     * Entries are never removed; the cache holds Typefaces, not a Context, and is reached only
     * through the synchronized getTypeface.
     */
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    public YuppTextView(Context context) {
        this(context, null);
    }

    public YuppTextView(Context context, AttributeSet attrs) {
        // Passing textViewStyle keeps the platform's default TextView style when the view is
        // inflated from a layout.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public YuppTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        String fontName = null;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyTextView);
            fontName = typedArray.getString(R.styleable.MyTextView_fontName);
            // The TypedArray must be recycled after the attribute is read.
            typedArray.recycle();
        }
        // In the layout editor no asset typeface is loaded.
        if (!isInEditMode()) {
            setTypeface(getTypeface(context, fontName == null ? DEFAULT_FONT : fontName));
        }
    }

    private static synchronized Typeface getTypeface(Context context, String fontName) {
        Typeface typeface = typefaces.get(fontName);
        if (typeface == null) {
            // A name with no matching asset makes createFromAsset throw, and since nothing is
            // cached the failure repeats for every such view.
            typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            typefaces.put(fontName, typeface);
        }
        return typeface;
    }
}
