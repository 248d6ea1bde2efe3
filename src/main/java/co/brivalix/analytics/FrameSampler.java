package co.brivalix.analytics;

import java.util.ArrayList;

/**
 * Collects frame times for a specified duration
 */
public class FrameSampler {
	// Roughly one frame at 30 fps
	public static final float SLOW_FRAME_THRESHOLD = 0.0333333f;
	
	/**
	 * Initial capacity is about 61 samples per second of duration; the list still grows if more
	 * arrive.
	 */
	private ArrayList<Float> samples;
	private float duration;
	private float totalTime = 0;
	
	// Accessible state
	public float avgTime;
	public float minTime;
	public float maxTime;
	public int badFrameCount;
	
	public FrameSampler(float duration) {
		this.duration = duration;
		// For example, a duration of 1.0 reserves ceil(61.0) = 61 slots.
		int size = (int)Math.ceil(61.0 * duration);
		samples = new ArrayList<Float>(size);
	}
	
	public float getDuration() {
		return duration;
	}
	
	/**
	 * Returns true when the sample duration is reached
	 */
	public boolean addSample(float time) {
		// The first sample sets both min and max. Frames longer than the threshold count as bad.
		totalTime += time;
		
		if (samples.size() == 0) {
			minTime = time;
			maxTime = time;
		} else {
			if (time < minTime) {
				minTime = time;
			}
			
			if (time > maxTime) {
				maxTime = time;
			}
		}
		
		if (time > SLOW_FRAME_THRESHOLD) {
			++badFrameCount;
		}
		
		samples.add(time);
		avgTime = totalTime / samples.size();
		
		// True once the accumulated time reaches duration; the sampler keeps accepting samples
		// after that.
		return totalTime >= duration;
	}
}
