package co.brivalix.sdk;

import java.util.List;

/**
 * Pings the tracking URLs of a clicked or dismissed notification for BrivalixService, off the
 * main thread.
 */
class NotificationClickDispatcher implements Runnable {

    private final BrivalixService service;
    private final List<String> urls;

    NotificationClickDispatcher(BrivalixService service, List<String> urls) {
        this.service = service;
        this.urls = urls;
    }

    @Override
    public void run() {
        // The whole list goes to the service in one call, on the thread running this task.
        service.pingNotificationUrls(urls);
    }
}
