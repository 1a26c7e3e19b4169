package org.dordara.service.sensor;

import android.content.Context;

import org.dordara.stats.RunningStats;

import java.util.concurrent.Callable;

/**
 * Callable that samples gravity for a fixed time and returns the RunningStats;
 * DeviceMotionChecker.isDeviceFlat runs it on an executor.
 */
class ShakeTask implements Callable<RunningStats> {
    private final Context context;
    private final long durationMs;

    public ShakeTask(Context context, long durationMs) {
        this.context = context;
        this.durationMs = durationMs;
    }

    /**
     * Starts listening on a worker thread, sleeps durationMs while readings build up, then stops
     * the detector and returns its stats.
     */
    public RunningStats sample() throws InterruptedException {
        ShakeDetector shakeDetector = new ShakeDetector(this.context);
        ShakeThread shakeThread = new ShakeThread(this, shakeDetector);
        // worker thread
        shakeThread.start();
        // sample for the given duration
        Thread.sleep(this.durationMs);
        return shakeDetector.stopAndGetReading();
    }

    @Override
    public RunningStats call() throws InterruptedException {
        return this.sample();
    }
}
