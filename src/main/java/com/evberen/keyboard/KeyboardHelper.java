/*
 * Public entry point that builds one CustomKeyboardView and loads it with the keyboard type asked
 * for. Each requestKeyboard call reloads that same view from an XML key layout chosen by type, so
 * a helper has only one keyboard live at a time. The constants name the types and the key codes
 * the view compares against.
 */
package com.evberen.keyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import androidx.recyclerview.widget.RecyclerView;

public class KeyboardHelper {

    public final String TAG = KeyboardHelper.class.getSimpleName();

    /**
     * Keyboard type ids passed to requestKeyboard and compared in CustomKeyboardView's row logic.
     */
    public static final int KB_NUMERIC = 1;

    public static final int KB_QWERTY = 2;

    public static final int KB_EMAIL = 3;

    public static final int KB_MONTH = 4;

    public static final int KB_YEAR = 5;

    public static final int KB_SEARCH = 6;

    public static final int KEY_CODE_SPECIAL_CHARACTER = 123123;

    public static final int KEY_CODE_CLEAR = 123124;

    /**
     * -1 and -5 match the codes android's Keyboard class uses for its shift and delete keys.
     */
    public static final int KEY_CODE_CAPITAL_CASE = -1;

    /**
     * Code of filler keys that the search keyboard hides and makes unfocusable.
     */
    static final int KEY_CODE_EMPTY = 540;

    public static final int KEY_CODE_BACK_SPACE = -5;

    public static final int KEY_CODE_SPACE = 32;

    public static final int KEY_CODE_DOT = 789789;

    public static final int KEY_CODE_AT_THE_RATE = 85245;

    /**
     * Domain shortcut keys that the email keyboard labels at the key_label_size dimension.
     */
    public static final int KEY_CODE_GMAIL_DOT_COM = 54320;
    public static final int KEY_CODE_YAHOO_DOT_COM = 54319;
    public static final int KEY_CODE_HOTMAIL_DOT_COM = 54321;

    public static final int KEY_CODE_DOT_COM = 456654;

    private Context mContext;

    private CustomKeyboardView keyboardView;

    public KeyboardHelper(Context mContext, OnKeyClickListener listener) {
        this.mContext = mContext;
        this.keyboardView = new CustomKeyboardView(mContext, listener);
        // Declares that adapter changes do not alter the view's own size.
        this.keyboardView.setHasFixedSize(true);
    }

    /**
     * A null drawable is ignored, so an earlier selector stays in place.
     */
    public void setKeySelector(Drawable keyDrawable) {
        if (keyDrawable != null) {
            keyboardView.setKeyDrawable(keyDrawable);
        }
    }

    /**
     * @param keyboardType - Type of keyboard to render
     * @return Recycler view after load respective keyboard type
     */
    public RecyclerView requestKeyboard(int keyboardType) {
        CustomKeyboardView keyView;
        switch (keyboardType) {
            case KB_NUMERIC:
                keyView = keyboardView.loadKeyboard(KB_NUMERIC, new Keyboard(mContext, R.xml.keyboard_numeric));
                break;
            case KB_QWERTY:
                keyView = keyboardView.loadKeyboard(KB_QWERTY, new Keyboard(mContext, R.xml.keyboard_qwerty));
                break;
            case KB_EMAIL:
                keyView = keyboardView.loadKeyboard(KB_EMAIL, new Keyboard(mContext, R.xml.keyboard_email));
                break;
            case KB_MONTH:
                keyView = keyboardView.loadKeyboard(KB_MONTH, new Keyboard(mContext, R.xml.keyboard_month));
                break;
            case KB_YEAR:
                // The year keyboard uses the month layout for its key count and sizes;
                // CustomKeyboardView swaps the labels for years.
                keyView = keyboardView.loadKeyboard(KB_YEAR, new Keyboard(mContext, R.xml.keyboard_month));
                break;
            case KB_SEARCH:
                keyView = keyboardView.loadKeyboard(KB_SEARCH, new Keyboard(mContext, R.xml.keyboard_search));
                break;
            default:
                // An unknown type falls back to QWERTY.
                keyView = keyboardView.loadKeyboard(KB_QWERTY, new Keyboard(mContext, R.xml.keyboard_qwerty));
                break;
        }
        return keyView;
    }

    /**
     * Receives non-modifier keys when the D-pad centre is released on them, with the label already
     * set to the text shown.
     */
    public interface OnKeyClickListener {
        void onKeyClick(Keyboard.Key clickedKey);
    }

}
