/*
 * Wraps the SensorManager. start registers this object for the orientation sensor at UI rate, each
 * reading's first value is forwarded to the OnOrientationListener, and stop unregisters it.
 * Readings that arrive before a listener is set are dropped. start and stop should be called in
 * pairs, or the registration keeps delivering readings.
 */
package com.meltavex.driving_school.mapUtils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the device's heading (degrees around the z axis) from the orientation sensor between
 * start() and stop().
 */
public class MyOrientationListener implements SensorEventListener {

	private SensorManager sensorManager;
	private OnOrientationListener onOrientationListener;

	public MyOrientationListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// A device without the sensor reports nothing.
		if (sensor != null)
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
	}

	public void stop() {
		// Removes this object from every sensor it was registered for.
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (onOrientationListener != null)
			onOrientationListener.onOrientationChanged(event.values[0]);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
		this.onOrientationListener = onOrientationListener;
	}

	public interface OnOrientationListener {
		void onOrientationChanged(float x);
	}
}

