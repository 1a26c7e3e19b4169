/*
 * Checked exception that HttpClient throws, wrapping the underlying cause, when a post, file
 * upload or URI open fails.
 */
package org.dordara.net;

public class HttpException extends Exception {
    public HttpException() {
        super();
    }

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }
}
