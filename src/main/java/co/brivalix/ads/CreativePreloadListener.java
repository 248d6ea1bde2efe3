/*
 * Links the sequential preload chain: when the creative at index finishes preloading, the
 * preloader releases that latch and starts the next creative.
 */
package co.brivalix.ads;

import co.brivalix.events.EventListener;

class CreativePreloadListener implements EventListener {
    final CreativePreloader preloader;
    final int index;

    CreativePreloadListener(CreativePreloader preloader, int index) {
        this.preloader = preloader;
        this.index = index;
    }

    @Override
    public void onEvent(Object[] args) {
        preloader.onCreativePreloaded(index);
    }

    @Override
    public boolean isFinished() {
        return true;
    }
}
