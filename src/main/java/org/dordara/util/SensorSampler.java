package org.dordara.util;

import android.content.Context;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.dordara.stats.RunningStats;

public class SensorSampler {
	
	/**
	 * Blocks the caller for at least duration milliseconds. Each call creates a single-thread
	 * executor, shut down once its one task is submitted.
	 */
	public static RunningStats[] sampleSensor(Context context, int sensorType, long duration) 
			throws InterruptedException, ExecutionException {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		Future<RunningStats[]> result = executor.submit(new SensorCallable(context, sensorType, duration));
		executor.shutdown();
		return result.get();
	}

}
