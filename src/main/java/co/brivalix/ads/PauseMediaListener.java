/*
 * Pauses on each PauseMediaCommand while playing. Clearing playing stops updatePlayhead counting
 * the pause as buffering, and active stays set so a later play command can resume.
 */
package co.brivalix.ads;

import co.brivalix.events.EventListener;

class PauseMediaListener implements EventListener {
    final AdVideoPlayer player;

    PauseMediaListener(AdVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onEvent(Object[] args) {
        if (player.mediaPlayer != null && player.playing) {
            player.playing = false;
            player.mediaPlayer.pause();
        }
    }

    @Override
    public boolean isFinished() {
        return false;
    }
}
