/*
 * Stores downloaded video bytes under <cache>/videocache/ in files named from a hash of their URL.
 * A JSON manifest, cm.json, records each file's name, URL, size and last-use time. The constructor
 * loads the manifest into entries. saveVideo writes the file, adds an entry, rewrites the
 * manifest, and then trims the least recently used entries until the recorded sizes fit maxSize.
 * getCachedFile refreshes lastUsed, which is what trimming orders by. Size limits are enforced on
 * the recorded sizes, not on what is on disk.
 */
package co.brivalix.localstore;

import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonWriter;

import co.brivalix.errorhandling.SDKException;
import co.brivalix.sdk.BrivalixSDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class VideoCache {

    private static final String manifestFileName = "cm.json";
    private static final String cacheDirSuffix = "/videocache/";

    /**
     * Ends with a slash, so file names are appended directly.
     */
    private String cacheDir;
    /**
     * A limit in bytes, which the log messages show divided by 1024 as K.
     */
    private long maxSize;

    /**
     * The in-memory manifest. Every change is persisted by rewriting the whole file through
     * writeManifest.
     */
    private List<ManifestEntry> entries;

    public VideoCache() {
        maxSize = BrivalixSDK.GetCurrentConfiguration().getAdVideoCacheMaxSize();
        String cachePath = CacheLocation.getCacheDirPath();
        cacheDir = cachePath + cacheDirSuffix;
        File dir = new File(cacheDir);
        if (!dir.exists())
            dir.mkdirs();

        entries = readManifest();
    }

    /**
     * Produces {"Manifest":[{...},...]}, and readManifest expects exactly this shape. A write
     * failure is reported through HandleError as non-fatal.
     */
    private void writeManifest(List<ManifestEntry> entries) {
        File f = new File(cacheDir + manifestFileName);
        if (f.exists()) {
            f.delete();
        }
        try {
            OutputStream dos = new FileOutputStream(f);
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(dos));
            writer.beginObject();
            writer.name("Manifest");
            writer.beginArray();
            for (ManifestEntry me : entries) {
                me.toJson(writer);
            }
            writer.endArray();
            writer.endObject();
            writer.close();
        } catch (FileNotFoundException e) {
            BrivalixSDK.HandleError(new SDKException("Error writing vc manifest, likely now corrupt", e), false);
            File dir = new File(cacheDir);
            if (dir.exists())
                dir.delete();
        } catch (IOException e) {
            BrivalixSDK.HandleError(new SDKException("Error writing vc manifest, likely now corrupt", e), false);
            File dir = new File(cacheDir);
            if (dir.exists())
                dir.delete();
        }
    }

    // Drops least recently used videos until the cache fits the configured size.
    private void trimCache() {
        long current = getCacheSize();
        if (current <= maxSize) {
            BrivalixSDK.Log.verbose(String.format("Cache below threshold(%dK), no cleanup", maxSize / 1024));
            return;
        } else {
            BrivalixSDK.Log.verbose(String.format("Cache over threshold(%dK), removing old entries", maxSize / 1024));
        }
        // Ascending lastUsed puts the least recently used entry at index 0.
        Collections.sort(entries);
        // With maxSize 100 and entries of 60 (used at t=1) and 50 (used at t=2), the total is 110.
        // The t=1 entry is removed, leaving 50.
        while (getCacheSize() > maxSize) {
            ManifestEntry me = entries.get(0);
            BrivalixSDK.Log.verbose("Removing cached video:" + me.url);
            File f = new File(cacheDir + me.fileName);
            f.delete();
            entries.remove(0);
            // The manifest is rewritten after each removal, so the file matches the list even if
            // trimming stops partway through.
            writeManifest(entries);
        }
        BrivalixSDK.Log.verbose("New cache size:" + getCacheSize() / 1024 + "K");
    }

    /**
     * One manifest record. lastUsed holds epoch milliseconds.
     */
    private class ManifestEntry implements Comparable<Object> {
        public String fileName;
        public String url;
        public long size;
        public long lastUsed;


        public ManifestEntry(String fileName, String url, long size, Date lastUsed) {
            this.fileName = fileName;
            this.url = url;
            this.size = size;
            this.lastUsed = lastUsed.getTime();
        }

        /**
         * Reads one object from the manifest array. Unknown keys are skipped, and any missing key
         * leaves its field null or 0.
         */
        public ManifestEntry(JsonReader reader) throws IOException {
            reader.beginObject();
            String key = "";
            while (reader.hasNext()) {
                key = reader.nextName();
                switch (key) {
                    case "Filename":
                        this.fileName = reader.nextString();
                        break;
                    case "URL":
                        this.url = reader.nextString();
                        break;
                    case "Size":
                        this.size = reader.nextLong();
                        break;
                    case "LastUsed":
                        this.lastUsed = reader.nextLong();
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
        }

        @Override
        public int compareTo(Object another) {
            return compareLastUsed((ManifestEntry) another);
        }

        public int compareLastUsed(ManifestEntry me) {
            // Sorts in ascending order, oldest first, unlike PlacementEntry, which puts newest
            // first.
            return Long.compare(this.lastUsed, me.lastUsed);
        }

        public void toJson(JsonWriter writer) throws IOException {
            writer.beginObject();
            writer.name("Filename");
            writer.value(this.fileName);
            writer.name("URL");
            writer.value(this.url);
            writer.name("Size");
            writer.value(this.size);
            writer.name("LastUsed");
            writer.value(this.lastUsed);
            writer.endObject();
        }
    }

    // Cached files are named after the URL-safe Base64 of the URL's SHA digest.
    private String hashKey(String url) {
        MessageDigest md;
        String hashedUrl = null;
        try {
            md = MessageDigest.getInstance("SHA");
            byte[] binhash = md.digest(url.getBytes());
            // Returns null when the digest algorithm is unavailable.
            hashedUrl = android.util.Base64.encodeToString(binhash, android.util.Base64.URL_SAFE);
        } catch (NoSuchAlgorithmException e) {

        }
        return hashedUrl;
    }

    /**
     * A missing file gives an empty list. A parse error keeps whatever entries were read before
     * it.
     */
    private List<ManifestEntry> readManifest() {
        List<ManifestEntry> entries = new ArrayList<>();
        File f = new File(cacheDir + manifestFileName);
        if (f.exists()) {
            try {
                InputStream in = new FileInputStream(f);
                JsonReader reader = new JsonReader(new BufferedReader(new InputStreamReader(in)));
                reader.beginObject();
                String key = "";
                while (reader.hasNext()) {
                    key = reader.nextName();
                    switch (key) {
                        case "Manifest":
                            reader.beginArray();
                            while (reader.hasNext()) {
                                ManifestEntry me = new ManifestEntry(reader);
                                entries.add(me);
                            }
                            reader.endArray();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                reader.endObject();
                reader.close();
            } catch (FileNotFoundException e) {

            } catch (IOException e) {

            }
        }
        return entries;
    }

    /**
     * Sums the sizes recorded in the manifest without checking the files on disk.
     */
    public long getCacheSize() {
        long total = 0;
        for (ManifestEntry entry : entries) {
            total += entry.size;
        }
        return total;
    }

    public void saveVideo(String url, byte[] video) {
        // A video larger than the whole limit is not stored, since trimming would only evict it
        // again.
        if (video.length > maxSize) {
            return;
        }

        final String hashedUrl = hashKey(url);

        File f = new File(cacheDir + hashedUrl);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            out.write(video);

        } catch (FileNotFoundException e) {
            BrivalixSDK.HandleError(new SDKException("Could not write video cache", e), false);
            return;
        } catch (IOException e) {
            BrivalixSDK.HandleError(new SDKException("Could not write video cache", e), false);
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {

                }

            }
        }
        // Saving the same URL again overwrites the file but adds another manifest entry, so its
        // size is counted twice.
        entries.add(new ManifestEntry(hashedUrl, url, video.length, new Date()));
        writeManifest(entries);
        // Trimming runs after the new entry is added, so the new video, being the most recently
        // used, is removed last.
        trimCache();
    }

    /**
     * Checks only that the file exists, without consulting the manifest or updating lastUsed.
     */
    public boolean isCached(String url) {
        String name = hashKey(url);
        File f = new File(cacheDir + "/" + name);
        if (f.exists()) {
            BrivalixSDK.Log.debug("Video cache hit:" + url);
            return true;
        }
        BrivalixSDK.Log.debug("Video cache miss:" + url);
        return false;
    }

    /**
     * On a hit, updates the matching entry's lastUsed and rewrites the manifest, which protects
     * the file from trimming. Returns null when the file does not exist.
     */
    public File getCachedFile(String url) {
        String name = hashKey(url);
        File f = new File(cacheDir + "/" + name);
        if (f.exists()) {
            for(ManifestEntry entry :entries){
                if(entry.fileName.equals(name)){
                    entry.lastUsed = new Date().getTime();
                    writeManifest(entries);
                    break;
                }
            }
            return f;
        }
        return null;
    }

}
