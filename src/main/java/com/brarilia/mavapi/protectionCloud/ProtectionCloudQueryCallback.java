package com.brarilia.mavapi.protectionCloud;

import org.jetbrains.annotations.NotNull;

/**
 * The Java callback interface used by the Protection Cloud API in the query sessions operations.
 */
public interface ProtectionCloudQueryCallback {
    /**
     * Invoked when the query session has completed.
     * Provides the error code returned by the binary API
     * associated with the completion of the query session.
     * It lets the user know the completion cause.
     * @param errorCode Error code returned by the binary API.
     */
    void onComplete(@NotNull ProtectionCloudErrorCodes errorCode);
    /**
     * Invoked for every detection item.
     * Every detection item will have an attached path,
     * from which the file was queried, and a detection result.
     * The detection result can be filtered using {@link ProtectionCloudResult#isDetected()}.
     * Note that for every final {@link ProtectionCloudResult.Detections}
     * there will be at least one unfinished {@link ProtectionCloudResult.Detections}.
     * The queried file can be recognized using {@link ProtectionCloudResult#getFileHash()}.
     * @param detections The file detections.
     */
    void onProgress(@NotNull ProtectionCloudResult.Detections detections);
    /**
     * Invoked when the bulk query has encountered an error.
     * The error will have an associated error code,
     * which will help the user understand the error cause.
     * @param error Error that occurred during the execution of the bulk query.
     */
    void onError(@NotNull ProtectionCloudResult.Failure error);
}
