// Stand-in for the crypto library's JCE provider (shortened name a) under its name "BC": serves the
// algorithms Crypto asks for by handing on to Bouncy Castle's own provider.
package org.b.c.a;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;

public final class a_2 extends Provider {
    public static final String a = "BC";

    private static final String[][] SERVED = {
            {"Cipher", "AES"}, {"Cipher", "RSA"}, {"KeyFactory", "RSA"}, {"SecretKeyFactory", "PBKDF2WithHmacSHA1"}};

    public a_2() {
        super(a, "1.0", "Bouncy Castle algorithms for the app");
        Provider engine = new org.bouncycastle.jce.provider.BouncyCastleProvider();
        for (String[] served : SERVED) {
            final Service service = engine.getService(served[0], served[1]);
            putService(new Service(this, served[0], served[1], service.getClassName(), null, null) {
                @Override
                public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
                    return service.newInstance(parameter);
                }
            });
        }
    }
}
