package co.brivalix.sdkthread;

import co.brivalix.sdk.BrivalixSDK;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The one background thread of the SDK. Commands enqueued from any thread run on it one after
 * another, in the order they were enqueued; a command that throws is logged and the next one runs.
 */
public class SDKThread extends Thread {
	private final LinkedBlockingQueue<SDKThreadCommand> commands = new LinkedBlockingQueue<SDKThreadCommand>();

	public SDKThread() {
		super("SDKThread");
	}

	public void enqueue(SDKThreadCommand command) {
		// The queue is unbounded, so add does not block the caller.
		commands.add(command);
	}

	@Override
	public void run() {
		while(true) {
			SDKThreadCommand command;
			try {
				command = commands.take();
			} catch (InterruptedException e) {
				// An interrupt while waiting ends the thread; commands still queued never run.
				return;
			}
			try {
				command.run();
			} catch (Throwable t) {
				BrivalixSDK.Log.error("SDK thread command failed: " + t);
				t.printStackTrace();
			}
		}
	}
}
