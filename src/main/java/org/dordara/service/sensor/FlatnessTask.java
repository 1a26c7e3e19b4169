package org.dordara.service.sensor;

import android.content.Context;

import org.dordara.stats.RunningStats;

import java.util.concurrent.Callable;

class FlatnessTask implements Callable<RunningStats> {
    private final Context context;
    private final long durationMs;

    public FlatnessTask(Context context, long durationMs) {
        this.context = context;
        this.durationMs = durationMs;
    }

    public RunningStats sample() throws InterruptedException {
        FlatnessDetector flatnessDetector = new FlatnessDetector(this.context);
        FlatnessThread flatnessThread = new FlatnessThread(this, flatnessDetector);
        // worker thread
        flatnessThread.start();
        // sample for the given duration
        Thread.sleep(this.durationMs);
        return flatnessDetector.stopAndGetReading();
    }

    @Override
    public RunningStats call() throws InterruptedException {
        return this.sample();
    }
}
