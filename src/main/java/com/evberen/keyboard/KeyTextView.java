/*
 * A TextView that adds no behaviour of its own, so keyboard layouts can name it as a distinct view
 * type.
 */
package com.evberen.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Label of a key in the on-screen keyboard
 */
public class KeyTextView extends TextView {

    public KeyTextView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument form, passing the XML attributes on.
     */
    public KeyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
