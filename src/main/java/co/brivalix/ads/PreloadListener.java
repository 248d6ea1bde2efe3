package co.brivalix.ads;

/**
 * Callback for when a background ad request completes.
 */
public interface PreloadListener {
    /**
     * Raised when the preload completes
     * @param request
     */
    public void OnPreloadAdFinished(BackgroundAdRequest request);
}
