/*
 * Robolectric tests that drive MainActivity as the Dart side does: each call turns key/value pairs
 * into a MethodCall, sends it through the activity's messenger on one of four channel names and
 * records the answer in a Reply. A fresh activity is set up before every test. The tests cover
 * permission checks and requests with their 1001 callback, the settings intents, APK validation
 * and installation through the FileProvider, JPEG compression, and WeChat registration and a login
 * answered by WXEntryActivity. Shadows of the application, activity, package manager and content
 * resolver play the user and the system.
 */
package com.yf.workbench;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.yf.workbench.wxapi.WXEntryActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String PERMISSIONS = "com.yf.workbench/permissions";
    private static final String APK = "com.yf.workbench/apk";
    private static final String IMAGE = "com.yf.workbench/image";
    /**
     * Not one of the channels built in configureFlutterEngine; its calls are answered through the
     * WechatPlugin added there.
     */
    private static final String WECHAT = "com.yf.workbench/wechat";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** What the Dart side would get back. */
    private static final class Reply implements MethodChannel.Result {
        Object value;
        String code;
        boolean notImplemented;
        int answers;

        public void success(Object value) {
            this.value = value;
            answers++;
        }

        public void error(String code, String message, Object details) {
            this.code = code;
            answers++;
        }

        public void notImplemented() {
            notImplemented = true;
            answers++;
        }
    }

    @Before
    public void start() {
        // setup takes the activity through create, start and resume before any call is sent.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Pairs alternate key and value, and the arguments are always a map, empty when none are
     * given; the Reply is read as soon as send returns, so an answer that comes later shows as
     * answers 0.
     */
    private Reply call(String channel, String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Reply reply = new Reply();
        activity.getMessenger().send(channel, new MethodCall(method, arguments), reply);
        return reply;
    }

    private File file(File folder, String name) throws Exception {
        File file = new File(folder, name);
        // Three known bytes, read back through the provider in the install test.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    @Test
    public void startRegistersEveryChannelAndUnknownMethodsAreNotImplemented() {
        assertEquals("denied", call(PERMISSIONS, "checkCamera").value);
        assertEquals(1, call(APK, "canInstallPackages").answers);
        // A compress call without arguments is handled, not left unimplemented.
        assertFalse(call(IMAGE, "compress").notImplemented);
        assertEquals(false, call(WECHAT, "isInstalled").value);
        // A channel name nothing listens on gives notImplemented, as an unknown method does.
        for (String channel : new String[]{PERMISSIONS, APK, IMAGE, WECHAT, "com.yf.workbench/none"}) {
            assertTrue(channel, call(channel, "unknown").notImplemented);
        }
    }

    @Test
    public void permissionStatusFollowsTheGrantAndPhotosUseMediaImages() {
        assertEquals("denied", call(PERMISSIONS, "checkPhotos").value);
        // Granting READ_MEDIA_IMAGES is what turns checkPhotos to "granted".
        shadowOf(activity.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES");
        assertEquals("granted", call(PERMISSIONS, "checkCamera").value);
        assertEquals("granted", call(PERMISSIONS, "checkPhotos").value);
    }

    @Test
    public void requestAnswersAtOnceWhenHeldElseAfterTheUsersChoice() {
        shadowOf(activity.getApplication()).grantPermissions("android.permission.CAMERA");
        assertEquals("granted", call(PERMISSIONS, "requestCamera").value);
        // A permission already held is answered at once without opening a request.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        Reply photos = call(PERMISSIONS, "requestPhotos");
        // While the request is open nothing has been answered yet.
        assertEquals(0, photos.answers);
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{"android.permission.READ_MEDIA_IMAGES"}, asked);
        // A different request code is ignored and the result keeps waiting.
        activity.onRequestPermissionsResult(1002, asked, new int[]{0});
        assertEquals(0, photos.answers);
        activity.onRequestPermissionsResult(1001, asked, new int[]{-1});
        // The first 1001 callback answered "denied" and cleared the field, so this later grant
        // changes nothing and answers stays 1.
        activity.onRequestPermissionsResult(1001, asked, new int[]{0});
        assertEquals("denied", photos.value);
        assertEquals(1, photos.answers);
    }

    @Test
    public void settingsScreensOpenForThisPackage() {
        assertEquals(1, call(PERMISSIONS, "openSettings").answers);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals("package:com.yf.workbench", intent.getDataString());
        call(PERMISSIONS, "openInstallSettings");
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", intent.getAction());
        assertEquals("package:com.yf.workbench", intent.getDataString());
    }

    @Test
    public void installPermissionIsReadOnBothChannels() {
        for (boolean allowed : new boolean[]{true, false}) {
            // Both channels follow the same package-manager flag, checked once allowed and once
            // refused.
            shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(allowed);
            assertEquals(allowed, call(PERMISSIONS, "checkInstallPackages").value);
            assertEquals(allowed, call(APK, "canInstallPackages").value);
        }
    }

    @Test
    public void saveImageToGalleryWritesTheBytesThenClearsPending() throws Exception {
        // Without bytes the call gives false and inserts nothing.
        assertEquals(false, call(PERMISSIONS, "saveImageToGallery").value);
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());

        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 7, 8};
        assertEquals(true, call(PERMISSIONS, "saveImageToGallery", "bytes", bytes).value);
        var insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals("image/jpeg", insert.getContentValues().getAsString("mime_type"));
        // The row is inserted with is_pending 1 and updated to 0 after the bytes are written; the
        // bytes are then read back through the updated URI.
        assertEquals(1, (int) insert.getContentValues().getAsInteger("is_pending"));
        var update = shadowOf(activity.getContentResolver()).getUpdateStatements().get(0);
        assertEquals(0, (int) update.getContentValues().getAsInteger("is_pending"));
        try (InputStream in = activity.getContentResolver().openInputStream(update.getUri())) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void validateApkComparesTheArchiveWithTheRunningApp() throws Exception {
        Signature signer = new Signature(new byte[]{10, 20, 30});
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.yf.workbench";
        // setLongVersionCode puts 1 in the major half and 5 in the low half; the reply's
        // versionCode of 5 shows only the low half is reported.
        archive.setLongVersionCode((1L << 32) | 5);
        archive.versionName = "2.0";
        archive.signingInfo = new SigningInfo();
        shadowOf(archive.signingInfo).setSignatures(new Signature[]{signer});
        PackageInfo running = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.yf.workbench");
        // The running app is given the same signer, so both digests agree and signatureMatches is
        // true.
        running.signingInfo = archive.signingInfo;
        File inside = file(activity.getFilesDir(), "app.apk");
        File outside = file(Files.createTempDirectory("apk").toFile(), "app.apk");
        // The raw string starts with the files folder, but twenty ".." steps climb to the root and
        // then down to outside, so only the canonical check rejects it.
        String escaping = activity.getFilesDir() + "/..".repeat(20) + outside.getPath();
        for (File apk : new File[]{inside, outside}) {
            // Archive info exists for both files, so a rejection can only come from the path
            // check.
            shadowOf(activity.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> info = (Map<String, Object>) call(APK, "validateApk",
                "path", inside.getPath(), "versionCode", 5, "versionName", "2.0").value;
        String digest = "6951bbd9c2178b2a9d01714687307afda1eb6161ff8c398486a76683e7b42925";
        assertEquals(true, info.get("valid"));
        assertEquals(5, info.get("versionCode"));
        assertEquals(digest, info.get("signatureSha256"));
        assertEquals(digest, info.get("currentSignatureSha256"));
        for (String match : new String[]{"packageMatches", "versionCodeMatches", "versionNameMatches", "signatureMatches"}) {
            assertEquals(match, true, info.get(match));
        }

        for (String path : new String[]{outside.getPath(), escaping}) {
            info = (Map<String, Object>) call(APK, "validateApk", "path", path).value;
            // A rejected path still returns all ten keys, with valid false and an empty
            // packageName.
            assertEquals(10, info.size());
            assertEquals(false, info.get("valid"));
            assertEquals("", info.get("packageName"));
        }
    }

    @Test
    public void installApkStartsTheInstallerThroughTheFileProvider() throws Exception {
        File apk = file(activity.getCacheDir(), "update.apk");
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        // With installs refused, even a file inside the cache gives permissionDenied.
        assertEquals("permissionDenied", call(APK, "installApk", "path", apk.getPath()).value);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        File outside = file(Files.createTempDirectory("apk").toFile(), "update.apk");
        // A file that exists outside the app's folders is reported exactly like a missing one.
        assertEquals("fileNotFound", call(APK, "installApk", "path", outside.getPath()).value);
        assertEquals("fileNotFound", call(APK, "installApk", "path", apk.getPath() + ".missing").value);

        assertEquals("started", call(APK, "installApk", "path", apk.getPath()).value);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        // The provider maps the cache folder to the root name "cache", so the file becomes
        // cache/update.apk under the package's FileProvider authority.
        assertEquals("content://com.yf.workbench.FileProvider/cache/update.apk", intent.getDataString());
        try (InputStream in = activity.getContentResolver().openInputStream(intent.getData())) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }

        // checkActivities makes startActivity throw when nothing handles the intent, which the
        // handler reports as noInstaller.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("noInstaller", call(APK, "installApk", "path", apk.getPath()).value);
    }

    @Test
    public void compressWritesASmallerScaledJpegAndLowersQualityForMaxBytes() throws Exception {
        int[] pixels = new int[400 * 200];
        for (int i = 0; i < pixels.length; i++) {
            // Fully opaque pixels that change from one to the next.
            pixels[i] = 0xFF000000 | (i * 40503);
        }
        File src = new File(activity.getCacheDir(), "in.jpg");
        try (OutputStream out = new FileOutputStream(src)) {
            Bitmap.createBitmap(pixels, 400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        String dest = new File(activity.getCacheDir(), "out.jpg").getPath();
        // 400x200 scaled to minWidth 100 gives 100x50, and the reply carries destPath.
        assertEquals(dest, call(IMAGE, "compress", "srcPath", src.getPath(), "destPath", dest, "quality", 90, "minWidth", 100).value);
        Bitmap written = BitmapFactory.decodeFile(dest);
        assertEquals(100, written.getWidth());
        assertEquals(50, written.getHeight());
        long atQuality90 = new File(dest).length();
        assertTrue(atQuality90 < src.length());

        // maxBytes 1 can never be met, so the loop runs down to quality 10, giving a smaller file
        // than at 90.
        call(IMAGE, "compress", "srcPath", src.getPath(), "destPath", dest, "quality", 90, "minWidth", 100, "maxBytes", 1L);
        assertTrue(new File(dest).length() < atQuality90);
        // Without destPath the reply carries no value.
        assertNull(call(IMAGE, "compress", "srcPath", src.getPath()).value);
    }

    /**
     * A package named com.tencent.mm is enough for the WeChat checks to see it installed.
     */
    private void installWechat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
    }

    @Test
    public void wechatRegisterAndInstalledNeedWechat() {
        assertEquals(false, call(WECHAT, "registerApp", "appId", "wx1").value);
        assertEquals(false, call(WECHAT, "isInstalled").value);
        assertEquals("WECHAT_NOT_INSTALLED", call(WECHAT, "login").code);
        installWechat();
        // Even with WeChat present, registerApp needs an appId.
        assertEquals(false, call(WECHAT, "registerApp").value);
        assertEquals(true, call(WECHAT, "registerApp", "appId", "wx1").value);
        assertEquals(true, call(WECHAT, "isInstalled").value);
    }

    @Test
    public void wechatLoginIsAnsweredByTheAuthResponse() {
        installWechat();
        call(WECHAT, "registerApp", "appId", "wx1");
        Reply login = call(WECHAT, "login");
        assertEquals(0, login.answers);
        // The plugin starts the request from the application, so it is read from the application's
        // shadow.
        Intent request = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getPackage());
        assertTrue(request.getStringExtra("wx_state").startsWith("wechat_login_"));

        // Extras from which the SDK's handleIntent builds a successful SendAuth response with code
        // "CODE".
        Intent response = new Intent(activity, WXEntryActivity.class).putExtra("wx_err_code", 0).putExtra("wx_code", "CODE");
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, response).setup().get().isFinishing());
        // A second delivery finds no pending login, so answers stays 1.
        Robolectric.buildActivity(WXEntryActivity.class, response).setup();
        assertEquals("CODE", login.value);
        assertEquals(1, login.answers);

        Reply cancelled = call(WECHAT, "login");
        // putExtra changes the same intent, so this delivery carries errCode -2.
        Robolectric.buildActivity(WXEntryActivity.class, response.putExtra("wx_err_code", -2)).setup();
        assertEquals("WECHAT_AUTH_FAILED", cancelled.code);

        controller.destroy();
        // Once the activity is destroyed, the wechat channel's calls come back not implemented.
        assertTrue(call(WECHAT, "isInstalled").notImplemented);
    }
}
