/*
 * Static helpers that make a four-digit random string, check for a connected network, build API
 * and mall URLs, format byte sizes and return a fixed version string. A non-empty debug base URL
 * replaces the fixed host in both URL builders, and NetUtil sends the version string as a request
 * header.
 */
package net.teldator.shuilian.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.teldator.shuilian.DebugVar;

public class CommUtil {

    public static String randomNum() {
        // Math.random()*9000 lies in [0, 9000), so after truncation and adding 1000 the result is
        // always 1000 to 9999; for example, 0.5 gives 5500.
        return String.valueOf(((int)(Math.random()*9000) + 1000));
    }

    /**
     * 判断网络是否加载
     *
     * @param context 上下文实例
     * @return 如果联网返回true，否则返回false
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null)
            return false;
        // getActiveNetworkInfo returns null when no network is active, so the null check must come
        // before either status call.
        NetworkInfo netWorkInfo = connectivity.getActiveNetworkInfo();
        boolean isAvailble = netWorkInfo != null && netWorkInfo.isAvailable();
        return isAvailble && netWorkInfo.isConnected();
    }

    public static String getApiUrl(String endpoint) {
        // A non-empty debug base overrides the fixed host, and the endpoint is appended as given,
        // so "/login" becomes base + "/login".
        if (DebugVar.debugAPIUrl.length() > 0) {
            return String.format("%s%s", DebugVar.debugAPIUrl, endpoint);
        }
        return String.format("%s%s", "https://app.example", endpoint);
    }

    public static String getShopUrl(String endpoint) {
        if (DebugVar.debugAPIUrl.length() > 0) {
            // The base is chosen as in getApiUrl, with "/mall" inserted before the endpoint, so
            // "/cart" becomes base + "/mall/cart".
            return String.format("%s/mall%s", DebugVar.debugAPIUrl, endpoint);
        }
        return String.format("%s/mall%s", "https://app.example", endpoint);
    }

    /**
     * 格式化单位
     */
    public static String formatFileSize(long size) {
        long kb = 1024;
        long mb = (kb * 1024);
        long gb = (mb * 1024);
        if (size < kb){
            return String.valueOf(size) + "B";
        }else if (size < mb){
            return String.valueOf(size / kb) + "KB";
        }else if (size < gb) {
            // Two decimals come from integer math, since size/kb*100/kb is hundredths of a MB. For
            // example, 1,572,864 B gives 1536*100/1024 = 150, printed as "1.50MB". Extra digits
            // are cut off, not rounded.
            return String.valueOf(size / kb * 100 / kb / 100) + "." + String.format("%02d", size / kb * 100 / kb % 100) + "MB";
        }else {
            // size/mb first drops any part below a whole MB. For example, 1,610,612,736 B is 1536
            // MB, which gives 150 and prints as "1.50GB".
            return String.valueOf(size / mb * 100 / kb / 100) + "." + String.format("%02d", size / mb * 100 / kb % 100) + "GB";
        }
    }

    public static String getVersionName() {
        return "1.20";
    }

}
