/*
 * Process-wide singleton that holds the latest scan progress, so code that missed the event can
 * still read it. saveProgress stores the last ScanProgressEvent and also builds an immutable
 * LiveScanState snapshot from it. updateLiveState can be called directly to refresh the snapshot
 * without a progress event. clear resets both to null, and the getters return null until the next
 * save or update.
 */
package ransomware.defender.events;

import java.util.concurrent.atomic.AtomicReference;

public class ScanEventBuffer {
    private static final ScanEventBuffer instance = new ScanEventBuffer();

    public static ScanEventBuffer getInstance() {
        return instance;
    }

    /**
     * Immutable snapshot; timestampMs is the wall-clock time in milliseconds at which the snapshot
     * was built, not the time of the scan step itself.
     */
    public static final class LiveScanState {
        public final int issues;
        public final float progress;
        public final String currentFile;
        public final int fileCount;
        public final long timestampMs;

        public LiveScanState(int issues, float progress, String currentFile, int fileCount, long timestampMs) {
            this.issues = issues;
            this.progress = progress;
            this.currentFile = currentFile;
            this.fileCount = fileCount;
            this.timestampMs = timestampMs;
        }
    }

    /**
     * An AtomicReference swaps a whole snapshot in one step, so a reader gets either the old state
     * or the new one and never a mix of fields.
     */
    private final AtomicReference<LiveScanState> liveState = new AtomicReference<>(null);

    private ScanInnerEntryEvent lastEntry;
    private ScanProgressEvent lastProgress;

    private ScanEventBuffer() {
    }

    public void clear() {
        lastProgress = null;
        lastEntry = null;
        liveState.set(null);
    }

    public ScanProgressEvent getLastProgress() {
        return lastProgress;
    }

    public LiveScanState getLiveState() {
        return liveState.get();
    }

    public void saveProgress(ScanProgressEvent lastProgress) {
        this.lastProgress = lastProgress;
        // A null event clears lastProgress but leaves the previous live snapshot in place.
        if (lastProgress != null) {
            updateLiveState(lastProgress.getIssues(), lastProgress.getProgress(), lastProgress.getPath(), lastProgress.getFileCount());
        }
    }

    public void updateLiveState(int issues, float progress, String currentFile, int fileCount) {
        liveState.set(new LiveScanState(issues, progress, currentFile, fileCount, System.currentTimeMillis()));
    }
}
