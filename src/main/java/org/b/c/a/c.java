package org.b.c.a;

import java.security.Permission;

/**
 * permission for getting/setting default params
 */
class c
    implements org.b.b.a.a.b_2
{
    /**
     * Four permissions built once per class load, each named by its own target string, for the
     * thread-local and global EC and DH parameter settings.
     */
    private static Permission threadLocalEcParamsPermission
        = new org.b.b.a.a.c(a_2.a, "threadLocalEcImplicitlyCa");
    private static Permission ecParamsPermission
        = new org.b.b.a.a.c(a_2.a, "ecImplicitlyCa");
    private static Permission threadLocalDhParamsPermission
        = new org.b.b.a.a.c(a_2.a, "threadLocalDhDefaultParams");
    private static Permission dhParamsPermission
        = new org.b.b.a.a.c(a_2.a, "DhDefaultParams");

    /**
     * Each thread sees its own value here, so a value set on one thread is not seen on any other.
     */
    private ThreadLocal threadLocalEcParams = new ThreadLocal();
    private ThreadLocal threadLocalDhParams = new ThreadLocal();
}
