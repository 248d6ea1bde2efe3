/*
 * Watches the accelerometer from construction onward. It calls its listener once, with null data,
 * when the device has stayed tilted over a run of readings. stop unregisters the watcher and
 * silences any later firing.
 */
package co.brivalix.endcard;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import co.brivalix.events.EventListener;

public class RemovalSensorListener implements SensorEventListener
{

	/**
	 * values[1] is acceleration along the device's y axis in m/s², so above 7 needs that axis to
	 * carry over 70% of gravity's 9.81.
	 */
	private static final float TILT_THRESHOLD = 7f;
	private static final int STILL_COUNT_LIMIT = 10;
	private SensorManager sensorManager;
	private Sensor sensor;
	private boolean active;
	private EventListener listener;
	
	private boolean timedOut = false;
	private int stillCount = 0;
	public RemovalSensorListener(Context context, EventListener listener)
	{
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		this.listener = listener;
		this.active = true;
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Counts consecutive readings above the threshold, and any lower reading restarts the
		// count. The eleventh in a row fires, because the test is greater than 10, and timedOut
		// stops counting after the first fire.
		if(event.values[1] > TILT_THRESHOLD && !timedOut)
		{
			stillCount++;
			
			if(stillCount > STILL_COUNT_LIMIT)
			{
				fireRemoved();
			}
		}
		else
		{
			stillCount = 0;
		}
		
	}

	
	/**
	 * Does nothing once stop has run.
	 */
	private void fireRemoved()
	{
		if(this.active)
		{
			this.timedOut = true;
			this.listener.onEvent(null);
		}
	}

	//Switch off the listener
	public void stop()
	{
		if(this.active)
		{
			sensorManager.unregisterListener(this);
			active = false;
		}
	}
}
