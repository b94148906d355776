package com.brarilia.mavapi.localScanner;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What one scan reports: the scanned path, the detections and the error code. The native engine
 * fills it before it calls onScanComplete or onScanError.
 */
public class LocalScannerCallbackData {
    @NotNull
    private String filePath;
    @NotNull
    private List<MalwareInfo> malwareInfos = new ArrayList<>();
    @NotNull
    private LocalScannerErrorCodes errorCode = LocalScannerErrorCodes.OK;
    private Object userCallbackData;

    public LocalScannerCallbackData(@NotNull String filePath) {
        this.filePath = filePath;
    }

    /**
     * Starts a fresh detection list, so a list handed out with an earlier result stays as it was.
     */
    public void clear() {
        filePath = "";
        malwareInfos = new ArrayList<>();
        errorCode = LocalScannerErrorCodes.OK;
    }

    @NotNull
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(@NotNull String filePath) {
        this.filePath = filePath;
    }

    @NotNull
    public List<MalwareInfo> getMalwareInfos() {
        return malwareInfos;
    }

    @NotNull
    public LocalScannerErrorCodes getErrorCode() {
        return errorCode;
    }

    public Object getUserCallbackData() {
        return userCallbackData;
    }

    public void setUserCallbackData(Object userCallbackData) {
        this.userCallbackData = userCallbackData;
    }

    /**
     * One detection: the name the definitions give the malware.
     */
    public static class MalwareInfo {
        @NotNull
        private final String name;

        public MalwareInfo(@NotNull String name) {
            this.name = name;
        }

        @NotNull
        public String getName() {
            return name;
        }

        @NotNull
        @Override
        public String toString() {
            return name;
        }
    }
}
