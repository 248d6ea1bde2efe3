/*
 * Clears the player's paused flag on OnActivityResumed and, if a prepare finished during the
 * pause, replays onPrepared so playback starts now.
 */
package co.brivalix.ads;

import co.brivalix.events.EventListener;

class ActivityResumedListener implements EventListener {

    final AdVideoPlayer player;

    ActivityResumedListener(AdVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onEvent(Object[] args) {
        // Cleared before the replay, or onPrepared would see the pause and defer again.
        player.activityPaused = false;
        if (player.prepareDeferred) {
            player.prepareDeferred = false;
            player.onPrepared(player.mediaPlayer);
        }
    }

    @Override
    public boolean isFinished() {
        return false;
    }
}
