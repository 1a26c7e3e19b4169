/*
 * Checked exception that wraps underlying key, cipher and parsing errors raised in Crypto.
 */
package org.dordara.crypto;

public class CryptoException extends Exception {
    public CryptoException() {
        super();
    }

    public CryptoException(String st, Throwable t) {
        super(st, t);
    }

    public CryptoException(Throwable t) {
        super(t);
    }
}
