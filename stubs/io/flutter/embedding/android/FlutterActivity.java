/* Stand-in for the Flutter host's activity and engine (a host program, not rebuilt): makes the
 * messenger, lets the activity set up its channels and plugins, attaches each plugin with a binding
 * and detaches them when the activity is destroyed. */
package io.flutter.embedding.android;

import Y0.a_2;
import Y0.b;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;

public class FlutterActivity extends Activity {
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final List<b> plugins = new ArrayList<>();
    private a_2 binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = new a_2(getApplicationContext(), messenger);
        configureFlutterEngine(messenger);
    }

    public void configureFlutterEngine(BinaryMessenger messenger) {
    }

    public void addPlugin(b plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(binding);
    }

    public BinaryMessenger getMessenger() {
        return messenger;
    }

    @Override
    protected void onDestroy() {
        for (b plugin : plugins) {
            plugin.onDetachedFromEngine(binding);
        }
        plugins.clear();
        super.onDestroy();
    }
}
