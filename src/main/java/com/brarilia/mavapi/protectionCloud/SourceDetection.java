package com.brarilia.mavapi.protectionCloud;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * Where a Protection Cloud detection came from. UNKNOWN is listed first as the default.
 */
public enum SourceDetection {
    /** Default value. */
    UNKNOWN,
    /** Detection made through the cloud. */
    CLOUD,
    /** Detections made through the local Protection Cloud cache. */
    CACHE,
    /** Detection made through the avkccert module. */
    AVKCCERT,
    /** Detection made through system files. */
    SYSTEM;

    /**
     * Built once from values(). Reordering constants changes the order getEntries returns.
     */
    private static final EnumEntries<SourceDetection> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<SourceDetection> getEntries() {
        return entries;
    }
}
