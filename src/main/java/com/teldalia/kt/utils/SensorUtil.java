/*
 * Wraps the orientation sensor. startListener registers an internal listener at normal delay, and
 * stopListener removes it. The listener forwards the first value of every tenth orientation event
 * to the ISensorChange given to the constructor.
 */
package com.teldalia.kt.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorUtil {
	private final static String TAG = "SensorUtil";

	ISensorChange iSensorChange = null;
	SensorManager sm = null;
	boolean isSensorStart = false;

	public interface ISensorChange {
		void onChange(float value);
	}

	public SensorUtil(ISensorChange l) {
		iSensorChange = l;
	}

	public void startListener(Context context) {
		sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sm.registerListener(sensorEventListener,
				sm.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_NORMAL);
		isSensorStart = true;

	}

	public void stopListener() {
		// Calling stop before any start does nothing, because sm is still null.
		if(sm==null){
			return;
		}
		sm.unregisterListener(sensorEventListener);
		isSensorStart = false;
	}

	public boolean isSensorStart() {
		return isSensorStart;
	}

	SensorEventListener sensorEventListener = new SensorEventListener() {
		int mIncrement;

		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				// values[DATA_X] is index 0 of the orientation reading, which is the azimuth in
				// degrees.
				float x = event.values[SensorManager.DATA_X];
				mIncrement++;
				// 每10次事件回调一次
				if (mIncrement == 10) {
					if (iSensorChange != null) {
						iSensorChange.onChange(x);
					}
					mIncrement = 0;
				}

			}
		}
	};
}
