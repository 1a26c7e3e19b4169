/*
 * Builds four Bouncy Castle provider-configuration permissions, one per action name for
 * elliptic-curve and Diffie-Hellman parameter settings in global and per-thread forms, and keeps
 * two ThreadLocal slots per instance.
 */
package org.b.c.a;

import java.security.Permission;

import org.bouncycastle.jcajce.provider.config.ProviderConfigurationPermission;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * permission for getting/setting default params
 */
class c
    implements org.b.b.a.a.b_2
{
    /**
     * The four permissions are static, so every instance shares them.
     */
    private static Permission threadLocalEcParamsPermission
        = new ProviderConfigurationPermission(BouncyCastleProvider.PROVIDER_NAME, "threadLocalEcImplicitlyCa");
    private static Permission ecParamsPermission
        = new ProviderConfigurationPermission(BouncyCastleProvider.PROVIDER_NAME, "ecImplicitlyCa");
    private static Permission threadLocalDhParamsPermission
        = new ProviderConfigurationPermission(BouncyCastleProvider.PROVIDER_NAME, "threadLocalDhDefaultParams");
    private static Permission dhParamsPermission
        = new ProviderConfigurationPermission(BouncyCastleProvider.PROVIDER_NAME, "DhDefaultParams");

    /**
     * A value set here is seen only by the thread that set it, and only through this instance.
     */
    private ThreadLocal threadLocalEcParams = new ThreadLocal();
    private ThreadLocal threadLocalDhParams = new ThreadLocal();
}
