/*
 * Passes each OnWebCreativeFinished event to the preloader, which counts it and starts the next
 * web creative.
 */
package co.brivalix.ads;

import co.brivalix.events.EventListener;

class WebCreativeFinishedListener implements EventListener {
    final CreativePreloader preloader;

    WebCreativeFinishedListener(CreativePreloader preloader) {
        this.preloader = preloader;
    }

    @Override
    public void onEvent(Object[] args) {
        preloader.onWebCreativeFinished();
    }

    @Override
    public boolean isFinished() {
        return false;
    }
}
