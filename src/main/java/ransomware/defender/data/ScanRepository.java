/*
 * Contract for starting a scan of a given integer type and for stopping it.
 */
package ransomware.defender.data;

public interface ScanRepository {

    void startScan(int type);

    void stopScan();
}
