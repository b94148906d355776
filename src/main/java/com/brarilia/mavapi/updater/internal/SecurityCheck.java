package com.brarilia.mavapi.updater.internal;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.Nullable;

/**
 * Singleton; the private constructor stops other instances.
 */
public final class SecurityCheck {

    public static final SecurityCheck instance = new SecurityCheck();

    private SecurityCheck() {
    }

    /**
     * Native method. The native library must already be loaded, or the call throws
     * UnsatisfiedLinkError. cryptoKey may be null.
     */
    @JvmStatic
    /**
     * Used to check the integrity of the lib against corruption
     * @param cryptoKey The key passed to the native integrity check
     * @return {@code true} if the integrity check passed
     */
    public static final native boolean checkIntegrity(@Nullable String cryptoKey);


}
