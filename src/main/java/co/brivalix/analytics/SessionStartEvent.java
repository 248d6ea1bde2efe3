package co.brivalix.analytics;

/**
 * Sent once when the SDK has started; the config names the blobs that go with it.
 */
public class SessionStartEvent extends AnalyticsEvent {

	/**
	 * No ad context, so the ad-channel check in logEvent does not apply.
	 */
	public SessionStartEvent() {
		eventName = "SessionStart";
	}
}
