package co.brivalix.ads;

import co.brivalix.ads.adunit.items.AdItem;
import co.brivalix.ads.adunit.items.AdItemWrapper;
import co.brivalix.ads.adunit.items.VastAdItem;
import co.brivalix.events.EventType;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.vast.VastAd;
import co.brivalix.vast.extensions.SkipButtonEvent;
import co.brivalix.vast.extensions.TrackingEvent;

import java.io.IOException;
import java.util.List;

/**
 * Responsible for playing back all AdItems
 */
public class AdPlaylist {

	private AdItem currentItem;
	VastAd vastAd;
    private CreativePreloader itemSource;
    /**
     * Position in items; it only grows, in onMediaComplete.
     */
    private int index;
    
    /**
     * The event to track for billability
     */
    private TrackingEvent billableEvent;
    
    /* -1 when not skippable,
     * otherwise the offset in milliseconds
     */
    private int skipOffset = -1;
    private List<AdItem> items;
    private AdTiming playbackState;
    AdUnit adUnit;

    public AdPlaylist(AdUnit adUnit, CreativePreloader itemSource) {
        super();

        this.adUnit = adUnit;

        this.itemSource = itemSource;
        
        this.playbackState = new AdTiming();
		adUnit.eventBus.addListener(EventType.OnMediaComplete, new MediaCompleteListener(this));
		adUnit.eventBus.addListener(EventType.OnMediaStarted, new MediaStartedListener(this));
		adUnit.eventBus.addListener(EventType.PlayheadMoved, new PlayheadMovedListener(this));
		adUnit.eventBus.addListener(EventType.SkipButtonShown, new SkipButtonShownListener(this));
		adUnit.eventBus.addListener(EventType.LikeButtonShown, new LikeButtonShownListener(this));
		adUnit.eventBus.addListener(EventType.SkipButtonPressed, new SkipButtonPressedListener(this));
		adUnit.eventBus.addListener(EventType.LikeButtonPressed, new LikeClickListener(this));
		adUnit.eventBus.addListener(EventType.EndcardShown, new EndcardShownListener(this));
		adUnit.eventBus.addListener(EventType.EndcardClosed, new EndcardClosedListener(this));
		adUnit.eventBus.addListener(EventType.NextCreative, new NextCreativeListener(this));
		adUnit.eventBus.addListener(EventType.EndcardDownloadNow, new EndcardDownloadNowListener(this));
		adUnit.eventBus.addListener(EventType.EndcardDownloadLater, new EndcardDownloadLaterListener(this));
		adUnit.eventBus.addListener(EventType.EndcardExitButton, new EndcardExitListener(this));

        // The creatives are fetched once here and never refreshed.
        this.items = this.itemSource.getCreatives();
	}

    /**
     * Tracks the named event on the current creative, or on the previous one if the current item is not a VAST item
     * @param eventName
     */
    void dispatchEvent(String eventName) {
    	if (this.currentItem instanceof VastAdItem) {
            VastAdItem vastItem = (VastAdItem) this.currentItem;
            AdContext context = vastItem.creative.ad.ad.getContext();
            vastItem.creative.fireEvent(eventName, this.playbackState, context);
        } else if (index > 0) {
            AdItem item = this.items.get(index-1);

            if (item instanceof VastAdItem) {
                VastAdItem vastItem = (VastAdItem) item;
                AdContext context = vastItem.creative.ad.ad.getContext();
                vastItem.creative.fireEvent(eventName, this.playbackState, context);
            }
        }
    }

	/**
	 * May return a null value
	 *
	 * @return the creative
	 */
    public AdItem getItem(int index) {
		if (index >= 0 && index < items.size()) {
            return items.get(index);
		} else {
			return null;
		}
	}

	/**
	 * @return the playbackState
	 */
	public AdTiming getPlaybackState() {
		return playbackState;
	}

    /**
     * @param item
     */
    public void setCurrentItem(AdItem item) {
        this.currentItem = item;

        if (this.currentItem instanceof VastAdItem) {
            // vastAd keeps the last VAST ad when a non-VAST item becomes current.
            this.vastAd = ((VastAdItem) this.currentItem).creative.ad.ad;
        }

        // May be queued rather than fired right away, so listeners can see the change in a later
        // frame.
        adUnit.eventBus.fireOrQueue(EventType.MediaChanged, new Object[]{item}, true);
    }

    /**
	 * @return the vastAd
	 */
	public VastAd getVastAd() {
		return vastAd;
	}

	/**
	 * Called when the media has started playing, it will pull it from the AdItem
	 *
	 * @param length
	 */
	public void onMediaStarted(int length) {
		BrivalixSDK.Log.info("OnMediaStarted(" + length + ")");

		// The playback state should be updated first
		this.playbackState.durationMs = length;
		this.playbackState.offsetMs = 0;

		if (this.currentItem instanceof VastAdItem) {
			VastAdItem vastAdItem = (VastAdItem) this.currentItem;
            this.playbackState.label = vastAdItem.creative.id;

            vastAdItem.creative.ad.ad.addTiming(this.playbackState);

			AdContext context = vastAdItem.creative.ad.ad.getContext();
			vastAdItem.creative.fireEvent("creativeView", this.playbackState, context);
			vastAdItem.creative.fireEvent("start", this.playbackState, context);
            
            // Additional setup
            this.billableEvent = (TrackingEvent) vastAdItem.creative.ad.ad.findElement("BillableEvent");
            SkipButtonEvent skipButton = (SkipButtonEvent) vastAdItem.creative.ad.ad.findElement("SkipButton");
            
            if (skipButton == null) {
            	if (vastAdItem.creative.hasSkipOffset) {
            		this.skipOffset = vastAdItem.creative.skipOffset;
            	} else {
            		this.skipOffset = -1;
            	}

            } else {
            	// A SkipButton element overrides the creative's own skip setting; for example, 2.5
            	// s becomes 2500 ms.
            	this.skipOffset = (int) (skipButton.offset * 1000);
            }
		}
	}	
	
	/**
	 * @return the item at the current index
	 */
	public AdItem getCurrentItem() {
		// Throws when items is empty; getItem returns null instead.
		return items.get(index);
	}

	/**
	 * Called as the media playhead moves
	 *
	 * @param milliseconds
	 */
	public void onPlayheadMoved(int milliseconds) {
		this.playbackState.offsetMs = milliseconds;
		
		if (this.currentItem instanceof VastAdItem) {
			VastAdItem vastAdItem = (VastAdItem) this.currentItem;
			AdContext context = vastAdItem.creative.ad.ad.getContext();
			// The timing is removed before the playhead is tracked.
			vastAdItem.creative.ad.ad.removeTiming(this.playbackState);
			vastAdItem.creative.trackPlayhead(this.playbackState, context);
		}

		if (this.billableEvent != null) {
			this.billableEvent.trackProgress(this.playbackState);
		}
	}

	/**
	 * This is the current index in the playlist
	 *
	 * @return
	 */
	public int getIndex() {
		return index;
	}

	public int getItemCount() {
		return items.size();
	}

	/**
	 * 
	 * Starts management of the playlist
	 * 
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public void start() throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException {
        index = 0;

        // Setup the current item ready to go
		setCurrentItem(items.get(index));
	}

	public boolean isSkippable() {
		return this.skipOffset >= 0 && this.playbackState.offsetMs >= this.skipOffset;
	}

    public boolean isFinishing() {
        return false;
    }

    /**
     * Releases the loaders bound to the items
     */
    public void releaseItems() {
        if (items != null) {
            for (AdItem item : items) {
                if (item instanceof VastAdItem) {
                    VastAdItem vastAdItem = (VastAdItem) item;
                    if (vastAdItem.loader != null) {
                        vastAdItem.loader.release();
                    }
                }
            }
        }
    }

    /**
	 * Called when the clip is finished; moves on to the next item or ends the playlist
	 */
	public void onMediaComplete() {
        // Skipping is turned off until the next item starts.
        skipOffset = -1;

        if (this.currentItem instanceof VastAdItem) {
            VastAdItem vastAdItem = (VastAdItem) this.currentItem;
            AdContext context = vastAdItem.creative.ad.ad.getContext();
            vastAdItem.creative.fireEvent("complete", this.playbackState, context);
            // Assumes loader is not null, unlike the check in releaseItems.
            vastAdItem.loader.release();
        } else if (this.currentItem instanceof AdItemWrapper) {
            adUnit.eventBus.fire(EventType.OnWebCreativeFinished);
        }

        // After the last item, index stays put and the playlist fires its finished event.
        if (index == items.size() - 1) {
            BrivalixSDK.Log.info("OnPlaylistFinished");
			adUnit.eventBus.fire(EventType.OnAdPlaylistFinished);
		} else {
			index++;
            // Waits until the new item has been preloaded before it becomes the current item.
            itemSource.awaitPreload(index);
			setCurrentItem(items.get(index));
		}
	}
}
