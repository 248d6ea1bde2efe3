// STAND-IN for com.google.android.gms.ads.identifier.AdvertisingIdClient of Google Play services
// (com.google.android.gms:play-services-ads-identifier), which no Maven Central artifact serves.
// Only the members the project calls. There is no advertising-id service here: it answers like a
// device whose user opted out (all-zero id, limit ad tracking on).
package com.google.android.gms.ads.identifier;

import android.content.Context;

/**
 * Stand-in: reads no real advertising id.
 */
public class AdvertisingIdClient {

	public static Info getAdvertisingIdInfo(Context context) {
		// This stub always returns a fixed Info. The Play services method queries a device service
		// and can throw.
		return new Info("00000000-0000-0000-0000-000000000000", true);
	}

	/**
	 * Stand-in: the advertising id and the limit-ad-tracking setting.
	 */
	public static final class Info {
		private final String advertisingId;
		private final boolean limitAdTrackingEnabled;

		public Info(String advertisingId, boolean limitAdTrackingEnabled) {
			this.advertisingId = advertisingId;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return advertisingId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}
}
