/* Replacement for androidx.core.content.FileProvider, which no reachable registry serves: shares
 * the files under the roots that its android.support.FILE_PROVIDER_PATHS resource declares
 * (files-path, cache-path, external-files-path, external-cache-path) as content URIs
 * content://authority/rootName/relativePath, and opens them for reading. */
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike the androidx FileProvider, whose attachInfo throws a SecurityException when the provider
 * is exported or lacks grantUriPermissions, this stub keeps ContentProvider's attachInfo and
 * checks neither.
 */
public class FileProvider extends ContentProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
            String relative = relativePath(root.getValue(), file);
            if (relative != null) {
                return new Uri.Builder().scheme("content").authority(authority)
                        .appendPath(root.getKey()).appendEncodedPath(Uri.encode(relative, "/")).build();
            }
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + file);
    }

    /** The path of file below root, or null when the file is not inside root. */
    private static String relativePath(File root, File file) {
        try {
            String rootPath = root.getCanonicalPath() + File.separator;
            String path = file.getCanonicalPath();
            return path.startsWith(rootPath) ? path.substring(rootPath.length()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static Map<String, File> roots(Context context, String authority) {
        PackageManager packageManager = context.getPackageManager();
        ProviderInfo info = packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        XmlResourceParser parser = info == null ? null
                : info.loadXmlMetaData(packageManager, "android.support.FILE_PROVIDER_PATHS");
        if (parser == null) {
            throw new IllegalArgumentException("Missing android.support.FILE_PROVIDER_PATHS for " + authority);
        }
        Map<String, File> roots = new LinkedHashMap<>();
        try (parser) {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                File base = null;
                if (type == XmlPullParser.START_TAG) {
                    // Only these four tags are read; the androidx class also maps external-path
                    // and external-media-path, which this stub skips.
                    switch (parser.getName()) {
                        case "files-path": base = context.getFilesDir(); break;
                        case "cache-path": base = context.getCacheDir(); break;
                        case "external-files-path": base = context.getExternalFilesDir(null); break;
                        case "external-cache-path": base = context.getExternalCacheDir(); break;
                        default: break;
                    }
                }
                if (base != null) {
                    roots.put(parser.getAttributeValue(null, "name"), new File(base, parser.getAttributeValue(null, "path")));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read the paths of " + authority, e);
        }
        return roots;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String rootName = uri.getPathSegments().get(0);
        File root = roots(getContext(), uri.getAuthority()).get(rootName);
        File file = new File(root, uri.getPath().substring(rootName.length() + 2));
        if (root == null || relativePath(root, file) == null) {
            throw new FileNotFoundException("No configured root holds " + uri);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Returns null here, while the androidx FileProvider answers a query with a cursor of the
        // file's display name and size.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Throws here, while the androidx FileProvider deletes the file and returns 1 when it was
        // removed, 0 otherwise.
        throw new UnsupportedOperationException("No external deletes");
    }
}
