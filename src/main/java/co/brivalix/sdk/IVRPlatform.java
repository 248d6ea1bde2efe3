package co.brivalix.sdk;

import android.app.Activity;

import co.brivalix.events.ListenerList;
import co.brivalix.sdk.render.SceneNode;

import java.util.List;

/**
 * BrivalixSDK loads this by reflection and uses isActivityDeclared during its background manifest
 * check.
 */
public interface IVRPlatform {
	public List<SceneNode> getAdUnits();
	public boolean isActivityDeclared(Activity activity);
	public String getPlatformName();
	public boolean isSupported();
	public PlatformType getVRRenderer();
    public ListenerList getStereoView();
    public void initialize(final Activity activity);
    /** Opens the ad activity from the given one. */
    public void launchAdUnit(Activity activity);
    /** Whether the platform reports headset removal; if so, getRemovalDetector fires on it. */
    public boolean hasRemovalDetector();
    public ListenerList getRemovalDetector();
}
