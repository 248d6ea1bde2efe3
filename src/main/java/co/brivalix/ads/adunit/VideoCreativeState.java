/*
 * Ad-unit phase for standard video creatives. The constructor builds a video loader from the
 * host's player. begin clears the host render state, uses the loader as the scene texture, and
 * adds a skip button, an optional like button and a progress bar configured from the playlist's
 * VAST ad. onEvent gives each item the same loader and puts its texture on the sphere scene's
 * material, and end clears the render state again.
 */
package co.brivalix.ads.adunit;

import co.brivalix.ads.AdPlaylist;
import co.brivalix.ads.AdUnit;
import co.brivalix.ads.AdVideoPlayer;
import co.brivalix.ads.adunit.items.VastAdItem;
import co.brivalix.events.VastLookup;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.render.scene.RenderState;
import co.brivalix.sdk.scene.ScenePassMaterial;
import co.brivalix.sdk.scene.SphereScene;
import co.brivalix.sdk.render.scene.VideoLoader;
import co.brivalix.sdk.overlay.LikeButton;
import co.brivalix.sdk.overlay.ProgressBar;
import co.brivalix.sdk.overlay.SkipButton;
import co.brivalix.vast.extensions.SkipButtonEvent;
import math.Vector4;

public class VideoCreativeState extends AdUnitState {
    /**
     * Size factor passed to both overlay buttons.
     */
    private static final float buttonScale = 2.5f;
    private AdPlaylist playlist;
    private AdVideoPlayer player;
    private VideoLoader videoLoader;
    @Override
    public void begin() {
        BrivalixSDK.Log.info("VideoCreativeState::Begin()");
        RenderState renderState = host.getRenderState();
        
        renderState.clear();
        host.setSceneTexture(videoLoader);
        try {
            // The skip button is added whatever this lookup returns, while the like button below
            // is added only when its lookup is non-null.
            SkipButtonEvent skipButton = (SkipButtonEvent) VastLookup.lookup(playlist.getVastAd(), "SkipButton");
            SkipButtonEvent likeButton =  (SkipButtonEvent) VastLookup.lookup(playlist.getVastAd(), "LikeButton");
            renderState.add(new SkipButton(host, playlist, host.getScene(), skipButton, buttonScale));
            if (likeButton != null)
            {
                renderState.add(new LikeButton(host, playlist, host.getScene(), likeButton, buttonScale));
            }
            Vector4 base = new Vector4(0.65f, 0.65f, 0.65f, 0.5f);
            Vector4 flash = new Vector4(0.9f, 0.15f, 0.15f, 1f);
            renderState.add(new ProgressBar(host, host.getScene(), 8, base, flash));
        } catch (Throwable e) {
            // A throw skips every widget not yet added, and the state carries on with whatever
            // overlay was built.
            e.printStackTrace();
        }

        
    }
    @Override
    public void onEvent(VastAdItem adItem) {
        adItem.loader = videoLoader;
        // Without a SphereScene node, or when its renderer is null, the texture update is skipped.
        SphereScene sphereScene = scene.findNode(SphereScene.class);
        if (sphereScene != null) {
            ScenePassMaterial sceneMat = (ScenePassMaterial) sphereScene.getRenderer();
            if (sceneMat != null) {
                sceneMat.setTexture(adItem.getTexture());
            }
        }
    }

    @Override
    public void end() {
        BrivalixSDK.Log.info("VideoCreativeState::End()");
        host.getRenderState().clear();
    }
    public VideoCreativeState(AdUnit adUnit) {
        super(adUnit);
        this.playlist = host.getPlaylist();
        player = host.getVideoPlayer();
        // Requires a video player; a null one throws here.
        videoLoader = new VideoLoader(player.mediaPlayer, true);
    }
    @Override
    public void pause()
    {
    	if (videoLoader != null)
    	{
    		videoLoader.pause();
    	}
    }
}
