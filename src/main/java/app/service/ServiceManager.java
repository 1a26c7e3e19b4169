/*
 * Starts a service of the given class, keeps a binding to it and obtains the service object from
 * its binder. The constructor both starts the service, so it keeps running after an unbind until
 * stopped, and binds to it. onServiceConnected calls a public getService() on the binder by
 * reflection, stores the result and marks the manager bound, then forwards the callback to an
 * optional listener. bind, unbind and both callbacks all read and write isBinding, isBound and
 * service, but only bind and unbind take lock.
 */
package app.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

public class ServiceManager<Type> implements ServiceConnection {
    /**
     * Constants --------------------------------------------------------------------------------
     */
    public final static boolean DEBUG = false;

    private final static String TAG = "ServiceManager";

    /**
     * Variables --------------------------------------------------------------------------------
     */
    protected final Object lock = new Object();
    /**
     * Null until a connection succeeds, and null again after a disconnect. isBound() checks it
     * together with the flag.
     */
    protected Type service;
    protected Class<Type> serviceClass;

    protected boolean isBound = false;
    protected boolean isBinding = false;
    protected Context context;

    private ServiceConnection serviceConnectionListener;

    /**
     * Constructor ------------------------------------------------------------------------------
     */
    public ServiceManager(Context context, Class<Type> serviceClass, ServiceConnection serviceConnectionListener) {
        this.context = context;
        this.serviceClass = serviceClass;
        this.serviceConnectionListener = serviceConnectionListener;

        this.context.startService(new Intent(context, serviceClass));
        this.bind();
    }

    /**
     * Public Methods ---------------------------------------------------------------------------
     */
    public void bind() {
        synchronized (lock) {
            // A call while already bound only logs a warning. While a bind is still pending
            // (isBinding true, isBound false), another bindService call is issued.
            if (!this.isBound) {
                this.isBinding = true;

                // BIND_AUTO_CREATE makes the system create the service if it is not running.
                this.context.bindService(
                        new Intent(this.context, this.serviceClass),
                        this,
                        Context.BIND_AUTO_CREATE);
            }
            else {
                Log.w(TAG, "Service already bound");
            }
        }
    }

    public boolean isBinding() {
        return this.isBinding;
    }

    public boolean isBound() {
        return this.isBound && this.service != null;
    }

    /**
     * Throws IllegalStateException instead of returning false, so callers can use it as a guard.
     * It only ever returns true.
     */
    public boolean isBoundOrFail() {
        if (!this.isBound()) {
            throw new IllegalStateException("Service is not bound or null");
        }

        return true;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
        try {
            // The binder is expected to expose a public getService() method
            this.service = (Type) iBinder.getClass().getMethod("getService").invoke(iBinder);
            this.isBound = true;
            this.isBinding = false;
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        if (this.serviceConnectionListener != null) {
            this.serviceConnectionListener.onServiceConnected(name, iBinder);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The system calls this when the connection is lost, for instance when the service's
        // process dies. All three fields are reset before the listener hears of it.
        this.service = null;
        this.isBound = false;
        this.isBinding = false;

        if (this.serviceConnectionListener != null) {
            this.serviceConnectionListener.onServiceDisconnected(name);
        }
    }

    public void setServiceConnectionListener(ServiceConnection serviceConnectionListener) {
        this.serviceConnectionListener = serviceConnectionListener;
    }

    /**
     * Resets isBound and isBinding itself, as onServiceDisconnected is normally not called after a
     * voluntary unbind; service keeps its old value.
     */
    public void unbind() {
        synchronized (lock) {
            this.isBound = false;
            this.isBinding = false;
            try {
                this.context.unbindService(this);
            }
            catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }
}
