/*
 * Runnable that downloads a SphericalPreCard's image bytes and then releases the card's latch.
 */
package co.brivalix.vast.extensions;

import co.brivalix.events.UrlFetcher;

class SphericalPreCardLoader implements Runnable {
    final SphericalPreCard card;

    SphericalPreCardLoader(SphericalPreCard card) {
        this.card = card;
    }

    @Override
    public void run() {
        card.imageBytes = UrlFetcher.download(card.imageUrl);
        // Counting down after the assignment makes the bytes visible to threads returning from
        // await.
        card.loaded.countDown();
    }
}
