package co.brivalix.ads.adunit.items;

import co.brivalix.sdk.render.Texture;
import co.brivalix.sdk.render.scene.VideoLoader;
import co.brivalix.sdk.stream.StreamSource;
import co.brivalix.sdk.stream.StreamSourceFactory;
import co.brivalix.vast.VastAd;
import co.brivalix.vast.creative.VastInlineAd;
import co.brivalix.vast.extensions.SphericalPreCard;

/**
 * A linear video creative. Its media is streamed through the local proxy, or read from the video
 * cache, as soon as the item is preloaded.
 */
public class VastAdItem extends AdItem {
    public final VastInlineAd creative;
    // The ad the creative belongs to, where its extensions are looked up.
    public final VastAd ad;
    public final StreamSource media;
    // The texture the video is drawn into, bound by the stage that shows the item.
    public VideoLoader loader;

    public VastAdItem(VastAd ad, VastInlineAd creative) {
        this.creative = creative;
        this.ad = ad;
        // The stream source is created here, but fetching begins only in preload.
        this.media = StreamSourceFactory.create(creative.mediaUrl, ad.getContext());
    }

    @Override
    public void preload() {
        media.start();
    }

    @Override
    public float getBufferProgress() {
        // getBufferPercent runs from 0 to 100, e.g. 45 becomes 0.45, matching AdItem's range of 0
        // to 1.
        return media.getBufferPercent() / 100f;
    }

    /**
     * A creative that comes with a spherical pre-card is a 360 video.
     */
    public boolean is360() {
        return ad.findElement(SphericalPreCard.ELEMENT_NAME) != null;
    }

    /**
     * Returns the loader itself as the texture. It is null until a stage sets it.
     */
    public Texture getTexture() {
        return loader;
    }
}
