/*
 * Parses a VAST Linear element into trackers, duration, media files and skip offset, and then
 * picks one playable URL. The constructor fills the lists in a single child loop. After the loop
 * it computes the skip offset, which may depend on the duration, and selects the media URL; it
 * throws if none of the supported MIME types is present. trackPlayhead calls fireEvent to send
 * quartile events as playback progresses, and fireImpressions sends the impression trackers.
 */
package co.brivalix.vast.creative;

import co.brivalix.ads.AdContext;
import co.brivalix.ads.AdTiming;
import co.brivalix.vast.AdSet;
import co.brivalix.vast.DurationParser;
import co.brivalix.vast.MediaFile;
import co.brivalix.vast.Tracker;
import co.brivalix.vast.VASTException;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VastInlineAd extends Creative {
	private static final String[] SUPPORTED_MIME_TYPES = {"video/mp4", "video/3gp", "video/webm"};
	private static final String[] QUARTILE_EVENTS = {"firstQuartile", "midpoint", "thirdQuartile"};
	/**
	 * Index of the next quartile event to send, from 0 up to 3 once all three have fired.
	 */
	private int quartilesFired = 0;
	public ArrayList<Tracker> trackers;
	// these lists are pointers to the tracking events list
	public ArrayList<Tracker> eventTrackers;
	/**
	 * Together with eventTrackers, this list holds every element of trackers exactly once, split
	 * by isImpression.
	 */
	public ArrayList<Tracker> impressionTrackers;
	
	public ArrayList<MediaFile> mediaFiles;
	public int duration;
	public AdSet inlineAd;
	/**
	 * Set only by selectMediaUrl at the end of the constructor.
	 */
	public final String mediaUrl;
	/**
	 * In milliseconds. It is meaningful only when hasSkipOffset is true.
	 */
	public int skipOffset;
	public boolean hasSkipOffset;

	protected VastInlineAd(Node root, AdSet ad) throws VASTException {
		// Assigned first because parseTrackingEvents reads it during the child loop.
		this.inlineAd = ad;
		trackers = new ArrayList<Tracker>();
		eventTrackers = new ArrayList<Tracker>();
		impressionTrackers = new ArrayList<Tracker>();
		mediaFiles = new ArrayList<MediaFile>();
		
		NodeList children = root.getChildNodes();
		
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			
			switch (child.getNodeName()) {
			case "TrackingEvents":
				this.parseTrackingEvents(child);
				break;
				
			case "Duration":
				// Stored in milliseconds, for example "00:00:30" becomes 30000.
				this.duration = (int) DurationParser.parseTimeMillis(child.getTextContent());
				break;
				
			case "MediaFiles":
				parseMediaFiles(child);
				break;
			}
		}
		
		// Runs after the loop because a percentage offset needs the parsed duration, wherever
		// Duration appears among the children.
		this.parseSkipOffset(root);
		this.mediaUrl = selectMediaUrl();
	}

	private void parseTrackingEvents(Node trackingEventsNode) {
		NodeList children = trackingEventsNode.getChildNodes();
		
		for (int j = 0; j < children.getLength(); j++) {
			Node child = children.item(j);
			if (child.getNodeName().equals("Tracking")) {
				Tracker tracker = new Tracker(child, inlineAd.ad.trackerParams,
						this);
				trackers.add( tracker);
				
				if (tracker.isImpression()) {
					impressionTrackers.add(tracker);
				} else {
					eventTrackers.add(tracker);
				}
			}
		} 
	}
	
	private String selectMediaUrl() throws VASTException {
		// The outer loop sets the preference order: if the files are webm then mp4, the mp4 URL is
		// chosen.
		for (int k = 0; k < SUPPORTED_MIME_TYPES.length; k++) {
			String mimeType = SUPPORTED_MIME_TYPES[k];
			
			for (int j = 0; j < mediaFiles.size(); j++) {
				MediaFile file = mediaFiles.get(j);
				
				if (file.mimeType.equals(mimeType)) {
					return file.url;
				}
			}
		}
		
		// Since the constructor calls this, a Linear with no supported media file throws instead
		// of producing an object.
		throw new VASTException("No creative found in linear element", null);
	}
	
	private void parseMediaFiles(Node mediaFilesNode) throws VASTException {
		// parse mediafile
		NodeList children = mediaFilesNode.getChildNodes();
		
		for (int j = 0; j < children.getLength(); j++) {
			Node child = children.item(j);
			if (child.getNodeName().equals("MediaFile")) {
				this.mediaFiles.add(new MediaFile(child));
			}
		} 
	}
	
	private void parseSkipOffset(Node root) {
		String skip = DurationParser.getStringAttr(root, "skipoffset");
		
		if ( skip != null ) {
			hasSkipOffset = true;
			
			// Example: "25%" with a duration of 20000 ms gives 5000. Without '%', "00:00:05.250"
			// gives 5250.
			if (skip.contains("%")) {
				skip = skip.replace("%", "");
				float percent = Float.parseFloat(skip);
				skipOffset = (int) (percent / 100f * duration);
			} else {
				skipOffset = (int) DurationParser.parseTimeMillis(skip);
			}
			
		} else {
			hasSkipOffset = false;
		}
	}
	
	public String getMimeType() throws VASTException {
		// Uses the same preference order as selectMediaUrl, so it reports the MIME type of the
		// file whose URL was chosen.
		for (int k = 0; k < SUPPORTED_MIME_TYPES.length; k++) {
			String mimeType = SUPPORTED_MIME_TYPES[k];
			
			for (int j = 0; j < mediaFiles.size(); j++) {
				MediaFile file = mediaFiles.get(j);
				
				if (file.mimeType.equals(mimeType)) {
					return file.mimeType;
				}
			}
		}
		
		throw new VASTException("No creative found in linear element", null);
	}
	


/* Fire impressions etc */
	
	public void fireImpressions(AdTiming timing, AdContext context) {
		
		// There is no once-only guard, so each call fires every impression tracker again.
		for (Tracker tracker : impressionTrackers) {
			tracker.fire(timing, context);
		} 
	}
	
	public void fireEvent(String type, AdTiming timing, AdContext context) {
		
		for (Tracker tracker : eventTrackers) {
			if (tracker.event.equals(type)) {
				tracker.fire(timing, context);
			}
		}
	}

	/**
	 * Fires each quartile event once, when the playhead has passed its quarter of the duration.
	 */
	public void trackPlayhead(AdTiming timing, AdContext context) {
		// Event i fires once progress reaches (i+1)/4. From 0 fired, a ratio of 0.6 sends
		// firstQuartile and midpoint in one call and then stops, because 0.6 is below 0.75.
		while (quartilesFired < QUARTILE_EVENTS.length
				&& timing.getProgressRatio() >= (quartilesFired + 1) / 4f) {
			fireEvent(QUARTILE_EVENTS[quartilesFired++], timing, context);
		}
	}
}
