/*
 * Handles uncaught exceptions: it logs the crash, dispatches it to the receiver's handlers wrapped
 * as an SDKException, then passes it on to the earlier default handler.
 */
package co.brivalix.errorhandling;

import co.brivalix.sdk.BrivalixSDK;

class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler  {

	final ErrorReceiver receiver;
	/**
	 * Captured when this object is created, before install replaces the default handler.
	 */
	final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
	
	UncaughtExceptionLogger(ErrorReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		BrivalixSDK.Log.error("Uncaught Exception:" + ex.getMessage());
		ex.printStackTrace();
		receiver.dispatch(new SDKException("Uncaught Exception:" + ex.getMessage(), ex));
		if (previous != null)
			previous.uncaughtException(thread, ex);
	}

}
