package org.dordara.service.sensor;

import android.content.Context;

import org.dordara.stats.RunningStats;

import java.util.concurrent.Callable;

/**
 * Callable that samples acceleration for a fixed time and returns the collected RunningStats.
 * DeviceMotionChecker runs it on an executor thread.
 */
class MotionTask implements Callable<RunningStats> {
    private final Context context;
    private final long durationMs;

    public MotionTask(Context context, long durationMs) {
        this.context = context;
        this.durationMs = durationMs;
    }

    /**
     * Starts the detector on a separate thread, sleeps durationMs on the calling thread while
     * events are collected, then stops the detector and returns its stats. A longer duration means
     * more samples and a longer wait for the caller.
     */
    public RunningStats sample() throws InterruptedException {
        MotionDetector motionDetector = new MotionDetector(this.context);
        MotionThread sensorThread = new MotionThread(this, motionDetector);
        // worker thread
        sensorThread.start();
        // sample for the given duration
        Thread.sleep(this.durationMs);
        return motionDetector.stopAndGetReading();
    }

    @Override
    public RunningStats call() throws InterruptedException {
        return this.sample();
    }

}
