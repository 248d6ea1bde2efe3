/*
 * Pairs a list of ads with the scene file loaded for them, both fixed at construction.
 */
package co.brivalix.ads;

import co.brivalix.sdk.scene2.SceneFile;
import co.brivalix.vast.VastAd;

import java.util.List;

public class PreloadedAdPackage {
    public final List<VastAd> ads;
    public final SceneFile sceneCache;

    public PreloadedAdPackage(List<VastAd> ads, SceneFile cache) {
        this.ads = ads;
        this.sceneCache = cache;
    }
}
