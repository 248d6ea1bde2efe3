/*
 * A texture made of numbered frame images, animated by time. Each file name comes from formatting
 * fmt with path and a 1-based index. advance moves position forward while playing, and bind shows
 * the frame matching position within length. length starts at 0 and is set by setLength or
 * setFrameDuration.
 */
package co.brivalix.sdk.render;

import co.brivalix.sdk.BrivalixSDK;

import java.util.ArrayList;
import java.util.List;

public class FrameSequence extends Texture {
	private boolean looping;
	private Texture[] frames;
    private boolean playing;
	private float position;
	private float length;
	
	public FrameSequence(String fmt, String path, boolean loop) {
        List<Texture> ts = new ArrayList<Texture>();
        // Loads frames 1, 2, 3, ... until loadFrame returns null, so a gap in the numbering ends
        // the sequence early.
        for(int i = 1; true; i++) {
            Texture t = loadFrame(String.format(fmt, path, i));
            if(t == null) break;
            ts.add(t);
        }

        looping = loop;
        frames = ts.toArray(new Texture[0]);
	}
	
	/**
	 * Loads exactly count frames, numbered 1 to count, into fixed slots.
	 */
	public FrameSequence(String fmt, String path, int count, boolean loop) {
		frames = new Texture[count];
		for(int i = 0; i < count; i++) {
			frames[i] = loadFrame(String.format(fmt, path, i + 1));
		}
		looping = loop;
	}

    private Texture loadFrame(String path) {
        return loadFromFile(BrivalixSDK.GetAdContext(), path);
    }

    /**
     * Keeps position within 0..length; every setter of length or position calls it.
     */
    private void clampPosition() {
        if(position < 0f) position = 0f;
        if(position > length) position = length;
    }
	
	public float getLength() {
		return length;
	}
	
	public FrameSequence setLength(float len) {
		length = len;
        clampPosition();
		return this;
	}

	@Override
	public void bind(int channel) {
		// With length 2 and 4 frames, position 1.0 gives 2.0, so frame 2; the result is clamped to
		// 0..len-1 before flooring.
		int len = frames.length;
		
		// position / length gives the fraction played, and multiplying by the frame count maps it
		// to a frame index.
		float prod = (position / length) * len;
		prod = Math.max(0, prod);
		prod = Math.min(len - 1, prod);
		
		int frame = (int) prod;
		
		frames[frame].bind(channel);
	}

	public FrameSequence setFrameDuration(float dur) {
		if(this.frames != null) {
			// E.g. 10 frames at 0.1 each give length 1.0.
			length = this.frames.length * dur;
            clampPosition();
		}
		return this;
	}
	
	public void play() {
		playing = true;
	}
	
	public void pause() {
		playing = false;
	}
	
	public void setPosition(float pos) {
		position = pos;
        clampPosition();
	}
	
	public void advance(float dt) {
		if(playing) {
			position += dt;
			// A looping sequence subtracts one length (1.2 with length 1.0 becomes 0.2). Otherwise
			// it holds at the end and stops playing.
			if(position > length) {
				if(looping) {
					position -= length;
				} else {
					position = length;
					playing = false;
				}
			}
		}
	}

}
