/*
 * Per-frame callback that takes elapsed time and returns a FrameResult.
 */
package co.brivalix.events;

public interface FrameUpdater {
    FrameResult update(float dt);
}
