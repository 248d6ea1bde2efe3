/*
 * Builds the "Controller" analytics blob from an input device that reports gamepad or joystick
 * sources, and keeps one controller's name and ids in the app's private "BrivalixController"
 * preferences. fromDevice filters devices, save stores the fields, load reads back what save
 * wrote, and noControllerBlob gives the disconnected form. Each preferences access goes through
 * BrivalixSDK.GetAppContext.
 */
package co.brivalix.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.InputDevice;

import co.brivalix.sdk.BrivalixSDK;

/**
 * Describes a connected game controller for analytics (blob "Controller"); the last one seen is
 * remembered in the app's preferences.
 */
public class ControllerInfo {
	private static final String BLOB_NAME = "Controller";
	private static final String PREFS_NAME = "BrivalixController";

	private final String name;
	private final int vendorId;
	private final int productId;

	private ControllerInfo(String name, int vendorId, int productId) {
		this.name = name;
		this.vendorId = vendorId;
		this.productId = productId;
	}

	/**
	 * Returns null when the device is not a gamepad or joystick.
	 */
	public static ControllerInfo fromDevice(InputDevice device) {
		if (device == null)
			return null;
		int sources = device.getSources();
		// The masked sources must equal the whole constant, not just be nonzero, because Android
		// source constants share class bits with other sources.
		if ((sources & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD
				&& (sources & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK)
			return null;
		return new ControllerInfo(device.getName(), device.getVendorId(), device.getProductId());
	}

	/**
	 * Returns null when no controller has been saved.
	 */
	public static ControllerInfo load() {
		SharedPreferences prefs = preferences();
		// The "Name" key marks a saved controller; the ids then fall back to 0 only if their keys
		// are absent.
		if (!prefs.contains("Name"))
			return null;
		return new ControllerInfo(prefs.getString("Name", null), prefs.getInt("VendorID", 0), prefs.getInt("ProductID", 0));
	}

	public void save() {
		preferences().edit()
				.putString("Name", name)
				.putInt("VendorID", vendorId)
				.putInt("ProductID", productId)
				.apply();
	}

	public DataBlob toDataBlob() {
		DataBlob blob = new DataBlob();
		blob.name = BLOB_NAME;
		blob.values.put("Connected", true);
		blob.values.put("Name", name);
		blob.values.put("VendorID", vendorId);
		blob.values.put("ProductID", productId);
		return blob;
	}

	/**
	 * Carries the same blob name as toDataBlob with only Connected false, so it replaces a stored
	 * controller blob under the same key.
	 */
	public static DataBlob noControllerBlob() {
		DataBlob blob = new DataBlob();
		blob.name = BLOB_NAME;
		blob.values.put("Connected", false);
		return blob;
	}

	private static SharedPreferences preferences() {
		return BrivalixSDK.GetAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
