/*
 * Lets App.ensureAccount be passed to a background runner as a Runnable.
 */
package org.dordara;

/**
 * Ensures the account exists (background).
 */
class AccountRunnable implements Runnable {
    final App app;

    AccountRunnable(App app) {
        this.app = app;
    }

    @Override
    public void run() {
        this.app.ensureAccount();
    }
}
