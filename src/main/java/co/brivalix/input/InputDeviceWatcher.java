/*
 * Each device add, change or removal calls NavigationInput.refreshDevice, which rescans devices
 * and reports the controller to analytics; any Throwable it raises is caught and dropped.
 */
package co.brivalix.input;

import android.hardware.input.InputManager;

public class InputDeviceWatcher implements InputManager.InputDeviceListener {

	@Override
	public void onInputDeviceAdded(int deviceId) {
		try {
			NavigationInput.refreshDevice();
		} catch (Throwable t) {
			
		}
		
	}

	@Override
	public void onInputDeviceChanged(int deviceId) {
		try {
			NavigationInput.refreshDevice();
		} catch (Throwable t) {
			
		}
	}

	@Override
	public void onInputDeviceRemoved(int deviceId) {
		try {
			NavigationInput.refreshDevice();	
		} catch (Throwable t) {
			
		}
	}

}
