// Stand-in for the crypto library's provider configuration interface (shortened name b).
package org.b.b.a.a;

public interface b_2 {
}
