package com.veldato.oxygen.oxygenlive.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;

/**
 * ShakeListener watches the accelerometer and calls its OnShakeListener when the device is shaken:
 * several quick, strong changes of acceleration in a row. It listens from construction until
 * pause(); resume() listens again. Without an accelerometer it tells AppResource so, and the app
 * stops asking for shakes.
 */
public class ShakeListener implements SensorEventListener {

	private static final String CLASS_TAG = ShakeListener.class.getSimpleName();

	/** Sum of the changes on the three axes, in m/s^2, that counts as one jolt. */
	private static final float FORCE_THRESHOLD = 15f;
	/** A jolt longer than this after the previous one starts a new count. */
	private static final long SHAKE_TIMEOUT_MS = 500;
	/** Jolts needed for a shake. */
	private static final int SHAKE_COUNT = 3;
	/** Least time between two shakes. */
	private static final long SHAKE_DURATION_MS = 1000;

	public interface OnShakeListener {
		void onShake();
	}

	private final SensorManager mSensorManager;
	private OnShakeListener mShakeListener;
	private boolean mListening;
	private float mLastX, mLastY, mLastZ;
	private boolean mHasLast;
	private long mLastForce;
	private long mLastShake;
	private int mShakeCount;

	public ShakeListener() {
		mSensorManager = (SensorManager) AppResource.getInstance().getSystemService(Context.SENSOR_SERVICE);
		resume();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	public void resume() {
		if (mListening) {
			return;
		}
		Sensor accelerometer = mSensorManager != null ? mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
		boolean supported = accelerometer != null
				&& mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		mListening = supported;
		if (!supported) {
			AppResource.getInstance().setSupportAccelerometer(false);
			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(CLASS_TAG, "Accelerometer not supported");
			}
		}
	}

	public void pause() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
		mListening = false;
		mHasLast = false;
		mShakeCount = 0;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		long now = System.currentTimeMillis();
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		if (mHasLast) {
			if (now - mLastForce > SHAKE_TIMEOUT_MS) {
				mShakeCount = 0;
			}
			float force = Math.abs(x - mLastX) + Math.abs(y - mLastY) + Math.abs(z - mLastZ);
			if (force > FORCE_THRESHOLD) {
				mLastForce = now;
				if (++mShakeCount >= SHAKE_COUNT && now - mLastShake > SHAKE_DURATION_MS) {
					mLastShake = now;
					mShakeCount = 0;
					if (mShakeListener != null) {
						mShakeListener.onShake();
					}
				}
			}
		}
		mLastX = x;
		mLastY = y;
		mLastZ = z;
		mHasLast = true;
	}
}
