package co.brivalix.events;

public class Stopwatch {

    private long baseNanos;
    private long startedNanos;

    private boolean started = false;
    public Stopwatch() {
        baseNanos = System.nanoTime();
    }

    public void start(){
        if(!started) {
            started = true;
            startedNanos = System.nanoTime();
        }
    }

    public long elapsedMillis(){
        if(started){
            return (startedNanos - baseNanos)/1000000;
        }

        long now = System.nanoTime();
        return (now - baseNanos)/1000000;
    }

}
