/*
 * Static helpers that start services with a command string in the edu.uoft.const.command extra:
 * START through startComponentWithExtras, STOP through stopComponent and UPDATE through
 * updateComponent. Every helper calls Context.startService, so the target's onStartCommand
 * receives the command. queueRequest instead sends a URL to NetworkQueueService, subject to the
 * upload setting.
 */
package org.dordara.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.dordara.Config;
import org.dordara.service.obd.ObdScanService;

public class ServiceLauncher {
	
	public static void startObdService(Context context) {	
		startComponent(context, ObdScanService.class);
	} 
	
	private static void startComponent(Context context, Class<?> serviceClass) {
		startComponentWithExtras(context, serviceClass, null);
	}
	
	/**
	 * Null extras become a new Bundle. The command is put into the caller's Bundle itself,
	 * replacing any command key already there.
	 */
	private static void startComponentWithExtras(Context context, Class<?> serviceClass, Bundle extras) {
		if(extras == null)
			extras = new Bundle();
		Intent intent = new Intent(context, serviceClass);
		extras.putString("edu.uoft.const.command", "START");
		intent.putExtras(extras);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(intent);
	}

	/**
	 * The sync_tables array travels to DataSyncService alongside START.
	 */
	public static void startDataSyncWithTables(Context context, String[] syncTables) {
		Bundle bundle = new Bundle();
		bundle.putStringArray("sync_tables", syncTables);
		startComponentWithExtras(context, DataSyncService.class, bundle);
	}
	
	public static boolean queueRequest(Context context, String url) {
		return queueRequest(context, url, false);
	}
	
	/**
	 * When override is false and uploads are disabled, this returns false and starts nothing.
	 * Otherwise it returns true when startService returns a component name; startService returns
	 * null when the service cannot be found. For example, override true ignores the upload
	 * setting.
	 */
	public static boolean queueRequest(Context context, String url, boolean override) {
		boolean result = false;
		
		if(!override && !Config.isUploadEnabled())
			return result;
		
		Intent intent = new Intent(context, NetworkQueueService.class);
		intent.putExtra("URL", url);

		if(context.startService(intent) != null)
			result = true;
		
		return result;
	}

	public static void startLocationLogger(Context context) {
		startComponent(context, LocationLoggerService.class);
	}

	/**
	 * STOP is delivered through startService, which creates the service if it is not running. A
	 * new LocationMonitorService instance runs STOP once its client is ready.
	 */
	private static void stopComponent(Context context, Class<?> serviceClass) {
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra("edu.uoft.const.command", "STOP");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(intent);
	}
	
	public static void startDataSync(Context context) {
		startComponent(context, DataSyncService.class);		
	}
	
	/**
	 * UPDATE is delivered the same way, so LocationMonitorService treats it like any other command
	 * and defers it until its client is ready.
	 */
	private static void updateComponent(Context context, Class<?> serviceClass) {
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra("edu.uoft.const.command", "UPDATE");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(intent);
	}
	
	public static void startLocationChange(Context context) {
		startComponent(context, LocationChangeService.class);
	}
	
	public static void startLocationMonitor(Context context) {
		startComponent(context, LocationMonitorService.class);
	}
	
	public static void stopLocationMonitor(Context context) {
		stopComponent(context, LocationMonitorService.class);
	}
	
	public static void updateLocationMonitor(Context context) {
		updateComponent(context, LocationMonitorService.class);
	}
}
