/*
 * ScanInitEvent subtype that passes its file count straight to the parent.
 */
package ransomware.defender.events;

public class ScanInitFinishedEvent extends ScanInitEvent {
    public ScanInitFinishedEvent(int filesCountForScan) {
        super(filesCountForScan);
    }
}
