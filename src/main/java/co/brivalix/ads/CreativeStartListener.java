/*
 * Handles the first video creative's ready event by marking playback ready, then releasing the
 * first latch so awaitAll returns.
 */
package co.brivalix.ads;

import co.brivalix.events.EventListener;

class CreativeStartListener implements EventListener {
    final CreativePreloader preloader;

    CreativeStartListener(CreativePreloader preloader) {
        this.preloader = preloader;
    }

    @Override
    public void onEvent(Object[] args) {
        // Set before the countDown so the awaiting thread reads true.
        preloader.playbackReady = true;
        preloader.latches.get(0).countDown();
    }

    @Override
    public boolean isFinished() {
        return false;
    }
}
