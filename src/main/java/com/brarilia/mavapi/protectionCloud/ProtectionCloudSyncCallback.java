package com.brarilia.mavapi.protectionCloud;

import android.content.pm.PackageInfo;

import org.jetbrains.annotations.NotNull;

/**
 * The Java callback interface used by the Protection Cloud API in the synchronize operation.
 */
public interface ProtectionCloudSyncCallback {
    /**
     * Informs if a certain package should be excluded from queries.
     * The invoking thread should be blocked by this function,
     * until the Engine API receives an exclusion reply.
     * @param packageInfo Information object associated with the package.
     * @return {@code true} if the package needs to be excluded.
     */
    boolean onExcludePackage(@NotNull PackageInfo packageInfo);
}
