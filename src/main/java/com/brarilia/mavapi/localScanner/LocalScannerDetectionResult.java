/*
 * Mutable holder that starts as OK with an empty, modifiable detection list, so a result nobody
 * filled reads as a clean file.
 */
package com.brarilia.mavapi.localScanner;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Result of LocalScanner.scan: the error code and the detections of the scanned file.
 */
public class LocalScannerDetectionResult {
    @NotNull
    private LocalScannerErrorCodes errorCode = LocalScannerErrorCodes.OK;
    @NotNull
    private List<LocalScannerCallbackData.MalwareInfo> malwareInfo = new ArrayList<>();

    @NotNull
    public LocalScannerErrorCodes getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(@NotNull LocalScannerErrorCodes errorCode) {
        this.errorCode = errorCode;
    }

    @NotNull
    public List<LocalScannerCallbackData.MalwareInfo> getMalwareInfo() {
        return malwareInfo;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to it show here.
     */
    public void setMalwareInfo(@NotNull List<LocalScannerCallbackData.MalwareInfo> malwareInfo) {
        this.malwareInfo = malwareInfo;
    }
}
