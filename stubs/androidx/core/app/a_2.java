// Stand-in for the AndroidX core helper that tells whether to show a permission's rationale.
package androidx.core.app;

import android.app.Activity;

public class a_2 {

    public static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
