/*
 * Handles activity-recognition broadcasts. When ActivityRecognitionResult.a(intent) returns true,
 * it turns the activity type code into a short label and samples six device sensors through
 * SensorSampler. For each sensor it writes the means of the first three values to logcat, then
 * logs the label to logcat and through EventLogger. The sensors are sampled one after another
 * inside onReceive, before the label is logged.
 */
package org.dordara.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognitionResult;

import org.dordara.journal.EventLogger;
import org.dordara.stats.RunningStats;
import org.dordara.util.SensorSampler;

public class ActivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ActivityRecognitionResult.a(intent)) {
            // Every switch branch assigns a label, so the empty string is never logged.
            String activityName = "";
            // type of the most probable detected activity
            int activityType = ActivityRecognitionResult.b(intent).a().a();

            // Codes without a case here, such as 4, are logged as UNKNOWN.
            switch (activityType) {
                case 1: // on bicycle
                    activityName = "BIKE";
                    break;
                case 0: // in vehicle
                    activityName = "CAR";
                    break;
                case 2: // on foot
                    activityName = "WALK";
                    break;
                case 3: // still
                    activityName = "STILL";
                    break;
                case 5: // tilting
                    activityName = "TILT";
                    break;
                default:
                    Log.d("ACTIVITY", "*** UNKNOWN ***");
                    activityName = "UNKNOWN";
                    break;
            }

            // One try covers all six samples, so a failure in any of them skips the remaining
            // sensors. The label is still logged afterwards.
            try {
                // Each sample is read as a RunningStats array with at least three entries. All six
                // calls pass the same 300L argument.
                RunningStats sensorStats[] =
                        SensorSampler.sampleSensor(context, Sensor.TYPE_GRAVITY, 300L);
                Log.d(
                        "ACTIVITY",
                        "Gravity: " + sensorStats[0].getMean() + "," + sensorStats[1].getMean() + ","
                                + sensorStats[2].getMean());
                sensorStats = SensorSampler.sampleSensor(context, Sensor.TYPE_ACCELEROMETER, 300L);
                Log.d(
                        "ACTIVITY",
                        "Accel: " + sensorStats[0].getMean() + "," + sensorStats[1].getMean() + ","
                                + sensorStats[2].getMean());
                sensorStats = SensorSampler.sampleSensor(context, Sensor.TYPE_LINEAR_ACCELERATION, 300L);
                Log.d(
                        "ACTIVITY",
                        "L.Accel: " + sensorStats[0].getMean() + "," + sensorStats[1].getMean() + ","
                                + sensorStats[2].getMean());
                sensorStats = SensorSampler.sampleSensor(context, Sensor.TYPE_ROTATION_VECTOR, 300L);
                Log.d(
                        "ACTIVITY",
                        "Rotation: " + sensorStats[0].getMean() + "," + sensorStats[1].getMean() + ","
                                + sensorStats[2].getMean());
                sensorStats = SensorSampler.sampleSensor(context, Sensor.TYPE_GYROSCOPE, 300L);
                Log.d(
                        "ACTIVITY", "Gyro: " + sensorStats[0].getMean() + "," + sensorStats[1].getMean() + ","
                                + sensorStats[2].getMean());
                sensorStats = SensorSampler.sampleSensor(context, Sensor.TYPE_MAGNETIC_FIELD, 300L);
                Log.d(
                        "ACTIVITY",
                        "Magn: " + sensorStats[0].getMean() + "," + sensorStats[1].getMean() + ","
                                + sensorStats[2].getMean());
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("ACTIVITY", activityName);
            // EventLogger receives only the label, not the sensor means.
            EventLogger.logDebug(context, "ActivityReceiver", activityName);
        }
    }
}
