/*
 * Finds the Activity that a web view's context comes from, and the support Fragment that shows the
 * web view. The Activity is reached by unwrapping ContextWrapper layers. The Fragment search
 * starts from that Activity's fragment manager and descends into child fragment managers for as
 * long as a fragment's view contains the web view.
 */
package net.teldator.webcore.js;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewParent;

import com.kercer.kerkee.webview.KCWebView;

import java.util.List;

public class JsInterfaceUtils {

    public static Activity getActivityOfWebView(KCWebView webView) {
        Context context = webView.getContext();
        // Walks down the base contexts, so a web view built with a wrapped context still finds its
        // Activity; it returns null when the chain ends without one, as with an application
        // context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The innermost support Fragment whose view holds the web view, or null.
     */
    public static Fragment getFragmentOfWebView(KCWebView webView) {
        Activity activity = getActivityOfWebView(webView);
        if (activity instanceof FragmentActivity) {
            return findFragment(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), webView);
        }
        return null;
    }

    private static Fragment findFragment(List<Fragment> fragments, View view) {
        for (Fragment fragment : fragments) {
            // Fragments without a view are skipped. The loop stops at the first holder, so a later
            // sibling that also holds the view is never checked.
            if (fragment != null && fragment.getView() != null && holds(fragment.getView(), view)) {
                Fragment child = findFragment(fragment.getChildFragmentManager().getFragments(), view);
                return child != null ? child : fragment;
            }
        }
        return null;
    }

    private static boolean holds(View root, View view) {
        // Climbs the parent chain from the view upward; the final check counts the root itself as
        // holding the view.
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent == root) {
                return true;
            }
        }
        return view == root;
    }
}
