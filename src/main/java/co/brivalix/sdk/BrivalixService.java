package co.brivalix.sdk;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import co.brivalix.events.UrlFetcher;
import co.brivalix.vast.extras.IntentGroup;
import co.brivalix.vast.extras.IntentSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * A service that opens store intents from a notification and handles
 * dismissed notifications. It stops itself when opening the store.
 */
public class BrivalixService extends Service {

    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_APP_ID = "appid";
    public static final String EXTRA_DEVICE_ID = "deviceID";
    public static final String EXTRA_STORE_INTENTS = "storeIntents";
    public static final String EXTRA_STORE_INTENT_MODE = "storeIntentMode";
    public static final String EXTRA_URI = "uri";
    public static final String EXTRA_ANALYTICS_HEADER = "analyticsHeader";
    public static final String EXTRA_ANALYTICS_SETTINGS = "analyticsSettings";
    public static final String EXTRA_AD_TRANSACTION_DETAILS = "adTransactionDetails";
    public static final String EXTRA_PUSH_CLICKED = "pushNotifcationClicked";
    public static final String EXTRA_PUSH_DISMISSED = "pushNotificationDismissed";
    public static final String EXTRA_PACKAGE = "package";


    /**
     * @see Service#onBind(Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. Work arrives only through onStartCommand.
        return null;
    }

    /*
    METHOD: handleOpenStore
    FUNCTION PROTOTYPE: private void handleOpenStore(Intent intent)
    BRIEF DESCRIPTION: Stops the service, reports the clicked notifications and
        opens the store intents, or the store URI if there are no intents.
    PARAMETERS: Intent intent
    RETURN: None
    */
    private void handleOpenStore(Intent intent) {

        // The service is stopped first. The store launch and the reports below run on separate
        // threads started here.
        stopSelf();

        // Show available intents to us for debugging
        ArrayList<IntentSpec> intents = intent.getParcelableArrayListExtra(EXTRA_STORE_INTENTS);

        if (intents != null) {
            for (IntentSpec spec : intents) {
                Log.i("BrivalixService", "Intent: " + spec.toString());
            }
        }

        // The clicked URLs are reported by the click dispatcher, off the main thread.
        dispatchNotificationClicks(intent.getStringArrayListExtra(EXTRA_PUSH_CLICKED));

        if (intents != null)
            openStoreIntents(intents, IntentGroup.GroupMode.fromString(intent.getStringExtra(EXTRA_STORE_INTENT_MODE)), intent);
        else {

            // Without store intents, EXTRA_URI must be present. Uri.parse throws on null, and
            // onStartCommand catches it.
            Uri uri = Uri.parse(intent.getStringExtra(EXTRA_URI));

            launchStoreUri(uri, intent);
        }
    } //END OF: handleOpenStore(Intent intent)

    /*
    METHOD: launchStoreUri
    FUNCTION PROTOTYPE: private void launchStoreUri(Uri uri, Intent originalIntent)
    BRIEF DESCRIPTION: Opens the URI in a view intent on a new thread.
    PARAMETERS: Uri uri, Intent originalIntent
    RETURN: None
    */

    private void launchStoreUri(Uri uri, Intent originalIntent) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(uri);
        // NEW_TASK is required to start an activity from a service context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        new Thread(new ActivityStarter(this, i, originalIntent)).start();
    } //END OF: launchStoreUri(Uri uri, Intent originalIntent)

    // Lets the store runnables report the result of a store visit.
    static void reportStoreVisitResult(BrivalixService service, boolean result, Intent intent) {
        service.logStoreVisitResult(result, intent);
    }

    /*
    METHOD: logStoreVisit
    FUNCTION PROTOTYPE: private void logStoreVisit(String type, Intent intent)
    BRIEF DESCRIPTION: Log the user visiting the store.
    PARAMETERS: String type, Intent intent.
    RETURN: None
    */
    private void logStoreVisit(String type, Intent intent) {
        // Each log entry runs on its own new thread, off the main thread.
        new Thread(new AnalyticsRunnable(this, intent, type)).start();
    } //END OF logStoreVisit(String type, Intent intent).


    // Runs on the NotificationClickDispatcher thread: network access is not allowed on the main thread.
    void pingNotificationUrls(List<String> urls) {
        // A null list or any fetch failure is swallowed. Reporting stops at the first URL that
        // fails.
        try {
            for (String uri : urls) {
                UrlFetcher.download(uri);
            }
        } catch (Throwable e) {
        }
    }

    /*
    METHOD: openStoreIntents
    FUNCTION PROTOTYPE: private void openStoreIntents(ArrayList<IntentSpec> intents, IntentGroup.GroupMode mode, Intent originalIntent)
    BRIEF DESCRIPTION: Handles opening the Store Intents.
    PARAMETERS: ArrayList<IntentSpec> intents, IntentGroup.GroupMode mode, Intent originalIntent
    RETURN: None
    */
    private void openStoreIntents(ArrayList<IntentSpec> intents, IntentGroup.GroupMode mode, Intent originalIntent) {
        new Thread(new VastRunnable(this, intents, mode, originalIntent)).start();
    } //END OF openStoreIntents(ArrayList<IntentSpec> intents, IntentGroup.GroupMode mode, Intent originalIntent)


    /*
    METHOD: dispatchNotificationClicks
    FUNCTION PROTOTYPE: private void dispatchNotificationClicks(java.util.List<String> urls)
    BRIEF DESCRIPTION: This method calls the thread to dispatch the notification clicks.
    PARAMETERS: java.util.List<String> urls
    RETURN: None
    */
    private void dispatchNotificationClicks(java.util.List<String> urls) {
        if (urls == null) {
            return;
        }
        new Thread(new NotificationClickDispatcher(this, urls)).start();
    } //END OF: dispatchNotificationClicks(java.util.List<String> urls)


    /*
    METHOD: logStoreVisitResult
    FUNCTION PROTOTYPE: private void logStoreVisitResult(boolean result, Intent intent)
    BRIEF DESCRIPTION: This method handles the logging of the store visit.
    PARAMETERS: boolean result, Intent intent
    RETURN: None
    */
    private void logStoreVisitResult(boolean result, Intent intent) {


        // The event name records whether the store visit succeeded.
        if (result) {
            logStoreVisit("NotificationStoreVisit", intent);
        } else {
            logStoreVisit("FailedNotificationStoreVisit", intent);
        }

    }//END OF: logStoreVisitResult


    /*
    METHOD: handleNotificationDismissed
    FUNCTION PROTOTYPE: private void handleNotificationDismissed(Intent intent)
    BRIEF DESCRIPTION: Manages the handling of the notification of dissmissal.
    PARAMETERS: Intent intent
    RETURN: None
    */
    private void handleNotificationDismissed(Intent intent) {
        // A dismissal is always logged, even when there are no dismissed ids.
        logStoreVisit("NotificationDismissed", intent);
        dispatchNotificationClicks(intent.getStringArrayListExtra(EXTRA_PUSH_DISMISSED));
    } //END OF: handleNotificationDismissed(Intent intent)


    /**
     * @see Service#onStartCommand(Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // A null intent carries no command, so the service just stops.
            if (intent == null) {
                stopSelf();
            } else {

                String command = intent.getStringExtra(EXTRA_COMMAND);

                // A missing or unknown command throws, either in fromString or when switching on
                // null, and the catch below absorbs it. The last case needs no break.
                switch (ServiceAction.fromString(command)) {
                    case OPENSTORE:
                        handleOpenStore(intent);
                        break;

                    case NOTIFICATION_DISMISSED:
                        handleNotificationDismissed(intent);
                } // END OF: Switch statement.
            } // END OF: else statement.

        } catch (Throwable t) {
            t.printStackTrace();
        }
        // With NOT_STICKY, the system does not restart the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    } //END OF:  onStartCommand(Intent intent, int flags, int startId)

    /*
    ENUM: ServiceAction
    BRIEF DESCRIPTION: The commands this service accepts.
    */
    public enum ServiceAction {
        OPENSTORE,
        NOTIFICATION_DISMISSED;

        /**
         * Matches exactly and is case-sensitive. Any other string returns null, and a null string
         * throws.
         */
        public static ServiceAction fromString(String stringValue) {
            switch (stringValue) {
                case "OPENSTORE": {
                    return OPENSTORE;
                }
                case "NOTIFICATION_DISMISSED": {
                    return NOTIFICATION_DISMISSED;
                }
            }
            return null;
        }// END OF: fromString(String stringValue)

    } // END OF: ENUM: ServiceAction


}
