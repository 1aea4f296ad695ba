/*
 * Draws a compass background image on a SurfaceView and rotates it to follow the device's
 * orientation sensor. The constructor registers for orientation events, and the surface callbacks
 * set or clear the holder. Each sensor event redraws only while a surface exists. All holder
 * access goes through one lock, so a redraw cannot use a surface while it is being destroyed. The
 * owner must call removeSensorListener to stop the updates.
 */
package com.renvivik.mobile.cityguide.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renvivik.mobile.cityguide.fuzhou164.R;

public class CompassView extends SurfaceView implements SurfaceHolder.Callback,SensorEventListener{
	/**
	 * Static, so every CompassView instance shares this one lock.
	 */
	private static final Object LOCK=new Object();
	int screenWidth=0;
	int screenHeight=0;
	float degree=0f;
	Bitmap background1=BitmapFactory.decodeResource(getResources(),R.drawable.takeme_bg);
	SensorManager sensorManager;
	Sensor orieSensor;
	
	public CompassView(Context context,int screenWidth,int screenHeight) {
		super(context);
		this.getHolder().addCallback(this);
		this.screenWidth=screenWidth;
		this.screenHeight=screenHeight;
		sensorManager=(SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		orieSensor=sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// On devices without an orientation sensor no listener is registered, and the view then
		// never draws.
		if(orieSensor!=null){
			sensorManager.registerListener(this, orieSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		
	}

	/* (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	/* (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
	 */
	SurfaceHolder mholder;
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		synchronized (LOCK) {
			this.mholder=holder;
		}
	}

	/* (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		synchronized (LOCK) {
			this.mholder=null;
		}
	}
	
	public void removeSensorListener(){
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		synchronized (LOCK) {
			if(mholder==null)//surface不可用时不进行绘制
				return;
			// Jitter under 0.4 degrees is ignored so that not every event causes a redraw; degree
			// is stored before lockCanvas, so a null canvas still updates it.
			if(Math.abs(event.values[0]-this.degree)>0.4){//变化幅度大于0.4，重新绘制	
				this.degree=event.values[0];
				Canvas can=mholder.lockCanvas();
				if(can!=null){
					can.drawRGB(255, 255, 255); // clear the screen
					Paint paint=new Paint();
					paint.setFlags(Paint.ANTI_ALIAS_FLAG);
					paint.setColor(Color.GREEN);
					paint.setTextSize(40);
					can.save();
					// Rotates by the negative azimuth about the screen centre, so an azimuth of 90
					// turns the image 90 degrees counter-clockwise against the device's heading.
					can.rotate(-event.values[0],screenWidth/2,screenHeight/2);
					can.drawBitmap(background1,screenWidth/2-background1.getWidth()/2,screenHeight/2-background1.getHeight()/2,null);
					can.restore();
					mholder.unlockCanvasAndPost(can);
				}
			}
		}
		
	}

}
