/*
 * Handles the first video creative's failed event, so a waiting loader stops blocking and then
 * sees the creative as not ready.
 */
package co.brivalix.ads;

import co.brivalix.events.EventListener;

class CreativeEndListener implements EventListener {
    final CreativePreloader preloader;

    CreativeEndListener(CreativePreloader preloader) {
        this.preloader = preloader;
    }

    @Override
    public void onEvent(Object[] args) {
        // Set before the countDown so the thread returning from await reads false.
        preloader.playbackReady = false;
        // Unblocks anything waiting on the first creative
        preloader.latches.get(0).countDown();
    }

    @Override
    public boolean isFinished() {
        return true;
    }
}
