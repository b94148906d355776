/*
 * Enumerates the result codes of Protection Cloud operations, with OK first so its ordinal is 0,
 * and exposes them as a Kotlin EnumEntries list.
 */
package com.brarilia.mavapi.protectionCloud;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * Protection Cloud Error Codes
 */
public enum ProtectionCloudErrorCodes {
    OK,
    NOT_INITIALIZED,
    CACHE_NOT_SYNCHRONIZED,
    CACHE_NEEDS_UPDATE,
    SERVER_UNREACHABLE,
    UNAUTHORIZED_API_KEY,
    TIMEOUT,
    NETWORK_ERROR,
    USER_CANCELLATION,
    INTERNAL,
    FILE_READ_ACCESS_NOT_GRANTED;

    /**
     * Built once when the class initializes, so getEntries hands back the same list on every call
     * instead of a fresh array like values().
     */
    private static final EnumEntries<ProtectionCloudErrorCodes> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<ProtectionCloudErrorCodes> getEntries() {
        return entries;
    }
}
