/*
 * Lets App.initialize run from a background runner, passing the App as context.
 */
package org.dordara;

/**
 * Initialization runnable (background).
 */
class InitRunnable implements Runnable {
    final App app;

    InitRunnable(App app) {
        this.app = app;
    }

    @Override
    public void run() {
        App.initialize(this.app);
    }
}
