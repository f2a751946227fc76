/*
 * Robolectric tests of KeyboardHelper's keyboards: a RecyclerView whose children are row
 * RecyclerViews of keys. show() puts the requested keyboard in a plain Activity and lays it out at
 * 1920x1080 so key views exist. press() focuses a key and sends it a DPAD_CENTER up event, and the
 * helper's listener appends the first code of each clicked key to codes.
 */
package com.evberen.keyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyboardHelperTest {

    /**
     * Codes in the order the keys reached the listener; modifier keys add nothing.
     */
    private final List<Integer> codes = new ArrayList<>();
    private Activity activity;
    private RecyclerView keyboard;

    private void show(KeyboardHelper helper, int type) {
        keyboard = helper.requestKeyboard(type);
        // A keyboard already attached to the activity is not set as content again.
        if (keyboard.getParent() == null) {
            activity.setContentView(keyboard);
        }
        // Idling runs posted work first; the explicit measure and layout then create the row and
        // key children that getChildAt reads.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1920, 1080);
    }

    private View key(int row, int column) {
        // Row index first, then key index within the row; both count laid-out children only.
        return ((RecyclerView) keyboard.getChildAt(row)).getChildAt(column);
    }

    private String label(int row, int column) {
        return ((TextView) key(row, column).findViewById(R.id.keyLabel)).getText().toString();
    }

    private void press(int row, int column) {
        key(row, column).requestFocus();
        // Only the up event is sent, so a key must act on ACTION_UP of DPAD_CENTER.
        key(row, column).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
    }

    @Test
    public void keysReachTheListenerAndShiftChangesCase() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyboardHelper helper = new KeyboardHelper(activity, clickedKey -> codes.add(clickedKey.codes[0]));

        show(helper, KeyboardHelper.KB_QWERTY);
        assertEquals(5, keyboard.getChildCount());
        assertEquals("q", label(1, 0));
        press(1, 0);            // q
        press(4, 0);            // shift: a modifier, toggles the case of rows 1-3
        assertEquals("Q", label(1, 0));
        assertEquals("Z", label(3, 0));
        // The digit row keeps its labels after shift.
        assertEquals("1", label(0, 0));
        press(2, 0);            // A
        press(4, 3);            // delete
        // A second shift turns the letters back to lower case.
        press(4, 0);
        assertEquals("q", label(1, 0));

        show(helper, KeyboardHelper.KB_NUMERIC);
        // Four rows in the numeric layout; row 3 holds 0 and delete.
        assertEquals(4, keyboard.getChildCount());
        press(0, 0);            // 1
        press(3, 0);            // 0
        press(3, 1);            // delete

        // The two shift presses are missing from the list because modifiers are not passed to the
        // listener.
        assertEquals(Arrays.asList((int) 'q', (int) 'a', KeyboardHelper.KEY_CODE_BACK_SPACE,
                (int) '1', (int) '0', KeyboardHelper.KEY_CODE_BACK_SPACE), codes);
    }

    @Test
    public void keysWithACustomKeyDrawableReachTheListener() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyboardHelper helper = new KeyboardHelper(activity, clickedKey -> codes.add(clickedKey.codes[0]));
        // A custom selector drawable on the keys must not stop presses from reaching the listener.
        helper.setKeySelector(new ColorDrawable(Color.GRAY));

        show(helper, KeyboardHelper.KB_NUMERIC);
        press(0, 0);            // 1
        assertEquals(Arrays.asList((int) '1'), codes);
    }
}
