/*
 * Sends debug and error lines to Android's log under the caller's tag.
 */
package com.evberen.base.util;

import android.util.Log;

/**
 * The app's log: debug and error lines through android.util.Log.
 */
public class YuppLog {

    public static void d(String tag, String message) {
        // String.valueOf logs a null message as the text "null".
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
