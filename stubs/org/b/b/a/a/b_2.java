// Stand-in for the crypto library's provider configuration interface (shortened name b). It stays:
// the library's own org.bouncycastle.jcajce.provider.config.ProviderConfiguration declares methods that
// org.b.c.a.c does not implement, and a class of ours under org.bouncycastle would clash with the
// library's signed jar.
package org.b.b.a.a;

public interface b_2 {
}
