package org.dordara;

import android.os.AsyncTask;

/**
 * Runs a Runnable on an AsyncTask worker thread and returns null.
 */
class RunnableTask extends AsyncTask<Void, Void, Void> {

    private final Runnable runnable;

    RunnableTask(final Runnable runnable) {
        this.runnable = runnable;
    }

    public Void runTask(Void... input) {
        runnable.run();
        return null;
    }

    @Override
    public Void doInBackground(final Void... input) {
        return runTask(input);
    }

}
