/*
 * Connects the Flutter side to native code: three MethodChannels each get a PlatformCallHandler
 * built with this activity and the number 0, 1 or 2, and a WechatPlugin is added.
 * onRequestPermissionsResult answers a permission request left open in pendingPermissionResult,
 * clearing the field first so that result is answered only once. The other public methods keep no
 * state: they confine a path to the app's storage folders, hash a signing certificate and write a
 * shrunk JPEG.
 */
package com.yf.workbench;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import app.plugins.PlatformCallHandler;
import app.plugins.WechatPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Sets up the app's channels and holds what their handlers share. */
public class MainActivity extends FlutterActivity {
    /** The result of requestCamera or requestPhotos that waits for the user's choice. */
    public MethodChannel.Result pendingPermissionResult;

    @Override
    public void configureFlutterEngine(BinaryMessenger messenger) {
        new MethodChannel(messenger, "com.yf.workbench/permissions").setMethodCallHandler(new PlatformCallHandler(this, 0));
        new MethodChannel(messenger, "com.yf.workbench/apk").setMethodCallHandler(new PlatformCallHandler(this, 1));
        new MethodChannel(messenger, "com.yf.workbench/image").setMethodCallHandler(new PlatformCallHandler(this, 2));
        addPlugin(new WechatPlugin());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MethodChannel.Result result = pendingPermissionResult;
        // Callbacks for other request codes, or with nothing waiting, leave the field untouched,
        // so a later 1001 callback can still answer it.
        if (requestCode != 1001 || result == null) {
            return;
        }
        pendingPermissionResult = null;
        // An empty grantResults counts as denied; otherwise every entry must be
        // PERMISSION_GRANTED, so {0, -1} gives "denied".
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            granted &= grantResult == PackageManager.PERMISSION_GRANTED;
        }
        result.success(granted ? "granted" : "denied");
    }

    /** True only for a file inside this app's own storage, compared canonically. */
    public boolean isPathAllowed(String path) {
        try {
            // The canonical form resolves ".." and links, so files/../../tmp/x is judged by where
            // it really points.
            String canonical = new File(path).getCanonicalPath();
            for (File root : new File[]{getFilesDir(), getCacheDir(), getExternalFilesDir(null), getExternalCacheDir()}) {
                // The added separator rejects the root itself and siblings such as files2; a null
                // external root is skipped.
                if (root != null && canonical.startsWith(root.getCanonicalPath() + File.separator)) {
                    return true;
                }
            }
        } catch (IOException ignored) {
        }
        return false;
    }

    /** Lower-case hex SHA-256 of the first signing certificate, "" when there is none. */
    public static String signatureSha256(PackageInfo packageInfo) throws NoSuchAlgorithmException {
        Signature[] signatures = packageInfo.signatures;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            signatures = packageInfo.signingInfo == null ? null : packageInfo.signingInfo.getApkContentsSigners();
        }
        if (signatures == null || signatures.length == 0) {
            return "";
        }
        StringBuilder hex = new StringBuilder();
        // Only the first signer is hashed; %02x turns each byte into two lower-case digits, -1
        // giving "ff", so the result has 64 characters.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray())) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Scales src down to minWidth when it is wider, writes it to dest as JPEG at quality and, while
     * the file is larger than maxBytes, writes it again at a lower quality, not below 10.
     */
    public static void compressImage(String src, String dest, int quality, int minWidth, long maxBytes) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + src);
        }
        if (minWidth > 0 && bitmap.getWidth() > minWidth) {
            // Keeps the aspect ratio: 400x200 at minWidth 100 gives 200*100/400 = 50; the floor of
            // 1 stops an image such as 1000x1 from rounding to height 0.
            int height = Math.max(1, Math.round((float) bitmap.getHeight() * minWidth / bitmap.getWidth()));
            bitmap = Bitmap.createScaledBitmap(bitmap, minWidth, height, true);
        }
        writeJpeg(bitmap, dest, quality);
        // With quality 90 and maxBytes 1 the file is rewritten at 80, 70 and on down to 10, then
        // kept even if still too large; maxBytes of 0 or less, or a start at 10 or below, means
        // one write.
        while (maxBytes > 0 && new File(dest).length() > maxBytes && quality > 10) {
            quality = Math.max(10, quality - 10);
            writeJpeg(bitmap, dest, quality);
        }
    }

    private static void writeJpeg(Bitmap bitmap, String dest, int quality) throws IOException {
        // FileOutputStream truncates dest, so each pass replaces the previous attempt.
        try (OutputStream out = new FileOutputStream(dest)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }
}
