/*
 * Checked exception declared by every connect and connectAndStart variant of ObdServiceManager;
 * each constructor forwards its arguments to Exception unchanged.
 */
package org.dordara.service.obd;

public class ObdConnectionException extends Exception {
    private static final long serialVersionUID = -8842768167686765313L;

    public ObdConnectionException() {
        super();
    }

    public ObdConnectionException(String message) {
        super(message);
    }

    public ObdConnectionException(Throwable throwable) {
        super(throwable);
    }

    public ObdConnectionException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
