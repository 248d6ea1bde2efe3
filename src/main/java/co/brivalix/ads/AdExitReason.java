/*
 * Lists the reasons an ad view can end, each with a fixed integer code.
 */
package co.brivalix.ads;

public enum AdExitReason {
	AD_SKIPPED(0),
	AD_FINISHED(1),
	AD_LIKED(2),
	AD_ERROR(3);
	
	public final int code;
	
	AdExitReason(int code) {
        this.code = code;
    }
}
