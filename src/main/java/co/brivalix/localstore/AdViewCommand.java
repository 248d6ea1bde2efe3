package co.brivalix.localstore;

import co.brivalix.sdkthread.SDKThreadCommand;

import java.io.InputStream;

public class AdViewCommand implements SDKThreadCommand {
	private InputStream responseStream;
	private String responsePlacementId;
	private final LocalAdCache cache;
	private String viewedPlacementId;
	private Long viewedCachedAt;
	
	public AdViewCommand(LocalAdCache cache) {
		this.cache = cache;
	}
	
	public LocalAdCache getCache() {
		return cache;
	}
	
	public void setAdFile(String placementId, InputStream stream) {
		this.responsePlacementId = placementId;
		this.responseStream = stream;
	}
	
	public void setAdEntry(String placementId, Long cachedAt) {
		this.viewedPlacementId = placementId;
		this.viewedCachedAt = cachedAt;
	}

	/**
	 * Each step can be skipped. The response is stored only when both a placement id and a
	 * stream were set, and the entry is removed only when a viewed placement id was set.
	 */
	@Override
	public void run() {
		if(responseStream != null && responsePlacementId != null) {
			cache.store(responsePlacementId, responseStream);
		}
		if(viewedPlacementId != null) {
			cache.removeEntry(viewedPlacementId, viewedCachedAt);
		}
	}
}
