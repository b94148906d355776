package com.brarilia.mavapi.plugins;

import app.config.SdkState;

import com.brarilia.mavapi.InitStatus;
import com.brarilia.mavapi.updater.module.Module;

import org.jetbrains.annotations.NotNull;

/**
 * Controller for the avkccert module.
 */
@Plugin
public interface AVKCCertController {
    /**
     * Returns the avkccert module initialization status
     * @return The initialization status
     *
     * @see InitStatus
     */
    @NotNull InitStatus getInitializationStatus();
    /**
     * Returns the instance of the avkccert class implementation.
     * This instance should be used to call any avkccert method implemented by the avkccert library.
     * Please check AVKCCert class.
     *
     * @return The instance of the class implementation.
     *
     * @see AVKCCert
     * @see InitStatus
     */
    @NotNull AVKCCert getAVKCCert();
    /**
     * Returns the {@link Module} instance the avkccert is handling.
     *
     * @return The {@link Module}
     */
    @NotNull Module getUpdateModule();
    /**
     * Returns the avkccert version loaded.
     *
     * @return The avkccert plugin version.
     */
    @NotNull String getAvkccertVersion();

    /**
     * Static default body for getAvkccertVersion.
     */
    final class DefaultImpls {

        /**
         * Returns the avkccert version.
         */
        @NotNull
        public static String getAvkccertVersion(@NotNull final AVKCCertController controller) {
            // The version is SdkState's avkccertVersion, read on each call. The controller
            // argument does not change the result.
            return SdkState.instance.getAvkccertVersion();
        }
    }
}
