/*
 * Declares one call that takes an install path and returns a boolean.
 */
package com.brarilia.mavapi.plugins;

import org.jetbrains.annotations.NotNull;

public interface AVKCCert {
    boolean tryLoadWhiteList(@NotNull String installPath);
}
