/*
 * Checked exception with no state of its own; each of its four constructors hands its message,
 * cause or both straight to the matching Exception constructor.
 */
package org.dordara.service.obd;

public class ObdCommunicationException extends Exception {
    private static final long serialVersionUID = -4636723384455577013L;

    public ObdCommunicationException() {
        super();
    }

    public ObdCommunicationException(String detailMessage) {
        super(detailMessage);
    }

    public ObdCommunicationException(Throwable throwable) {
        super(throwable);
    }

    public ObdCommunicationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
