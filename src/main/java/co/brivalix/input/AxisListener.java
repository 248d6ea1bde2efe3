/*
 * Receives dispatchAxis's dt on each call while its registered key is held.
 */
package co.brivalix.input;

public interface AxisListener {
	public void onAxisChanged(float value);
}
