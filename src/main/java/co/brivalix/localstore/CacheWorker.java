/*
 * Runs a background thread, started as soon as a CacheWorker is built, that loops until its
 * volatile stopped flag is set. Each pass calls drainPending and then awaits a SignalGate; an
 * interrupt is swallowed and the loop simply continues.
 */
package co.brivalix.localstore;

import co.brivalix.events.SignalGate;

public class CacheWorker {
	private CacheWorkerThread worker;
	
	public CacheWorker() {
		worker = new CacheWorkerThread();
		worker.start();
	}
	
	private final class CacheWorkerThread extends Thread {
		private volatile boolean stopped = false;
		SignalGate queue = new SignalGate(false);
		
		public CacheWorkerThread() {
		}
		
		private void drainPending() {
			
		}
		
		@Override
		public void run() {
			while(!stopped) {
				drainPending();
				try {
					queue.await();
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
