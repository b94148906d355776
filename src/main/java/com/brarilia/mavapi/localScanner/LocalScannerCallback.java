package com.brarilia.mavapi.localScanner;

import org.jetbrains.annotations.NotNull;

/**
 * The interface used by the callback methods in the local scanner operations.
 */
public interface LocalScannerCallback {
    /**
     * Method called to be notified that scan has completed.
     * @param callbackData The scan result retrieved when the scan has completed.
     */
    void onScanComplete(@NotNull LocalScannerCallbackData callbackData);
    /**
     * Method called to be notified of an error that occurred while running a scan.
     * @param callbackData Contains detailed information about the error.
     */
    void onScanError(@NotNull LocalScannerCallbackData callbackData);
}
