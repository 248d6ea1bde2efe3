package co.brivalix.ads;

import co.brivalix.events.EventListener;

/**
 * Turns an EndcardExitButton event into an endcardExit tracking call on the playlist. The playlist
 * fires it on the current VAST creative, or on the previous VAST item.
 */
class EndcardExitListener implements EventListener {
	
    final AdPlaylist playlist;
    
    EndcardExitListener(AdPlaylist playlist) {
        super();
        this.playlist = playlist;
    }

    @Override
    public void onEvent(Object[] args) {
    	playlist.dispatchEvent("endcardExit");
    }

    @Override
    public boolean isFinished() {
        return false;
    }
}
