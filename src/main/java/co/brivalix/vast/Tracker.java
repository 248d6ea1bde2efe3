package co.brivalix.vast;

import co.brivalix.ads.AdContext;
import co.brivalix.ads.AdTiming;
import co.brivalix.vast.creative.VastInlineAd;

import java.util.Map;

import org.w3c.dom.Node;

/**
 * One Tracking element: the event it belongs to and the URL pinged when that event happens.
 * Before the ping, [CONTENTPLAYHEAD] is replaced by the playhead time, [ASSETURI] by the
 * creative's media URL and each of the ad's tracker parameters by its value.
 */
public class Tracker {
	public static final String IMPRESSION_EVENT = "impression";
	public final String event;
	public final String url;
	private final Map<String, String> params;
	private final VastInlineAd creative;

	public Tracker(Node trackingNode, Map<String, String> params, VastInlineAd creative) {
		// Null when the element has no event attribute.
		this.event = DurationParser.getStringAttr(trackingNode, "event");
		this.url = trackingNode.getTextContent().trim();
		this.params = params;
		this.creative = creative;
	}

	public boolean isImpression() {
		// The constant comes first, so a null event gives false instead of throwing.
		return IMPRESSION_EVENT.equals(event);
	}

	public void fire(AdTiming timing, AdContext context) {
		// The playhead is replaced first, as offsetMs formatted by DurationParser.formatTime.
		String result = url.replace("[CONTENTPLAYHEAD]", DurationParser.formatTime(timing.offsetMs));
		// Without a creative, a literal [ASSETURI] stays in the pinged URL.
		if (creative != null) {
			result = result.replace("[ASSETURI]", creative.mediaUrl);
		}
		// Keys are replaced as plain substrings, one after another in map order. A value that
		// contains a key processed later is replaced as well.
		for (Map.Entry<String, String> param : params.entrySet()) {
			result = result.replace(param.getKey(), param.getValue());
		}
		CallbackPinger.ping(result);
	}
}
