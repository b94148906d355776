package com.brarilia.mavapi.localScanner;

import com.brarilia.mavapi.InitStatus;

import org.jetbrains.annotations.NotNull;

/**
 * The local scanner API interface
 */
public interface LocalScanner {
    /**
     * Retrieves the initialization status.
     * If the status is different from {@link InitStatus#OK},
     * the scanner instance is not ready to be used.
     * @return The initialization status
     */
    @NotNull InitStatus getInitStatus();
    /**
     * Method used to set the scanner callback.
     * @param scanCallback The callback to be set
     */
    void setScanCallback(@NotNull LocalScannerCallback scanCallback);
    /**
     * Method used to set the user callback data.
     * @param data The callback data to be set
     */
    void setUserCallbackData(@NotNull Object data);
    /**
     * Scan for a single full path.
     * NOTE: If an instance of this object wait on a scan and the method stop is called on the same instance
     * then the scanning process will stop and "Stopped" will be returned as a result.
     * @param file Path to the file to be scanned
     * @return The scan result as {@link LocalScannerDetectionResult}
     */
    @NotNull LocalScannerDetectionResult scan(@NotNull String file);
    /**
     * Stops all scanning processes for this instance and frees all resources allocated on Java layer.
     * To scan again, a new instance must be created.
     * @return The result of the stop action: {@link LocalScannerErrorCodes#OK} or {@link LocalScannerErrorCodes#STOP_ERROR}
     */
    @NotNull LocalScannerErrorCodes stop();
    /**
     * Retrieves the initialization error code in case of unsuccessful scanner initialization.
     * NOTE: Use this method only when the returned value from {@link #getInitStatus} is different from {@link InitStatus#OK},
     * otherwise the code {@link LocalScannerErrorCodes#EMPTY_VALUE} will be returned, indicating that there is no initialization error code.
     * @return A {@link LocalScannerErrorCodes} value representing an initialization error code:
     *          {@link LocalScannerErrorCodes#MISSING_API_KEY}, {@link LocalScannerErrorCodes#ACCESS_DENIED}
     *          {@link LocalScannerErrorCodes#LICENSE_EXPIRED} or {@link LocalScannerErrorCodes#EMPTY_VALUE}
     */
    @NotNull LocalScannerErrorCodes getInitErrorCode();
}
