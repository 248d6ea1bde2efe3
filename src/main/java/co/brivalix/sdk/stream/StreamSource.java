/*
 * Common contract for media sources: a playable URL, a buffer percentage, ready, failed and
 * completed events, and start and stop control.
 */
package co.brivalix.sdk.stream;

import co.brivalix.events.ListenerList;

public interface StreamSource {

    String getUrl();
    int getBufferPercent();

    ListenerList getReadyEvent();
    ListenerList getFailedEvent();
    ListenerList getCompletedEvent();

    void start();
    void stop();

}
