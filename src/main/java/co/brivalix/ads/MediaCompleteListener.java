package co.brivalix.ads;

import co.brivalix.events.EventListener;

/**
 * Advances the playlist when media finishes. The playlist fires complete, releases the loader, and
 * then moves to the next item or ends the playlist.
 */
class MediaCompleteListener implements EventListener {
	
	final AdPlaylist playlist;

	MediaCompleteListener(AdPlaylist playlist) {
		super();
		this.playlist = playlist;
	}

	@Override
	public void onEvent(Object[] args) {
		playlist.onMediaComplete();
	}

	@Override
	public boolean isFinished() {
		return false;
	}
}
