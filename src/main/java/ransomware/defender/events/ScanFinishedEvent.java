/*
 * Scan event for a completed scan; it adds the id of the report produced for that scan to the
 * inherited counters.
 */
package ransomware.defender.events;

public class ScanFinishedEvent extends ScanEvent {

    private final long reportId;

    public ScanFinishedEvent(int issues, float progress, String path, int fileCount, long reportId) {
        super(issues, progress, path, fileCount);
        this.reportId = reportId;
    }

    public long getReportId() {
        return reportId;
    }

}
