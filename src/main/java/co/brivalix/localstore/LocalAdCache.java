/*
 * Caches VAST responses on disk, one file per stored ad, plus a JSON manifest, cm.json, of
 * PlacementEntry records. The manifest is loaded once at construction and kept in memory. Each
 * change is saved by writing a temp file and renaming it over the old one. Lookups and stores
 * first evict entries that are past the configured validity window or whose file is gone. Every
 * public method holds one lock object.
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
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class LocalAdCache {

    public static final String MANIFEST_FILE_NAME = "cm.json";
    public static final String ADCACHE_DIR_NAME = "/adcache/";
	private final Object lock = new Object();
	/**
	 * Read from the current SDK configuration when the cache is built, so a configuration must
	 * exist by then; later changes are not picked up.
	 */
	private final long maxAgeMillis = BrivalixSDK.GetCurrentConfiguration().getCachedAdsValidForMs();
	
    private List<PlacementEntry> manifest;
    private final String cacheDir;
    
    public LocalAdCache(){
    	this.cacheDir = CacheLocation.getCacheDirPath() + ADCACHE_DIR_NAME;
        File dir = new File(this.cacheDir);	
        if(!dir.exists()) {
            dir.mkdirs();
        }	

		this.manifest  = this.loadManifest();
	}
    
    private List<PlacementEntry> loadManifest() {
		List<PlacementEntry> entries = new ArrayList<PlacementEntry>();
		File manifestFile = new File(this.cacheDir + MANIFEST_FILE_NAME);
		if(manifestFile.exists()) {
			try (FileInputStream fstream = new FileInputStream(manifestFile)) {
	    		JsonReader reader = new JsonReader(new BufferedReader(new InputStreamReader(fstream)));
	    		reader.beginObject();
	    		while(reader.hasNext()) {
	    			String name = reader.nextName();
	    			switch(name){
	    			case "Manifest":
	    				reader.beginArray();
	    				while(reader.hasNext()) {
	    					PlacementEntry entry = new PlacementEntry(reader);
	    					entries.add(entry);
	    				}
	    				reader.endArray();
	    				break;
	    			default:
	    				reader.skipValue();
	    			}
	    		}
	    		reader.endObject();
	    		reader.close();
			} 
			catch (FileNotFoundException e) {
				return entries;
			} 
			catch (IOException e) {
				// Entries parsed before the failure are kept, but this early return skips the sort
				// below.
				return entries;
			}
			// Sorted by PlacementEntry's own ordering, so findEntry returns the first match in
			// this order.
			Collections.sort(entries);
		}
		
		return entries;
	}

    private void removeExpired(long cutoffTime) {
    	Iterator<PlacementEntry> entryIter = this.manifest.iterator(); 
    	while(entryIter.hasNext()) {
    		PlacementEntry entry = entryIter.next();
    		if(!isFresh(entry, cutoffTime)) {
    			this.deleteFile(entry);
    			entryIter.remove();
    		}
    	}
    	// The manifest is rewritten even when nothing was removed, so every lookup also writes
    	// cm.json.
    	this.writeManifest(manifest);
    }

	private void writeManifest(List<PlacementEntry> manifest) {
		// Writing to a temp file first means a failure partway through leaves the previous cm.json
		// in place.
		File tempFile = new File(cacheDir + MANIFEST_FILE_NAME + ".tmp");
    	
    	BrivalixSDK.Log.info("Writing manifest: " + tempFile.getAbsolutePath());
    	
    	if(tempFile.exists()) {
    		tempFile.delete();
    	}

    	try (FileOutputStream fstream = new FileOutputStream(tempFile)) {
    		JsonWriter writer = new JsonWriter(new OutputStreamWriter(fstream));
			writer.beginObject();
			writer.name("Manifest");
			writer.beginArray();

	    	for(PlacementEntry entry : manifest) {
		    	entry.toJson(writer);
			}
	    	writer.endArray();
			writer.endObject();
			writer.close();
		} catch (FileNotFoundException e) {
			// On failure the partial temp file is removed, cm.json keeps its previous content, and
			// this.manifest is not reassigned.
			BrivalixSDK.HandleError(new SDKException("Error writing adcache manifest", e), false);
			if(tempFile.exists()) {
				tempFile.delete();
			}
			return;
		} catch (IOException e) {
			BrivalixSDK.HandleError(new SDKException("Error writing adcache manifest", e), false);
			if(tempFile.exists()) {
				tempFile.delete();
			}
			return;
		}
    	
    	File oldManifest = new File(this.cacheDir + MANIFEST_FILE_NAME);
    	if(oldManifest.exists()){
    		oldManifest.delete();
    	}

    	// If the rename fails, the in-memory list is emptied to match a disk with no cm.json, and
    	// the error is reported.
    	if(tempFile.renameTo(oldManifest)) {
    		this.manifest = manifest;
    	}
    	else {
    		this.manifest = new ArrayList<PlacementEntry>();
    		BrivalixSDK.HandleError(new SDKException("Error writing adcache manifest"), false);
    	}
	}

	private boolean isFresh(PlacementEntry entry, long cutoffTime) {
		File file = new File(this.cacheDir + entry.fileName);
		boolean exists = file.exists();
		// An entry is fresh only if its file exists and it was created strictly after the cutoff.
		// For example, maxAge 1000 and now 5000 give cutoff 4000, so an entry at 4000 is evicted
		// and one at 4001 is kept.
		return exists && (entry.createdTimestamp > cutoffTime);
	}

	private long cutoffTime() {
		long now = new Date().getTime();
		return now - this.maxAgeMillis;
	}

	private PlacementEntry findEntry(String placementId, Long timeCreated) {
		PlacementEntry foundEntry = null;
		
		// Evicts before searching so that no expired or file-less entry can be returned.
		evictExpired();
		for(PlacementEntry entry : this.manifest){
			boolean tMatches;
			// A null time matches any creation time, so the first entry for the placement in
			// manifest order wins.
			if(timeCreated == null){
				tMatches = true;
			}
			else{
				tMatches = (timeCreated.longValue() == entry.createdTimestamp);
			}
			
			if(entry.placementId.equals(placementId) && tMatches){
				foundEntry = entry;
				break;
			}
		}
		
		return foundEntry;
	}
	
	private String computeKey(String placementId, Long timestamp){
		String key = null;
		
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("SHA");
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		
		// The key hashes the placement ID joined to the decimal timestamp; for example, "p1" and
		// 42 hash the string "p142". The same placement stored at different milliseconds therefore
		// gets different names.
		byte[] hash = digest.digest((placementId + timestamp.toString()).getBytes());
		
		// URL-safe Base64 avoids '/' and '+', which keeps the key usable as a file name.
		key = Base64.encodeToString(hash, Base64.URL_SAFE);
		return key;
	}
	
	private void evictExpired(){
		this.removeExpired(this.cutoffTime());
	}
	
	private void deleteFile(PlacementEntry entry) {
		File file = new File(this.cacheDir + entry.fileName);
		if(file.exists()){
			file.delete();
		}
	}

	/**
	 * Gets the cached ad for the given placement. Expired entries are
	 * evicted first, so an expired ad yields null.
	 * 
	 * @param placementId ID of the placement
	 * @return The cached PlacementEntry for the given placementId, or null
	 * if it does not exist or has expired.
	 */
	public PlacementEntry getEntry(String placementId) {
		synchronized(this.lock) {
			return this.findEntry(placementId, null);
		}
	}
	
	/**
	 * Deletes the given entry both from the cache manifest and the filesystem
	 * @param entry the entry to delete
	 */
	public void deleteEntry(PlacementEntry entry) {
		synchronized(this.lock) {
			BrivalixSDK.Log.info("Deleting cached VASTResponse for Placement: " + entry.placementId);
			deleteFile(entry);
			// Removes the first manifest element equal to entry, then saves the list.
			this.manifest.remove(entry);
			writeManifest(this.manifest);
		}
	}
	
	/**
	 * Adds the content of the given stream to the cache. The current time
	 * is used as the entry's creation time, so this should be called right
	 * after the VAST response is received.
	 * 
	 * @param placementId ID of the given placement
	 * @param vastInputStream the input stream of the VAST response
	 */
	public void store(String placementId, InputStream vastInputStream) {
		synchronized(this.lock) {
			// Taken once so the hash key and the entry share the same creation time.
			Long timestamp = (new Date()).getTime();
			String key = computeKey(placementId, timestamp);
    		final PlacementEntry entry = new PlacementEntry(key, placementId, timestamp);
        	FileOutputStream out = null;
        	// The response is copied into key.tmp and renamed to key only after a full copy, so a
        	// failed copy never leaves a half-written file under the entry's name.
        	File tempFile = new File(this.cacheDir + key + ".tmp"); 

        	BrivalixSDK.Log.info("Writing VAST response to: " + tempFile.getAbsolutePath());

        	try {
        		out = new FileOutputStream(tempFile);
	            byte[] buffer = new byte[1024];
	            int bytesRead;
	            while((bytesRead = vastInputStream.read(buffer)) > 0) {
	            	out.write(buffer, 0, bytesRead);
            	}
			} 
        	catch (FileNotFoundException e) {
        		BrivalixSDK.HandleError(new SDKException("Could not write VAST response cache", e), false);
        		// A failed copy returns before the entry is added, so the manifest never lists it.
        		return;
			} 
        	catch (IOException e) {
				BrivalixSDK.HandleError(new SDKException("Could not write VAST response cache", e), false);
				return;
			}
        	finally {
	        	try {
					if(out != null){
						out.close();
					}
				}
				catch (IOException e) { } // Could not close stream
            }
        	File realFile = new File(this.cacheDir + key);
        	if(realFile.exists()){
        		realFile.delete();
        	}
        	tempFile.renameTo(realFile);
        	
        	this.manifest.add(entry);
        	// The manifest write inside evictExpired is what saves the new entry to cm.json. If
        	// the rename failed, the missing file makes the new entry count as expired, and it is
        	// dropped at once.
        	this.evictExpired();
		}
	}

	/**
	 * Removes a PlacementEntry from the manifest and deletes the associated VAST response
	 * file if the entry is found.
	 * @param placementId ID of the placement
	 * @param timeCreated specific entry to remove (differentiates between multiple ads for the same placement)
	 */
	public void removeEntry(String placementId, Long timeCreated) {
		synchronized(this.lock) {
			// findEntry evicts first, so an expired entry is logged as non-existent here.
			PlacementEntry oldEntry = this.findEntry(placementId, timeCreated);
			if(oldEntry != null){
				// deleteEntry takes the same lock again; Java monitors are reentrant, so this does
				// not block.
				this.deleteEntry(oldEntry);
			}
			else {
				BrivalixSDK.Log.info("Attempted to delete non-existent AdCacheEntry for: " + placementId);
			}
		}
	}

	public InputStream openEntry(PlacementEntry entry) throws IOException {
		synchronized(this.lock) {
			// The lock covers only opening the file. The caller owns the stream and must close it,
			// and a missing file throws FileNotFoundException.
			return new FileInputStream(this.cacheDir + entry.fileName);
		}
	}

}
