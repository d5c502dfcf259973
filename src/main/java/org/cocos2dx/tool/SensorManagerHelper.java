/*
 * Registers this object for the default accelerometer at SENSOR_DELAY_GAME when constructed. Each
 * reading passes a 50 ms throttle in onSensorChanged, then its raw x, y and z go to the listener
 * set with setOnShakeListener. stop unregisters the object, and start can register it again.
 */
package org.cocos2dx.tool;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorManagerHelper implements SensorEventListener 
{
	private Context context;
	
	private SensorManager sensorManager;
	private Sensor sensor;
	
	private static final int UPTATE_INTERVAL_TIME = 50;
	/**
	 * Starts at 0, so the first event always passes the throttle.
	 */
	private long lastUpdateTime;
	
	private static final int SPEED_SHRESHOLD = 5000;
	
	private OnShakeListener onShakeListener;
	
	public SensorManagerHelper(Context context) 
	{
		
		this.context = context;
		start();
	}

	public void start() 
	{
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) 
		{
			// 获得加速度传感器
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}

		// Nothing is registered when the device has no accelerometer or no sensor service.
		if (sensor != null)
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);

	}

	public void stop() 
	{
 		// Unregisters this listener from all sensors it was registered for.
 		sensorManager.unregisterListener(this);
	}
	
	public interface OnShakeListener 
	{
		public void onShake(float x, float y, float z);
	}
	
	public void setOnShakeListener(OnShakeListener listener) 
	{
		onShakeListener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{		
	}

	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
        // Events closer than 50 ms to the last accepted one are dropped. Example: events at 1000,
        // 1030 and 1060 ms, where 1030 is 30 ms after 1000 and is dropped, while 1060 is 60 ms
        // after 1000 and is accepted.
        if (timeInterval < UPTATE_INTERVAL_TIME)
        	return;
        
        lastUpdateTime = currentUpdateTime;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		onShakeListener.onShake(x, y, z);
	}
}
