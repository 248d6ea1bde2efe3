/*
 * Callback given a key code; named events from fireNamed pass zero instead.
 */
package co.brivalix.input;

public interface KeyListener {
	public void onKey(int code);
}
