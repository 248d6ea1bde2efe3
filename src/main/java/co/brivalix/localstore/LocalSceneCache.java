/*
 * Keeps downloaded scene files in a cache directory and reuses a copy when it is at least as new
 * as the remote one. loadScene compares timestamps and tries the cached file. Otherwise it
 * downloads the whole body into memory, parses it and writes the bytes to disk. requireCached
 * fails instead of downloading. Reads and writes are gated on external storage state, separately
 * from where the directory itself lives.
 */
package co.brivalix.localstore;

import android.os.Environment;
import android.util.Log;

import co.brivalix.sdk.IoUtils;
import co.brivalix.sdk.scene2.SceneFile;
import co.brivalix.vast.VASTException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class LocalSceneCache {

	public static final int MAX_SCENE_BYTES = 25 * 1024 * 1024; // 25 MB
	public static final String CACHE_DIR_NAME = "/cache/";
	
	private File cacheDir;

	public LocalSceneCache() {
        // Created eagerly; later reads recheck that the directory exists before touching it.
        String cacheDirPath = CacheLocation.getCacheDir().getAbsolutePath() + CACHE_DIR_NAME;
        this.cacheDir = new File(cacheDirPath);	
        if(!cacheDir.exists()) {
            cacheDir.mkdirs();
        }	
	}
	
	private void writeFile(String fileName, byte data[]) {
		// Needs fully mounted storage; on read-only media the write silently does nothing.
		if(this.isStorageMounted()) {
			File sceneFile = new File(cacheDir.getAbsolutePath() + "/" + fileName);
			if(sceneFile.exists()){
				sceneFile.delete();
			}
			try {
				sceneFile.createNewFile();
	    		FileOutputStream fileOutputStream;
				fileOutputStream = new FileOutputStream(sceneFile);
	    		fileOutputStream.write(data);
	    		fileOutputStream.close();
			} catch (IOException e) {} // a failed cache write is ignored
		}
	}

	private boolean isStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	private boolean isStorageReadable() {
	    String state = Environment.getExternalStorageState();
	    return Environment.MEDIA_MOUNTED.equals(state) ||
	        Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}
	
	private byte[] download(String url) throws VASTException {
       
		ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
 
        // The full body is collected in memory. Both a malformed URL and any read error become a
        // VASTException.
        try (BufferedInputStream in = new BufferedInputStream(new URL(url).openStream())) {
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                byteOutStream.write(buffer, 0, n);
            }
        } catch (MalformedURLException e) {
			throw new VASTException("Could not load scene file", e);
        } catch (IOException e) {
			throw new VASTException("Could not load scene file", e);
        }
        
        return byteOutStream.toByteArray();
	}

	public SceneFile loadScene(String fileName, String sceneUrl) throws VASTException {
				
        Log.i("Cache", "Load scene:" + fileName);
        Log.i("Cache", "from:" + sceneUrl);
		if(this.isCached(fileName)) {
	    	long modified = IoUtils.getLastModified(sceneUrl);
	    	long cachedModified = this.getLastModified(fileName);
	    	
	    	// The cache wins on equal times, for example cached 500 and remote 500. An older copy
	    	// such as 400 falls through to download.
	    	if(cachedModified >= modified) {
		        Log.i("Cache", "Attempting load from cache");
	    		SceneFile scene = loadFromCache(fileName);
	    		// A null scene means the cached file could not be read, so the code falls back to
	    		// downloading.
	    		if(scene != null) {
	    			return scene;
	    		}
		    }
		}
		
        Log.i("Cache", "Downloading from internet");
		byte[] sceneBytes = this.download(sceneUrl);
    	SceneFile scene = SceneFile.parseBytes(sceneBytes);
    	// The file is written after parsing, so bytes that fail to parse are not cached.
    	this.writeFile(fileName, sceneBytes);
        
    	return scene;
	}

	public boolean isCached(String filename) {
		// Returns false, not an error, when storage is unmounted or the directory is gone, which
		// sends loadScene to the network.
		if(this.isStorageReadable() && cacheDir != null && cacheDir.exists()) {
			File sceneFile = new File(cacheDir.getAbsolutePath() + "/" + filename);
            return sceneFile.exists();
        }
		return false;
	}

	public long getLastModified(String filename) {
		// -1 signals that there is no readable cached file.
		long modified = -1;
		if(this.isStorageReadable() && cacheDir != null && cacheDir.exists()) {
			File sceneFile = new File(cacheDir.getAbsolutePath() + "/" + filename);
			if(sceneFile.exists()){
				modified = sceneFile.lastModified();
			}
		}
		
		return modified;
	}

	public SceneFile loadFromCache(String fileName) throws VASTException {
		SceneFile scene = null;
    	if(this.isCached(fileName)) {
			String absFileName = cacheDir.getAbsolutePath() + "/" + fileName;
    		File cacheFile = new File(absFileName);
			// File open and read errors become a null result rather than an exception.
			try (FileInputStream inst = new FileInputStream(cacheFile)) {
	            scene = SceneFile.parse(inst);
			} catch (FileNotFoundException e) {
			} catch (IOException e) { }
		}

		return scene;
	}
	
	public SceneFile requireCached(String fileName) throws VASTException {
		SceneFile scene = null;
    	// loadFromCache checks isCached again. A null result from either path ends in the
    	// exception below.
    	if(this.isCached(fileName)) {
	        Log.i("Cache", "Attempting load from cache");
			scene = loadFromCache(fileName);
    	}
    	if(scene != null) {
    		return scene;
		}
		
    	// Thrown with no cause, so the caller cannot tell a missing file from an unreadable one.
    	throw new VASTException("Could not load from cache", null);
	}



}
