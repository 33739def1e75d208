/*
 * Writes debug, warning and error lines under a single tag; String.valueOf turns a null message
 * into the text "null".
 */
package net.teldator.shuilian.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "shuilian";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
