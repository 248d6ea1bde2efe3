package co.brivalix.ads;

import co.brivalix.events.EventListener;

/**
 * Turns an EndcardDownloadLater event into an endcardDownloadLater tracking call on the playlist.
 * The playlist fires it on the current VAST creative, or on the previous item if that one is VAST.
 */
class EndcardDownloadLaterListener implements EventListener {
	
    final AdPlaylist playlist;
    
    EndcardDownloadLaterListener(AdPlaylist playlist) {
        super();
        this.playlist = playlist;
    }

    @Override
    public void onEvent(Object[] args) {
    	playlist.dispatchEvent("endcardDownloadLater");
    }

    @Override
    public boolean isFinished() {
        return false;
    }
}
