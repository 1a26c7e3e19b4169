/*
 * Checked exception declared by ObdServiceManager.start alongside CannotInitializeObdException;
 * each constructor forwards its message, cause or both to Exception.
 */
package org.dordara.service.obd;

public class EngineOffException extends Exception {
    private static final long serialVersionUID = -8769660911399170165L;

    public EngineOffException() {
        super();
    }

    public EngineOffException(String detailMessage) {
        super(detailMessage);
    }

    public EngineOffException(Throwable throwable) {
        super(throwable);
    }

    public EngineOffException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
