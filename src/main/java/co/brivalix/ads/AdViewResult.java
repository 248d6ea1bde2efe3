/*
 * An immutable outcome of an ad view: whether it was payable, the exit reason, and an optional
 * message that the two-argument constructor leaves null.
 */
package co.brivalix.ads;

/* Being returned to App */
public class AdViewResult {

    public final boolean WasPayable;
    public final AdExitReason Result;
    public final String Message;

    public AdViewResult(boolean wasFullyWatched, AdExitReason result) {
        WasPayable = wasFullyWatched;
        Result = result;
        Message = null;
    }

    public AdViewResult(boolean wasFullyWatched, AdExitReason result, String message) {
        WasPayable = wasFullyWatched;
        Result = result;
        Message = message;
    }
}
