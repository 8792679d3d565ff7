/* Stand-in for the Flutter host's activity and engine (a host program, not rebuilt): makes the
 * messenger, lets the activity set up its channels and plugins, attaches each plugin with a binding
 * and detaches them when the activity is destroyed. */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;

public class FlutterActivity extends Activity {
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private FlutterPlugin.FlutterPluginBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = new FlutterPlugin.FlutterPluginBinding(getApplicationContext(), messenger);
        configureFlutterEngine(messenger);
    }

    public void configureFlutterEngine(BinaryMessenger messenger) {
    }

    public void addPlugin(FlutterPlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(binding);
    }

    public BinaryMessenger getMessenger() {
        return messenger;
    }

    @Override
    protected void onDestroy() {
        for (FlutterPlugin plugin : plugins) {
            plugin.onDetachedFromEngine(binding);
        }
        plugins.clear();
        super.onDestroy();
    }
}
