package co.brivalix.localstore;

import co.brivalix.sdkthread.SDKThreadCommand;

import java.io.InputStream;

public class AdViewCommand implements SDKThreadCommand {
	private InputStream adStream;
	private String adFileName;
	private final LocalAdCache cache;
	private String adId;
	private Long adTimestamp;
	
	public AdViewCommand(LocalAdCache cache) {
		this.cache = cache;
	}
	
	public LocalAdCache getCache() {
		return cache;
	}
	
	public void setAdFile(String fileName, InputStream stream) {
		this.adFileName = fileName;
		this.adStream = stream;
	}
	
	public void setAdEntry(String id, Long timestamp) {
		this.adId = id;
		this.adTimestamp = timestamp;
	}

	/**
	 * Each step can be skipped. The file is stored only when both a name and a stream were set,
	 * and the entry is removed only when an id was set.
	 */
	@Override
	public void run() {
		if(adStream != null && adFileName != null) {
			cache.store(adFileName, adStream);
		}
		if(adId != null) {
			cache.removeEntry(adId, adTimestamp);
		}
	}
}
