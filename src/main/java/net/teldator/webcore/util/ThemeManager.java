/*
 * Maps stored text-size choices to style resources and notifies registered listeners of changes,
 * through a shared instance created lazily. changeTheme saves the raw choice through SpUtils and
 * then notifies listeners with the resolved style id, so listeners receive a resource id, not one
 * of the THEME_ constants.
 */
package net.teldator.webcore.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.teldator.webcore.R;

public class ThemeManager {
    public static final int THEME_S = -1; // Small
    public static final int THEME_M = 0;
    public static final int THEME_L = 1;
    public static final int THEME_XL = 2; // eXtra Large

    /**
     * Created on the first getInstance call.
     */
    private static ThemeManager sInstance;
    private List<OnThemeChangedListener> onThemeChangedListeners = new ArrayList<>();

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThemeManager();
        }
        return sInstance;
    }

    public int getCurrentTheme(Context context) {
        int theme = SpUtils.getTheme(context);
        // Converts the stored value to a style id; for example, a stored 1 yields
        // WebCoreAppTheme_TextL.
        return getThemeResourceId(theme);
    }

    private int getThemeResourceId(int theme) {
        int styleResource;
        switch (theme) {
            case THEME_S:
                styleResource = R.style.WebCoreAppTheme_TextS;
                break;
            case THEME_M:
                styleResource = R.style.WebCoreAppTheme_TextM;
                break;
            case THEME_L:
                styleResource = R.style.WebCoreAppTheme_TextL;
                break;
            case THEME_XL:
                styleResource = R.style.WebCoreAppTheme_TextXL;
                break;
            // Any value outside -1..2 falls back to the medium style.
            default:
                styleResource = R.style.WebCoreAppTheme_TextM;
                break;
        }
        return styleResource;
    }

    public void registerThemeChangeListener(OnThemeChangedListener themeChangedListener) {
        // Duplicates are ignored, so a listener is called at most once per change however often it
        // registers.
        if (!onThemeChangedListeners.contains(themeChangedListener)) {
            onThemeChangedListeners.add(themeChangedListener);
        }
    }

    public void unregisterThemeChangeListener(OnThemeChangedListener themeChangedListener) {
        onThemeChangedListeners.remove(themeChangedListener);
    }

    public void changeTheme(Context context, int theme) {
        SpUtils.setTheme(context, theme);
        notifyThemeChanged(getThemeResourceId(theme));
    }

    private void notifyThemeChanged(int theme) {
        // Listeners are called in registration order, on the caller's thread.
        for (OnThemeChangedListener listener : this.onThemeChangedListeners) {
            listener.onThemeChanged(theme);
        }
    }

    public interface OnThemeChangedListener {
        void onThemeChanged(int theme);
    }
}
