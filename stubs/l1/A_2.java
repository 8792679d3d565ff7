/* Replacement for the permission helpers (ContextCompat, ActivityCompat), handing on to the
 * Android framework. */
package l1;

import android.app.Activity;
import android.content.Context;

public final class A_2 {
    private A_2() {
    }

    public static int e(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void r(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
