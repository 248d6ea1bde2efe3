package co.brivalix.ads.adunit.items;

/**
 * One creative of the ad unit's playlist: a video (VastAdItem) or a web creative (AdItemWrapper).
 */
public abstract class AdItem {

    /**
     * Starts loading the creative's content ahead of playback.
     */
    public abstract void preload();

    /**
     * @return how much of the creative is loaded, from 0 to 1
     */
    public abstract float getBufferProgress();
}
