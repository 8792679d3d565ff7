/* Stand-in for the Flutter engine's method channel (a host program, not rebuilt): j(handler) sets
 * the handler for this channel's name on the messenger, or clears it with null. */
package I;

import c1.k_2;

import io.flutter.plugin.common.BinaryMessenger;

public final class m {
    private final BinaryMessenger messenger;
    private final String name;

    public m(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public final void j(k_2 handler) {
        messenger.setHandler(name, handler);
    }
}
