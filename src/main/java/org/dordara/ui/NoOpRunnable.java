/*
 * A Runnable that does nothing when run; it keeps its task.
 */
package org.dordara.ui;

class NoOpRunnable implements Runnable
{
    final ObdConnectTask task;
    NoOpRunnable(ObdConnectTask task)
    {
        this.task = task;
    }

    public void run()
    {
    }
}
