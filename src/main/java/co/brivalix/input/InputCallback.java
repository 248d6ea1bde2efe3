/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package co.brivalix.input;

public interface InputCallback {
}
