package co.brivalix.analytics;

import android.content.Context;

/**
 * The SDK's wrapper over Google Play services' advertising id. Blocks while Play services answers,
 * so call it off the main thread.
 */
public final class AdvertisingIdClient {

	/**
	 * Static methods only; no instances.
	 */
	private AdvertisingIdClient() {
	}

	public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
		// The fully qualified name is needed because this class shares its simple name with the
		// Play services one.
		com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info =
				com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
		// Only the id and the limit-tracking flag are kept.
		return new AdInfo(info.getId(), info.isLimitAdTrackingEnabled());
	}

	/**
	 * The advertising id and whether the user limited ad tracking.
	 */
	public static final class AdInfo {
		private static final String NULL_ID = "00000000-0000-0000-0000-000000000000";
		private final String id;
		private final boolean limitAdTracking;

		AdInfo(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		/**
		 * The all-zero id, used when no advertising id could be had.
		 */
		public static AdInfo nullInfo() {
			// Ad tracking is reported as not limited in this fallback.
			return new AdInfo(NULL_ID, false);
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
	}
}
