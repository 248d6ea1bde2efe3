/*
 * Picks one cache directory at startup and hands it to the rest of the local store. init must run
 * first. It resolves the directory, using shared external storage when write permission is granted
 * and the app's own cache otherwise, creates it, and places a .nomedia marker that it then asks
 * the media scanner to index. getCacheDirPath adds a trailing slash so callers can append file
 * names directly. Before init, cacheDir is null and getCacheDirPath would throw
 * NullPointerException.
 */
package co.brivalix.localstore;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Environment;

import co.brivalix.sdk.BrivalixSDK;

import java.io.File;

public class CacheLocation {
    private static final String EXTERNAL_ROOT_PATH = "/data/brivalix/";
    private static final String CACHE_SUBDIR = "/brivalix/";
    private static final String NOMEDIA_FILE = ".nomedia";
    /**
     * Both are set only by init and stay null until it runs.
     */
    private static File cacheDir;
    private static Context appContext;

    private CacheLocation() {

    }

    public static File getCacheDir() {
        return cacheDir;
    }

    public static void init(Context context) {
        appContext = context;
        cacheDir = resolveCacheDir(appContext);
        // Passes the slash-terminated path, so the marker lands inside the directory as
        // <cache>/.nomedia.
        createNoMediaMarker(getCacheDirPath());
    }

    // Keeps cached media out of the device gallery.
    private static void createNoMediaMarker(String cacheDirPath) {
        String noMediaFilePath = cacheDirPath + NOMEDIA_FILE;
        File noMediaFile = new File(noMediaFilePath);
        try {
            // createNewFile returns false when the file already exists, so the media scan runs
            // only on the first creation.
            if (noMediaFile.createNewFile()) {
                BrivalixSDK.Log.debug(NOMEDIA_FILE + " file created");
                String fullNoMediaPath = getCacheDirPath() + NOMEDIA_FILE;
                String[] pathsToRefresh = new String[] { fullNoMediaPath };
                MediaScanListener refreshListener = new MediaScanListener();
                // A null MIME type array lets the scanner infer each type from the file.
                MediaScannerConnection.scanFile(appContext, pathsToRefresh, null, refreshListener);
            } else {
                BrivalixSDK.Log.debug(NOMEDIA_FILE + " file already exists");
            }
        } catch (Throwable t) {
            BrivalixSDK.Log.warn("Error creating and scanning .nomedia file");
        }
    }

    public static String getCacheDirPath() {
        return cacheDir.getAbsolutePath() + "/";
    }

    public static boolean hasStoragePermission(Context context) {
        int perm = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    private static File resolveCacheDir(Context context) {
        File dir = null;
        // The shared location is chosen only when WRITE_EXTERNAL_STORAGE is granted. It is a fixed
        // folder under the external storage root, not an app-specific one.
        if (hasStoragePermission(context)) {
            BrivalixSDK.Log.debug("Has R/W SD, using global cache");
            String gloDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + EXTERNAL_ROOT_PATH;
            dir = new File(gloDir);
        } else {
            BrivalixSDK.Log.debug("Missing R/W SD, using local cache");
            File externalCacheDir = context.getExternalCacheDir();
            // getExternalCacheDir returns null when shared storage is unavailable, so the internal
            // cache is used instead.
            String userDir = (externalCacheDir != null ? externalCacheDir : context.getCacheDir()).getAbsolutePath()
                    + CACHE_SUBDIR;
            dir = new File(userDir);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        BrivalixSDK.Log.debug("Cache Dir:" + dir.getAbsolutePath());
        return dir;
    }
}
