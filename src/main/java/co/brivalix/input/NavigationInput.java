package co.brivalix.input;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import co.brivalix.analytics.AnalyticsComponent;
import co.brivalix.analytics.ControllerInfo;
import co.brivalix.sdk.BrivalixSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns d-pad keys, left-stick motion and touch presses into named navigation events.
 */
public class NavigationInput {

	public static final String NAV_LEFT = "navigationLeft";
	public static final String NAV_RIGHT = "navigationRight";
	public static final String NAV_UP = "navigationUp";
	public static final String NAV_DOWN = "navigationDown";
	public static final String NAV_ENTER = "navigationEnter";

	/**
	 * Static and shared by all instances; it keeps the last device found, or null.
	 */
	private static ControllerInfo currentDevice = null;

	private boolean leftPressed = false;
	private boolean rightPressed = false;
	private boolean upPressed = false;
	private boolean downPressed = false;

	/**
	 * Press needs above 0.6 and release below 0.25. Values between keep the current state, so a
	 * stick resting near 0.5 neither repeats nor releases.
	 */
	private static final float PRESS_THRESHOLD = 0.6f;
	private static final float RELEASE_THRESHOLD = 0.25f;

	// Key listeners
    private Map<Integer, List<KeyListener>> keyDownListeners;
    private Map<Integer, List<KeyListener>> keyUpListeners;

    // Motion listeners
    private Map<Integer, List<AxisListener>> axisListeners;

    // Named listeners
    private Map<String, List<KeyListener>> namedListeners;

    private boolean[] keyStates;
    private Map<Integer, Float> axisValues;
    /**
     * X and Y drive navigation; Z and RZ are only stored for getAxisValue.
     */
    private final int[] axisIndices = new int[] {
    		// This is a list of the axis events we are handling
    		MotionEvent.AXIS_X,      MotionEvent.AXIS_Y,      // Left stick
            MotionEvent.AXIS_Z,    MotionEvent.AXIS_RZ
    };

    public NavigationInput() {
    	// Initialize map
        keyDownListeners = new HashMap<Integer, List<KeyListener>>();
        keyUpListeners = new HashMap<Integer, List<KeyListener>>();
        axisListeners = new HashMap<Integer, List<AxisListener>>();
        namedListeners = new HashMap<String, List<KeyListener>>();

        // Initialize key state array
        keyStates = new boolean[KeyEvent.getMaxKeyCode() + 1];

        // Initialize axis value map
        axisValues = new HashMap<Integer, Float>();
        for (int idx : axisIndices) {
        	axisValues.put(idx, 0.0f);
        }

        // Registers d-pad and A-button handlers that turn key presses into named events.
        registerKeyHandlers();
        // The static current device is refreshed each time an instance is built.
        findDevice();
    }

    private float readAxis(MotionEvent event, int axis) {
    	float value = 0;
        // Values inside the axis flat range read as 0; axes with no range on this device also read
        // as 0.
        InputDevice.MotionRange range = event.getDevice().getMotionRange(axis, event.getSource());

        if (range != null) {
            final float flat = range.getFlat();
            final float tempValue = event.getAxisValue(axis);
            value = Math.abs(tempValue) > flat ? tempValue : 0;
        }

        return value;
    }

    /**
     * Every tracked axis is stored before the thresholds are checked, so the horizontal and
     * vertical updates see the same event.
     */
    private void onAxisMotion(MotionEvent event) {
		for (int axis : axisIndices) {
			float value = readAxis(event, axis);
			axisValues.put(axis, value);
		}

		updateHorizontal();
		updateVertical();
    }

    /**
     * Unlike findDevice, this never changes currentDevice.
     */
    public static boolean hasGamepad() {
    	int [] deviceIds = InputDevice.getDeviceIds();
    	for (int id : deviceIds) {
			InputDevice device = InputDevice.getDevice(id);
			ControllerInfo info = ControllerInfo.fromDevice(device);
			if (info != null) {
				return true;
			}
    	}
    	return false;
    }

    /**
     * Scans only while no device is cached; once a device is cached it stays until findDevice runs
     * again.
     */
    public static ControllerInfo getCurrentDevice() {
    	if (currentDevice == null) {
    		findDevice();
    	}
    	return currentDevice;
    }

    /**
     * Only ACTION_DOWN fires enter; move and up events are ignored.
     */
    private void onMotionAction(MotionEvent event) {
    	// If a pointer is clicked and it's not coming from a gamepad
    	switch (event.getAction()) {
	    	case MotionEvent.ACTION_DOWN: {
	        	fireNamed(NAV_ENTER);
	        	break;
	        }
	    	default: {
	    		break;
	    	}
    	}
    }
    
    //------------------- LIVE INPUT DEVICES ANALYTICIS ----------.
    // Refresh the device and report to analytics

    public static void refreshDevice() {
    	findDevice();
    	reportToAnalytics();
    }

    // -----------------------DEVICE FINDING ------------------------/
    public static void findDevice() {
		int [] deviceIds = InputDevice.getDeviceIds();
		for (int id : deviceIds) {
			InputDevice device = InputDevice.getDevice(id);
			ControllerInfo info = ControllerInfo.fromDevice(device);
			if (info != null) {
				currentDevice = info;
				currentDevice.save();
				return;
			}
		}
		currentDevice = null;
	}
	
	// This function reports the device info to analytics.
	// If no device is found, a saved ControllerInfo is used; if there is
	// none either, the no controller data blob is reported.
    public static void reportToAnalytics() {
    	// Does nothing until Analytics is set. The order of fallbacks is live device, then saved
    	// info, then the no-controller blob.
    	AnalyticsComponent analytics = BrivalixSDK.Analytics;
    	if (analytics != null) {
    		ControllerInfo device = getCurrentDevice();
    		if (device == null) {
    			// if no new device has been found, look for a saved one
    			device = ControllerInfo.load();
    		}
    		analytics.addDataBlob(device != null ? device.toDataBlob() : ControllerInfo.noControllerBlob());
    	}
    }

    // --------------------- ANDROID AXIS FUNCTIONS -------------------/

    private void registerKeyHandlers() {
    	LeftKeyHandler leftHandler = new LeftKeyHandler(this);
    	RightKeyHandler rightHandler = new RightKeyHandler(this);
    	UpKeyHandler upHandler = new UpKeyHandler(this);
    	DownKeyHandler downHandler = new DownKeyHandler(this);
    	EnterKeyHandler enterHandler = new EnterKeyHandler(this);

    	addKeyDownListener(leftHandler, KeyEvent.KEYCODE_DPAD_LEFT);
        addKeyDownListener(rightHandler, KeyEvent.KEYCODE_DPAD_RIGHT);
        addKeyDownListener(upHandler, KeyEvent.KEYCODE_DPAD_UP);
        addKeyDownListener(downHandler, KeyEvent.KEYCODE_DPAD_DOWN);
        addKeyDownListener(enterHandler, KeyEvent.KEYCODE_BUTTON_A);
    }

    // This is called for the left stick x
    private void updateHorizontal() {
    	float lx = axisValues.get(MotionEvent.AXIS_X);
    	// A negative X becomes the left magnitude; for example, -0.7 gives 0.7 and fires left.
    	float leftVal = Math.abs(Math.min(lx, 0.0f));
    	if (leftPressed) {
    		// If the button was going down, check to see if it's up now
    		if (leftVal < RELEASE_THRESHOLD) {
    			leftPressed = false;
    		}
    	} else {
    		// It was up before, so look to see if it went down yet
    		if (leftVal > PRESS_THRESHOLD) {
    			// It went down, fire the action and save the state
    			leftPressed = true;
    			fireNamed(NAV_LEFT);
    		}
    	}

    	float rightVal = Math.abs(Math.max(lx, 0.0f));
    	if (rightPressed) {
    		// If the button was going down, check to see if it's up now
    		if (rightVal < RELEASE_THRESHOLD) {
    			rightPressed = false;
    		}
    	} else {
    		// It was up before, so look to see if it went down yet
    		if (rightVal > PRESS_THRESHOLD) {
    			// It went down, fire the action and save the state
    			rightPressed = true;
    			fireNamed(NAV_RIGHT);
    		}
    	}
    }

    // This is called for the left stick y
    private void updateVertical() {
    	// This all follows the horizontal above
    	float ly = axisValues.get(MotionEvent.AXIS_Y);
    	// A negative Y (stick pushed up) maps to NAV_UP and a positive Y to NAV_DOWN.
    	float downVal = Math.abs(Math.max(ly, 0.0f));
    	if (downPressed) {
    		// If the button was going down, check to see if it's up now
    		if (downVal < RELEASE_THRESHOLD) {
    			downPressed = false;
    		}
    	} else {
    		// It was up before, so look to see if it went down yet
    		if (downVal > PRESS_THRESHOLD) {
    			// It went down, fire the action and save the state
    			downPressed = true;
    			fireNamed(NAV_DOWN);
    		}
    	}
    	

    	float upVal = Math.abs(Math.min(ly, 0.0f));
    	if (upPressed) {
    		// If the button was going down, check to see if it's up now
    		if (upVal < RELEASE_THRESHOLD) {
    			upPressed = false;
    		}
    	} else {
    		// It was up before, so look to see if it went down yet
    		if (upVal > PRESS_THRESHOLD) {
    			// It went down, fire the action and save the state
    			upPressed = true;
    			fireNamed(NAV_UP);
    		}
    	}

    }

    public float getAxisValue(int axisIndex) {
    	Float value = axisValues.get(axisIndex);
    	if (value == null) return 0.0f;
    	return value;
    }

    public void dispose() {}

    public void onKey(KeyEvent event) {
    	int keyCode = event.getKeyCode();
    	
    	// This is here because android does key repetition
    	if (event.getRepeatCount() > 0) return;

        List<KeyListener> listeners;
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                // Key codes at or beyond keyStates.length would throw here; only isKeyDown checks
                // bounds.
                keyStates[keyCode] = true;
                listeners = keyDownListeners.get(keyCode);
                break;
            case KeyEvent.ACTION_UP:
            	keyStates[keyCode] = false;
                listeners = keyUpListeners.get(keyCode);
                break;
            default:
                return;
        }


        if (listeners != null) {
            for (KeyListener listener : listeners) {
                listener.onKey(keyCode);
            }
        }
    }

    public void onGenericMotion(MotionEvent event) {
        // Joystick motion needs all SOURCE_JOYSTICK bits set; touch sources go to onMotionAction.
        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
            	onAxisMotion(event);
            }
        } else if ((event.getSource() & InputDevice.SOURCE_TOUCHPAD) == InputDevice.SOURCE_TOUCHPAD
        		|| (event.getSource() & InputDevice.SOURCE_TOUCHSCREEN) == InputDevice.SOURCE_TOUCHSCREEN) {
        	onMotionAction(event);
        }
    }

    // --------------------- MAPPING FUNCTIONS ------------------------/

    public void addAxisListener(AxisListener listener, int axisIndex) {
    	List<AxisListener> listeners = axisListeners.get(axisIndex);
    	if (listeners == null) {
            listeners = new ArrayList<AxisListener>();
            axisListeners.put(axisIndex, listeners);
        }
        listeners.add(listener);
    }

    /**
     * Listeners are kept in insertion order and duplicates are allowed, so the same listener added
     * twice fires twice.
     */
    public void addNamedListener(KeyListener listener, String key) {
        List<KeyListener> listeners = namedListeners.get(key);
        if (listeners == null) {
            listeners = new ArrayList<KeyListener>();
            namedListeners.put(key, listeners);
        }
        listeners.add(listener);
    }

    public void addKeyDownListener(KeyListener listener, int keyCode){
        List<KeyListener> listeners = keyDownListeners.get(keyCode);
        if (listeners == null) {
            listeners = new ArrayList<KeyListener>();
            keyDownListeners.put(keyCode, listeners);
        }
        listeners.add(listener);
    }

    /**
     * Names with no listeners are ignored.
     */
    public void fireNamed(String name) {
        List<KeyListener> listeners = namedListeners.get(name);

        if (listeners != null) {
            for (KeyListener listener : listeners) {
                listener.onKey(0);
            }
        }
    }

    public void addKeyUpListener(KeyListener listener, int keyCode) {
        List<KeyListener> listeners = keyUpListeners.get(keyCode);

        if (listeners == null) {
            listeners = new ArrayList<KeyListener>();
            keyUpListeners.put(keyCode, listeners);
        }

        listeners.add(listener);
    }

    /**
     * Axis listeners are looked up by key code, not by axis id: each listener registered under a
     * held key's code gets dt once per call.
     */
    public void dispatchAxis(float dt) {
        for (int i = 0; i < keyStates.length; ++i) {
            if (keyStates[i]) {
                List<AxisListener> listeners = axisListeners.get(i);
                if (listeners != null) {
                    for (AxisListener listener : listeners) {
                        listener.onAxisChanged(dt);
                    }
                }
            }
        }
    }

    public boolean isKeyDown(int keyCode) {
        if (keyCode < 0 || keyCode >= keyStates.length) return false;
        return keyStates[keyCode];
    }

}
