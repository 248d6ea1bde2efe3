package co.brivalix.analytics;

import co.brivalix.sdk.BrivalixSDK;

import java.util.LinkedList;

/**
 * This class keeps a history of frame time to compute some aggregates for
 * monitoring frame performance over time.
 *
 */
public class PerformanceMonitor {
	/**
	 * Keeps up to about 60 one-second samplers in the newest-first list windows.
	 */
	public static final float WINDOW_SECONDS = 1.0f;
	private static final float MAX_WINDOW_SECONDS = 60.0f;
	
	private float windowDuration = 0;
	
	LinkedList<FrameSampler> windows;
	FrameSampler currentSampler;
	
	public PerformanceMonitor() {
		windows = new LinkedList<FrameSampler>();
		currentSampler = new FrameSampler(PerformanceMonitor.WINDOW_SECONDS);
	}
	
	private void rotateWindow() {
		windowDuration += currentSampler.getDuration();
		windows.addFirst(currentSampler);
		// Drops at most one oldest window per rotation. With 1-second windows the 61st rotation
		// makes 61 > 60, so one window is dropped and the total goes back to 60.
		if (windowDuration > MAX_WINDOW_SECONDS) {
			FrameSampler first = windows.removeLast();
			windowDuration -= first.getDuration();
		}
		currentSampler = new FrameSampler(PerformanceMonitor.WINDOW_SECONDS);
	}
	
	private void reportWindows() {
		int badFrames = 0;
		// 100000 acts as the starting minimum. windows is never empty here, because reportWindows
		// runs only after a rotation.
		float minTime = 100000.0f;
		float maxTime = 0;
		for (FrameSampler sampler : windows) {
			badFrames += sampler.badFrameCount;
			minTime = sampler.minTime < minTime ? sampler.minTime : minTime;
			maxTime = sampler.maxTime > maxTime ? sampler.maxTime : maxTime;
		}
		
		DataBlob blob = new DataBlob();
		blob.name = "PerformanceData";
		blob.values.put("BadFrames", badFrames);
		blob.values.put("MinFrameTime", minTime);
		blob.values.put("MaxFrameTime", maxTime);
		BrivalixSDK.Analytics.addDataBlob(blob);
	}
	
	/**
	 * @param times Array of frame times in seconds
	 * @param count Number of valid entries at the start of times
	 */
    public void onFrameTimes(float times[], int count) {
    	boolean closedWindow = false;
    	for (int i = 0; i < count; i++) {
	    	if (currentSampler.addSample(times[i])) {
	    		rotateWindow();
	    		closedWindow = true;
	    	}
    	}
    	
    	// Reports once per call, however many windows closed, and covers all retained windows, not
    	// just the new ones.
    	if (closedWindow) {
    		reportWindows();
    	}
    }
}
