/*
 * Counts steps from accelerometer events by finding peaks in the total acceleration magnitude and
 * applying the amplitude and interval limits. Each counted step increments the static
 * CURRENT_SETP, which all instances share, and then notifies the optional listener, which sees the
 * updated count. Instance fields track the previous sample, the lowest point since the last peak,
 * and the time of the last step.
 */
package com.dalravik.windrun.utils.mycountstep;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 加速度传感器计步：合加速度的每个波峰算一步，
 * 波峰与之前波谷之差不小于 MIN_AMPLITUDE，且距上一步不少于 MIN_INTERVAL
 */
public class StepDcretor implements SensorEventListener {

	/** 波峰波谷差的下限（m/s²），静止时的抖动远小于它 */
	private static final float MIN_AMPLITUDE = 2.0f;
	/** 两步之间的最短时间（纳秒），即每秒最多 4 步 */
	private static final long MIN_INTERVAL = 250000000L;

	/** 累计步数 */
	public static int CURRENT_SETP = 0;

	private OnSensorChangeListener onSensorChangeListener;
	private boolean started = false;
	private boolean rising = false;
	private float lastValue;
	private float valley;
	private long lastStepTime;

	public StepDcretor(Context context) {
	}

	public void setOnSensorChangeListener(OnSensorChangeListener onSensorChangeListener) {
		this.onSensorChangeListener = onSensorChangeListener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] v = event.values;
		// Using the magnitude of all three axes means the phone's orientation does not matter.
		float value = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
		if (!started) {
			started = true;
			lastValue = value;
			valley = value;
			// Setting the last step one interval back lets the first peak count right away.
			lastStepTime = event.timestamp - MIN_INTERVAL;
			return;
		}
		// Equal consecutive samples match neither branch and leave rising unchanged.
		if (value > lastValue) {
			rising = true;
		} else if (value < lastValue) {
			// A fall right after a rise marks the previous sample as a peak. Example: with a
			// valley of 9.8, a peak of 12.5 and then 11.0, the difference 12.5 - 9.8 = 2.7 passes
			// the amplitude limit.
			if (rising) {
				// 上一个值是波峰
				if (lastValue - valley >= MIN_AMPLITUDE && event.timestamp - lastStepTime >= MIN_INTERVAL) {
					lastStepTime = event.timestamp;
					CURRENT_SETP++;
					if (onSensorChangeListener != null) {
						onSensorChangeListener.onChange();
					}
				}
				// The next swing is measured from the first value after this peak.
				valley = value;
			}
			rising = false;
			// While the signal is falling, the valley follows the lowest value.
			valley = Math.min(valley, value);
		}
		lastValue = value;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnSensorChangeListener {
		void onChange();
	}
}
