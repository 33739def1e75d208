/*
 * Reads the app's display label from the package manager, using the application's own info.
 */
package net.teldator.webcore.util;

import android.content.Context;

public class AppUtils {

    public static String getAppName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }
}
