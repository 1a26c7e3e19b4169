/*
 * Gives callers a guarded front end to a bound ObdScanService, with binding handled by the
 * ServiceManager base class. Each call first checks isBound, so before binding or after unbinding
 * it returns false or does nothing. The OBD listener is kept in a field, so it can be set at any
 * time and is passed to the service again each time the connection comes up.
 */
package org.dordara.service.obd;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import app.service.ServiceManager;
import org.dordara.obd.ObdListener;

public class ObdServiceManager extends ServiceManager<ObdScanService> {

    private static final String TAG = ObdServiceManager.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Cached so a listener set before binding is not lost; onServiceConnected passes it to the
     * service.
     */
    protected ObdListener listener;

    public ObdServiceManager(Context context, ServiceConnection serviceConnection) {
        super(context, ObdScanService.class, serviceConnection);
    }

    public boolean connect() throws ObdConnectionException {
        // The && short-circuits, so when unbound the service is never touched and the result is
        // false, the same as a refused connection.
        return isBound() && service.connect();
    }

    public boolean connect(String bluetoothDeviceAddress) throws ObdConnectionException {
        return isBound() && service.connect(bluetoothDeviceAddress);
    }

    public boolean connectAndStart() throws ObdConnectionException {
        return isBound() && service.connectAndStart();
    }

    public boolean connectAndStart(String bluetoothDeviceAddress) throws ObdConnectionException {
        return isBound() && service.connectAndStart(bluetoothDeviceAddress);
    }

    /**
     * Calls finish on the service only while bound; when unbound nothing happens and no error is
     * raised.
     */
    public void disconnect() {
        if (isBound()) {
            service.finish();
        }
    }

    public void enableRetry(boolean enable) {
        if (isBound()) {
            service.enableRetry(enable);
        }
    }

    public boolean isCarConnected() {
        return isBound() && service.isCarConnected();
    }

    public boolean isObdConnected() {
        return isBound() && service.isObdConnected();
    }

    /**
     * The base class handles the connection first; only after that are the notification and the
     * cached listener passed to the service.
     */
    @Override
    public void onServiceConnected(final ComponentName className, final IBinder binder) {
        if (DEBUG) Log.d(TAG, "ObdServiceManager.onServiceConnected");
        super.onServiceConnected(className, binder);
        updateNotificationStatus();
        // Sends the cached listener even when it is still null, so the service always has whatever
        // was last set here.
        service.setObdListener(listener);
    }

    /**
     * The field is updated whether or not the service is bound, so onServiceConnected can pass it
     * on after a later bind.
     */
    public void setObdListener(final ObdListener listener) {
        this.listener = listener;
        if (isBound()) {
            service.setObdListener(listener);
        }
    }

    /**
     * Both checked exceptions pass through from the service unchanged; when unbound the method
     * returns false without throwing.
     */
    public boolean start() throws CannotInitializeObdException, EngineOffException {
        return isBound() && service.start();
    }

    public void updateNotificationStatus() {
        if (isBound()) {
            service.updateNotificationStatus();
        }
    }
}
