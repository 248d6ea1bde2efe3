/*
 * Auto-reset gate that one thread waits on until another signals it, with an optional timeout in
 * milliseconds. await clears the flag when it returns, whether a signal or expiry woke it, and
 * signal wakes one waiter.
 */
package co.brivalix.events;

public class SignalGate {

	private final Object lock = new Object();
    private volatile boolean signaled = false;
    private long deadline;
    private int timeoutMs;

    public SignalGate(boolean initialState) {
        signaled = initialState;
    	timeoutMs = 0;
    }

    public SignalGate(boolean initialState, int timeoutMs) {
    	signaled = initialState;
    	this.timeoutMs = timeoutMs;
    }

    /**
     * A timeout of 0 never expires.
     */
    private boolean isExpired(){
    	return timeoutMs != 0 && System.currentTimeMillis() >= deadline;
    }
    
    public void await() throws InterruptedException {
    	// The deadline is set again on each await call.
    	if(timeoutMs > 0)
    		deadline = System.currentTimeMillis()+ timeoutMs;
        synchronized ( lock ) {
            while ( !signaled && !isExpired() ){
                // wait(0) blocks until notified, so with no timeout only signal ends the wait; the
                // loop also absorbs spurious wakeups.
                lock.wait(timeoutMs);
            }
            signaled = false;
        }
    }

    public void signal() {
        synchronized ( lock ) {
            signaled = true;
            lock.notify();
        }
    }
    
    public void reset() {
        signaled = false;
    }
}
