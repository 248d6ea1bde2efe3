package co.brivalix.sdk;

/**
 * Called by BrivalixSDK.OnNewConfig after the new configuration is stored.
 */
public interface IOnConfigChangedListener {
	void onConfigChanged();
}
