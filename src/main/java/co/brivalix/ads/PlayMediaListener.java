/*
 * Resumes on PlayMediaCommand only when the media is prepared and not completed (active) and the
 * MediaPlayer is not already running; other commands do nothing.
 */
package co.brivalix.ads;

import co.brivalix.events.EventListener;

class PlayMediaListener implements EventListener {
    final AdVideoPlayer player;

    PlayMediaListener(AdVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onEvent(Object[] args) {
        if (player.mediaPlayer != null && !player.mediaPlayer.isPlaying() && player.active) {
            player.mediaPlayer.start();
            player.playing = true;
        }
    }

    @Override
    public boolean isFinished() {
        return false;
    }
}
