/*
 * Scan event for a scan that was stopped. It may carry a report id, and the four-argument
 * constructor stores -1 when there is none.
 */
package ransomware.defender.events;

public class ScanInterruptedEvent extends ScanEvent {

    private final long reportId;

    public ScanInterruptedEvent(int issues, float progress, String path, int fileCount) {
        this(issues, progress, path, fileCount, -1L);
    }

    public long getReportId() {
        return reportId;
    }

    public ScanInterruptedEvent(int issues, float progress, String path, int fileCount, long reportId) {
        super(issues, progress, path, fileCount);
        this.reportId = reportId;
    }

}
