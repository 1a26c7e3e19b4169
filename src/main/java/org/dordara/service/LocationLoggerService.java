/*
 * A bound and started service that logs locations for one provider at a time. A START command
 * reads minTime and minDistance from Config. When location and the provider are enabled,
 * startLogging creates locationClient and calls its b(). The a(Bundle) override then registers a
 * LocationCallbackAdapter on a shared HandlerThread looper. The a(a_2) override, which a(Bundle)
 * also uses on failure, instead registers a ProviderLocationListener with LocationManager.
 * Listeners and last fixes live in static maps keyed by provider, so every instance shares them.
 * STOP removes the callback and the listener, then releases the logger_lock wake lock.
 */
package org.dordara.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;

import com.google.android.gms.location.LocationRequest;

import java.util.HashMap;
import java.util.Locale;

import app.util.ContextUtils;
import app.util.LocationUtils;
import org.dordara.Config;
import org.dordara.journal.EventLogger;

public class LocationLoggerService extends Service 
	implements com.google.android.gms.common.api.d, com.google.android.gms.common.c
{
	private LocationManager locationManager;

	public final static String serviceName = LocationLoggerService.class.getName();	
	/**
	 * Keyed by provider name. The map is static, so stopLogging finds the same listener object
	 * that was registered, even across instances.
	 */
	private static HashMap<String, LocationListener> locationListeners = new HashMap<>();
	/**
	 * One static looper thread for updates. ensureThread recreates it when it is missing or dead,
	 * and onDestroy quits it and clears it.
	 */
	private static HandlerThread locationThread = null;
    /**
     * The most recent rounded location per provider, written by ProviderLocationListener.
     */
    static HashMap<String, Location> lastLocations = new HashMap<>();
	
	private final IBinder binder = new LoggerBinder(this);
	protected static SharedPreferences prefs;
  	  
  	/**
  	 * Settings of the current logging request. startLogging sets them, and both a(...) callbacks
  	 * read them again when they register updates.
  	 */
  	protected long minTime;
  	protected float minDistance;
  	protected String provider;
  	/**
  	 * elapsedRealtime of the latest fix, set by ProviderLocationListener.
  	 */
  	long lastFixTime; 
        
    protected com.google.android.gms.location.g locationClient;
    protected com.google.android.gms.location.j locationCallback;

  	/**
  	 * Returns the provider's cached listener, creating and storing a ProviderLocationListener on
  	 * first request. This guarantees that removeUpdates in stopLogging receives the exact object
  	 * that was registered.
  	 */
  	final LocationListener getListener(String provider)
		{
			LocationListener result = locationListeners.get(provider);
			if(result == null)
			{
				result = new ProviderLocationListener(this);
				locationListeners.put(provider, result);
			}
			
			return result;
		}
		
	private void ensureThread()
	{
		// Replaces the thread when it is absent or no longer alive, so callers can take
		// getLooper() right after this call.
		if(locationThread == null || !locationThread.isAlive())
		{
			if(locationThread != null)
				locationThread.quit();
			locationThread = new HandlerThread("locationThread");
			locationThread.start();
		}
	}
	
	private LocationManager getLocationManager()
		{
			
			if(locationManager == null)
				locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			
			return locationManager;
		}
		
	protected void handleCommand(Intent intent)
		{
			// Intents without extras are ignored. This includes the null intent a sticky restart
			// delivers.
			if(intent != null && intent.getExtras() != null)
				{
					String command = intent.getExtras().getString("edu.uoft.const.command");
					
					String provider = intent.getExtras().getString("provider");
					
					locationManager = getLocationManager();
					
					if("START".equals(command.toUpperCase(Locale.US)))
						{
						
							// A blank or missing provider defaults to the network provider.
							if(provider == null || provider.trim().length() <= 0)
								provider = LocationManager.NETWORK_PROVIDER;
							
							minTime = Config.getLocationMinTime(); 
			  	  			minDistance = Config.getLocationMinDistance();
							
							// START only proceeds when LocationUtils.ensureLocationEnabled(this,
							// false) returns true and the chosen provider is enabled. Otherwise
							// the command is dropped with no logging and no state change.
							if(LocationUtils.ensureLocationEnabled(this, false) && locationManager.isProviderEnabled(provider))
								startLogging(provider, minTime, minDistance);
						}
					else if("STOP".equals(command.toUpperCase(Locale.US)))
						{
							// STOP with a blank provider stops both network and GPS; STOP naming a
							// provider stops that one.
							if(provider == null || provider.trim().length() <= 0)
							{
								stopLogging(LocationManager.NETWORK_PROVIDER);
								stopLogging(LocationManager.GPS_PROVIDER);
							}
							else
								stopLogging(provider);
						}
				}
		}

	@Override
	public void a() 
		{
			
		}

	@Override
	public void a(com.google.android.gms.common.a_2 result) 
		{
			try {
				ContextUtils.releaseWakeLock(this, "logger_lock");
			} 
			
			catch (Exception e) {

				e.printStackTrace();
			}
			//fall back to basic location
			ensureThread();
			// Uses getListener, so stopLogging later removes this same listener object.
			getLocationManager().requestLocationUpdates(provider, minTime, minDistance, getListener(provider), locationThread.getLooper());
		}

	/**
	 * Registers a LocationCallbackAdapter with locationClient using the stored minTime,
	 * minDistance and Config's fastest interval, delivered on locationThread. A null client or any
	 * exception sends control to a(a_2) with code -1 instead.
	 */
	@Override
	public void a(Bundle savedInstanceState) {
		
		try
		{
		 if(locationClient != null)
		  {
			 ensureThread();
			 
			 locationCallback = new LocationCallbackAdapter(this); 
			 
			 	try 
					{
						// The wake lock is taken before registering. A failure here is printed,
						// and registration still goes ahead.
						ContextUtils.acquireWakeLock(this, "logger_lock");
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					// priority 102: balanced power accuracy
					locationClient.a(LocationRequest.a().a(minTime)
							                            		  			.a(minDistance)
							                            		  			.b(Config.getFastestInterval())
							                            		  			.a(102), locationCallback, locationThread.getLooper());
			 
              // Returning here keeps the LocationManager fallback below from also running after a
              // successful registration.
              return;
		  	 }
		  
              a(new com.google.android.gms.common.a_2(-1, null));
	  } 
	  
	catch(Exception ex)
	  {
	     a(new com.google.android.gms.common.a_2(-1, null));
	  }  
		}
	
	/**
	 * Uses the Config time and distance values; LoggerServiceConnection calls this.
	 */
	public synchronized boolean startProviderLogging(String provider)
		{
			return startLogging(provider, Config.getLocationMinTime(), Config.getLocationMinDistance());
		}
	
	/**
	 * Stores the settings the callbacks read, then builds a new locationClient, passing this
	 * service for all three arguments, and calls b(). It returns true once b() returns without
	 * throwing, before any callback runs. A disabled provider returns false with no state change;
	 * an exception is logged to EventLogger and also returns false.
	 */
	public synchronized boolean startLogging(String provider, long minTime, float minDistance)
		{
			boolean result = false;
	
			LocationManager locationManager = getLocationManager();
			if(locationManager.isProviderEnabled(provider))
				{
					try
						{
							this.provider = provider;
							this.minTime = minTime;
							this.minDistance = minDistance;
							
							locationClient = new com.google.android.gms.location.g(this, this, this);
							
						    locationClient.b();
							
							result = true;
						}
					catch(Exception ex)
						{
							EventLogger.logError(this, getClass().getSimpleName(), ex.getMessage());
						}
				}
			
			return result;		
		}
	
	protected void broadcastIntent(Intent intent)
		{
			ContextUtils.sendBroadcast(getApplicationContext(), intent);
		}

	/**
	 * Removes the adapter callback whenever locationClient.d() is true, whichever provider is
	 * named. It then removes the provider's listener from LocationManager and from the static map,
	 * and releases logger_lock. Any exception is logged to EventLogger.
	 */
	public synchronized void stopLogging(String provider)
		{
			try 
				{
					if(locationClient != null && locationClient.d())
					  {
						 locationClient.a(locationCallback);
					  }

					LocationManager locationManager = getLocationManager();
					locationManager.removeUpdates(getListener(provider));
					// Dropping the map entry means a later START gets a fresh listener from
					// getListener.
					locationListeners.remove(provider);
                    
                    try {
                       ContextUtils.releaseWakeLock(this, "logger_lock");
                       
		             }
		    			    
		            catch ( Exception e ) {
		               e.printStackTrace();
		            
		             }

				}
			catch(Exception ex)
				{
					EventLogger.logError(this, getClass().getSimpleName(), ex.getMessage());
				}
		}
	
	@Override
	public IBinder onBind(Intent intent) 
		{
			return binder;
		}

	@Override
	public void onCreate() 
		{
			super.onCreate();
			
			// The field is static, so it holds the preferences opened by the most recently created
			// instance.
			prefs = getSharedPreferences(serviceName, Context.MODE_PRIVATE);
		}

	@Override
	public void onDestroy() 
		{
	        // Quitting the thread and clearing the static reference makes the next ensureThread
	        // start a new looper.
	        ContextUtils.releaseWakeLock(this, "logger_lock");
	        if(locationThread != null)
	        {
	        	locationThread.quit();
	        	locationThread = null;
	        }
	        
			super.onDestroy();
		}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
		{
			
			handleCommand(intent);
			
			// START_STICKY has the system restart the service after it is killed. The restart
			// delivers a null intent, which handleCommand ignores.
			return START_STICKY;
		}
}
