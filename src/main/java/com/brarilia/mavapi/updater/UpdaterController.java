package com.brarilia.mavapi.updater;

import com.brarilia.mavapi.InitStatus;
import com.brarilia.mavapi.updater.module.Module;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * This controller is used for performing all the update operations required for the specified module.
 * E.g: Updating the main engine and its components, updating the VDF, checking if an update can be performed.
 */
public interface UpdaterController {

    /**
     * Returns the updater module initialization status
     *
     * @return The initialization status
     */
    @NotNull
    public InitStatus getInitializationStatus();

    /**
     * A call start an update of all the components of the engine(script, engine, VDF).
     *
     * @return A {@link Map} containing the ({@link UpdaterResult}) for each component requested to be updated.
     *
     * @see InitStatus
     * @see Map
     */
    @NotNull
    public Map<String, UpdaterResult> updateAllComponents() throws InterruptedException;
    /**
     * Attempts to abort the update process if it is currently running.
     *
     * <p>The possible return values are:</p>
     * <ul>
     *   <li>{@link AbortResult#ABORT_SUCCESSFULLY} - Abortion was successful.</li>
     *   <li>{@link AbortResult#ABORT_FAILED} - The update process is not active.</li>
     *   <li>{@link AbortResult#ABORT_IN_PROGRESS} - Abortion is already in progress.</li>
     * </ul>
     *
     * @return status of the abortion
     */
    @NotNull
    public AbortResult attemptToAbort();

    /**
     * Queries the remote module version for the requested module.
     * It is a network interrogation that informs the caller with
     * the current latest available module version.
     * @param module The desired module to be checked for available version.
     *
     * @return The remote version of the requested module.
     *
     * @see UpdaterResultOf
     */
    @NotNull
    public UpdaterResultOf getRemoteVersionForModule(@NotNull final Module module);

    /** Deprecated: use {@link #getRemoteVersionForModule(Module) getRemoteVersionForModule} instead. */
    @kotlin.Deprecated(message = "Use getRemoteVersionForModule instead.")
    @NotNull
    public ResultOf<String> getRemoteVersion(@NotNull final Module module);

    /**
     * Starts the updating of the desired module.
     *
     * @param module {@link Module} The desired module to be updated.
     *
     * @return The result of the update operation as {@link UpdaterResult}.
     *
     * @see UpdaterResult
     */
    @NotNull
    public UpdaterResult updateComponent(@NotNull final Module module) throws InterruptedException;

}
