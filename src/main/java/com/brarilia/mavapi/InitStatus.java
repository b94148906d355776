/*
 * Two-value initialization outcome, exposing a Kotlin EnumEntries list built once from values()
 * and cached in a static field.
 */
package com.brarilia.mavapi;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum InitStatus {
    SUCCESSFUL,
    FAILED;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<InitStatus> getEntries() {
        return ENTRIES;
    }
}
