/*
 * Colors the status bar and switches its icon style, choosing a path from the device's reported
 * manufacturer and display build string. The MIUI and FLYME paths reach vendor fields through
 * reflection and catch any failure, so on devices without those fields only the color change takes
 * effect. System holds the three brand codes that getSystemBrand returns and setStatusBar
 * compares.
 */
package net.teldator.webcore.util;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 状态栏工具类
 */

public class StatusBarUtil {
    /**
     * 设置状态栏颜色
     */
    public static void setStatusBar(Activity activity, @ColorInt int statusBarColor, boolean isLightMode) {
        // Window.setStatusBarColor exists only from LOLLIPOP on, so older devices are left
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int brand = getSystemBrand();
        // The checks run in order. MIUI comes first on any LOLLIPOP-or-newer device, then the
        // standard flag on M and newer; FLYME is used only below M, and any other device below M
        // gets no change at all.
        if (brand == System.MIUI) {
            activity.getWindow().setStatusBarColor(statusBarColor);
            setXiaoMiStatusBarDarkMode(activity, isLightMode);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().setStatusBarColor(statusBarColor);
            // When isLightMode is true, all system UI visibility flags are cleared; when false,
            // only the light-status-bar flag is set, which replaces any other flags set earlier.
            activity.getWindow().getDecorView().setSystemUiVisibility(isLightMode ? 0 : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (brand == System.FLYME) {
            activity.getWindow().setStatusBarColor(statusBarColor);
            setMeizuStatusBarLightMode(activity.getWindow(), !isLightMode);
        }
    }

    /**
     * 获取系统类型
     */
    public static int getSystemBrand() {
        // The manufacturer comparison ignores case; the display string check does not.
        if (Build.MANUFACTURER.equalsIgnoreCase("Meizu") || Build.DISPLAY.contains("Flyme")) {
            return System.FLYME;
        } else if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            return System.MIUI;
        }
        return System.OTHER;
    }

    /**
     * 设置状态栏深色浅色切换
     */
    private static void setXiaoMiStatusBarDarkMode(Activity act, boolean darkMode) {
        Class<? extends Window> clazz = act.getWindow().getClass();
        try {
            int darkModeFlag = 0;
            // Reads the flag value from a class that exists only on MIUI builds, then calls
            // setExtraFlags(value, mask) with the flag as the mask, so only that one bit is set or
            // cleared.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(act.getWindow(), darkMode ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static boolean setMeizuStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag bit comes from a static field, hence null as the target; it is then set
                // or cleared in the window's attributes, which are written back with
                // setAttributes.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // True only when every reflective step succeeded; setStatusBar ignores this result.
        return result;
    }

    public interface System {
        public static final int OTHER = 0;
        public static final int FLYME = 1;
        public static final int MIUI = 2;
    }
}
