/*
 * Answers Flutter method-channel calls for three separate groups, picked by the handlerId fixed at
 * construction: 0 checks and requests camera and photo permissions, opens settings screens and
 * saves JPEG bytes to the gallery; 1 inspects and installs APK files; any other id serves only
 * image compression. Each branch reads its arguments from the MethodCall and works through the
 * MainActivity it was given, using its package manager, content resolver, path check and static
 * helpers. Most paths answer the Result before returning, but permission requests that need the
 * system dialog leave the Result on the activity instead. Unknown method names answer
 * notImplemented.
 */
package app.plugins;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.yf.workbench.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.OutputStream;
import java.util.LinkedHashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

public final class PlatformCallHandler implements MethodChannel.MethodCallHandler {
    /**
     * Chooses the method group this instance serves; ids other than 0 and 1 all fall to the
     * compress branch.
     */
    public final int handlerId;
    /**
     * Supplies the context, package manager and content resolver for every branch, and holds
     * pendingPermissionResult for permission requests that cannot be answered at once.
     */
    public final MainActivity activity;

    public PlatformCallHandler(MainActivity mainActivity, int handlerId) {
        this.handlerId = handlerId;
        this.activity = mainActivity;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String permission;
        String status;
        boolean allowed;
        // Starts true so that below API 26 (O), where canRequestPackageInstalls is not called,
        // checkInstallPackages and canInstallPackages answer true.
        boolean canInstall = true;
        String apkPath = "";
        // Stands for an unknown version code: it fills the validateApk map before the archive is
        // read and replaces a missing versionCode argument, so an absent argument counts as a
        // match only when the archive's code is -1.
        Number defaultVersionCode = -1;
        switch (this.handlerId) {
            case 0:
                // A null call throws here, before any answer is sent on the Result.
                Intrinsics.checkNotNullParameter(call, "call");
                String method = call.method;
                if (method != null) {
                    // Dispatch is on String.hashCode with an equals check behind each case, so
                    // renaming a method means changing both its case constant and its literal; a
                    // hash match with a different name falls through to result.notImplemented() at the end.
                    switch (method.hashCode()) {
                        case -1703055564:
                            if (method.equals("openInstallSettings")) {
                                // Opens this app's own page for the install-unknown-apps
                                // permission through a package: URI, then answers null at once, so
                                // the caller learns the new state only by calling
                                // checkInstallPackages again.
                                Intent installSettingsIntent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                                StringBuilder installSettingsUri = new StringBuilder("package:");
                                installSettingsUri.append(activity.getPackageName());
                                installSettingsIntent.setData(Uri.parse(installSettingsUri.toString()));
                                activity.startActivity(installSettingsIntent);
                                result.success(null);
                                return;
                            }
                            break;
                        case -1386531456:
                            if (method.equals("checkInstallPackages")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    canInstall = activity.getPackageManager().canRequestPackageInstalls();
                                }
                                result.success(canInstall);
                                return;
                            }
                            break;
                        case -372024179:
                            if (method.equals("openSettings")) {
                                // Opens this app's details page in system settings and answers
                                // null without waiting for the user to return.
                                Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                StringBuilder settingsUri = new StringBuilder("package:");
                                settingsUri.append(activity.getPackageName());
                                settingsIntent.setData(Uri.parse(settingsUri.toString()));
                                activity.startActivity(settingsIntent);
                                result.success(null);
                                return;
                            }
                            break;
                        case 292859469:
                            if (method.equals("checkCamera")) {
                                // Answers the string granted or denied rather than a boolean;
                                // every state other than granted, including never asked, answers
                                // denied.
                                result.success(ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED ? "granted" : "denied");
                                return;
                            }
                            break;
                        case 671577001:
                            if (method.equals("checkPhotos")) {
                                // From API 33 (TIRAMISU) image reads use READ_MEDIA_IMAGES;
                                // earlier releases use READ_EXTERNAL_STORAGE. requestPhotos below
                                // makes the same choice.
                                permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                                        ? "android.permission.READ_MEDIA_IMAGES"
                                        : "android.permission.READ_EXTERNAL_STORAGE";
                                result.success(ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED ? "granted" : "denied");
                                return;
                            }
                            break;
                        case 927677076:
                            if (method.equals("requestCamera")) {
                                // An existing grant answers at once without showing any dialog.
                                if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                                    result.success("granted");
                                    return;
                                }
                                // The Result is not answered here but left on the activity;
                                // requestCamera and requestPhotos share the single field and
                                // request code 1001, so a second request before the first
                                // completes overwrites the stored Result.
                                activity.pendingPermissionResult = result;
                                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 1001);
                                return;
                            }
                            break;
                        case 1306394608:
                            if (method.equals("requestPhotos")) {
                                permission = "android.permission.READ_EXTERNAL_STORAGE";
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    permission = "android.permission.READ_MEDIA_IMAGES";
                                }
                                if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                                    result.success("granted");
                                    return;
                                }
                                activity.pendingPermissionResult = result;
                                ActivityCompat.requestPermissions(activity, new String[]{permission}, 1001);
                                return;
                            }
                            break;
                        case 2091142169:
                            if (method.equals("saveImageToGallery")) {
                                // The bytes come in as a byte array; a missing argument answers
                                // false without touching the media store.
                                byte[] bytes = call.argument("bytes");
                                if (bytes == null) {
                                    result.success(Boolean.FALSE);
                                    return;
                                }
                                boolean saved = false;
                                Uri uri = null;
                                try {
                                    ContentValues contentValues = new ContentValues();
                                    // The name is IMG_ plus the current epoch milliseconds and
                                    // .jpg, and the MIME type is always image/jpeg.
                                    StringBuilder displayName = new StringBuilder("IMG_");
                                    displayName.append(System.currentTimeMillis());
                                    displayName.append(".jpg");
                                    contentValues.put("_display_name", displayName.toString());
                                    contentValues.put("mime_type", "image/jpeg");
                                    int sdk = Build.VERSION.SDK_INT;
                                    // relative_path and is_pending are media store columns that
                                    // exist only from API 29 (Q), so older releases get just the
                                    // name and type.
                                    if (sdk >= Build.VERSION_CODES.Q) {
                                        // Keep the entry hidden until the bytes are written
                                        contentValues.put("relative_path", Environment.DIRECTORY_PICTURES);
                                        contentValues.put("is_pending", 1);
                                    }
                                    // insert answers null when no row could be created; then saved
                                    // stays false and the call answers false without an exception.
                                    uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                                    if (uri != null) {
                                        OutputStream openOutputStream = activity.getContentResolver().openOutputStream(uri);
                                        if (openOutputStream != null) {
                                            try {
                                                openOutputStream.write(bytes);
                                                // closeFinally closes the stream and, if closing
                                                // fails after a write error, attaches the close
                                                // failure to that error so the write error is what
                                                // reaches the outer catch.
                                                CloseableKt.closeFinally(openOutputStream, null);
                                            } catch (Throwable error) {
                                                CloseableKt.closeFinally(openOutputStream, error);
                                                throw error;
                                            }
                                        }
                                        // Clearing the values first makes the update change only
                                        // is_pending, which publishes the finished image to other
                                        // apps.
                                        if (sdk >= Build.VERSION_CODES.Q) {
                                            contentValues.clear();
                                            contentValues.put("is_pending", 0);
                                            activity.getContentResolver().update(uri, contentValues, null, null);
                                        }
                                        saved = true;
                                    }
                                } catch (Exception ignored) {
                                    // Any failure, including the insert or the pending update,
                                    // answers false rather than an error; a row already inserted
                                    // is deleted so that no hidden empty entry stays behind.
                                    if (uri != null) {
                                        activity.getContentResolver().delete(uri, null, null);
                                    }
                                    saved = false;
                                }
                                result.success(Boolean.valueOf(saved));
                                return;
                            }
                            break;
                    }
                }
                result.notImplemented();
                return;
            case 1:
                Intrinsics.checkNotNullParameter(call, "call");
                String apkMethod = call.method;
                if (apkMethod != null) {
                    switch (apkMethod.hashCode()) {
                        case -1350612698:
                            if (apkMethod.equals("validateApk")) {
                                // A missing path becomes an empty string, which fails the isFile
                                // check, so the answer is the default map with valid false.
                                String validatePath = call.argument("path");
                                if (validatePath == null) {
                                    validatePath = "";
                                }
                                Number requestedVersionCode = call.argument("versionCode");
                                if (requestedVersionCode == null) {
                                    requestedVersionCode = defaultVersionCode;
                                }
                                int expectedVersionCode = requestedVersionCode.intValue();
                                String expectedVersionName = call.argument("versionName");
                                if (expectedVersionName == null) {
                                    expectedVersionName = "";
                                }
                                // Every key starts at its failing default, so the caller always
                                // receives all ten keys in this order, and a rejected, unreadable
                                // or throwing archive answers these defaults with valid false.
                                Pair[] pairs = new Pair[10];
                                pairs[0] = new Pair("valid", false);
                                pairs[1] = new Pair("packageName", "");
                                pairs[2] = new Pair("versionCode", defaultVersionCode);
                                pairs[3] = new Pair("versionName", "");
                                pairs[4] = new Pair("signatureSha256", "");
                                pairs[5] = new Pair("currentSignatureSha256", "");
                                pairs[6] = new Pair("packageMatches", false);
                                pairs[7] = new Pair("versionCodeMatches", false);
                                pairs[8] = new Pair("versionNameMatches", false);
                                pairs[9] = new Pair("signatureMatches", false);
                                LinkedHashMap<String, Object> info = new LinkedHashMap<>(MapsKt.mapCapacity(10));
                                MapsKt.putAll(info, pairs);
                                // The path must pass the activity's isPathAllowed check and name
                                // an existing regular file before the package manager parses it.
                                if (activity.isPathAllowed(validatePath) && new File(validatePath).isFile()) {
                                    try {
                                        int sdk = Build.VERSION.SDK_INT;
                                        // Signing certificates on API 28+, legacy signatures before
                                        PackageInfo packageArchiveInfo = activity.getPackageManager().getPackageArchiveInfo(validatePath, sdk >= Build.VERSION_CODES.P ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES);
                                        if (packageArchiveInfo != null) {
                                            // The long version code holds versionCodeMajor in its
                                            // upper 32 bits, and the cast keeps the lower 32; with
                                            // major 1 and code 5 the long is 4294967301 and the
                                            // int is 5.
                                            int versionCode = sdk >= Build.VERSION_CODES.P ? (int) packageArchiveInfo.getLongVersionCode() : packageArchiveInfo.versionCode;
                                            // Both digests are computed with the same signature
                                            // flag so they compare like for like, and both are
                                            // computed before any put, so an exception from either
                                            // leaves the whole map at its defaults.
                                            String archiveSignature = MainActivity.signatureSha256(packageArchiveInfo);
                                            String currentSignature = MainActivity.signatureSha256(activity.getPackageManager().getPackageInfo(activity.getPackageName(), sdk >= Build.VERSION_CODES.P ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES));
                                            info.put("valid", Boolean.TRUE);
                                            info.put("packageName", packageArchiveInfo.packageName);
                                            info.put("versionCode", Integer.valueOf(versionCode));
                                            String versionName = packageArchiveInfo.versionName;
                                            info.put("versionName", versionName == null ? "" : versionName);
                                            info.put("signatureSha256", archiveSignature);
                                            info.put("currentSignatureSha256", currentSignature);
                                            // packageMatches compares the archive's package name
                                            // with this running app's.
                                            info.put("packageMatches", Boolean.valueOf(Intrinsics.areEqual(packageArchiveInfo.packageName, activity.getPackageName())));
                                            info.put("versionCodeMatches", Boolean.valueOf(versionCode == expectedVersionCode));
                                            String archiveVersionName = packageArchiveInfo.versionName;
                                            if (archiveVersionName == null) {
                                                archiveVersionName = "";
                                            }
                                            info.put("versionNameMatches", Boolean.valueOf(archiveVersionName.equals(expectedVersionName)));
                                            // An empty archive digest never counts as a match, so
                                            // two empty digests answer false.
                                            info.put("signatureMatches", Boolean.valueOf(archiveSignature.length() > 0 && archiveSignature.equals(currentSignature)));
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                                result.success(info);
                                return;
                            }
                            break;
                        case 114012600:
                            // Same answer as checkInstallPackages in group 0, with canInstall
                            // still defaulting to true below API 26.
                            if (apkMethod.equals("canInstallPackages")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    canInstall = activity.getPackageManager().canRequestPackageInstalls();
                                }
                                result.success(Boolean.valueOf(canInstall));
                                return;
                            }
                            break;
                        case 900412033:
                            if (apkMethod.equals("installApk")) {
                                String requestedPath = call.argument("path");
                                if (requestedPath != null) {
                                    apkPath = requestedPath;
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    allowed = activity.getPackageManager().canRequestPackageInstalls();
                                } else {
                                    allowed = true;
                                }
                                // The checks run in this order, so a missing file while install
                                // permission is off reports permissionDenied, not fileNotFound.
                                if (!allowed) {
                                    status = "permissionDenied";
                                } else if (!activity.isPathAllowed(apkPath) || !new File(apkPath).isFile()) {
                                    status = "fileNotFound";
                                } else {
                                    try {
                                        // The authority is the package name plus .FileProvider and
                                        // must name a declared FileProvider; getUriForFile throws
                                        // when the file lies outside that provider's configured
                                        // paths, which answers error.
                                        Uri apkUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".FileProvider", new File(apkPath));
                                        Intent installIntent = new Intent("android.intent.action.VIEW");
                                        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                        // The read grant lets the installer open the content URI,
                                        // and NEW_TASK starts it in its own task.
                                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        activity.startActivity(installIntent);
                                        // started only means the installer screen was launched,
                                        // not that installation happened.
                                        status = "started";
                                    } catch (ActivityNotFoundException ignored) {
                                        status = "noInstaller";
                                    } catch (Exception ignored) {
                                        status = "error";
                                    }
                                }
                                // The answer is one of started, permissionDenied, fileNotFound,
                                // noInstaller or error.
                                result.success(status);
                                return;
                            }
                            break;
                    }
                }
                result.notImplemented();
                return;
            default:
                Intrinsics.checkNotNullParameter(call, "call");
                // Any handlerId other than 0 and 1 arrives here, and only the compress method is
                // served.
                if (!Intrinsics.areEqual(call.method, "compress")) {
                    result.notImplemented();
                    return;
                }
                try {
                    String srcPath = call.argument("srcPath");
                    if (srcPath == null) {
                        srcPath = "";
                    }
                    String destPath = call.argument("destPath");
                    if (destPath == null) {
                        destPath = "";
                    }
                    // quality and minWidth are read as Integer, so a value arriving as a Long
                    // throws and the catch answers null. maxBytes accepts any Number.
                    Integer qualityArg = call.argument("quality");
                    // Missing arguments default to quality 80, minWidth 0 and maxBytes 0; what
                    // those values mean is up to MainActivity.compressImage.
                    int quality = qualityArg != null ? qualityArg.intValue() : 80;
                    Integer minWidthArg = call.argument("minWidth");
                    int minWidth = minWidthArg != null ? minWidthArg.intValue() : 0;
                    Number maxBytesArg = call.argument("maxBytes");
                    if (maxBytesArg == null) {
                        maxBytesArg = 0L;
                    }
                    long maxBytes = maxBytesArg.longValue();
                    // An empty source or destination answers null without compressing; success
                    // answers the destPath given, and any exception also answers null, so only a
                    // non-null answer tells the caller that compression ran.
                    if (srcPath.length() == 0 || destPath.length() == 0) {
                        result.success(null);
                        return;
                    } else {
                        MainActivity.compressImage(srcPath, destPath, quality, minWidth, maxBytes);
                        result.success(destPath);
                        return;
                    }
                } catch (Exception ignored) {
                    result.success(null);
                    return;
                }
        }
    }
}
