/*
 * Holds the contents of a VAST Wrapper element. It records the follow-up tag URI, error,
 * impression, ad system, extensions and the tracking events of its first linear creative. The
 * constructor reads the element's children in one pass and needs the owning VastAd first, because
 * the trackers take their parameters from it. fireImpressions and fireEvent then fire those
 * wrapper trackers using the VastAd's context.
 */
package co.brivalix.vast;

import java.util.ArrayList;
import java.util.List;

import co.brivalix.ads.AdTiming;
import co.brivalix.vast.extensions.VastElement;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WrapperAd extends BaseAd {

	public static final String WRAPPER_TAG = "Wrapper";
	public VastAd ad;
	public List<VastElement> adTagExtensions;
	/**
	 * Null when the wrapper has no Creatives element or its first creative has no Linear
	 * TrackingEvents. Both fire methods check for null.
	 */
	public List<Tracker> adTagCreativeTrackers;
	public String vastAdTagUri = null;
	public boolean followWrappers = true;

	public WrapperAd(Node vastNode, Node adNode, VastAd ad) throws VastRequester.VastRequestException {
		super();
		// Assigned before the child loop because parseTrackingEvents reads ad.trackerParams.
		this.ad = ad;
		
		NodeList children = vastNode.getChildNodes();
		// Starts empty so the list is non-null when there is no Extensions element.
		adTagExtensions = new ArrayList<VastElement>();
		
		for (int j = 0; j < children.getLength(); j++ ) {
			Node adTagNode = children.item(j);
			
			// When a tag repeats, the later child overwrites the earlier value.
			switch ( adTagNode.getNodeName()) {
			case "VASTAdTagURI":
				vastAdTagUri = adTagNode.getTextContent();
				break;
				
			case "Error":
				error = adTagNode.getTextContent();
				break;
				
			case "Impression":
				impression = new Impression(adTagNode, this);
				break;
			case "AdSystem":
				adSystem = adTagNode.getTextContent();
				adSystemVersion = DurationParser.getStringAttr(adTagNode, "version");
				break;
	
			case "Creatives":
				adTagCreativeTrackers = parseCreatives(adTagNode);
				break;
				
			case "Extensions":
				adTagExtensions = VastElement.parseExtensions(adTagNode);
				break;
			}
		}
		
		// Only the value false, in any case, turns following off; a missing or other value keeps
		// the default true.
		String followWrappersStr = DurationParser.getStringAttr(vastNode, "followAdditionalWrappers");
		
		if ( followWrappersStr != null && followWrappersStr.toLowerCase().equals("false") ) {
			followWrappers = false;
		}
		
		// Checked after the loop, so the whole element has been read before the missing-URI
		// exception is thrown.
		if ( vastAdTagUri == null ) {
			throw new VastRequester.VastRequestException("No VASTAdTagURI in wrapper response", 
					101);
		}
	}
	
	/* Tracking events of the first linear wrapper creative */
	
	private List<Tracker> parseCreatives(Node creativesNode) {
		List<Tracker> result = null;
		NodeList children = creativesNode.getChildNodes();
		
		for ( int i = 0; i < children.getLength(); i++ ) {
			Node creativeNode = children.item(i);
			
			// Only the first Creative is examined. If it has no Linear child, the result stays
			// null even when later creatives have one.
			if ( creativeNode.getNodeName().equals("Creative")) {
				result = parseCreative(creativeNode);
				break;
			}
		}
		
		return result;
	}
	
	private List<Tracker> parseCreative(Node creativeNode) {
		List<Tracker> result = null;
		NodeList children = creativeNode.getChildNodes();
		
		for (int i = 0; i < children.getLength(); i++) {
			Node childNode = children.item(i);
			
			switch ( childNode.getNodeName() ) {
			case "Linear":
				// Returns on the first Linear. CompanionAds and NonLinearAds siblings are passed
				// over.
				return parseLinear(childNode);
				
			case "CompanionAds":
				break;
				
			case "NonLinearAds":
				break;
			}
		}
		
		return result;
	}
	
	private List<Tracker> parseLinear(Node linearNode) {
		List<Tracker> result = null;
		NodeList children = linearNode.getChildNodes();
		
		for ( int i = 0; i < children.getLength(); i++ ) {
			Node childNode = children.item(i);
			
			switch (childNode.getNodeName()) {
			case "TrackingEvents":
				return parseTrackingEvents(childNode);
			}
		}
		
		return result;
	}
	
	private List<Tracker> parseTrackingEvents(Node trackingEventsNode) {
		List<Tracker> result = new ArrayList<Tracker>();
		NodeList children = trackingEventsNode.getChildNodes();
		
		for ( int i = 0; i < children.getLength(); i++ ) {
			Node childNode = children.item(i);
			
			if ( childNode.getNodeName().equals("Tracking")) {
				
				// No creative is passed to these wrapper trackers, unlike the inline trackers,
				// which receive their VastInlineAd.
				result.add(new Tracker(childNode, ad.trackerParams, null));
			}
		}
		
		return result;
	}
	
	
	
	/* Impressions for Wrapper Ads*/
	
	public void fireImpressions(AdTiming timing) {
		
		if ( adTagCreativeTrackers != null ) {
			for ( Tracker tracker : adTagCreativeTrackers ) {
				// Impression trackers are fired here, and fireEvent fires only the non-impression
				// ones, so no tracker is fired by both.
				if ( tracker.isImpression() ) {		
					tracker.fire(timing, ad.getContext());
				}
			}
		}
	}
	
	public void fireEvent(String type, AdTiming timing) {
		
		if ( adTagCreativeTrackers != null ) {
			for (Tracker tracker : adTagCreativeTrackers) {
				
				// The event name must equal the requested type exactly.
				if (!tracker.isImpression() && tracker.event.equals(type)) {
					tracker.fire(timing, ad.getContext());
				}
			}
		}
	}
}
