/*
 * Holds an ordered list of distinct listeners and hands each one an argument array in insertion
 * order; fire sends null arguments.
 */
package co.brivalix.events;

import java.util.ArrayList;
import java.util.List;

public class ListenerList {
    private List<EventListener> listeners = new ArrayList<>();

    public void fire(){
        this.dispatch(null);
    }

    public void addListener(EventListener listener){
        // contains uses equals, so an equal listener is stored only once.
        if(!listeners.contains(listener))
            listeners.add(listener);
    }

    public void dispatch(Object[] args) {
        for(int i=0; i<listeners.size(); ++i){
            EventListener listener = listeners.get(i);

            // A finished listener is removed in place; decrementing i keeps the next listener from
            // being skipped.
            if(listener.isFinished()){
                listeners.remove(i);
                --i;
            }

            listener.onEvent(args);
        }
    }


    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }
}
