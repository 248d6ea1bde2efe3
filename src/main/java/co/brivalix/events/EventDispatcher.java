/*
 * Routes events to listener lists keyed by EventType, either at once or through a queue. fire
 * delivers to the type's ListenerList right away. fireOrQueue does the same unless deferred is
 * true; then it adds a QueuedEvent to the pending queue, which flushPending later drains and
 * dispatches. The pending queue is a ConcurrentLinkedQueue, and the listener map is a plain
 * HashMap.
 */
package co.brivalix.events;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class EventDispatcher {
    private HashMap<EventType, ListenerList> listenersByType;
    private ConcurrentLinkedQueue<QueuedEvent> pending;

    public EventDispatcher(){
        listenersByType = new HashMap<>();
        pending = new ConcurrentLinkedQueue<>();
    }

    /**
     * Snapshot of a deferred event: its type and its argument array, which may be null.
     */
    class QueuedEvent {
        public final EventType type;
        public final Object[] args;

        public QueuedEvent(EventType type, Object[] args){
            this.type = type;
            this.args = args;
        }
    }

    /**
     * Drains the queue in FIFO order and delivers each event to the listeners registered at flush
     * time, not at queue time. An event whose type has no listeners is dropped. Events a listener
     * queues during the flush are delivered in the same call, because the loop checks the size
     * again.
     */
    public void flushPending(){
        while(pending.size() > 0) {
            QueuedEvent evt = pending.remove();
            ListenerList listeners = listenersByType.get(evt.type);
            if(listeners == null)
                continue;

            listeners.dispatch(evt.args);
        }
    }

    /**
     * Delivers immediately with null arguments; it does nothing for a type that has no listeners.
     */
    public void fire(EventType type) {
        ListenerList listeners = listenersByType.get(type);
        if(listeners == null)
            return;

        listeners.fire();
    }

    /**
     * Creates the type's list on first use; the list ignores a listener it already holds.
     */
    public void addListener(EventType type, EventListener listener){
        ListenerList listeners = listenersByType.get(type);
        if(listeners == null){
            listeners = new ListenerList();
            listenersByType.put(type, listeners);
        }

        listeners.addListener(listener);
    }

    public void fireOrQueue(EventType type, boolean deferred) {
        if(deferred){
            // Null arguments here match fire(type), so the flushed event reaches listeners the
            // same way.
            pending.add(new QueuedEvent(type, null));
            return;
        }

        ListenerList listeners = listenersByType.get(type);
        if(listeners == null)
            return;

        listeners.fire();
    }

    public void fire(EventType type, Object[] evtParameters) {
        ListenerList listeners = listenersByType.get(type);
        if(listeners == null)
            return;

        listeners.dispatch(evtParameters);
    }

    public void fireOrQueue(EventType type, Object[] evtParameters, boolean deferred) {
        if(deferred){
            pending.add(new QueuedEvent(type, evtParameters));
            return;
        }

        ListenerList listeners = listenersByType.get(type);
        if(listeners == null)
            return;

        listeners.dispatch(evtParameters);
    }

    public void removeListener(EventType type, EventListener listener) {
        ListenerList listeners = listenersByType.get(type);
        if(listeners == null)
            return;

        listeners.removeListener(listener);
    }
}
