/*
 * Listens to the device orientation sensor and turns its heading into a rotation angle for the
 * AMap my-location marker and for an optional callback. start() must run before stop(), because
 * stop() uses the SensorManager that start() looks up. Readings are throttled to at most one
 * applied change per 100 ms, and changes under 5 degrees are ignored.
 */
package com.dorroto.quanminyuebu.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.maps.AMap;

/**
 * 实现定位图标的方向改变
 */
public class MyOrientationListener implements SensorEventListener //实现SensorEventListener感应器接口
{
		private Context context;
		private SensorManager sensorManager;
		private Sensor  sensor ;
		/**
		 * Last applied heading in degrees, kept within -180..180; it starts at 0.
		 */
		private float mAngle;
		private AMap aMap;
		/**
		 * Time of the last applied update; readings within TIME_SENSOR ms of it are dropped.
		 */
		private long lastTime = 0; 
		
		public MyOrientationListener(Context context, AMap aMap)
		{
			this.context = context;
			this.aMap = aMap;
		}
		
		//开启 获取方向感应器
		public void start()
		{
			//开启方向感应器
			sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);	//实例化Context.SENSOR_SERVICE感应器管理
			
			if(sensorManager != null)
			{
				sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);	//首先获取方向感应器
			}
			
			if(sensor != null)																//如果感应器不为空
			{
				//第一个参数为感应器监听对象, 第二个参数Sensor对象，第三个参数为指定精度值。SENSOR_DELAY_NORMAL - 默认普通、SENSOR_DELAY_UI - 效率低，耗电量少、SENSOR_DELAY_FASTEST - 速度极快、SENSOR_DELAY_GAME - 速度快，适合游戏开发
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);  //注册监听器
			}
		}
		
		//停止获取方向的感应器
		public void stop()
		{
			// sensorManager is assigned only in start(), so start() must have run before this
			// call.
			sensorManager.unregisterListener(this);		//第一步、停止时取消注册当前this感应器
		}	
		
		//当精度改变值
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
		}

		//方向感应器监听回调
		@Override
		public void onSensorChanged(SensorEvent event) 
		{
			if((System.currentTimeMillis() - lastTime) < TIME_SENSOR)
				return;
			
			switch(event.sensor.getType())
			{
				case Sensor.TYPE_ORIENTATION:
					//SensorEventListener接口  onSensorChanged方法event.values[0]获取朝向（0到360）
					float x = event.values[0];  
					// Adds the screen rotation so the heading follows the display rather than the
					// device's natural orientation.
					x += getScreenRotationOnPhone(context);
					x %= 360.0F;
					
					// Folds the heading into -180..180: e.g. 350 + 90 = 440, then % 360 gives 80,
					// which is kept; 270 becomes -90.
					if(x > 180.0F)
					{
						x -= 360.0F;
					}else if( x < -180.0F )
					{
						x += 360.0F;
					}
					
					// Small changes are dropped without updating lastTime, so the very next event
					// is checked again at once.
					if(Math.abs(mAngle - x) < 5.0F)
					{
						break;
					}else 
					{
						mAngle = x;
					}
					
					//设置显示地图上的角度
					if(aMap != null){
						// The marker is given the negated heading.
						aMap.setMyLocationRotateAngle(-mAngle);
					}
					if(onOrientationListener != null){
						onOrientationListener.onOrientationChanged(mAngle);
					}
					lastTime = System.currentTimeMillis();
				break;
			}
		}
		
		//接口OnOrientationListener
				private OnOrientationListener onOrientationListener;
				
				//改变图片方向接口
				public interface OnOrientationListener 
				{
					//当方向发生改变时
					void onOrientationChanged(float x);
				}
				
				//改变对象
				public void setOnOrientationListener(OnOrientationListener onOrientationListener)
				{
					this.onOrientationListener = onOrientationListener;
				}
				
				/**
				 * Minimum gap in milliseconds between applied updates.
				 */
				private final int TIME_SENSOR = 100;
				
		/**
		 * 屏幕旋转角度
		 * @param context
		 * @return
		 */
		public static int getScreenRotationOnPhone(Context context) {
		    // Maps the display rotation constant to degrees; 270 is reported as -90, and any other
		    // value gives 0.
		    final Display display = ((WindowManager) context
		            .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		    switch (display.getRotation()) {
		        case Surface.ROTATION_0:
		            return 0;

		        case Surface.ROTATION_90:
		            return 90;

		        case Surface.ROTATION_180:
		            return 180;

		        case Surface.ROTATION_270:
		            return -90;
		    }
		    return 0;
		}
}
