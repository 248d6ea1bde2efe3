/*
 * Stream source for media already stored on disk. Its start() checks the file at once and fires
 * events on the calling thread, so listeners must be added before it is called. If the file is
 * present, its length is recorded on the ad context and then ready and completed fire, in that
 * order. If the file is missing, only failed fires.
 */
package co.brivalix.sdk.stream;

import co.brivalix.ads.AdContext;
import co.brivalix.events.ListenerList;
import co.brivalix.sdk.BrivalixSDK;

import java.io.File;

public class CachedStreamSource implements StreamSource {

    private final String filePath;
    private ListenerList readyEvent;
    private ListenerList failedEvent;
    private ListenerList completedEvent;
    private AdContext adContext;

    public CachedStreamSource(String filePath, AdContext adContext) {

        this.filePath = filePath;
        this.readyEvent = new ListenerList();
        this.failedEvent = new ListenerList();
        this.completedEvent = new ListenerList();
        this.adContext = adContext;

    }

    @Override
    public String getUrl() {
        return "file:///" + this.filePath;
    }

    @Override
    public int getBufferPercent() {
        // The whole file is local, so the buffer is always reported as full.
        return 100;
    }

    @Override
    public ListenerList getReadyEvent() {
        return this.readyEvent;
    }

    @Override
    public void start() {

        File file = new File(this.filePath);

        if(file.exists()) {
            // The file length in bytes is cast to int to fit mediaSize.
            adContext.mediaSize = (int)file.length();
            this.readyEvent.fire();
            BrivalixSDK.Log.info("CachePreload of media complete:" + getUrl());
            this.completedEvent.fire();
        } else {
           this.failedEvent.fire();
        }

    }

    @Override
    public void stop() {

    }

    @Override
    public ListenerList getFailedEvent() {
        return this.failedEvent;
    }

    @Override
    public ListenerList getCompletedEvent() {
        return this.completedEvent;
    }

}
