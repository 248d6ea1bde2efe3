/*
 * Copies bundled offline demo assets from the APK into the cache directory, so CacheLocation.init
 * must run first. install checks for a version marker file. When the marker is absent, it clears
 * old markers and overwrites any existing copies. When it is present, existing files are kept and
 * only missing ones are copied. Single files go through ASSET_FILES, while each directory key is
 * walked and every file in it is copied with the "Offline/" prefix removed. Finally the marker is
 * written, so the next run takes the keep-existing path. The static fields carry state from
 * install into copyAsset.
 */
package co.brivalix.localstore;

import android.content.Context;

import co.brivalix.sdk.BrivalixSDK;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DemoContentInstaller {

    private static final int BUFFER_SIZE = 512;
    private static final String DEMO_VERSION_DIR = "DemoVersion";

    private static final String DEMO_VERSION = "2.0";

    /**
     * Keys are asset paths inside the APK. ASSET_FILES values are destinations relative to the
     * cache root.
     */
    private static final Map<String, String> ASSET_FILES;
    private static final Map<String, String> ASSET_DIRS;

    static {
        ASSET_FILES = new HashMap<>();
        ASSET_FILES.put("Offline/ads.cfg", "ads.cfg");
        ASSET_FILES.put("Offline/resouceStoreManifest.bin","resouceStoreManifest.bin");

        ASSET_DIRS = new HashMap<>();
        ASSET_DIRS.put("Offline/Content", "Content");
        ASSET_DIRS.put("Offline/VAST", "VAST");
        ASSET_DIRS.put("Offline/Video", "Video");
        ASSET_DIRS.put("Offline/Endcard", "Endcard");
        ASSET_DIRS.put("Offline/Scenes","Scenes");
        ASSET_DIRS.put("Offline/resourceStore","resourceStore");

    }

    private DemoContentInstaller() {

    }

    // Entries without a dot are treated as directories and walked recursively.
    private static List<String> listAssetFiles(Context context, String path) throws IOException {
        // For "Offline/Video" holding "a.mp4" and a folder "sub", the result is
        // "Offline/Video/a.mp4" followed by everything found under "Offline/Video/sub".
        String[] files = context.getAssets().list(path);
        List<String> filePaths = new ArrayList<>();
        for (String file : files) {
            if (file.contains("."))
                filePaths.add(path + "/" + file);
            else
                filePaths.addAll(listAssetFiles(context, path + "/" + file));
        }
        return filePaths;
    }

    /**
     * Set by install and read by copyAsset, so copyAsset must run only inside install.
     */
    private static Context appContext;
    private static String contentRoot;
    private static boolean alreadyInstalled;

    public static void install() {
        appContext = BrivalixSDK.GetAppContext();
        contentRoot = CacheLocation.getCacheDirPath();

        // The marker for the current DEMO_VERSION decides whether this run overwrites files or
        // keeps existing ones.
        alreadyInstalled = hasDemoVersion();
        BrivalixSDK.Log.debug("Installing demo content");
        if (!alreadyInstalled) {
            BrivalixSDK.Log.debug("Deleting old demo versions");
            // Only entries directly inside the DemoVersion directory, the version markers, are
            // removed. listFiles returns null when that directory does not exist yet.
            File[] files = new File(contentRoot + DEMO_VERSION_DIR).listFiles();
            if (files != null) {
                for (File oldVersion : files) {
                    if(oldVersion.exists())
                        oldVersion.delete();
                }
            }
        }

        for (String k : ASSET_FILES.keySet()) {
            String v = ASSET_FILES.get(k);
            copyAsset(appContext, k, v);
        }

        for (String k : ASSET_DIRS.keySet()) {
            try {
                List<String> files = listAssetFiles(appContext, k);
                for (String file : files) {
                    // For example, "Offline/Video/a.mp4" is written to <cache>/Video/a.mp4.
                    copyAsset(appContext, file, file.replace("Offline/", ""));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The marker is written only after a fresh install. mkdirs first creates the DemoVersion
        // directory it lives in.
        if (!alreadyInstalled) {
            File version = new File(getVersionMarkerPath());
            try {
                version.getParentFile().mkdirs();
                version.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BrivalixSDK.Log.debug("Demo install complete");
    }

    private static void copyAsset(Context context, String srcPath, String destPath) {
        String absPath = contentRoot + destPath;

        BrivalixSDK.Log.verbose(String.format("Installing %s to %s", srcPath, absPath));
        File f = new File(absPath);
        // On an installed version, existing files are left untouched. Otherwise the file is
        // deleted and rewritten from the asset.
        if (f.exists()) {
            if (alreadyInstalled)
                return;
            else
                f.delete();
        } else {
            f.getParentFile().mkdirs();
        }

        try (InputStream in = context.getAssets().open(srcPath);
             OutputStream out = new FileOutputStream(f)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            // read returns -1 at end of stream, and only the bytes actually read are written each
            // pass.
            while ((read = in.read(buffer)) >= 0) {
                out.write(buffer, 0, read);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private static String getVersionMarkerPath() {
        // Gives e.g. <cache>/DemoVersion/.demoVersion-2.0. Changing DEMO_VERSION makes
        // hasDemoVersion false on the next run, which forces a full overwrite.
        return contentRoot + DEMO_VERSION_DIR + "/.demoVersion-" + DEMO_VERSION;
    }

    private static boolean hasDemoVersion() {
        String path = getVersionMarkerPath();
        File f = new File(path);
        return f.exists();
    }
}
