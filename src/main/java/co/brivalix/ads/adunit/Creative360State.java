/*
 * Ad-unit phase for 360 video creatives. begin adds a Video360Scene and a ControlsScene to the
 * host scene, sets a pre-card or splash texture, and hooks the video start so that every other
 * scene node is hidden. update polls the media player and, in the last three seconds, fades out
 * the overlay and controls, shows all nodes again and preloads the next playlist item, once.
 * setVastItem has to be called before begin.
 */
package co.brivalix.ads.adunit;

import co.brivalix.ads.AdPlaylist;
import co.brivalix.ads.AdUnit;
import co.brivalix.ads.AdVideoPlayer;
import co.brivalix.ads.adunit.items.AdItem;
import co.brivalix.ads.adunit.items.AdItemWrapper;
import co.brivalix.ads.adunit.items.VastAdItem;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render.SceneNode;
import co.brivalix.sdk.render.Texture;
import co.brivalix.sdk.scene.Video360Scene;
import co.brivalix.sdk.render.scene.VideoLoader;
import co.brivalix.vast.extensions.SphericalPreCard;

import java.util.ArrayList;
import java.util.List;

public class Creative360State extends AdUnitState {
	private Video360Scene overlay;
    private VideoLoader loader;
    /**
     * Set by advanceToNext so that the hand-over in update runs only once per state.
     */
    private boolean started;
	private ControlsScene controls;
	private VastAdItem vastItem;
    
	@Override
	public void begin() {
		BrivalixSDK.Log.info("Creative360State::Begin()");
		try {
			Scene scene = host.getScene();
			overlay = new Video360Scene(host);
			controls = new ControlsScene(host);
			
			scene.addNode(overlay);
			
			scene.addNode(controls);

			// The overlay and controls are excluded, so the start listener hides only the other
			// scene nodes.
			List<SceneNode> excluded = new ArrayList<SceneNode>();
			excluded.add(overlay);
			excluded.add(controls);
			
			overlay.onStart.addListener(new SceneRestoreListener(this, scene, excluded));
			overlay.onEnd.addListener(new NoopListener(this));

            // setVastItem must run before begin, otherwise vastItem is null and the throw is
            // swallowed by the catch below.
            SphericalPreCard preCard = (SphericalPreCard) vastItem.ad.findElement(SphericalPreCard.ELEMENT_NAME);
            // A missing pre-card element, or one without an image, falls back to the bundled
            // splash texture.
            Texture preCardTexture = preCard != null ? preCard.getImage() : null;

            if (preCardTexture == null)
            {
                preCardTexture = Texture.loadFromFile(BrivalixSDK.GetAdContext(), "BrivalixSplash.png");
            }

            host.setSceneTexture(preCardTexture);
			
			// The overlay samples the video loader created in the constructor.
			overlay.setTexture(loader);


		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Sets visible on every scene node except those in exclude, compared with List.contains; a
	 * null exclude applies to all nodes.
	 */
	final void setEnabledExcept(Scene scene, List<SceneNode> exclude, boolean enabled) {
		if (exclude == null) {
			for (SceneNode n : scene.nodes) {
				n.visible = enabled;	
			}		
		} else {
			for (SceneNode n : scene.nodes) {
				if (!exclude.contains(n)) {
					n.visible = enabled;
				}	
			}	
		}	
	}


	private void advanceToNext() {
		started = true;
		overlay.beginFadeOut();
		
		Scene scene = host.getScene();
		// A null exclude shows every node again, including those hidden when the video started.
		setEnabledExcept(scene, null, true);
		if (controls != null) {
			controls.fadeOut();
		}
		
		AdPlaylist playlist = host.getPlaylist();
		int i = playlist.getIndex();
		// A null next item, or one that is not an AdItemWrapper, is not preloaded.
		AdItem item = playlist.getItem(i + 1);
		if (item != null && (item instanceof AdItemWrapper)) {
			((AdItemWrapper)item).preload();
		}
	}
	@Override
	public void update(float dt) {
		if (!started) {
			AdVideoPlayer player = host.getVideoPlayer();
			if (player != null) {
				if (player.mediaPlayer.isPlaying())
				{
		        	// For example, duration 30000 and position 27500 leave 2500, which passes the
		        	// check below.
		        	int remaining = player.mediaPlayer.getDuration() - player.mediaPlayer.getCurrentPosition();
					// Hand over to the next item during the last three seconds of the video.
					if (remaining <= 3000) {
						advanceToNext();
					}
				}
				
			}
		}
	}
	@Override
	public void onEvent(VastAdItem adItem) {
		// Each item shares this state's loader before its texture is put on the overlay.
		adItem.loader = loader;
		overlay.setTexture(adItem.getTexture());
	}

	@Override
	public void end() {
		BrivalixSDK.Log.info("Creative360State::End()");
	}
	
	public void setVastItem(VastAdItem adItem) {
		vastItem = adItem;
	}
	/**
	 * If the video player or its media player is missing, loader stays null and pause will throw.
	 */
	public Creative360State(AdUnit adUnit) {
		super(adUnit);
		started = false;
		try {
			loader = new VideoLoader(host.getVideoPlayer().mediaPlayer, false);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	@Override
	public void pause()
	{
		loader.pause();
	}

}
