package co.brivalix.sdk;

import android.content.Intent;

/**
 * Starts a store view intent for BrivalixService on its own thread, then reports whether the
 * store could be opened.
 */
class ActivityStarter implements Runnable {

    private final BrivalixService service;
    private final Intent intent;
    private final Intent originalIntent;

    ActivityStarter(BrivalixService service, Intent intent, Intent originalIntent) {
        this.service = service;
        this.intent = intent;
        this.originalIntent = originalIntent;
    }

    @Override
    public void run() {
        // Stays false when startActivity throws, so a failed start is still reported.
        boolean result = false;
        try {
            service.startActivity(intent);
            result = true;
        } catch (Throwable t) {
            // No activity handles the URI.
            t.printStackTrace();
        }
        // Runs whether or not the start threw, so the service always gets a result for the
        // original intent.
        BrivalixService.reportStoreVisitResult(service, result, originalIntent);
    }
}
