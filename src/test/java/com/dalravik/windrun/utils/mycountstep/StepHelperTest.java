/*
 * Registers a Robolectric accelerometer with no step-counter sensor, so StepHelper counts through
 * StepDcretor. The tests feed it 10 s of synthetic vertical acceleration and read setpCount. The
 * detector's callback passes each detected step to handleStepSensorEvent(false), which accumulates
 * the count. One test also checks that unRegisterSensor removes the detector from the sensor
 * manager.
 */
package com.dalravik.windrun.utils.mycountstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.Random;

/**
 * 没有计步传感器时，StepHelper 用加速度传感器和 StepDcretor 计步（RunningActivity 的用法）
 */
@RunWith(RobolectricTestRunner.class)
public class StepHelperTest {
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private StepHelper stepHelper;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Only an accelerometer is added here, so no step-counter sensor exists.
		accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build();
		shadowOf(sensorManager).addSensor(accelerometer);
		// 与 RunningActivity.onChange 相同：每检测到一步交给 StepHelper 累计
		stepHelper = new StepHelper(context, null, new StepDcretor.OnSensorChangeListener() {
			@Override
			public void onChange() {
				// The callback reads the stepHelper field, which is already assigned before any
				// sensor event arrives.
				stepHelper.handleStepSensorEvent(false);
			}
		});
		// addSensor runs first, so the shadow manager already lists the accelerometer when this
		// call runs.
		stepHelper.initSensorManager();
	}

	/** 以 50Hz 送 10 秒的合加速度样本（竖直方向），amplitude 为每秒 2 步的起伏幅度 */
	private void feed(float amplitude, float noise) {
		// The fixed seed makes the noise identical on every run, so the counts are repeatable.
		Random random = new Random(1);
		// 500 samples × 0.02 s gives 10 s at 50 Hz.
		for (int i = 0; i < 500; i++) {
			double t = i * 0.02;
			// A 2 Hz sine on top of 9.81 gives 20 peaks in 10 s; the noise is uniform within
			// ±noise/2. The x and y values stay small constants.
			float z = (float) (9.81 + amplitude * Math.sin(2 * Math.PI * 2 * t) + noise * (random.nextFloat() - 0.5f));
			// Timestamps are in nanoseconds, 20,000,000 ns = 20 ms apart.
			shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder
					.newBuilder(accelerometer, new float[] { 0.3f, 0.2f, z })
					.setTimestamp(i * 20000000L)
					.build());
		}
	}

	@Test
	public void walkingCountsSteps() {
		// An amplitude of 3 stands well above the ±0.1 jitter.
		feed(3f, 0.2f);
		// 10 秒 20 步；第一步只作为 StepHelper 的起点
		assertEquals(19, stepHelper.setpCount);
	}

	/** 停止时（RunningActivity 的 onStop）注销加速度传感器的计步监听（修正前：它一直留着） */
	@Test
	public void unRegisterStopsTheAccelerometerDetector() {
		// The detector reference is taken before unregistering, so the check can look for that
		// exact listener.
		StepDcretor detector = stepHelper.stepDetector;
		stepHelper.unRegisterSensor();
		assertFalse(shadowOf(sensorManager).hasListener(detector));
	}

	@Test
	public void standingStillCountsNoStep() {
		// With no sine, only ±0.2 jitter around gravity remains, and it must not count as a step.
		feed(0f, 0.4f);
		assertEquals(0, stepHelper.setpCount);
	}
}
