/* Stand-in for the Flutter engine's messenger (a host program, not rebuilt): hands a call that the
 * Dart side sends on a channel name to the handler set for it, or answers not implemented. */
package io.flutter.plugin.common;

import E0.f;

import b1.j_2;

import c1.k_2;

import java.util.HashMap;
import java.util.Map;

public final class BinaryMessenger {
    private final Map<String, k_2> handlers = new HashMap<>();

    public void setHandler(String channel, k_2 handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public void send(String channel, f call, j_2 result) {
        k_2 handler = handlers.get(channel);
        if (handler == null) {
            result.b();
        } else {
            handler.h(call, result);
        }
    }
}
