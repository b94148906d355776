package com.brarilia.mavapi.updater.module;

import com.brarilia.mavapi.updater.UpdaterResult;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Update hooks for one updatable component. beforeUpdate, beforeDownload and afterDownload return
 * an UpdaterResult, so each step can report a failure. afterUpdate returns nothing and only
 * receives the final result.
 */
public interface Module {

    /**
     * Both take no arguments and return nothing, so a failure can surface only as an exception.
     */
    void tryRecover();
    void cleanup();

    /**
     * A method used to notify the components that the update operation has started.
     * @return {@link UpdaterResult} Called from {@link com.brarilia.mavapi.updater.UpdaterController#updateComponent(Module)}.
     *
     * @see UpdaterResult
     */
    @NotNull UpdaterResult beforeUpdate();
    /**
     * A method used to notify the components that the update operation has finished.
     * @param mUpdateResult The result of the module update.
     *                      See {@link UpdaterResult} for further details.
     *
     * @see UpdaterResult
     */
    void afterUpdate(@NotNull UpdaterResult mUpdateResult);
    /**
     * A method used to notify the components that the download operation has started.
     * @param remoteVersion
     * The file entries to be downloaded.
     * @return {@link UpdaterResult} Called from {@link com.brarilia.mavapi.updater.UpdaterController#updateComponent(Module)}.
     *
     * @see UpdaterResult
     */
    @NotNull UpdaterResult beforeDownload(@NotNull List<FileEntry> remoteVersion);
    /**
     * A method used to notify the components that the download operation has finished.
     * @return {@link UpdaterResult} Called from {@link com.brarilia.mavapi.updater.UpdaterController#updateComponent(Module)}.
     *
     * @see UpdaterResult
     */
    @NotNull UpdaterResult afterDownload();

    /**
     * Retrieves the local system installation path of the component.
     * @return  A string that represents the system installation path of the module.
     */
    @NotNull String installPath();

    /**
     * Retrieve the module's remote name.
     * @return The remote name of the module as a string.
     */
    @NotNull String getRemoteModuleName();

    /**
     * Retrieve the module's name.
     * @return The module's name as a string
     */
    @NotNull String getModuleName();
}
