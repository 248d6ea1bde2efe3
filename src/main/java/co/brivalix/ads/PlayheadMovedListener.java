package co.brivalix.ads;

import co.brivalix.events.EventListener;

/**
 * Passes each playhead position, in milliseconds, to the playlist. The playlist updates creative
 * playhead tracking and billable progress.
 */
class PlayheadMovedListener implements EventListener {

    final AdPlaylist playlist;

    PlayheadMovedListener(AdPlaylist playlist) {
        super();
        this.playlist = playlist;
    }

    @Override
    public void onEvent(Object[] args) {
        playlist.onPlayheadMoved((Integer) args[0]);
    }

    @Override
    public boolean isFinished() {
        return false;
    }
}
