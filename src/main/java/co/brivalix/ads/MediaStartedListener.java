package co.brivalix.ads;

import co.brivalix.events.EventListener;

/**
 * Passes the started media's length in milliseconds to the playlist, which resets timing and fires
 * creativeView and start tracking.
 */
class MediaStartedListener implements EventListener {
    final AdPlaylist playlist;

    MediaStartedListener(AdPlaylist playlist) {
        super();
        this.playlist = playlist;
    }

    @Override
    public void onEvent(Object[] args) {
        // args[0] must be an Integer, because the cast unboxes it.
        playlist.onMediaStarted((Integer) args[0]);
    }

    @Override
    public boolean isFinished() {
        return false;
    }
}
