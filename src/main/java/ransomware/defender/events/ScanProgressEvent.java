/*
 * Scan event with a progress snapshot; ScanEventBuffer.saveProgress keeps it and builds a live
 * state from it.
 */
package ransomware.defender.events;

public class ScanProgressEvent extends ScanEvent {

    public ScanProgressEvent(int issues, float progress, String path, int fileCount) {
        super(issues, progress, path, fileCount);
    }
}
