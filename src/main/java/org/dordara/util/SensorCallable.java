package org.dordara.util;

import android.content.Context;
import android.os.HandlerThread;

import java.util.concurrent.Callable;

import org.dordara.stats.RunningStats;

class SensorCallable implements Callable<RunningStats[]> {
	private final Context context;
	private final long durationMillis;
	final int sensorType;
	/**
	 * A new HandlerThread is created per instance and cannot be started twice, so sample() works
	 * only once per object. The thread is quit once sampling ends.
	 */
	HandlerThread handlerThread = new HandlerThread("SensorHandlerThread");
	
	public SensorCallable(Context context, int sensorType, long durationMillis) {
		this.context = context;
		this.durationMillis = durationMillis;
		this.sensorType = sensorType;
	}

	public RunningStats[] sample() throws InterruptedException {
		SensorListener listener = new SensorListener(context);
		
		// The handler thread must be started before SensorThread asks for its looper.
		handlerThread.start();

		SensorThread sensorThread = new SensorThread(this, listener);
		sensorThread.start();
		
		// Sampling lasts for the sleep time, measured from thread start rather than from
		// registration.
		Thread.sleep(durationMillis);
		
		try {
			return listener.stopListening();
		} finally {
			handlerThread.quit();
		}
	}		
	
	@Override
	public RunningStats[] call() throws InterruptedException {
		return sample();
	}

}
