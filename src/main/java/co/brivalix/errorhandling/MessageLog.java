/*
 * Wraps Android logging under one tag, gated by level. A message is written only when the current
 * level is at least the level its method requires.
 */
package co.brivalix.errorhandling;

import android.util.Log;

import co.brivalix.sdk.SDKConfig;

public class MessageLog {

	static final String TAG = "BrivalixSDK";
	public static int LEVEL_NONE = 0;
	public static int LEVEL_ERROR = 1;
	public static int LEVEL_WARN = 2;
	public static int LEVEL_INFO = 3;
	public static int LEVEL_VERBOSE = 4;
	
	/**
	 * Defaults to warnings: level 2 passes warn and error, and drops info, verbose and debug.
	 */
	private int level = LEVEL_WARN;
	
	public MessageLog(SDKConfig config) {
		
	}
	
	public void setLevel(int logLevel) {
		this.level = logLevel;
	}

	public void debug(String text) {
		// debug shares the verbose threshold, so both need level 4.
		if(this.level >= LEVEL_VERBOSE) {
			Log.d(TAG, text);
		}
	}

	public void verbose(String text) {
		if(this.level >= LEVEL_VERBOSE) {
			Log.v(TAG, text);
		}
	}
	
	public void info(String text) {
		if(this.level >= LEVEL_INFO){
			Log.i(TAG, text);
		}
	}
	
	public void warn(String text) {
		if(this.level >= LEVEL_WARN) {
			Log.w(TAG, text);
		}
	}
	
	public void error(String text) {
		if(this.level >= LEVEL_ERROR) {
			Log.e(TAG, text);
		}
	}
}
