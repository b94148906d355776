package ransomware.defender.events;

public class ScanInitEvent {

    public ScanInitEvent() {
    }

    /**
     * Returns the number of files counted for scanning.
     */
    public int getFilesCountForScan() {
        return filesCountForScan;
    }

    int filesCountForScan;

    public ScanInitEvent(int filesCountForScan) {
        this.filesCountForScan = filesCountForScan;
    }
}
