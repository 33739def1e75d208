/*
 * Holds process-wide static settings: the file provider authority derived from the package name,
 * the share config and a debug flag. init must run before getFileProviderAuthorities returns
 * anything but null. The other values are set and read independently of it.
 */
package net.teldator.webcore;

import android.content.Context;

import net.teldator.webcore.config.ShareConfig;

public class Constants {

    private static String fileProviderAuthorities;

    private static ShareConfig shareConfig;

    private static boolean sIsDebug;

    public static void init(Context context) {
        // For a package named a.b, the authority becomes "a.b.webcore.provider".
        fileProviderAuthorities = context.getApplicationInfo().packageName + ".webcore.provider";
    }

    public static String getFileProviderAuthorities() {
        return fileProviderAuthorities;
    }

    public static void setShareConfig(ShareConfig shareConfig) {
        Constants.shareConfig = shareConfig;
    }

    public static ShareConfig getShareConfig() {
        // Lazily creates an empty config, so this getter never returns null, even if nothing was
        // configured or null was set.
        if (shareConfig == null) {
            shareConfig = new ShareConfig();
        }
        return shareConfig;
    }

    public static void setDebugMode(boolean debugMode) {
        sIsDebug = debugMode;
    }

    public static boolean isDebugMode() {
        return sIsDebug;
    }

}
