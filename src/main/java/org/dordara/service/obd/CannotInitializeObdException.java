/*
 * Checked exception declared by ObdServiceManager.start for a failed initialisation; the four
 * constructors pass the message and cause unchanged to Exception.
 */
package org.dordara.service.obd;

public class CannotInitializeObdException extends Exception {
    private static final long serialVersionUID = 8264676083162292959L;

    public CannotInitializeObdException() {
        super();
    }

    public CannotInitializeObdException(String detailMessage) {
        super(detailMessage);
    }

    public CannotInitializeObdException(Throwable throwable) {
        super(throwable);
    }

    public CannotInitializeObdException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
