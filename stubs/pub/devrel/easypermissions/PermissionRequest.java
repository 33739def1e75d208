// Stands in for pub.devrel.easypermissions.PermissionRequest (support-library form, not served).
package pub.devrel.easypermissions;

import android.app.Activity;
import android.support.v4.app.Fragment;

public final class PermissionRequest {

    final Object host;
    final int requestCode;
    final String[] perms;
    final String rationale;

    private PermissionRequest(Object host, int requestCode, String[] perms, String rationale) {
        this.host = host;
        this.requestCode = requestCode;
        this.perms = perms;
        this.rationale = rationale;
    }

    public static final class Builder {
        private final Object host;
        private final int requestCode;
        private final String[] perms;
        private String rationale;

        public Builder(Activity activity, int requestCode, String... perms) {
            this((Object) activity, requestCode, perms);
        }

        public Builder(Fragment fragment, int requestCode, String... perms) {
            this((Object) fragment, requestCode, perms);
        }

        private Builder(Object host, int requestCode, String[] perms) {
            this.host = host;
            this.requestCode = requestCode;
            this.perms = perms;
        }

        public Builder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        /**
         * A rationale that was never set stays null. The library's build() fills in a default
         * rationale string instead.
         */
        public PermissionRequest build() {
            return new PermissionRequest(host, requestCode, perms, rationale);
        }
    }
}
