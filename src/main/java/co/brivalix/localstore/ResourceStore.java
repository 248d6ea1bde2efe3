/*
 * Keeps a downloaded zip of shared resources unpacked under <cache>/resourceStore and checks that
 * it is intact. ensureResources is the entry point. If the directory exists and is older than the
 * remote last-modified time, the archive is downloaded again. If it is not older, each file is
 * checked against a manifest of SHA-1 hashes, and any mismatch triggers a reload. If the directory
 * is missing, it is downloaded. After extraction, writeManifest hashes every file and stores an
 * entry count followed by path and 20-byte hash pairs. openResource reads from basePath, which
 * only getBasePath sets.
 */
package co.brivalix.localstore;

import co.brivalix.events.UrlFetcher;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.IoUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ResourceStore {

    /**
     * One manifest record: the absolute path of an extracted file and its SHA-1 digest.
     */
    private class ResourceFileEntry {
        public String filePath;
        public byte[] sha1Hash;

        /**
         * Reads the layout that writeTo produces: a modified-UTF-8 path followed by HASH_LENGTH
         * raw bytes.
         */
        public ResourceFileEntry(DataInputStream data) throws IOException {
                filePath = data.readUTF();
                sha1Hash = new byte[HASH_LENGTH];
                data.read(sha1Hash);
        }

        public ResourceFileEntry(File file) {
            filePath = file.getAbsolutePath();
            // Hashes the file's current contents at construction time, which is when writeManifest
            // builds its list.
            sha1Hash = computeHash();
        }

        /**
         * Returns null when readFileBytes yields null or SHA-1 is unavailable, and isIntact treats
         * null as a missing file.
         */
        private byte[] computeHash() {
            MessageDigest md;
            byte[] binhash = null;
            try {
                md = MessageDigest.getInstance("SHA-1");
                byte[] data = IoUtils.readFileBytes(filePath);
                if (data != null) {
                    md.update(data);
                    binhash = md.digest();
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            return binhash;
        }

        public void writeTo(DataOutputStream data) throws IOException {
            data.writeUTF(filePath);
            data.write(sha1Hash);
        }

        /**
         * Re-hashes the file on disk and compares it byte by byte with the stored digest, failing
         * at the first difference.
         */
        public boolean isIntact() {
            byte[] expected = computeHash();
            if (expected != null) {
                for (int i = 0; i < HASH_LENGTH; i++) {
                    if (expected[i] != sha1Hash[i]) {
                        BrivalixSDK.Log.verbose("File Damaged:" + filePath);
                        return false;
                    }
                }
                BrivalixSDK.Log.verbose("File OK:" + filePath);
                return true;
            } else {
                BrivalixSDK.Log.verbose("File Missing:" + filePath);
                return false;
            }
        }
    }

    private final static String RESOURCE_DIR = "resourceStore";
    private final static String MANIFEST_FILE = "resouceStoreManifest.bin";
    /**
     * A SHA-1 digest is 20 bytes long.
     */
    private final static int HASH_LENGTH = 20;

    // Set by getBasePath(); openResource relies on it having been called.
    private static String basePath;
    private static final int BUFFER_SIZE = 4096;

    /**
     * Returns null when the file cannot be opened, because the exception is swallowed. The caller
     * must close the returned stream.
     */
    public static InputStream openResource(String resourcePath) {
        FileInputStream fileInputStream = null;
        File file = null;
        try {
            file = new File(basePath + resourcePath);
            fileInputStream = new FileInputStream(file);
        } catch (Exception e) {
        }
        return fileInputStream;
    }

    public static String getBasePath() {
        if (basePath == null) {
            basePath = CacheLocation.getCacheDirPath() + RESOURCE_DIR + "/";
        }
        return basePath;
    }

    /**
     * Deletes depth-first, so each directory is already empty when its own delete runs.
     */
    private void deleteRecursive(File fileOrDirectory) {
        for (File child : fileOrDirectory.listFiles()) {
            if (child.isDirectory())
                deleteRecursive(child);
            else
                child.delete();
        }
        fileOrDirectory.delete();
    }

    /**
     * Canonical paths resolve ".." and symlinks. Adding the separator stops "/x/resourceStoreB"
     * from counting as inside "/x/resourceStore".
     */
    private static boolean isWithin(File baseDir, File f) throws IOException {
        String base = baseDir.getCanonicalPath();
        String target = f.getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * Directories that would resolve outside basePath, or whose paths cannot be resolved, are
     * silently not created.
     */
    private static void ensureDirectory(File basePath, String dir) {
        File newDir = new File(basePath, dir);
        try {
            if (!isWithin(basePath, newDir)) {
                return;
            }
        } catch (IOException e) {
            return;
        }
        if (!newDir.exists()) {
            newDir.mkdirs();
        }
    }

    /**
     * Only regular files get entries, so directories themselves are never hashed.
     */
    private void collectFiles(File startDir, List<ResourceFileEntry> fileList) {
        for (File child : startDir.listFiles()) {
            if (child.isDirectory()) {
                collectFiles(child, fileList);
            } else {
                fileList.add(new ResourceFileEntry(child));
            }
        }
    }

    /**
     * The read loop stops at -1, which ZipInputStream returns at the end of the current entry, so
     * exactly one entry is consumed.
     */
    private static void extractEntry(ZipInputStream zis, File baseDir, String entryname) throws IOException {
        int count;
        byte data[] = new byte[BUFFER_SIZE];
        File f = new File(baseDir, entryname);
        // The thrown IOException aborts the whole archive in extractArchive, which then returns
        // false without writing a manifest.
        if (!isWithin(baseDir, f)) {
            throw new IOException("Archive entry outside resource directory: " + entryname);
        }
        FileOutputStream fos = new FileOutputStream(f);
        BufferedOutputStream dest = new BufferedOutputStream(fos);
        while ((count = zis.read(data)) != -1) {
            dest.write(data, 0, count);
        }
        dest.close();
    }

    /**
     * Removing the old tree first ensures files dropped from the new archive do not linger.
     */
    private boolean reloadResources(String resourceUrl) {
        File oldDir = new File(CacheLocation.getCacheDirPath() + RESOURCE_DIR);
        if (oldDir.exists()) {
            deleteRecursive(oldDir);
        }

        return extractArchive(resourceUrl);
    }

    // Records a SHA-1 for every extracted file so later runs can detect damage.
    private void writeManifest() {
        List<ResourceFileEntry> entries = new ArrayList<ResourceFileEntry>();
        // The manifest lives beside the resource directory rather than inside it, so
        // deleteRecursive leaves it in place and it is overwritten here.
        File startDir = new File(CacheLocation.getCacheDirPath() + RESOURCE_DIR);
        collectFiles(startDir, entries);
        File f = new File(CacheLocation.getCacheDirPath() + MANIFEST_FILE);
        try {
            OutputStream dos = new FileOutputStream(f);
            DataOutputStream ds = new DataOutputStream(dos);
            // The count comes first so verifyManifest knows how many records to read.
            ds.writeInt(entries.size());
            for (ResourceFileEntry rfe : entries) {
                rfe.writeTo(ds);
            }
            dos.close();
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        }
    }

    private boolean extractArchive(String resourceUrl) {
        File baseDir = new File(CacheLocation.getCacheDirPath() + RESOURCE_DIR);
        baseDir.mkdirs();
        // When the download yields null, nothing is extracted and the method returns false.
        byte[] data = UrlFetcher.download(resourceUrl);
        if (data != null) {
            ByteArrayInputStream is = new ByteArrayInputStream(data);
            ZipInputStream zis;
            try {
                zis = new ZipInputStream(is);
                ZipEntry entry;
                while ((entry = zis.getNextEntry()) != null) {
                    String entryName = entry.getName();
                    if (entry.isDirectory()) {
                        ensureDirectory(baseDir, entryName);
                    } else {
                        String sep = String.valueOf(java.io.File.separatorChar);
                        // The parent folders are ensured before the file is written. For
                        // "img/ui/a.png" that means "img/ui".
                        int off = entryName.lastIndexOf(sep);
                        if (off != -1) {
                            String dir = entryName.substring(0, off);
                            ensureDirectory(baseDir, dir);
                        }
                        extractEntry(zis, baseDir, entryName);
                    }
                }
                zis.close();

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            // Runs only after every entry was extracted without an IOException.
            writeManifest();
            return true;
        }
        return false;
    }

    /**
     * Returns false when the manifest is missing, unreadable, truncated, or when any listed file
     * is missing or changed. A manifest with a count of 0 passes.
     */
    private boolean verifyManifest() {
        File f = new File(CacheLocation.getCacheDirPath() + MANIFEST_FILE);
        if (f.exists()) {
            List<ResourceFileEntry> entries = new ArrayList<ResourceFileEntry>();
            try (InputStream dis = new FileInputStream(f)) {
                DataInputStream ds = new DataInputStream(dis);
                int entryCount = ds.readInt();
                for (int i = 0; i < entryCount; i++) {
                    entries.add(new ResourceFileEntry(ds));
                }
            } catch (FileNotFoundException e) {
                return false;
            } catch (IOException e) {
                return false;
            }

            for (ResourceFileEntry rfe : entries) {
                if (!rfe.isIntact())
                    return false;
            }
        } else {
            return false;
        }
        return true;
    }

    public boolean ensureResources() {
        String resourceUrl = BrivalixSDK.GetCurrentConfiguration().getGlobalResourceUrl();
        File resourceStore = new File(CacheLocation.getCacheDirPath() + RESOURCE_DIR);
        if (resourceStore.exists()) {
            // The directory's modification time reflects when it was last populated, because
            // reloads delete it and create it again.
            long sdLast = resourceStore.lastModified();
            long apiLast = IoUtils.getLastModified(resourceUrl);
            // For example, a local time of 1000 and a remote time of 2000 trigger a reload.
            if (sdLast < apiLast) {
                BrivalixSDK.Log.debug("Resource out of date, updating");
                if (!reloadResources(resourceUrl)) {
                    return false;
                }
            } else {
                BrivalixSDK.Log.debug("Resource store up to date");
                if (!verifyManifest()) {
                    BrivalixSDK.Log.debug("Resource hash failed, reloading");
                    return reloadResources(resourceUrl);
                }
            }
        } else {
            BrivalixSDK.Log.debug("No Resource store, downloading");
            return extractArchive(resourceUrl);
        }
        // True means the store was already current and verified, or was refreshed successfully.
        return true;
    }

}
