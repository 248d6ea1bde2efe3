package co.brivalix.sdk;

import android.content.Intent;

import co.brivalix.vast.extras.IntentGroup;
import co.brivalix.vast.extras.IntentSpec;

import java.util.ArrayList;

/**
 * Opens the store intents of a notification for BrivalixService on its own thread, in the
 * group's mode, then reports whether any of them started.
 */
class VastRunnable implements Runnable {

    private final BrivalixService service;
    private final ArrayList<IntentSpec> intents;
    private final IntentGroup.GroupMode mode;
    private final Intent originalIntent;

    VastRunnable(BrivalixService service, ArrayList<IntentSpec> intents, IntentGroup.GroupMode mode, Intent originalIntent) {
        this.service = service;
        this.intents = intents;
        this.mode = mode;
        this.originalIntent = originalIntent;
    }

    @Override
    public void run() {
        // True when the group reports a start in the given mode.
        boolean result = new IntentGroup(intents, mode).startIntents(service);
        // The same report as ActivityStarter's, so the service handles both kinds of store visit
        // alike.
        BrivalixService.reportStoreVisitResult(service, result, originalIntent);
    }
}
