/*
 * Releases the player's MediaPlayer when the ad unit is destroyed; unlike the player's other
 * listeners, its isFinished answer is true.
 */
package co.brivalix.ads;

import co.brivalix.events.EventListener;

class AdUnitDestroyedListener implements EventListener {
    final AdVideoPlayer player;

    AdUnitDestroyedListener(AdVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onEvent(Object[] args) {
        player.release();
    }

    @Override
    public boolean isFinished() {
        return true;
    }
}
