package com.brarilia.mavapi.updater;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * Each update method will specify one of the possible return values
 * to inform about its status after completion.
 */
public enum UpdaterResult {
    /**
     * UP_TO_DATE and DONE are the only constants without the ERROR_ prefix.
     */
    UP_TO_DATE,
    ERROR_INTERNAL,
    ERROR_INITIALIZATION_REQUIRED,
    ERROR_INVALID_LICENSE,
    ERROR_BAD_CONFIGURATION,
    ERROR_BACKUP,
    ERROR_DOWNLOAD,
    ERROR_PARSE,
    ERROR_VALIDATION,
    ERROR_INCOMPATIBLE_VDF,
    ERROR_INVALID_VDF,
    ERROR_INVALID_ENGINE,
    ERROR_SSL_PINNING_FAILED,
    ERROR_USER_ABORT,
    ERROR_UPDATE_DURING_SCAN,
    DONE;

    /**
     * Built once from values(). Reordering constants changes the order getEntries returns.
     */
    private static final EnumEntries<UpdaterResult> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<UpdaterResult> getEntries() {
        return entries;
    }
}
