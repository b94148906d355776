/*
 * Maps the native engine's numeric result codes to named constants in both directions: getValue
 * gives the number, and getByValue finds the constant.
 */
package com.brarilia.mavapi.localScanner;

import org.jetbrains.annotations.NotNull;

/**
 * Result codes of the local scanner; the native engine answers them by value.
 */
public enum LocalScannerErrorCodes {
    /**
     * The numbers run from 0 to 27 without gaps. Lookup goes by value, not by ordinal, so the
     * declaration order can change without effect.
     */
    OK(0),
    WRONG_ENGINE_VERSION(1),
    VDF_NOT_FOUND(2),
    VDF_READ_ERROR(3),
    VDF_CRC_ERROR(4),
    VDF_INCONSISTENT_VDF_VERSION(5),
    KEY_NO_KEYFILE(6),
    KEY_ACCESS_DENIED(7),
    KEY_INVALID_HEADER(8),
    KEY_KEYFILE_VERSION(9),
    KEY_NO_LICENSE(10),
    KEY_FILE_INVALID(11),
    KEY_RECORD_INVALID(12),
    KEY_EVAL_VERSION(13),
    KEY_DEMO_VERSION(14),
    KEY_ILLEGAL_LICENSE(15),
    KEY_NO_FUP_LICENSE(16),
    KEY_NO_FUP2_KEYFILE(17),
    KEY_EXPIRED(18),
    KEY_READ(19),
    LICENSE_RESTRICTION(20),
    NOT_INITIALIZED(21),
    WRONG_MAVAPI(22),
    SELFCHK_PATCHED(23),
    SELFCHK_FILE_ERR(24),
    SELFCHK_FILE_CRC(25),
    ENGINE_NOT_FOUND(26),
    INTERNAL_ERROR(27);

    private final int value;

    LocalScannerErrorCodes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * A value the enum does not know maps to INTERNAL_ERROR.
     */
    @NotNull
    public static LocalScannerErrorCodes getByValue(int value) {
        // Linear search over all 28 constants: 18 gives KEY_EXPIRED, while -1 or 28 matches
        // nothing and falls through.
        for (LocalScannerErrorCodes code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        // Unknown codes count as an internal error, so callers never get null.
        return INTERNAL_ERROR;
    }
}
