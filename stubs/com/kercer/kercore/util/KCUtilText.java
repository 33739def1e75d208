// Stands in for the kerkee JS bridge's text helper (com.kercer.kercore.util.KCUtilText).
package com.kercer.kercore.util;

public class KCUtilText {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
