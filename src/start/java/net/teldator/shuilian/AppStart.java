/*
 * Drives the whole app under Robolectric as a JUnit test. It starts a local ApiServer, points
 * DebugVar.debugAPIUrl at it, then builds the package's launcher activity and keeps building each
 * in-app activity that the current one starts. follow idles each screen, grants its permission
 * requests, and prints its dialogs, toasts and visible text. print walks a view tree. screenshot
 * renders the last screen, or its showing dialog, to a PNG. The URL is set before the first
 * activity is built, so the app's requests go to the local server.
 */
package net.teldator.shuilian;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

import apistub.ApiServer;
import net.teldator.shuilian.util.CommUtil;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host, Robolectric, from the manifest's Application and launcher
 * activity, against the API stand-in on this machine; follows each screen the app opens and prints
 * what it shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The port and the advertised latest version come from the system properties port and
        // latest, and default to 0 and the app's own version name.
        ApiServer server = ApiServer.start(Integer.getInteger("port", 0),
                System.getProperty("latest", CommUtil.getVersionName()));
        DebugVar.debugAPIUrl = server.url();
        System.out.println("API stand-in at " + server.url());
        Application app = RuntimeEnvironment.getApplication();
        // Null when the package has no launcher activity; the loop then never runs and nothing is
        // printed.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity last = null;
        while (intent != null) {
            // Only the component's class name is used, so the intent must name an explicit
            // component; follow sets one before returning an intent. setup drives the activity
            // through create, start and resume until it is visible.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            System.out.println("== screen " + activity.getClass().getSimpleName());
            last = activity;
            // The loop ends once a screen opens no further in-app activity within its idle window.
            intent = follow(app, activity);
        }
        if (last != null) {
            print(last.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Screenshots the latest dialog if it is still showing, since it covers the activity;
            // otherwise it captures the activity's window.
            screenshot((dialog != null && dialog.isShowing() ? dialog.getWindow() : last.getWindow()).getDecorView());
        }
        server.stop();
    }

    /** Idles the app, answers its permission requests as a user who allows them, and returns the next screen it opens. */
    private Intent follow(Application app, Activity activity) throws InterruptedException {
        // Index of the next shown dialog to print; at most one dialog is printed per pass.
        int shownDialogs = 0;
        ShadowActivity.PermissionsRequest answered = null;
        // Up to 80 passes, each advancing the looper clock 100 ms and sleeping 100 ms of real
        // time, so roughly 8 s of quiet. Answering a permission request resets the count, so a
        // screen that keeps asking is watched longer.
        for (int quiet = 0; quiet < 80; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep lets background threads, such as network calls to the server, make
            // progress while the looper clock advances.
            Thread.sleep(100);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // Compared by identity, so each request object is answered only once.
            if (request != null && request != answered) {
                answered = request;
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // A new int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so
                // every requested permission is reported as granted.
                int[] granted = new int[request.requestedPermissions.length];
                System.out.println("   allowed " + String.join(", ", request.requestedPermissions));
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                quiet = 0;
            }
            if (ShadowDialog.getShownDialogs().size() > shownDialogs) {
                Dialog dialog = ShadowDialog.getShownDialogs().get(shownDialogs++);
                System.out.println("   dialog:");
                print(dialog.getWindow().getDecorView());
            }
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
            }
            // Takes the next started-activity intent. The screen's visible text is printed before
            // it is left.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                print(activity.getWindow().getDecorView());
                ResolveInfo info = app.getPackageManager().resolveActivity(next, PackageManager.MATCH_DEFAULT_ONLY);
                // Only activities of this package are followed; the resolved class name is set on
                // the intent so start can load that class.
                if (info != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                    next.setClassName(app, info.activityInfo.name);
                    return next;
                }
                // Permission-request intents are not reported. Other intents that leave the app
                // are printed, and the loop keeps idling this screen.
                if (!next.getAction().endsWith("REQUEST_PERMISSIONS")) System.out.println("   opens outside the app: " + next);
            }
        }
        // No in-app screen opened during the whole window.
        return null;
    }

    private static void print(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void screenshot(View view) throws Exception {
        // Each dimension is at least 1 because Bitmap.createBitmap rejects a zero width or height,
        // which a view that was never laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; the target directory must
        // already exist.
        try (FileOutputStream out = new FileOutputStream("target/last-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("last screen written to target/last-screen.png");
    }
}
