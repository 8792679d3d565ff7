/* Stand-in for androidx.core's ContextCompat (not served by a reachable registry), handing on to
 * the Android framework. */
package androidx.core.content;

import android.content.Context;

public class ContextCompat {
    protected ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
