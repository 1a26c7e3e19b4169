package org.dordara.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import org.dordara.stats.RunningStats;

/**
 * Listen to SensorEvents and stores them into RunningStats object
 */
class SensorListener implements SensorEventListener {
	protected Context context;
	protected SensorManager sensorManager;
	protected int sensorType;
	
	/**
	 * Stats array for the X, Y, and Z values of 3D sensors
	 */
	protected RunningStats[] readings;
	
	public SensorListener(Context context) {
		this.context = context;
	}
	
	/**
	 * Start the SensorManager listening for sensorType sensor;
	 * @param sensorType a valid SensorType
	 */
	protected void startListening(int sensorType, Handler handler) {		
		// Reuses existing stats objects by resetting them, so arrays returned by an earlier
		// stopListening() are cleared too.
		if (readings == null) {
			readings = new RunningStats[] {
					new RunningStats(3), 
					new RunningStats(3), 
					new RunningStats(3)};
		} else {
			readings[0].reset();
			readings[1].reset();
			readings[2].reset();
		}
		
		this.sensorType = sensorType;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(sensorType);
		// Callbacks are delivered on the given handler's thread. A missing sensor gives a null
		// Sensor here.
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
	}
	
	/**
	 * Returns the live stats arrays rather than copies. This is a no-op unregister if listening
	 * never started.
	 */
	public RunningStats[] stopListening() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		return readings;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Assumes at least three values per event, one for each axis.
		if (event.sensor.getType() == sensorType) {
			readings[0].add(event.values[0]);
			readings[1].add(event.values[1]);
			readings[2].add(event.values[2]);
		}
	}
	
}
