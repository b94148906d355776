package com.brarilia.mavapi.localScanner;

import app.config.SdkState;

import com.brarilia.mavapi.InitStatus;
import com.brarilia.mavapi.updater.module.Module;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Local scanner related information
 */
public interface LocalScannerController {
    /**
     * Returns the avlocalscanner module initialization status.
     * @return The {@link InitStatus instance initialization status}
     */
    @NotNull InitStatus getInitializationStatus();
    /**
     * Method used to get the {@link Module}
     * handled by the local scanner.
     * @return The {@link Module} instance
     */
    @NotNull Module getUpdateModule();
    /**
     * Method used to create a {@link LocalScanner}
     * instance to be used for scanning.
     * @return The created {@link LocalScanner} instance
     */
    @NotNull LocalScanner createInstance();
    /**
     * Method used to stop all {@link LocalScanner} instances created.
     */
    void stopAll();
    /**
     * Method used to remove a {@link LocalScanner} instance
     * @param instance The instance to be stopped and removed
     */
    void removeInstance(@NotNull LocalScanner instance);
    /**
     * Removes all {@link LocalScanner} instances
     */
    void clearInstances();
    /**
     * Method used to get the number of {@link LocalScanner}
     * instances loaded in memory.
     * @return The {@link LocalScanner} instances count
     */
    int getInstancesCount();
    /**
     * Unloads the local scanner library, freeing the associated resources.
     * @return {@code true} if the library was successfully unloaded,
     * {@code false} if the unload failed
     */
    boolean unloadLibrary();
    /**
     * Method used to get the local scanner engine version.
     * @return The engine version as {@link String}
     */
    @NotNull String getEngineVersion();
    /**
     * Method used to get the VDF version.
     * @return The VDF version as {@link String}
     */
    @NotNull String getVdfVersion();
    /**
     * Method used to get the VDF signature date.
     * @return VDF signature date as a {@link String}
     */
    @NotNull String getVdfSignatureDate();
    /**
     * Method used to get the key expiration date.
     * @return Key expiration date as a {@link Date}
     */
    @NotNull Date getKeyExpirationDate();

    /**
     * Static default bodies for the getters below. Each reads the shared SdkState.instance rather
     * than the controller passed in, so every controller gets the same values.
     */
    final class DefaultImpls {
        /**
         * Returns the local scanner engine version.
         */
        @NotNull
        public static String getEngineVersion(@NotNull final LocalScannerController controller) {
            // The engine version string is whatever SdkState holds at call time.
            return SdkState.instance.getEngineVersion();
        }

        /**
         * Returns the vdf version.
         */
        @NotNull
        public static String getVdfVersion(@NotNull final LocalScannerController controller) {
            // The VDF version comes from SdkState's vdfVersion.
            return SdkState.instance.getVdfVersion();
        }

        /**
         * Returns the vdf signature date.
         */
        @NotNull
        public static String getVdfSignatureDate(@NotNull final LocalScannerController controller) {
            // The VDF signature date is SdkState's vdfDate string, returned as is.
            return SdkState.instance.getVdfDate();
        }

        /**
         * Returns the key expiration date.
         */
        @NotNull
        public static Date getKeyExpirationDate(@NotNull final LocalScannerController controller) {
            // The key expiration date is SdkState's last-update Date, returned as is.
            return SdkState.instance.getLastUpdate();
        }
    }
}
