package co.brivalix.vast;

import co.brivalix.ads.AdContext;
import co.brivalix.ads.AdTiming;
import co.brivalix.ads.adunit.items.AdItem;
import co.brivalix.ads.adunit.items.AdItemWrapper;
import co.brivalix.ads.adunit.items.VastAdItem;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.vast.creative.Creative;
import co.brivalix.vast.creative.VastInlineAd;
import co.brivalix.vast.extensions.EndcardData;
import co.brivalix.vast.extensions.VastElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * One ad of a VAST response, built from an InLine or Wrapper body of an Ad element. validate()
 * follows a wrapper to the InLine ad it leads to: the wrappers passed on the way are kept in
 * wrappers, the InLine body in inline.
 */
public class VastAd {
	public String adId;
	public int priority;
	/** Macro values shared by the trackers of this ad. */
	public Map<String, String> trackerParams = new HashMap<String, String>();
	public AdSet inline;
	public List<WrapperAd> wrappers = new ArrayList<WrapperAd>();
	private VastResponse response;
	private List<AdTiming> timings = new ArrayList<AdTiming>();
	private boolean impressionsSent = false;

	public VastAd(Node vastNode, Node adNode) throws VASTException {
		adId = DurationParser.getStringAttr(adNode, "id");
		// The sequence attribute becomes the priority of this ad within the response.
		priority = DurationParser.getIntAttr(adNode, "sequence");

		// vastNode is the InLine or Wrapper body. A wrapper starts the chain, so wrappers is never
		// empty while inline is null.
		if (vastNode.getNodeName().equals(WrapperAd.WRAPPER_TAG)) {
			wrappers.add(new WrapperAd(vastNode, adNode, this));
		} else {
			inline = new AdSet(vastNode, this);
		}
	}

	/**
	 * Follows the wrappers up to the configured depth; a wrapper that does not allow further
	 * wrappers ends the chain. Without an InLine ad holding a creative, the ad is rejected as "No
	 * Ad" (303) with its id to exclude.
	 */
	public void validate() throws VASTException {
		int maxDepth = BrivalixSDK.GetCurrentConfiguration().getMaxWrapperDepth();

		// Ends once an InLine body turns up or more than maxDepth wrappers are held. With maxDepth
		// 0, a wrapper ad is never followed and fails below as 303.
		while (inline == null && wrappers.size() <= maxDepth) {
			// Always the deepest wrapper reached so far.
			WrapperAd wrapper = wrappers.get(wrappers.size() - 1);
			// Only the first ad of the wrapper's response is followed.
			VastAd next = VastParser.parse(VastRequester.postRequest(wrapper.vastAdTagUri, null)).get(0);
			// followWrappers matters only when the answer is another wrapper; an InLine answer is
			// always taken.
			if (next.inline == null && !wrapper.followWrappers) {
				break;
			}
			wrappers.addAll(next.wrappers);
			inline = next.inline;
		}

		// Reached with inline null when the chain stops early or hits the depth limit.
		if (inline == null || inline.creatives.isEmpty()) {
			VastRequester.VastRequestException ex = new VastRequester.VastRequestException("No Ad", 303);
			ex.excludeId = adId;
			throw ex;
		}
	}

	public void setResponse(VastResponse response) {
		this.response = response;
	}

	public VastResponse getResponse() {
		return response;
	}

	public AdContext getContext() {
		// setResponse must have run first; before that, response is null and this throws.
		return response.context;
	}

	/**
	 * The first element of the given type among the InLine ad's extensions, its creatives'
	 * extensions and those of the wrappers passed.
	 */
	public VastElement findElement(String type) {
		// inline must be set, so validate has to succeed first. Wrappers are searched only if the
		// InLine ad has no match, outermost wrapper first.
		VastElement result = inline.findExtension(type);
		for (int i = 0; result == null && i < wrappers.size(); i++) {
			for (VastElement ext : wrappers.get(i).adTagExtensions) {
				if (ext.getType().equals(type)) {
					result = ext;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * One playlist item per linear creative, in document order, then the endcard page, if the ad
	 * has one, shown on the screen of the last video.
	 */
	public List<AdItem> getCreatives() {
		List<AdItem> items = new ArrayList<AdItem>();
		for (Creative linear : inline.creatives) {
			// Every creative is cast to VastInlineAd; any other Creative type here throws
			// ClassCastException.
			items.add(new VastAdItem(this, (VastInlineAd) linear));
		}
		// An element found under EndcardData.ELEMENT_NAME must be an EndcardData, or the cast
		// throws.
		EndcardData endcard = (EndcardData) findElement(EndcardData.ELEMENT_NAME);
		if (endcard != null) {
			items.add(new AdItemWrapper(this, endcard));
		}
		return items;
	}

	/**
	 * The tracking events of the linear creatives.
	 */
	public List<Tracker> getTrackers() {
		List<Tracker> result = new ArrayList<Tracker>();
		for (Creative linear : inline.creatives) {
			result.addAll(((VastInlineAd) linear).trackers);
		}
		return result;
	}

	/**
	 * A creative of this ad has started with this timing.
	 */
	public void addTiming(AdTiming timing) {
		timings.add(timing);
	}

	/**
	 * Once playback of a started creative moves on, the impressions of this ad, its wrappers and
	 * its creatives are sent, once per ad.
	 */
	public void removeTiming(AdTiming timing) {
		// remove returns false for a timing that was never added, so it fires nothing. The flag
		// keeps a second creative from firing the impressions again.
		if (timings.remove(timing) && !impressionsSent) {
			impressionsSent = true;
			// Wrapper impressions go out before those of the InLine ad and its creatives.
			for (WrapperAd wrapper : wrappers) {
				if (wrapper.impression != null) {
					wrapper.impression.fire();
				}
				wrapper.fireImpressions(timing);
			}
			if (inline.impression != null) {
				inline.impression.fire();
			}
			for (Creative linear : inline.creatives) {
				((VastInlineAd) linear).fireImpressions(timing, getContext());
			}
		}
	}
}
