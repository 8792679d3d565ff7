/* Stand-in for the Flutter engine's plugin binding (a host program, not rebuilt): a is the
 * application context, c the messenger. */
package Y0;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

public final class a_2 {
    public final Context a;
    public final BinaryMessenger c;

    public a_2(Context context, BinaryMessenger messenger) {
        this.a = context;
        this.c = messenger;
    }
}
