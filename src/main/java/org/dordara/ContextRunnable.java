/*
 * Runs the GcmUtils registration check for the given context as a Runnable; an Exception from it
 * is printed, not rethrown, so the running thread carries on.
 */
package org.dordara;

import android.content.Context;

import org.dordara.util.GcmUtils;

/**
 * Context runnable - for GCM registration (background).
 */
class ContextRunnable implements Runnable {
    private final Context context;

    ContextRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // Check the device registration.
            GcmUtils.getInstance(this.context).checkRegistration();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
