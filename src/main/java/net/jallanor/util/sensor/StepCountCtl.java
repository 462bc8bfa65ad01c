/*
 * Counts steps from the step counter and step detector sensors, which both deliver to
 * onSensorChanged after startSensor registers this object. The counter reports a running total,
 * which is turned here into steps since start or reset, while the detector adds one per event.
 * getStepCount returns the larger of the two counts, and every event also triggers notifyChange.
 */
package net.jallanor.util.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import net.jallanor.util.develop.Debug;
import net.jallanor.util.task.ApiTaskManager;

public class StepCountCtl extends SensorBaseCtl implements SensorEventListener {
    private SensorManager mSensorManager;
    private Sensor mStepDetectorSensor;
    private Sensor mStepCounterSensor;

    boolean started = false;

    int stepCount = 0;
    /**
     * -1 marks that no counter event has arrived since construction or resetCount.
     */
    int stepCountBefore = -1;
    int stepDetectCount = 0;

    public StepCountCtl(Context context, ApiTaskManager apiTaskManager) {
        super(context,apiTaskManager);
        mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);

        mStepDetectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        mStepCounterSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
    }

    public int getStepCount() {
        // Returns the larger count, so whichever sensor has reported more steps wins.
        return stepCount < stepDetectCount ? stepDetectCount : stepCount;
    }

    /**
     * センサー値が変更された場合に呼び出されます。
     *
     * @param sensorEvent
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        synchronized (this) {
            Sensor sensor = sensorEvent.sensor;
            float values[] = sensorEvent.values;

            if (sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
                int diff = 0;
                int stepCountTotal = (int) values[0];
                // The first total after a reset counts as one new step: with a total of 5000,
                // stepCountBefore becomes 4999 and diff is 1; a following total of 5003 then adds
                // 3, giving 4.
                if (stepCountBefore == -1) {
                    stepCountBefore = stepCountTotal - 1;
                }

                diff = stepCountTotal - stepCountBefore;

                stepCount += diff;
                stepCountBefore = stepCountTotal;

                Debug.Develop("TYPE_STEP_COUNTER mStepCount=" + stepCount + "/mStepCountBefore=" + stepCountBefore);
            } else if (sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
                stepDetectCount++;
                Debug.Develop("TYPE_STEP_DETECTOR mStepDetector=" + stepDetectCount);
            }

            notifyChange();
        }
    }

    /**
     * センサーの精度が変更された場合に呼び出されます。
     *
     * @param sensor
     * @param accuracy
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Setting stepCountBefore back to -1 makes the next counter event start a new baseline.
     */
    public void resetCount() {
        stepCount = 0;
        stepCountBefore = -1;
        stepDetectCount = 0;
    }

    public void startSensor() {
        // The flag keeps the listener from being registered twice; stopSensor checks the same flag
        // before unregistering.
        if (!started) {
            mSensorManager.registerListener(this, mStepCounterSensor, SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(this, mStepDetectorSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        started = true;
    }

    public void stopSensor() {
        if (started) {
            mSensorManager.unregisterListener(this, mStepCounterSensor);
            mSensorManager.unregisterListener(this, mStepDetectorSensor);
        }
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
