/*
 * Declares a single callback for objects that can be ended.
 */
package co.brivalix.ads;

public interface Finishable {

    public void finish();

}
