/*
 * Holds a response body as raw bytes with its status code, and reads the body as text, a flag or a
 * number.
 */
package org.dordara.net;

import java.io.UnsupportedEncodingException;

public class HttpResponse {
    private byte[] body;
    private int statusCode;

    public HttpResponse(byte[] response, int statusCode) {
        this.body = response;
        this.statusCode = statusCode;
    }

    /**
     * Falls back to the default charset only if UTF-8 is reported unsupported.
     */
    public String getBodyText() {
        try {
            return getBodyText("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // encoding failed
        return new String(body);
    }

    public String getBodyText(String charset) throws UnsupportedEncodingException {
        return new String(body, charset);
    }

    /**
     * Returns false only for "0", "false" or "no" in any case after trimming. Any other body is
     * true, empty included: " No\n" gives false, while "1" or "" gives true.
     */
    public boolean getBoolean() {
        String s = getBodyText().trim();
        return !("0".equalsIgnoreCase(s) ||
                "false".equalsIgnoreCase(s) ||
                "no".equalsIgnoreCase(s));
    }

    public int getInt() {
        return Integer.parseInt(getBodyText().trim());
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300;
    }

    public boolean isUnauthorized() {
        return statusCode == 401;
    }

    public boolean isForbidden() {
        return statusCode == 403;
    }
}
