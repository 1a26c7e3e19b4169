/*
 * Decides from short sensor samples whether the device is moving, lying flat, or parked. Each
 * check sends a MotionTask or ShakeTask to its own single-thread executor and blocks on the Future
 * until the sampling window ends. It then tests one bound of the returned RunningStats against a
 * threshold. The default limits come from Config. isParked chains the checks: not moving, then
 * flat, then the screen off. It can block the caller for about two sampling windows.
 */
package org.dordara.service.sensor;

import android.content.Context;
import android.util.Log;

import app.device.DeviceInfo;
import org.dordara.Config;
import org.dordara.stats.RunningStats;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DeviceMotionChecker {
    private static final String TAG = DeviceMotionChecker.class.getName();

    public static boolean isDeviceMoving(Context context) throws InterruptedException, ExecutionException {
        return DeviceMotionChecker.isDeviceMoving(context, Config.getSensorTimeout(), Config.getMovingThreshold());
    }

    /**
     * Samples acceleration magnitude for timeoutMilliSeconds and reports movement when the stats'
     * upper bound is above threshold. For example, an upper bound of 11.2 with a threshold of 10.5
     * gives true, and 10.1 gives false.
     */
    public static boolean isDeviceMoving(Context context, long timeoutMilliSeconds, double threshold) throws InterruptedException, ExecutionException {
        boolean moving = false;
        ExecutorService service = Executors.newSingleThreadExecutor();
        Future<RunningStats> future = service.submit(new MotionTask(context, timeoutMilliSeconds));
        // Shutdown only stops new tasks from being accepted; the submitted task still runs, and
        // the worker thread ends afterwards instead of staying idle.
        service.shutdown();
        // Blocks until the task has slept through its window and stopped the detector; a failure
        // inside the task arrives here as ExecutionException.
        RunningStats reading = future.get();
        Log.d(TAG, "isDeviceMoving: " + reading.getMean() + "[" + reading.getLowerBound() + "," + reading.getUpperBound() + "] - " + reading.getStandardDeviation());
        if (reading.getUpperBound() > threshold) {
            moving = true;
        }
        return moving;
    }

    public static boolean isDeviceFlat(Context context) throws InterruptedException, ExecutionException {
        return DeviceMotionChecker.isDeviceFlat(context, Config.getSensorTimeout(), Config.getFlatThreshold());
    }

    /**
     * Samples the gravity z component and reports flat when the absolute lower bound exceeds
     * threshold.
     */
    public static boolean isDeviceFlat(Context context, long timeoutMilliSeconds, double threshold) throws InterruptedException, ExecutionException {
        boolean flat = false;
        ExecutorService service = Executors.newSingleThreadExecutor();
        Future<RunningStats> future = service.submit(new ShakeTask(context, timeoutMilliSeconds));
        service.shutdown();
        RunningStats reading = future.get();
        Log.d(TAG, "isDeviceFlat: " + reading.getMean() + "[" + reading.getLowerBound() + "," + reading.getUpperBound() + "] - " + reading.getStandardDeviation());
        // Abs lets both face-up and face-down count. For example, with a threshold of 9.0, a lower
        // bound of 9.6 gives true, and so does -10.0 (abs 10.0), while 2.0, seen when the device
        // stands on edge, gives false.
        if (Math.abs(reading.getLowerBound()) > threshold) {
            flat = true;
        }
        return flat;
    }

    /**
     * The conditions are checked in order and each later check runs only when the earlier one
     * passes. A moving device therefore returns after one sampling window, while a parked verdict
     * needs both sensor windows and a screen-off check.
     */
    public static boolean isParked(Context context) throws InterruptedException, ExecutionException {
        boolean isParked = false;
        if (!isDeviceMoving(context.getApplicationContext())) {
            if (isDeviceFlat(context.getApplicationContext())) {
                DeviceInfo deviceInfo = DeviceInfo.getInstance(context.getApplicationContext());
                if (!deviceInfo.isScreenOn()) {
                    isParked = true;
                }
            }
        }
        return isParked;
    }
}
