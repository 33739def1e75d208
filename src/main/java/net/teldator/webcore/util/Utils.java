/*
 * Turns a bridge argument list into a JSON object string, puts text on the system clipboard, and
 * checks that a path names an existing regular file.
 */
package net.teldator.webcore.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.kercer.kerkee.bridge.KCArg;
import com.kercer.kerkee.bridge.KCArgList;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    public static String transformArgListToJson(KCArgList args) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < args.size(); i++) {
            KCArg arg = args.get(i);
            try {
                // An argument overwrites any earlier one with the same name; if a put fails, that
                // argument is logged and skipped and the rest are kept.
                json.put(arg.getArgName(), arg.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboardManager = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE));
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("label", text));
        }
    }

    public static boolean isPathToFile(String pathToFile) {
        // Returns false for null, for a missing path and for a directory.
        return pathToFile != null && new File(pathToFile).isFile();
    }
}
