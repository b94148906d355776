/*
 * ScanInitEvent subtype that passes its file count straight to the parent.
 */
package ransomware.defender.events;

public class ScanInitProgressEvent extends ScanInitEvent {

    public ScanInitProgressEvent(int filesCountForScan) {
        super(filesCountForScan);
    }
}
