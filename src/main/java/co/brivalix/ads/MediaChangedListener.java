/*
 * Forwards each MediaChanged event's first argument, an AdItem, to the player's onMediaChanged,
 * ignoring null items.
 */
package co.brivalix.ads;

import co.brivalix.ads.adunit.items.AdItem;
import co.brivalix.events.EventListener;

import java.io.IOException;

class MediaChangedListener implements EventListener {
    final AdVideoPlayer player;

    MediaChangedListener(AdVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onEvent(Object[] args) {
        AdItem item = (AdItem)args[0];
        if (item != null) {
            try {
                player.onMediaChanged(item);
            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isFinished() {
        return false;
    }
}
