/*
 * Reads and writes string and long values in one private SharedPreferences file named "shuilian".
 * Each call fetches that file again from the application object.
 */
package net.teldator.shuilian.util;

import android.content.Context;
import android.content.SharedPreferences;

import net.teldator.shuilian.MyApp;

public class DataUtil {

    public static String getString(String key) {
        SharedPreferences preferences = MyApp.getApplication().getSharedPreferences("shuilian", Context.MODE_PRIVATE);
        // Returns null when the key is absent, and NetUtil uses that to leave out the token
        // header.
        return preferences.getString(key, null);
    }

    public static boolean setString(String key, String value) {
        SharedPreferences preferences = MyApp.getApplication().getSharedPreferences("shuilian", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes to disk before it returns and reports whether the save succeeded, so a
        // call on the main thread waits for the write to finish.
        return editor.commit();
    }

    public static long getLong(String key, long defValue) {
        SharedPreferences preferences = MyApp.getApplication().getSharedPreferences("shuilian", Context.MODE_PRIVATE);
        return preferences.getLong(key, defValue);
    }

    public static boolean setLong(String key, long value) {
        SharedPreferences preferences = MyApp.getApplication().getSharedPreferences("shuilian", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

}
