package co.brivalix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import co.brivalix.events.ListenerList;
import co.brivalix.sdk.render.SceneNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The Google VR (Cardboard) platform, loaded by name through reflection in BrivalixSDK. It adds no
 * scene nodes and has no headset-removal detector, so the accelerometer fallback is used.
 */
public class p implements IVRPlatform {

    public p() {
    }

    @Override
    public List<SceneNode> getAdUnits() {
        // A new empty list on each call, so no scene nodes are ever added.
        return new ArrayList<SceneNode>();
    }

    /**
     * Asks the package manager whether BrivalixActivity is declared in the manifest.
     */
    @Override
    public boolean isActivityDeclared(Activity activity) {
        Intent intent = new Intent(activity, BrivalixActivity.class);
        // An empty result means the activity is missing from the manifest and the ad cannot be
        // launched.
        List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    @Override
    public String getPlatformName() {
        return "GoogleVR";
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public PlatformType getVRRenderer() {
        return PlatformType.Cardboard;
    }

    /**
     * Google VR raises no stereo view events.
     */
    @Override
    public ListenerList getStereoView() {
        return null;
    }

    /**
     * Nothing to set up for Google VR before the ad is shown.
     */
    @Override
    public void initialize(final Activity activity) {
    }

    /**
     * Opens the ad activity.
     */
    @Override
    public void launchAdUnit(Activity activity) {
        BrivalixActivity.StartActivity(activity);
    }

    @Override
    public boolean hasRemovalDetector() {
        return false;
    }

    /**
     * There is no removal detector on Google VR; callers check hasRemovalDetector first.
     */
    @Override
    public ListenerList getRemovalDetector() {
        return null;
    }
}
