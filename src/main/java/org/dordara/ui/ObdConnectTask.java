/*
 * Runs one connect attempt off the UI thread and turns its outcome into toasts, status text or a
 * retry. onPreExecute shows the spinner and locks portrait. doInBackground passes the Boolean
 * arguments to connect, and onPostExecute hands the resulting ConnectResult to handleResult on the
 * UI thread. In GPS-only mode connect only requests location updates; otherwise it connects OBD
 * through the activity and starts its service. A first task run with TRUE whose start fails
 * launches a second task with FALSE, so that chain retries at most once.
 */
package org.dordara.ui;

import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.widget.Toast;

import app.util.LocationUtils;

import java.util.concurrent.TimeUnit;

import org.dordara.service.obd.CannotInitializeObdException;
import org.dordara.service.obd.EngineOffException;
import org.dordara.service.obd.ObdConnectionException;

class ObdConnectTask extends AsyncTask {
    final MapActivity mapActivity;

    ObdConnectTask(MapActivity activity)
    {
        mapActivity = activity;
    }

    /**
     * Tries the GPS-only path, then the OBD connect, then the service start, mapping each
     * exception to its own result; params[0] only picks between CannotStartRetry and CannotStart.
     */
    protected ConnectResult connect(Boolean params[])
    {
        if(SettingsActivity.isGpsOnlyMode(mapActivity))
        {
            if(!LocationUtils.ensureGpsEnabled(mapActivity, true))
                return ConnectResult.NoGPS;
            try
            {
                // Waits up to three seconds on the shared location semaphore, then requests
                // updates from the GPS, network and passive providers; the boolean this call
                // returns is not used.
                MapActivity.locationSemaphore.tryAcquire(3L, TimeUnit.SECONDS);
                mapActivity.locationTracker.requestLocationUpdates(LocationManager.GPS_PROVIDER);
                mapActivity.locationTracker.requestLocationUpdates(LocationManager.NETWORK_PROVIDER);
                mapActivity.locationTracker.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER);
                return ConnectResult.Success;
            }
            catch(InterruptedException e)
            {
                // After an interrupt the trace is printed and control falls through to the OBD
                // path below.
                e.printStackTrace();
            }
        }
        boolean connected;
        try
        {
            connected = mapActivity.connectObd();
        }
        catch(ObdConnectionException e)
        {
            return ConnectResult.ConnectionError;
        }
        catch(CannotInitializeObdException e)
        {
            return ConnectResult.InitializationError;
        }
        catch(EngineOffException e)
        {
            return ConnectResult.EngineOff;
        }
        // A false return or a missing service counts as Failure, which handleResult reports as no
        // OBD or no GPS location, depending on the mode.
        if(!connected || mapActivity.obdService == null)
            return ConnectResult.Failure;
        try
        {
            if(mapActivity.obdService.start())
                return ConnectResult.Success;
            // Example: the first run passes {TRUE}, so a failed start gives CannotStartRetry; the
            // retry passes {FALSE}, so a second failure gives CannotStart, as do null or empty
            // params.
            if(params != null && params.length > 0 && params[0].booleanValue())
                return ConnectResult.CannotStartRetry;
            else
                return ConnectResult.CannotStart;
        }
        catch(CannotInitializeObdException e)
        {
            return ConnectResult.InitializationError;
        }
        catch(EngineOffException e)
        {
            return ConnectResult.EngineOff;
        }
    }

    /**
     * Runs on the UI thread; every branch but the retry ends by hiding the spinner and unlocking
     * orientation.
     */
    protected void handleResult(ConnectResult result)
    {
        if(result == ConnectResult.Success)
        {
            // In GPS-only mode no listener is attached; only the status line is cleared.
            if(SettingsActivity.isGpsOnlyMode(mapActivity))
            {
                Toast.makeText(mapActivity, "Trip will be logged", Toast.LENGTH_SHORT).show();
                mapActivity.statusText.setText("");
            } else
            {
                Toast.makeText(mapActivity, "Connected to OBD", Toast.LENGTH_SHORT).show();
                // Reaching Success outside GPS-only mode required obdService to be non-null in
                // connect.
                mapActivity.obdService.setObdListener(mapActivity);
            }
        } else
        if(result == ConnectResult.NoGPS)
            Toast.makeText(mapActivity, "Please enable your GPS and try again", Toast.LENGTH_LONG).show();
        else
        if(result == ConnectResult.EngineOff)
        {
            Toast.makeText(mapActivity, "Error, please ensure that car engine is started", Toast.LENGTH_LONG).show();
            mapActivity.statusText.setText("Is car engine started?");
        } else
        if(result == ConnectResult.NoDeviceSelected)
        {
            Toast.makeText(mapActivity, "No OBD device, please select OBD device from the Settings", Toast.LENGTH_LONG).show();
            mapActivity.statusText.setText("Select OBD device in Settings");
        } else
        if(result == ConnectResult.InitializationError)
            Toast.makeText(mapActivity, "Error, please ensure that scanner is mounted properly", Toast.LENGTH_LONG).show();
        else
        if(result == ConnectResult.ConnectionError)
            Toast.makeText(mapActivity, "Cannot connect to OBD scanner", Toast.LENGTH_LONG).show();
        else
        if(result == ConnectResult.CannotStart)
            mapActivity.handleObdStartFailure();
        else
        if(result == ConnectResult.CannotStartRetry)
        {
            // Reports the failed start, then runs a fresh task with FALSE so that task cannot
            // retry again.
            mapActivity.handleObdStartFailure();
            (new ObdConnectTask(mapActivity)).execute(new Boolean[] {
                Boolean.FALSE
            });
            Toast.makeText(mapActivity, "Trying to connect, please wait", Toast.LENGTH_SHORT).show();
            // The retry keeps the spinner and the lock until its own result.
            return;
        } else
        if(SettingsActivity.isGpsOnlyMode(mapActivity))
        {
            // Reached for Failure, since no branch above matches it; the message follows the
            // current mode.
            Toast.makeText(mapActivity, "Cannot get GPS location", Toast.LENGTH_LONG).show();
            mapActivity.statusText.setText("Cannot get GPS location");
        } else
        {
            Toast.makeText(mapActivity, "No OBD found", Toast.LENGTH_LONG).show();
            mapActivity.statusText.setText("No OBD found");
        }
        mapActivity.setProgressBarIndeterminateVisibility(false);
        // Undoes the portrait lock set in onPreExecute.
        mapActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * The cast succeeds only if execute was handed a Boolean[] array or null, as the retry does.
     */
    protected Object doInBackground(Object params[])
    {
        return connect((Boolean[])params);
    }

    protected void onPostExecute(Object result)
    {
        handleResult((ConnectResult)result);
    }

    protected void onPreExecute()
    {
        // Posts a runnable that does nothing; the spinner and lock below are set directly, since
        // onPreExecute runs on the UI thread.
        mapActivity.runOnUiThread(new NoOpRunnable(this));
        mapActivity.setProgressBarIndeterminateVisibility(true);
        // Locks portrait so a rotation cannot recreate the activity while the task holds it.
        mapActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
