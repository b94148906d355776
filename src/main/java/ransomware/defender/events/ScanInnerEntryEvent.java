/*
 * Immutable pair made of an archive file name and the path of one entry inside that archive.
 */
package ransomware.defender.events;

public class ScanInnerEntryEvent {
    private final String archiveFileName;
    private final String entryPath;

    public ScanInnerEntryEvent(String archiveFileName, String entryPath) {
        this.archiveFileName = archiveFileName;
        this.entryPath = entryPath;
    }
}
