/*
 * Measures elapsed time from construction with System.nanoTime; the first stop call freezes the
 * reading, and later calls are ignored.
 */
package co.brivalix.events;

public class Stopwatch {

    private long startNanos;
    private long stoppedNanos;

    private boolean stopped = false;
    public Stopwatch() {
        startNanos = System.nanoTime();
    }

    public void stop(){
        if(!stopped) {
            stopped = true;
            stoppedNanos = System.nanoTime();
        }
    }

    public long elapsedMillis(){
        if(stopped){
            // Integer division truncates, so 1,999,999 ns gives 1 ms.
            return (stoppedNanos - startNanos)/1000000;
        }

        long now = System.nanoTime();
        return (now - startNanos)/1000000;
    }

}
