/*
 * Immutable snapshot for the UI holding the current file, file count, issues and progress as
 * public final fields; it carries the same data as LiveScanState, minus the timestamp.
 */
package ransomware.defender.events;

public class ScanUiUpdateEvent {
    public final String currentFile;
    public final int fileCount;
    public final int issues;
    public final float progress;

    public ScanUiUpdateEvent(String currentFile, int fileCount, int issues, float progress) {
        this.currentFile = currentFile;
        this.fileCount = fileCount;
        this.issues = issues;
        this.progress = progress;
    }
}
