package co.brivalix.analytics;

import java.util.Date;

/**
 * Timing of the current session and the number of ads viewed in it, kept in the "SessionData"
 * blob that AnalyticsComponent sends with the SessionEnd event.
 */
public class SessionData implements DataBlobProvider {
	private final Date start;
	private int adViews = 0;
	private final DataBlob blob;

	public SessionData(String sessionId, Date start) {
		this.start = start;
		blob = new DataBlob();
		blob.name = "SessionData";
		blob.values.put("SessionID", sessionId);
		blob.values.put("SessionStart", TimeFormatter.format(start));
		blob.values.put("AdViews", adViews);
	}

	/**
	 * Whole seconds since the session started.
	 */
	public int getSessionTime() {
		// Integer division truncates: 1999 ms gives 1.
		return (int) ((System.currentTimeMillis() - start.getTime()) / 1000);
	}

	public void onAdView() {
		++adViews;
		// The blob holds its own boxed copy of the count, so it is written back on each view.
		blob.values.put("AdViews", adViews);
	}

	public void endSession() {
		// SessionEnd and SessionLength exist only after this call.
		blob.values.put("SessionEnd", TimeFormatter.format(new Date()));
		blob.values.put("SessionLength", getSessionTime());
	}

	@Override
	public DataBlob getDataBlob() {
		return blob;
	}
}
