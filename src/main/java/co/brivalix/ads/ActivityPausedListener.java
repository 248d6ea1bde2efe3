/*
 * Marks the player's activity as paused on each OnActivityPaused event, so a video that finishes
 * preparing meanwhile waits instead of starting.
 */
package co.brivalix.ads;

import co.brivalix.events.EventListener;

class ActivityPausedListener implements EventListener {

    final AdVideoPlayer player;

    ActivityPausedListener(AdVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onEvent(Object[] args) {
        player.activityPaused = true;
    }

    @Override
    public boolean isFinished() {
        return false;
    }
}
