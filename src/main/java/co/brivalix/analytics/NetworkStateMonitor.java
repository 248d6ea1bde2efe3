package co.brivalix.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import co.brivalix.sdk.BrivalixSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one long-lived blob under "NetworkState"; getDataBlobs also hands out a smaller
 * "NetworkState.Min" blob that carries only the network type.
 */
public class NetworkStateMonitor {
    // - This class tracks the network and SIM state and keeps it in a DataBlob

    // Keys:
    private final static String STATE_KEY = "NetworkState";
    private final static String STATE_MIN_KEY = "NetworkState.Min";
    private final static String TYPE_KEY = "NetworkType";
    private final static String COUNTRY_KEY = "NetworkCountry";
    private final static String OPERATOR_KEY = "NetworkOperator";
    private final static String SIM_COUNTRY_KEY = "SimCountry";
    private final static String SIM_OPERATOR_KEY = "SimOperator";
    private ConnectivityManager connectivityManager;
    DataBlob blob;
    private String networkTypeName;

    public NetworkStateMonitor() {
        connectivityManager =
                (ConnectivityManager)BrivalixSDK.GetAppContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        // Grab everything with Context.TELEPHONY_SERVICE
        TelephonyManager tm = (TelephonyManager)BrivalixSDK.GetAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Will set up permanent values here.
        blob = new DataBlob();
        blob.name = STATE_KEY;
        // Must come after blob is created, since updateNetworkType writes into blob.values.
        updateNetworkType();
        String networkCountryIso = tm.getNetworkCountryIso();
        String operator = tm.getNetworkOperatorName();
        String simCountryIso = tm.getSimCountryIso();
        String simOperator = tm.getSimOperatorName();
        // Country and operator values are read once here and never refreshed; only the network
        // type is updated later.
        blob.values.put(COUNTRY_KEY, networkCountryIso);
        blob.values.put(OPERATOR_KEY, operator);
        blob.values.put(SIM_COUNTRY_KEY, simCountryIso);
        blob.values.put(SIM_OPERATOR_KEY, simOperator);
        // Each time this blob is ready, the listener refreshes the network type and merges this
        // blob into the one passed in.
        blob.addListener(new NetworkStateCallback(this));
    }

    // - This function copies the network type to the passed blob
    // - the copy only occurs if there is a valid network type
    // - this is suitable for callbacks
    final void copyNetworkType(DataBlob target) {
        // With no active network the type key is removed, so the target keeps whatever type it
        // already had.
        if (blob.values.containsKey(TYPE_KEY)) {
            target.values.put(TYPE_KEY,blob.values.get(TYPE_KEY));
        }
    }


    // - refreshes the network type in the blob, then drops the cached name
    public String clearNetworkType() {
        // The blob keeps the refreshed type; only the cached field is cleared, so the next update
        // starts from null.
        updateNetworkType();
        networkTypeName = null;
        return null;
    }

    /**
     * Mobile networks get "type - subtype"; other networks get just the type name. A
     * SecurityException gives "Unknown".
     */
    public void updateNetworkType() {
        try {
            NetworkInfo activeNetwork =
                    connectivityManager.getActiveNetworkInfo();
            // With no active network the field is left as it was, so a type from an earlier call
            // stays in the blob until clearNetworkType resets it.
            if (activeNetwork != null) {
                switch (activeNetwork.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        networkTypeName = activeNetwork.getTypeName() + " - " + activeNetwork.getSubtypeName();
                        break;
                    default:
                        networkTypeName = activeNetwork.getTypeName();
                }
            }
        }
        catch (SecurityException e) {
            networkTypeName = "Unknown";
        }
        // A null type removes the key rather than storing null, which lets copyNetworkType test
        // for presence alone.
        if (networkTypeName != null) {
            blob.values.put(TYPE_KEY, networkTypeName);
        } else {
            blob.values.remove(TYPE_KEY);
        }
    }

    /**
     * Returns a fresh list each call, and each call makes a new min blob with its own refresher
     * listener.
     */
    public List<DataBlob> getDataBlobs() {
        List<DataBlob> blobs = new ArrayList<DataBlob>();
        blobs.add(blob);
        DataBlob minBlob = new DataBlob();
        minBlob.name = STATE_KEY;
        minBlob.setKey(STATE_MIN_KEY);
        copyNetworkType(minBlob);
        // this callback copies the network type so the min blob is always
        // up to date
        minBlob.addListener(new NetworkStateRefresher(this, minBlob));
        blobs.add(minBlob);
        return blobs;
    }

}
