/*
 * Wraps the step counter sensor. register subscribes this object, onSensorChanged stores the
 * latest reading, getStepCount returns it, and unRegister stops updates. The sensor reports a
 * running total since the last reboot, so steps over a period are the difference of two readings.
 * Before the first event, or on a device without the sensor, getStepCount returns 0.
 */
package com.dorroto.quanminyuebu.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 计步器：监听计步传感器，记录最近读到的步数
 */
public class Pedometer implements SensorEventListener {
    private SensorManager sensorManager;
    private float stepCount;

    public Pedometer(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void register() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // 设备没有计步传感器时不注册
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unRegister() {
        sensorManager.unregisterListener(this);
    }

    public float getStepCount() {
        return stepCount;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        stepCount = event.values[0];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
