/*
 * Keeps two separate private SharedPreferences files: one for the text-size theme setting and one
 * for string values stored by name on behalf of JavaScript. Writes use apply(), so they take
 * effect in memory at once and reach disk in the background.
 */
package net.teldator.webcore.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
    private static final String FILE_APP = "wc_setting";
    private static final String KEY_THEME = "theme";

    private static final String FILE_JAVASCRIPT = "wc_javascript_kv";

    public static void setTheme(Context context, int theme) {
        getSpFile(context, FILE_APP).edit().putInt(KEY_THEME, theme).apply();
    }

    public static int getTheme(Context context) {
        // Falls back to THEME_M when no theme has been saved yet.
        return getSpFile(context, FILE_APP).getInt(KEY_THEME, ThemeManager.THEME_M);
    }

    private static SharedPreferences getSpFile(Context context, String spFileName) {
        return context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
    }

    public static void setJsSavedValue(Context context, String key, String value) {
        getSpFile(context, FILE_JAVASCRIPT)
                .edit()
                .putString(key, value)
                .apply();
    }

    public static String getJsSavedValue(Context context, String key) {
        // A missing key reads as an empty string, the same as a stored empty value.
        return getSpFile(context, FILE_JAVASCRIPT).getString(key, "");
    }

    public static void removeJsSavedValue(Context context, String key) {
        getSpFile(context, FILE_JAVASCRIPT).edit().remove(key).apply();
    }
}
