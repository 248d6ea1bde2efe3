package co.brivalix.ads;

import co.brivalix.events.EventListener;

/**
 * Turns an EndcardDownloadNow event into an endcardDownloadNow tracking call on the playlist. The
 * playlist fires it on the current VAST creative, or on the previous item if that one is VAST.
 */
class EndcardDownloadNowListener implements EventListener {
	
    final AdPlaylist playlist;
    
    EndcardDownloadNowListener(AdPlaylist playlist) {
        super();
        this.playlist = playlist;
    }

    @Override
    public void onEvent(Object[] args) {
    	playlist.dispatchEvent("endcardDownloadNow");
    }

    @Override
    public boolean isFinished() {
        return false;
    }
}
