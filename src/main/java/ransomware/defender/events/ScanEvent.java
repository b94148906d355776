/*
 * Base payload for scan events: a snapshot of the issue count, progress, current path and file
 * count, set only through the four-argument constructor and read through getters.
 */
package ransomware.defender.events;

public class ScanEvent {

    int issues;
    float progress;
    String path;

    public int getFileCount() {
        return fileCount;
    }

    int fileCount;

    /**
     * Leaves every field at its default (0, 0f, null); ScanStartedEvent, which declares no
     * constructor, goes through this one.
     */
    public ScanEvent() {
    }

    public int getIssues() {
        return issues;
    }

    public String getPath() {
        return path;
    }

    public float getProgress() {
        return progress;
    }

    public ScanEvent(int issues, float progress, String path, int fileCount) {
        this.issues = issues;
        this.progress = progress;
        this.path = path;
        this.fileCount = fileCount;
    }
}
