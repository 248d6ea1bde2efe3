package co.brivalix.ads;

import co.brivalix.events.EventListener;

/**
 * Treats a NextCreative request the same as media completion. The playlist tracks complete, then
 * advances or finishes.
 */
class NextCreativeListener implements EventListener {
	
	final AdPlaylist playlist;

	NextCreativeListener(AdPlaylist playlist) {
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
