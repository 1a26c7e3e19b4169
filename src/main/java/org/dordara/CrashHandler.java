package org.dordara;

import org.dordara.util.ExceptionLogger;

/**
 * Exception handler that logs uncaught exceptions.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {
    final App app;

    CrashHandler(App app) {
        this.app = app;
    }

    /**
     * Logs the exception and passes it on to the default handler.
     *
     * @param thread    Thread in which the exception happened.
     * @param exception Thrown exception.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        // A failure while logging is swallowed so the default handler below still gets the
        // exception.
        try {
            ExceptionLogger.logException(exception);
        } catch (Throwable e) {
            // ignored
        }
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(thread, exception);
    }
}
