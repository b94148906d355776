/*
 * ScanInitEvent subtype that adds no fields or behaviour of its own.
 */
package ransomware.defender.events;

public class ScanInitStartedEvent extends ScanInitEvent {
    public ScanInitStartedEvent(int filesCountForScan) {

    }
}
