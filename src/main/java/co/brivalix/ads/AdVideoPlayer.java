/*
 * Plays an ad unit's VAST video creatives through an Android MediaPlayer, driven by the ad unit's
 * event bus. The constructor registers listeners that route media changes, play and pause
 * commands, activity pause and resume, and destruction back into this object. A media change sets
 * the data source and prepares asynchronously, and onPrepared starts playback unless the activity
 * is paused, in which case the resume listener replays it. While playing, updatePlayhead fires
 * playhead and buffering events, and MediaPlayer callbacks fire started and completed events; the
 * playing and active flags are shared with the package's listeners.
 */
package co.brivalix.ads;

import android.media.MediaPlayer;

import co.brivalix.ads.adunit.items.AdItem;
import co.brivalix.ads.adunit.items.AdItemWrapper;
import co.brivalix.ads.adunit.items.VastAdItem;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.events.EventType;

import java.io.IOException;

public class AdVideoPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {
    public final MediaPlayer mediaPlayer;
    private AdUnit adUnit;
    private boolean sourceSet = false;
    /**
     * True from onPrepared until completion or a media change; PlayMediaListener only resumes
     * while it is set.
     */
    boolean active = false;
    /**
     * True while the MediaPlayer runs; a pause clears it, which also halts stall detection in
     * updatePlayhead.
     */
    boolean playing = false;

    private int lastPosition;
    private boolean buffering = false;
    private float bufferedElapsed = 0;
    /**
     * In seconds, compared with the sum of elapsedSeconds passed to updatePlayhead; read from the
     * configuration once per player.
     */
    private float bufferTimeout = BrivalixSDK.GetCurrentConfiguration().getMaxBufferingTime();
    /**
     * Never cleared, so the buffering error fires at most once per player.
     */
    private boolean bufferingErrorReported = false;
    private int duration;
    boolean activityPaused = false;
    /**
     * Set by onPrepared when preparation ends while the activity is paused;
     * ActivityResumedListener consumes it.
     */
    boolean prepareDeferred = false;

    public AdVideoPlayer(AdUnit adUnit) {
        this.adUnit = adUnit;
        this.mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        adUnit.eventBus.addListener(EventType.MediaChanged, new MediaChangedListener(this));
        adUnit.eventBus.addListener(EventType.PauseMediaCommand, new PauseMediaListener(this));
        adUnit.eventBus.addListener(EventType.PlayMediaCommand, new PlayMediaListener(this));
        adUnit.eventBus.addListener(EventType.OnAdUnitDestroyed, new AdUnitDestroyedListener(this));
        adUnit.eventBus.addListener(EventType.OnActivityPaused, new ActivityPausedListener(this));
        adUnit.eventBus.addListener(EventType.OnActivityResumed, new ActivityResumedListener(this));
    }

    final void release() {
        if (playing) {
            playing = false;
            mediaPlayer.stop();
        }
        mediaPlayer.release();
    }

    void onMediaChanged(AdItem newMedia) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        BrivalixSDK.Log.debug("VMP: OnMediaChanged");
        if (newMedia instanceof VastAdItem) {
            VastAdItem vastItem = (VastAdItem)newMedia;
            // A used MediaPlayer must be reset to the idle state before setDataSource accepts a
            // new source; an interrupted sleep is only printed.
            if (sourceSet) {
                if (playing) {
                    playing = false;
                    active = false;
                    mediaPlayer.stop();
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mediaPlayer.reset();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            sourceSet = true;
            playing = false;
            active = false;
            mediaPlayer.setDataSource(vastItem.media.getUrl());
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.prepareAsync();
        }
        else if (newMedia instanceof AdItemWrapper) {
            AdItemWrapper web = (AdItemWrapper)newMedia;
        }
    }

    // Detects stalled playback by comparing the playhead between frames
    public void updatePlayhead(float elapsedSeconds) {
        // Paused, completed or not-yet-prepared playback is never treated as a stall.
        if (!playing)
            return;

        int position = mediaPlayer.getCurrentPosition();
        // lastPosition starts at 0, so a first call while the position is still 0 counts as a
        // stall.
        if (position != lastPosition) {
            adUnit.eventBus.fire(EventType.PlayheadMoved, new Object[]{position});
            if (buffering) {
                buffering = false;
                BrivalixSDK.Log.debug("BufferingDetector::PlaybackResumed");
                adUnit.eventBus.fire(EventType.OnBufferingPauseEnd);
                bufferedElapsed = 0;
            }
        }
        else {
            if (!buffering) {
                buffering = true;
                bufferedElapsed = 0;
                BrivalixSDK.Log.debug("BufferingDetector::PlaybackStopped");
                adUnit.eventBus.fire(EventType.OnBufferingPauseStart);
            }
            // With a 3-second timeout and calls 0.5 s apart on an unchanged position, the total
            // reaches 3.0 on the sixth call and OnBufferingPauseError fires.
            bufferedElapsed += elapsedSeconds;
            if (bufferedElapsed >= bufferTimeout && !bufferingErrorReported) {
                BrivalixSDK.Log.debug("BufferingDetector::PlaybackError");
                bufferingErrorReported = true;
                adUnit.eventBus.fire(EventType.OnBufferingPauseError);
            }
        }
        lastPosition = position;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        BrivalixSDK.Log.debug("VMP:onCompletion()");
        // Removed so one media reports completion once; onPrepared attaches it again for the next
        // source.
        mediaPlayer.setOnCompletionListener(null);
        adUnit.eventBus.fire(EventType.OnMediaComplete);
        active = false;
        playing = false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        BrivalixSDK.Log.error("MP Error:" + what);
        // Returning false makes MediaPlayer also call its completion listener, when one is set, so
        // OnMediaComplete can follow this failure report.
        BrivalixSDK.Ads.OnAdFailedToLoad(null, null);
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                // Duration in milliseconds, sent with OnMediaStarted once the first video frame
                // renders.
                duration = mediaPlayer.getDuration();
                adUnit.eventBus.fire(EventType.OnMediaStarted, new Object[]{duration});
                break;
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (activityPaused)
            prepareDeferred = true;
        else {
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.start();
            playing = true;
            active = true;
        }
    }
}
