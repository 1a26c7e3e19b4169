// Stand-in for the crypto library's provider configuration permission (shortened name c).
package org.b.b.a.a;

import java.security.BasicPermission;

public class c extends BasicPermission {
    public c(String provider, String name) {
        super(provider, name);
    }
}
