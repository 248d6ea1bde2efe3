/*
 * Callback that receives an event's argument array; isFinished lets ListenerList drop it.
 */
package co.brivalix.events;

public interface EventListener {
    void onEvent(Object[] args);
    boolean isFinished();
}
