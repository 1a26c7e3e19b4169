/*
 * Registers the listener for the owner's sensor type on a Handler bound to the owner's
 * HandlerThread, which must already be started.
 */
package org.dordara.util;

import android.os.Handler;

class SensorThread extends Thread {
	private final SensorListener listener;
	final SensorCallable owner;
	
	SensorThread(SensorCallable owner, SensorListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.startListening(owner.sensorType, new Handler(owner.handlerThread.getLooper()));
	}				
}
