/*
 * Lists the three outcomes of trying to abort an update, exposed through a list built once from
 * values().
 */
package com.brarilia.mavapi.updater;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum AbortResult {
    /**
     * Declaration order fixes the ordinals from 0 to 2.
     */
    ABORT_SUCCESSFULLY,
    ABORT_IN_PROGRESS,
    ABORT_FAILED;

    private static final EnumEntries<AbortResult> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<AbortResult> getEntries() {
        return entries;
    }
}
