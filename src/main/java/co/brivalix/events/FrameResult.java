/*
 * Result a per-frame updater returns: stop, continue on the next frame, or wait a number of
 * seconds. The stop and next-frame results are shared instances, so changing their public waitTime
 * would affect every holder; waitFor builds a new instance on each call.
 */
package co.brivalix.events;

public class FrameResult {

    public enum FrameAction {
        Stop,
        NextFrame,
        WaitFor
    }

    private static final FrameResult STOP       = new FrameResult(FrameAction.Stop);
    private static final FrameResult NEXT_FRAME = new FrameResult(FrameAction.NextFrame);

    public final FrameAction action;
    public float waitTime;

    public FrameResult(float time){
        this.action = FrameAction.WaitFor;
        waitTime = time;
    }

    private FrameResult(FrameAction action){
        this.action = action;
        waitTime = 0;
    }

    public static FrameResult stop(){
        return STOP;
    }

    public static FrameResult waitFor(float seconds){
        return new FrameResult(seconds);
    }

    public static FrameResult nextFrame(){
        return NEXT_FRAME;
    }
}
