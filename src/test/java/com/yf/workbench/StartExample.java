package com.yf.workbench;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity and does the Dart side's part, sending each call of -Dcalls
 * ("channel method key=value ...; ...") through the messenger and printing each reply. A whole
 * number becomes an Integer, true/false a Boolean, @file the file's bytes, app:file a copy of the
 * file in the app's cache folder (where the Dart side keeps its downloads), anything else a String.
 * "user grant" and "user deny" answer the open permission dialog; "user allowInstalls" allows this
 * app to install packages in the system settings.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private Intent lastStarted;

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("started " + activity.getPackageName());
        for (String line : System.getProperty("calls", "").split(";")) {
            String[] words = line.trim().split("\\s+");
            if (words.length < 2) {
                continue;
            }
            if (words[0].equals("user")) {
                user(activity, words[1]);
                continue;
            }
            Map<String, Object> arguments = new LinkedHashMap<>();
            for (int i = 2; i < words.length; i++) {
                String[] pair = words[i].split("=", 2);
                arguments.put(pair[0], value(activity, pair[1]));
            }
            String label = words[0] + " " + words[1];
            activity.getMessenger().send(words[0], new MethodCall(words[1], arguments), new MethodChannel.Result() {
                public void success(Object value) {
                    System.out.println(label + " -> " + value);
                }

                public void error(String code, String message, Object details) {
                    System.out.println(label + " -> error " + code + ": " + message);
                }

                public void notImplemented() {
                    System.out.println(label + " -> not implemented");
                }
            });
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                lastStarted = started;
                System.out.println("  started " + started.getAction() + " " + started.getData());
            }
        }
    }

    private static Object value(MainActivity activity, String text) throws Exception {
        if (text.matches("-?\\d+")) {
            return Integer.valueOf(text);
        }
        if (text.equals("true") || text.equals("false")) {
            return Boolean.valueOf(text);
        }
        if (text.startsWith("@")) {
            return Files.readAllBytes(new File(text.substring(1)).toPath());
        }
        if (text.startsWith("app:")) {
            File source = new File(text.substring(4));
            File copy = new File(activity.getCacheDir(), source.getName());
            Files.copy(source.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            registerArchive(activity.getPackageManager(), copy.getPath());
            return copy.getPath();
        }
        return text;
    }

    /**
     * Robolectric's package parser can't verify signatures, so an APK's info is given to it as a
     * device would read it: parsed without them, with the signer of its v1 (JAR) signature.
     */
    private static void registerArchive(PackageManager packageManager, String path) throws Exception {
        PackageInfo info = packageManager.getPackageArchiveInfo(path, 0);
        if (info == null) {
            return;
        }
        try (JarFile jar = new JarFile(path)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            jar.getInputStream(manifest).readAllBytes();
            Certificate[] certificates = manifest.getCertificates();
            if (certificates != null) {
                info.signingInfo = new SigningInfo();
                shadowOf(info.signingInfo).setSignatures(new Signature[]{new Signature(certificates[0].getEncoded())});
            }
        }
        shadowOf(packageManager).setPackageArchiveInfo(path, info);
    }

    private void user(MainActivity activity, String action) {
        if (action.equals("allowInstalls")) {
            shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
            return;
        }
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        boolean grant = action.equals("grant");
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        }
        int[] results = new int[permissions.length];
        Arrays.fill(results, grant ? 0 : -1);
        // Answered as the system's dialog answers: a result for its request intent.
        shadowOf(activity).receiveResult(lastStarted, -1, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }
}
