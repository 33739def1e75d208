// Stands in for pub.devrel.easypermissions.AppSettingsDialog (support-library form, not served).
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

/** Explains a permanently denied permission; the positive button opens the app's system settings. */
public class AppSettingsDialog {

    private final Object host;
    private final String title;
    private final String rationale;
    private final String positive;
    private final String negative;

    private AppSettingsDialog(Builder b) {
        host = b.host;
        title = b.title != null ? b.title : "需要权限";
        // A rationale that was never set stays null and the dialog shows no message. The library
        // falls back to its own default text.
        rationale = b.rationale;
        positive = b.positive != null ? b.positive : "确定";
        negative = b.negative != null ? b.negative : "取消";
    }

    public void show() {
        final Activity activity = EasyPermissions.activityOf(host);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The settings screen is opened with startActivity, so no result comes
                        // back to the host. The library opens it for a result under
                        // AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        if (host instanceof Fragment) {
                            ((Fragment) host).startActivity(intent);
                        } else {
                            activity.startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(negative, null)
                .show();
    }

    public static class Builder {
        private final Object host;
        private String title;
        private String rationale;
        private String positive;
        private String negative;

        public Builder(Activity activity) {
            host = activity;
        }

        public Builder(Fragment fragment) {
            host = fragment;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public Builder setPositiveButton(String text) {
            positive = text;
            return this;
        }

        public Builder setNegativeButton(String text) {
            negative = text;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}
